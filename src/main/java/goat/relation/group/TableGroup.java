/*
 * Holds a named group of tables taken from one database, catalog and schema. The table list can be
 * replaced whole with setTables, or changed in place through the list that getTables returns.
 */
package goat.relation.group;

import java.util.ArrayList;
import java.util.List;

import util.drawing.shapes.models.TableShapeModel;

/**
 * A named group of tables of one database, catalog and schema, shown together in the
 * Relationships tab.
 */
public class TableGroup {

	private String database;
	private String name;
	private String catalog;
	private String schema;
	/**
	 * Starts as an empty list, so a new group has no tables rather than a null list.
	 */
	private List<TableShapeModel> tables = new ArrayList<TableShapeModel>();

	/**
	 * Only the name is set here; database, catalog and schema stay null.
	 */
	public TableGroup(String name) {
		this.name = name;
	}

	public TableGroup(String database, String name, String catalog, String schema) {
		this.database = database;
		this.name = name;
		this.catalog = catalog;
		this.schema = schema;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public List<TableShapeModel> getTables() {
		return tables;
	}

	public void setTables(List<TableShapeModel> tables) {
		this.tables = tables;
	}
}
