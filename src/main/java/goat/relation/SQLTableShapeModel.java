/*
 * Generates SQL DDL text for one diagram table: a CREATE TABLE statement from its column models,
 * then ALTER TABLE constraints for primary and foreign keys and CREATE INDEX statements from the
 * key and index lists the table holds. Each public DDL method looks up a Dictionary for the named
 * connection's database product, falling back to the default dictionary, and returns an empty
 * string when that lookup fails. Callers fill the key and index lists through the returned lists,
 * so the constraint output reflects whatever has been added before getConstraintsDDL runs.
 */
package goat.relation;

import goat.beans.DatabaseConnectSupport;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.database.dictionary.SQLTypeMapping;
import goat.sql.ColumnInfo;
import goat.util.Helper;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.DefaultTableShapeModel;

public class SQLTableShapeModel extends DefaultTableShapeModel{
	
	/**
	 * Holds primary-key and imported-key entries together; getConstraintsDDL separates them by
	 * type.
	 */
	private List<TableKeyData> tableKeyData = new ArrayList<TableKeyData>();
	private List<TableIndexData> tableIndexData = new ArrayList<TableIndexData>();
	public static final int MAX_NAME_LIMIT = 60;
	
	public SQLTableShapeModel(String tableName) {
		super(tableName);
	}
	
	/**
	 * Returns the field itself rather than a copy, so entries added by callers are seen by the DDL
	 * methods.
	 */
	public List<TableKeyData> getTableKeyData() {
		return tableKeyData;
	}
	
	public List<TableIndexData> getTableIndexData() {
		return tableIndexData;
	}
	
	/**
	 * Linear search returning the first entry whose non-null name equals the argument, or null; a
	 * foreign key over several columns has several entries with that name, and only the first is
	 * returned.
	 */
	public TableKeyData getTableKeyData(String name) {
		for(int i = 0; i< tableKeyData.size(); i++) {
			TableKeyData tkd = tableKeyData.get(i);
			if(tkd.getName() != null && tkd.getName().equals(name)) {
				return tkd; 
			}
		}
		return null;
	}

	public SQLColumnShapeModel getColumnModel(String key) {
		return (SQLColumnShapeModel)super.getColumnModel(key);
	}
	
	public List<SQLColumnShapeModel> getPrimaryKeyColumnModelList() {
		
		List<SQLColumnShapeModel> list = new ArrayList<SQLColumnShapeModel>();
		for (int i = 0; i < getColumnModelList().size(); i++) {
			SQLColumnShapeModel model = (SQLColumnShapeModel)getColumnModelList().get(i);
			if(model.isPrimary()) {
				list.add(model);
			}
		}
		
		return list;
	}
	
  /**
   * Concatenates the CREATE TABLE statement and the constraint statements; the dictionary check
   * here only short-circuits to an empty string, since each part looks the dictionary up again.
   */
  public String getDDL(String dbname) {
  	
  	Dictionary dict = getDictionary(dbname);
    if(dict == null) {
      return "";
    }
  	
  	String ddl = getTableOnlyDDL(dbname);  	
  	ddl += getConstraintsDDL(dbname);  	
  	return ddl;
  }

	/**
	 * Picks the dialect dictionary by the JDBC product name, or the default one when the factory
	 * has none for it; an exception in that lookup is printed to stderr with the table title and
	 * becomes a null result.
	 */
	private Dictionary getDictionary(String dbname) {
		DatabaseMetaData dbMeta = DatabaseConnectSupport.getInstance(dbname).getMetaData();
  	Dictionary dict = null;
    try {
    	String prodName = dbMeta.getDatabaseProductName();
    	if(DictionaryFactory.hasDictionary(prodName)) {
    		dict = DictionaryFactory.getDictionary(prodName);
    	} else {
    		dict = DictionaryFactory.getDefaultDictionary();
    	}
      
    }catch(Exception e) {
    	System.err.println("Table : " + getTitle() + ", Error : " + e.getMessage());
    	return null;
    }
		return dict;
	}
  
  public String getTableOnlyDDL(String dbname) {
  	
  	Dictionary dict = getDictionary(dbname);
  	if(dict == null) {
  		return "";
  	}

  	String ddl = "\n" + "\n" + "CREATE TABLE " + getTitle() + " (";
  	for(int i = 0; i < getColumnModelList().size(); i++ ) {
  		SQLColumnShapeModel model = (SQLColumnShapeModel)getColumnModelList().get(i);
  		
  		ColumnInfo info = model.getColumnInfo();
  		ddl += "\n\t" + info.getColumnName() + " " + info.getType();
  		
  		// The dictionary decides from the JDBC data type whether a size, or a size and precision,
  		// follow the type name; e.g. column NAME of type VARCHAR, size 40, whose mapping requires
  		// a size only, yields "NAME VARCHAR(40)".
  		SQLTypeMapping typeData = dict.getTypeMapping(info.getDataType());
  		if(typeData.isRequireSize()){
  			if(typeData.isRequirePrecision()) {
  				ddl += "(" + info.getSize() + "," + info.getPrecision() + ")";
  			} else {
  				ddl += "(" + info.getSize() + ")";
  			}
  		}
  		if(!info.isNullable()){
  			ddl += " NOT NULL";
  		}
  		
  		// A comma follows every column but the last, so the list closes directly before ");".
  		if(i< getColumnModelList().size() - 1) {
  			ddl += ",";
  		}
  	}
  	
  	ddl += "\n" + ");";
  	return ddl;
  }

