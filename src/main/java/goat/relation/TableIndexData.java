/*
 * Holds one database index (its name, owning table, unique and ascending flags and the ordered
 * column names) that SQLTableShapeModel turns into a CREATE INDEX statement.
 */
package goat.relation;

import java.util.ArrayList;
import java.util.List;

public class TableIndexData {

	private String name;
	private String tableName;

	private boolean isUnique;
	private boolean isAscending;
	private List<String> indexColumns = new ArrayList<String>();

	public TableIndexData(String name, String tableName, boolean isUnique, boolean isAscending) {
		this.name = name;
		this.tableName = tableName;
		this.isUnique = isUnique;
		this.isAscending = isAscending;
	}
	
	public List<String> getIndexColumns() {
		return indexColumns;
	}
	public boolean isAscending() {
		return isAscending;
	}
	public boolean isUnique() {
		return isUnique;
	}
	public String getName() {
		return name;
	}
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Skips a column already present (exact, case-sensitive match), so the order is that of first
	 * addition.
	 */
	public void addColumn(String column) {
		if(!indexColumns.contains(column)) {
  	  indexColumns.add(column);
  	}	
	}

}
