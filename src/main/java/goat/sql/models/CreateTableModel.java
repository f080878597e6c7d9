/*
 * Table model for designing a new table, where each row describes one column and each change to
 * the model rebuilds a CREATE TABLE statement into the given text pane. The constructor registers
 * the model as its own listener, so both addEmptyRow and cell edits trigger generateQuery.
 * generateQuery reads the table name field and walks the row vectors in order. Rows without a name
 * or type are left out of the statement.
 */
package goat.sql.models;

import goat.beans.DatabaseConnectSupport;
import goat.util.Helper;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class CreateTableModel extends DefaultTableModel implements TableModelListener {
	private JTextPane queryField = null;
	private JTextField tableField = null;
	/**
	 * Header order must match the index constants below, since rows are read by those positions.
	 */
	private static String columns[] = {
		"Primary", "Foreign", "Name", "Type", "Size", "Decimals", "Allow NULL", "Unique"
	};
	private String dbname = null;
	public static final int PRIMARY = 0;
	public static final int FOREIGN = 1;
	public static final int COLUMN_NAME = 2;
	public static final int COLUMN_TYPE = 3;
	public static final int COLUMN_SIZE = 4;
	public static final int COLUMN_DECIMALS = 5;
	public static final int NULL_ALLOWED = 6;
	public static final int UNIQUE = 7;
	
	public CreateTableModel(JTextField table, JTextPane area, String dbname) {
		super(columns, 0);
		this.dbname = dbname;
		addTableModelListener(this);
		queryField = area;
		tableField = table;
	}
	
	/**
	 * Reporting Boolean for these three columns lets a JTable show them as check boxes. FOREIGN
	 * stays a text column.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
		case PRIMARY:
		case NULL_ALLOWED:
		case UNIQUE:
			return Boolean.class;
		default:
			return super.getColumnClass(columnIndex);
		}
	}
	
	/**
	 * Returns the new row's index, so the first row added to an empty model gets 0. addRow fires a
	 * change event, so the query is regenerated at once, although a blank row contributes nothing.
	 */
	public int addEmptyRow() {
		Object[] obj = new Object[columns.length];
		obj[PRIMARY] = new Boolean(false);
		obj[FOREIGN] = "";
		obj[COLUMN_NAME] = "";
		obj[COLUMN_TYPE] = "";
		obj[COLUMN_SIZE] = "";
		obj[COLUMN_DECIMALS] = "";
		obj[NULL_ALLOWED] = new Boolean(true);
		obj[UNIQUE] = new Boolean(false);
		super.addRow(obj);
		return super.getRowCount()-1;
	}
	
	public void tableChanged(TableModelEvent e) {
		generateQuery();
	}
	
	public void generateQuery() {
		String query = "CREATE TABLE ";
		String prefix = Helper.getPrefix(dbname);
		query += prefix+(tableField.getText())+" (";
		// A blank table name clears the pane and stops before any row is read.
		if (tableField.getText() == null || tableField.getText().trim().length() == 0) {
			queryField.setText("");
			return;
		}
		Vector data = super.getDataVector();
		Iterator i = data.iterator();
		boolean firstColumn = true;
		while (i.hasNext()) {
			Vector rowVector = (Vector)i.next();
			String columnName = (String)rowVector.elementAt(COLUMN_NAME);
			String columnType = (String)rowVector.elementAt(COLUMN_TYPE);
			String qline = "";
			// The comma belongs to qline, which is discarded by continue, so skipped rows leave
			// firstColumn unchanged and add no stray comma.
			if (!firstColumn) qline += ",";
			qline += "\n   ";
			if (columnName == null || columnName.trim().length() == 0 ||
					columnType == null || columnType.trim().length() == 0) continue;
			qline += columnName+" ";
			qline += columnType;
			String size = (String)rowVector.elementAt(COLUMN_SIZE);
			String decimals = (String)rowVector.elementAt(COLUMN_DECIMALS);
			// With size "10" and decimals "2", this gives "(10,2)". A blank size drops the
			// decimals as well.
			if (size != null && size.trim().length() > 0) {
				qline += "("+size.trim()+(
						(decimals != null && decimals.trim().length() > 0) 
						? ","+decimals : "")+")";
			}
			qline += " ";
			// foreign key is given as table::column
			String fkey = (String)rowVector.elementAt(FOREIGN);
			if (fkey != null && fkey.trim().length() > 0) {
				int index = fkey.indexOf("::");
				// "orders::id" yields "REFERENCES orders (id)", prefixed with "schema." when a
				// current schema is set. Text without "::" adds nothing.
				if (index != -1) {
					String table = fkey.substring(0,index);
					String column = fkey.substring(index+2);
					String schema = DatabaseConnectSupport.getInstance(dbname).getCurrentSchema();
					qline += "REFERENCES ";
					qline += (schema != null && schema.length() > 0) ? (schema+".") : "";
					qline += table+" ("+column+") "; 
				}
			}			
			// Constraints are appended in the order PRIMARY KEY, NOT NULL, UNIQUE. NOT NULL
			// appears when Allow NULL is unchecked.
			Boolean primary = (Boolean)rowVector.elementAt(PRIMARY);
			if (primary.booleanValue()) qline += "PRIMARY KEY ";
			Boolean nullable = (Boolean)rowVector.elementAt(NULL_ALLOWED);
			if (!nullable.booleanValue()) qline += "NOT NULL ";
			Boolean unique = (Boolean)rowVector.elementAt(UNIQUE);
			if (unique.booleanValue()) qline += "UNIQUE ";
			query += qline;
			firstColumn = false;
		}
		query += "\n)";
		queryField.setText(query);
	}
}
