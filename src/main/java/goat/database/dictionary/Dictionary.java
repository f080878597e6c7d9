package goat.database.dictionary;

import java.sql.DatabaseMetaData;
import java.util.List;
import java.util.Set;

/**
 * All queries and structural modification has to be adapted 
 * according to the underlying RDBMS system used. This interface
 * provides a way to access the RDBMS specific details required for such 
 * a translation and transformation of database queries and structures
 */
public interface Dictionary {
	
	/**
	 * Return the name of the RDBMS system for which the above details are valid
	 * @return the name of RDBMS
	 */
	public String getDatabaseProductName();
	public void setDatabaseProductName(String databaseProductName);
	
	public List<SQLTypeMapping> getTypeMappings() ;
	
	public List<String> getAllTypeNames() ;
	/**
	 * Both overloads read the type names from the driver metadata, not from the stored mappings;
	 * the Set form keeps each name once.
	 */
	public Set<String> getAllTypeNames(DatabaseMetaData meta) ;
	public List<String> getAllTypeNamesAndDataTypes(DatabaseMetaData meta) ;
	
	/**
	 * Returns the stored mapping whose type value equals typeValue, or null when none does.
	 */
	public SQLTypeMapping getTypeMapping(int typeValue) ;
		
	public Dictionary clone();
	
}
