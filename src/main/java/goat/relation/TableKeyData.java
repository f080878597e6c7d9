/*
 * Describes one key entry of a table, tagged with a TYPE constant: either a primary key with its
 * list of columns, or a single column pair linking a primary-key table to a foreign-key table. A
 * relationship over several columns is represented by several entries sharing one name.
 */
package goat.relation;

import java.util.List;

public class TableKeyData {
	
	public static int TYPE_EXPORT = 1;
	public static int TYPE_IMPORT = 2;
	public static int TYPE_PRIMARY = 3;
	
	private int type;	
	//table info
  private String name;
  private SQLTableShapeModel primaryKeyTable;
  private SQLTableShapeModel foreignKeyTable;
  
  private SQLColumnShapeModel primaryKeyColumn;
  private SQLColumnShapeModel foreignKeyColumn;
	private List columns;
	
	public TableKeyData(int type, String name, SQLTableShapeModel pkTable, SQLColumnShapeModel pkColumn,
			SQLTableShapeModel fkTable, SQLColumnShapeModel fkColumn) {
		
		this.type = type;
		this.name = name;
		this.primaryKeyTable = pkTable;
		this.primaryKeyColumn = pkColumn;
		this.foreignKeyTable = fkTable;
		this.foreignKeyColumn = fkColumn;
	}
	
	/**
	 * Primary-key form: the table and column fields stay null, and only this form sets the column
	 * list.
	 */
	public TableKeyData(String name, List columns) {
		this.type = TYPE_PRIMARY;
		this.name = name;
		this.columns = columns;		
	}

	public List getPrimaryKeyColumnList() {
		return columns;
	}
	
	public SQLColumnShapeModel getForeignKeyColumn() {
		return foreignKeyColumn;
	}
	
	public SQLTableShapeModel getForeignKeyTable() {
		return foreignKeyTable;
	}
	public String getName() {
		return name;
	}
	public SQLColumnShapeModel getPrimaryKeyColumn() {
		return primaryKeyColumn;
	}
	public SQLTableShapeModel getPrimaryKeyTable() {
		return primaryKeyTable;
	}
	public int getType() {
		return type;
	}
	
}