	public String getConstraintsDDL(String dbname) {
		
		String ddl = "";
		Dictionary dict = getDictionary(dbname);
  	if(dict == null) {
  		return "";
  	}
  	
  	List keyData = getTableKeyData();
  	
  	for(int i = 0; i< keyData.size(); i++) {
  		TableKeyData tkd = (TableKeyData)keyData.get(i);
  		if(tkd.getType() == TableKeyData.TYPE_PRIMARY) {
  			String con = "\n" + "ALTER TABLE " + getTitle() + " ADD CONSTRAINT " +
  									 trimNameLength(tkd.getName()) + "\n\t" + "PRIMARY KEY (" + 
  									 Helper.getAsString(tkd.getPrimaryKeyColumnList()) + ");";
  			ddl += con;
  		}
  	}
  	
  	// Imported entries are grouped by constraint name, one entry per column pair; e.g. two entries
  	// named FK_A mapping A1 to P1 and A2 to P2 give FOREIGN KEY (A1,A2) REFERENCES the last
  	// entry's table (P1,P2). HashMap iteration leaves the order of these statements unfixed.
  	Map<String, List<TableKeyData>> keyMap = generateKeyDataMap();
  	Iterator<String> kit = keyMap.keySet().iterator();
		while(kit.hasNext()) {
			String name = kit.next();
			List keyDataList = (List)keyMap.get(name);
			String foreignColumns = "";
			String primaryColumns = "";
			String primaryKeyTable = "";
			
			for(int i = 0; i < keyDataList.size(); i++) {
				
				TableKeyData tkd = (TableKeyData)keyDataList.get(i);							
				foreignColumns += tkd.getForeignKeyColumn().getTitle();
				primaryColumns += tkd.getPrimaryKeyColumn().getTitle();
				primaryKeyTable = tkd.getPrimaryKeyTable().getTitle();
				if(i < keyDataList.size() - 1) {
					primaryColumns += ",";
					foreignColumns += ",";
				}
				
			}			
			
			String con = "\n" + "ALTER TABLE " + getTitle() + " ADD CONSTRAINT " +
			 trimNameLength(name) + "\n\t" + "FOREIGN KEY (" +
			foreignColumns + ") REFERENCES " + primaryKeyTable + " (" + primaryColumns + ");";
  	
			ddl += con;
		}
		
		List indexData = getTableIndexData();
		for(int i = 0; i < indexData.size(); i++) {
			TableIndexData tid = (TableIndexData)indexData.get(i);
			
			String idx = "\n" + "CREATE " + (tid.isUnique()? "UNIQUE ":"") + "INDEX " + "\"" + trimNameLength(tid.getName()) + "\""+ " ON " + getTitle() +
			"\n" + "(";
			
			Iterator it = tid.getIndexColumns().iterator();
			boolean columnsPresent = false;
			while(it.hasNext()) {
				String column = (String)it.next();
				// Index columns are matched to table columns case-insensitively; unknown ones are
				// dropped from the index with a debug message.
				if(!columnExists(column)) {
					Helper.debug("Column Does not Exist : " + column + ", Ignoring Index.....");
					continue;
				}
				
				// The comma goes before each accepted column after the first, so skipped columns
				// leave no stray separators.
				if(columnsPresent) {
					idx += ",";
				}
				idx +="\n\t" + column;
				// The direction is omitted when the dictionary reports postgresql; otherwise the
				// index-wide ascending flag is repeated on every column.
				if(!dict.getDatabaseProductName().equals("postgresql")) {
					idx += (tid.isAscending()?" ASC":" DESC");
				}
				columnsPresent = true;
			}
			idx += "\n" + ");";
			
			// An index none of whose columns exist in the table is left out entirely.
			if(columnsPresent) {
			  ddl += idx;
			}
		}
		return ddl;
	}

	private boolean columnExists(String columnName) {
		
		List<ColumnShapeModel> list = getColumnModelList();
		for(ColumnShapeModel c : list) {
			if(c.getTitle().equalsIgnoreCase(columnName)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, List<TableKeyData>> generateKeyDataMap() {
		
		Map<String, List<TableKeyData>> map = new HashMap<String, List<TableKeyData>>();
		List keyData = getTableKeyData();
  	
  	for(int i = 0; i< keyData.size(); i++) {
  		TableKeyData tkd = (TableKeyData)keyData.get(i);
  		if(tkd.getType() == TableKeyData.TYPE_IMPORT) {
  			if(map.get(tkd.getName()) == null) {
  				map.put(tkd.getName(), new ArrayList<TableKeyData>());
  			}
  			
  			map.get(tkd.getName()).add(tkd);
  			
  		}
  	}
  	return map;
	}
	
	/**
	 * Names shorter than MAX_NAME_LIMIT pass through; a 75-character name becomes its first 60
	 * characters.
	 */
	public String trimNameLength(String name) {		
		if(name.length()< MAX_NAME_LIMIT) {
			return name;
		}
		return name.substring(0, MAX_NAME_LIMIT);
	}
	
}
