package goat.database.dictionary;

import goat.sessions.SessionManager;
import goat.util.GoatException;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This factory class is used for accessing and creating the Dictionary interface
 */
public class DictionaryFactory  {
	
	/**
	 * Only createNewDictionary makes an instance, and it does so only because the inner
	 * DictionaryImpl needs an enclosing factory.
	 */
	private DictionaryFactory() {
	}
	
	/**
	 * Returns the Dictionary instance given the database name 
	 * @param databaseProductName The name of the database product
	 * @return the Dictionary instance associated with the database
	 * @throws GoatException if no dictionary is associated with the database
	 */
	public static Dictionary getDictionary(String databaseProductName) throws GoatException {
		List<Dictionary> dicts = SessionManager.getInstance().getDictionaries();
		// A null name throws NullPointerException here; matching ignores case, so "MySQL" and
		// "mysql" find the same dictionary.
		String dbProdName = databaseProductName.toLowerCase();
		
		Dictionary dict = findDictionary(dicts, dbProdName);
		if (dict == null)
			throw new GoatException("Dictionary not found for : " + databaseProductName);
		 
		return dict;
	}
	
	/**
	 * Returns the default dictionary which is assumed to be DATABASE independent
	 * @return the default dict
	 */
	public static Dictionary getDefaultDictionary() throws GoatException {
	    // The default is the session dictionary registered under the name "default"; GoatException
	    // is thrown if the session has none.
	    return getDictionary("default");
	}
	
	/**
	 * Creates a new empty dictionary for the given database. Note it is not yet bound to a session
	 * @param databaseProductName the database product name
	 * @return the Dictionary instance
	 */
	public static Dictionary createNewDictionary(String databaseProductName) {
		String dbProdName = databaseProductName.toLowerCase();
		// The name is stored lower-cased; the result is not added to the session list.
		return new DictionaryFactory().new DictionaryImpl(dbProdName);
	}
	
	/**
	 * Returns true if a dictionary exists related to the database product name
	 * @param databaseProductName the database product
	 * @return true if the dictionary exists
	 * @throws GoatException
	 */
	public static boolean hasDictionary(String databaseProductName) throws GoatException {
	    List<Dictionary> dicts = SessionManager.getInstance().getDictionaries();
	    String dbProdName = databaseProductName.toLowerCase();
	    
	    return findDictionary(dicts, dbProdName) != null;
	}
	
	/**
	 * Returns the first match in list order, ignoring case, so with duplicate names the earlier
	 * dictionary wins; null if none matches.
	 */
	private static Dictionary findDictionary(List<Dictionary> dictionaries, String prodName) {
	    
	    for (Dictionary d : dictionaries) {
	        if (d.getDatabaseProductName().equalsIgnoreCase(prodName)) {
	            return d;
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * The dictionary implementation class
	 *
	 */
	public class DictionaryImpl implements Dictionary {
		
		private String databaseProductName;
		private List<SQLTypeMapping> typeMappings = new ArrayList<SQLTypeMapping>();
		
		/**
		 * The name is stored as given; only the factory method and the setter lower-case it.
		 */
		public DictionaryImpl(String databaseProductName) {
			this.databaseProductName = databaseProductName;
		}
		
		public List<String> getAllTypeNames() {
			List<String> nameList = new ArrayList<String>();

			for (SQLTypeMapping m : typeMappings) {
				nameList.add(m.getTypeName());
			}
			
			return nameList;
		}
		
		/**
		 * The TreeSet sorts the names and drops duplicates. On SQLException the names read so far
		 * are returned, possibly none.
		 */
		public Set<String> getAllTypeNames(DatabaseMetaData meta) {
			Set<String> nameList = new TreeSet<String>();
			
			try (ResultSet rs = meta.getTypeInfo()) {
				while (rs.next()) {
					String name = rs.getString("TYPE_NAME");
					nameList.add(name);		   
				}
			} catch (SQLException e) {}

			return nameList;
		}
		
		/**
		 * Each entry is "TYPE_NAME[DATA_TYPE]", e.g. "VARCHAR[12]". Entries stay in driver order
		 * and duplicates are kept.
		 */
		public List<String> getAllTypeNamesAndDataTypes(DatabaseMetaData meta) {
			List<String> nameList = new ArrayList<String>();
			
			try (ResultSet rs = meta.getTypeInfo()) {
				while (rs.next()) {
					String name = rs.getString("TYPE_NAME");
					int type = rs.getInt("DATA_TYPE");
					nameList.add(name + "[" + type + "]");		   
				}
			} catch (SQLException e) {}

			return nameList;
		}
		
		/**
		 * @see goat.database.dictionary.Dictionary#getDatabaseProductName()
		 */	
		public String getDatabaseProductName() {
			return databaseProductName;
		}
		
		/**
		 * @see goat.database.dictionary.Dictionary#setDatabaseProductName(String)
		 */	
		public void setDatabaseProductName(String databaseProductName) {
			// A null name throws NullPointerException.
			this.databaseProductName = databaseProductName.toLowerCase();
		}
		
		/**
		 * Linear scan; if several mappings share a value, the first added wins.
		 */
		public SQLTypeMapping getTypeMapping(int typeValue) {			
			for (SQLTypeMapping m : typeMappings) {
				if (typeValue == m.getTypeValue()) {
					return m;
				}
			}
			
			return null;
		}
		
		public List<SQLTypeMapping> getTypeMappings() {
			// Returns the live list, so callers add mappings through it; clone relies on this.
			return typeMappings;
		}
		
		public Dictionary clone() {
			// Shallow copy: both dictionaries share the same SQLTypeMapping objects, so a setter
			// called on one mapping changes both.
			DictionaryImpl clone = new DictionaryImpl(this.getDatabaseProductName());
			
			for (SQLTypeMapping stm : this.getTypeMappings()) {
				clone.getTypeMappings().add(stm);
			}
			
			return clone;
		}
	}
}
