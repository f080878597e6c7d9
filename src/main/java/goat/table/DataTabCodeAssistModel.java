package goat.table;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.sql.ColumnInfo;
import goat.sql.PersistenceHelper;
import goat.util.GoatException;
import goat.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ListModel;

import util.codeassist.CodeAssistEvent;
import util.codeassist.CodeAssistModel;

/**
 * Provides the intelligence for displaying code assistance menu on command
 */
public class DataTabCodeAssistModel implements CodeAssistModel {

	private DataTab dataTab = null;

	public DataTabCodeAssistModel(DataTab dataTab) {
		this.dataTab = dataTab;
	}

	/**
	 * Returns the completion candidates for the word at the cursor.
	 * @param ce the code assist event
	 * @return the matching entries, or null if none can be offered
	 */
	public List<String> getAssistData(CodeAssistEvent ce) {
		String word = ce.getWordAtCursor();
		if (dataTab.getDbname() == null) return null; //no database connection = no autocompleter

		if (word != null && word.indexOf('.') != -1) {
			try { //this is actually looking for word.word[.word] like column[.table[.schema]]
				// split drops trailing empty strings, so "orders." gives one part and "s.orders."
				// gives two. A lone "." gives no parts and falls through to the null at the end.
				String[] splitWords = word.split("[.]");

				if (splitWords.length > 3) {
					return new ArrayList<String>();
				} else if (splitWords.length == 1) {
					//autocomplete columns
					return findMatchingList(splitWords[0], ce.getCaretPosition());
				} else if (splitWords.length == 2) {
					// With two parts and no trailing dot, as in "hr.emp", the first part names a
					// table, alias or schema, and the second part filters its entries.
					if (!word.endsWith(".")) {
						//autocomplete tables
						List<String> returnList = findMatchingList(splitWords[0], ce.getCaretPosition());
						return Helper.filterListData(returnList, splitWords[1]);
					} else {
						//we just have table. -> autocomplete columns
						List<String> returnList = findMatchingList(splitWords[1], ce.getCaretPosition());
						return Helper.filterListData(returnList, null);	
					}
				} else if (splitWords.length == 3) {
					//autocomplete columns based on table[.schema]
					//limit to schema
					List<String> returnList = findMatchingList(splitWords[1], ce.getCaretPosition());
					return Helper.filterListData(returnList, splitWords[2]);					
				}

			} catch (GoatException ge) {
				return null;
			}
		} else {
			// No "." provided, so default to filtering the whole dropdown.
			List<String> original = Goat.getMainWindow().getDataDisplayer().getItemLister().getActiveList().getOriginalData();
			return Helper.filterListData(original, word);
		}
		return null;
	}

	/**
	 * Resolves the word first as a table, then as an alias in the query, then as a schema. Returns
	 * an empty list, never null, when nothing matches.
	 */
	private List<String> findMatchingList(String word, int caretPosition) throws GoatException {
		word = word.toLowerCase();
		String table = findTable(word);
		if (table != null) { //its a table so return list of columns
			List<ColumnInfo> lst = DatabaseQuerySupport.getInstance(dataTab.getDbname()).getColumnInfos(table);
			List<String>retList = new ArrayList<String>(); //convert to list
			for (ColumnInfo c:lst) {
				retList.add(c.getColumnName());
			}
			return retList;
		} else { //it is alias
			// Entries look like "db table alias" or "db.table alias", and the alias is matched as
			// the last word of the lowercased entry.
			LinkedList list = PersistenceHelper.findTablesInQuery(dataTab.getTextPane().getText(), caretPosition);
			for (int i=0; i<list.size(); i++) {
				String table_alias = (String) list.get(i);
				table_alias = table_alias.toLowerCase(); //db_name table_name table_alias|db_name.table_name table_alias for Informix style sql
				if (table_alias.endsWith(" " + word)) { //we found the alias now get the table
					int space = table_alias.indexOf(" ");
					if (space != -1) {
						table = table_alias.substring(0, space);
						// In "db table alias" the table is the middle word; "table as alias" keeps
						// the first.
						String[] words = table_alias.split(" +");
						if (words.length == 3 && !words[1].equals("as")) {
							table = words[1];
						}
						// Strips a qualifier before the first dot; a dot at index 0 is left in
						// place.
						if (table.indexOf(".") > 0) {
							table = table.substring(table.indexOf(".")+1);
						}
						// Resolving again gives the table name the spelling used in the lister.
						table = findTable(table);
						if (table != null) {
							List<ColumnInfo> lst = DatabaseQuerySupport.getInstance(dataTab.getDbname()).getColumnInfos(table);
							List<String>retList = new ArrayList<String>(); //convert to list
							for (ColumnInfo c:lst) {
								retList.add(c.getColumnName());
							}
							return retList;
						}
					}					
				}
			}
		}
		//no table so see if schema
		Map schemas = Goat.getMainWindow().getDataDisplayer().getItemLister().getSchemaPanel().getSchemas();
		String s = (String) schemas.get(word.toUpperCase()); //schema keys are looked up in uppercase
		if (s != null) {
			return DatabaseQuerySupport.getInstance(dataTab.getDbname()).getSchemaTableViews(s);
		} else {
			return new ArrayList<String>();
		}
	}
	/**
	 * Matches the lister's tables ignoring case and returns the lister's spelling, or null when
	 * none matches.
	 */
	private String findTable(String word) {
		//see if actually a table
		ListModel model = Goat.getMainWindow().getDataDisplayer().getItemLister().getTableListModel();
		for (int i=0;i<model.getSize();i++) {
			String table = (String) model.getElementAt(i);
			if (table.equalsIgnoreCase(word)) {
				return table;
			}			
		}
		return null;
	}

	/**
	 * Fetches the list of tables for display
	 */
	public void displayTables() {
		dataTab.getTextPane().displayCodeAssist(Goat.getMainWindow().getDataDisplayer().getItemLister().getTableList());
	}

	/**
	 * Fetches a list of datatypes for display
	 */
	public void displayDataTypes() {
		if (dataTab.getDbname() != null) {
			DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(dataTab.getDbname());
			try {
				Dictionary dict = null;
				if (DictionaryFactory.hasDictionary(dcs.getDatabaseProductName())) {
					dict = DictionaryFactory.getDictionary(dcs.getDatabaseProductName());
				} else {
					dict = DictionaryFactory.getDefaultDictionary(); //just use default
				}
				Set<String> typeNames = dict.getAllTypeNames(dcs.getMetaData());
				dataTab.getTextPane().displayCodeAssist(new ArrayList<String>(typeNames));
			} catch (GoatException e) {
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Fetches a list of functions
	 */
	public void displayFunctions() {
		if (dataTab.getDbname() != null) {
			dataTab.getTextPane().displayCodeAssist(DatabaseConnectSupport.getInstance(dataTab.getDbname()).getFunctions());
		}
	}
}
