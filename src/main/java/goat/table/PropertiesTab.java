/*
 * Shows the structure of the table, view or procedure picked in the item lister. A selection first
 * records the lister's current tab title as the item type and then goes on to the inherited
 * handling. setup uses that type to load procedure columns or a table shape model and builds a
 * StructureView from them. layoutUIComponents puts that view in a scroll pane, or shows a prompt
 * to select something if the type is unset or its data was not loaded.
 */
package goat.table;

import goat.Goat;
import goat.ItemLister;
import goat.beans.DatabaseQuerySupport;
import goat.print.StructureView;
import goat.util.AbstractTab;
import goat.util.GoatException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.drawing.shapes.models.TableShapeModel;

public class PropertiesTab extends AbstractTab {

	private Vector procedureColumns = null;
	private TableShapeModel tableInfo = null;
	private String currentTableType = null;
	private String dbname = null;
	
	private StructureView view = null;

	public PropertiesTab(String dbname) {
		super(dbname);
		this.dbname = dbname;
	}

	/**
	 * Returns early until a selection has set the type, so view keeps whatever value it had.
	 */
	public synchronized void setup() throws GoatException {
		if (currentTableType == null) {
			return;
		}
		
		if (currentTableType.equals("Procedure") && getProcedureName() != null) {
			procedureColumns = DatabaseQuerySupport.getInstance(dbname).getProcedureColumns(getProcedureName());
		}
		if (currentTableType != null && (currentTableType.equals("Table") && getTableName() != null)) {
			tableInfo = DatabaseQuerySupport.getInstance(dbname).getTableShapeModel(getTableName());
		}
		if (currentTableType != null && (currentTableType.equals("View") && getTableName() != null)) {
			tableInfo = DatabaseQuerySupport.getInstance(dbname).getTableShapeModel(getTableName());
		}
		if (currentTableType.equalsIgnoreCase("Procedure")) {
			view = new StructureView(dbname, currentTableType, getProcedureName(), procedureColumns);
		} else if (currentTableType.equalsIgnoreCase("Table") || currentTableType.equalsIgnoreCase("View")) {
			view = new StructureView(dbname, currentTableType, tableInfo);
		}		
	}

	public void layoutUIComponents() {
		// Clearing first keeps repeated layouts from stacking views or prompts in the panel.
		getComponentPanel().removeAll();
		getComponentPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Each type needs its own data: a Procedure needs procedureColumns, and a Table or View
		// needs tableInfo.
		if (currentTableType == null ||
				(currentTableType.equals("Procedure") && procedureColumns == null) ||
				(currentTableType.equals("Table") && tableInfo == null) ||
				(currentTableType.equals("View") && tableInfo == null)) {
			JPanel p = new JPanel(new FlowLayout());
			p.add(new JLabel("Please select a table/view/procedure."));
			getComponentPanel().add(p, BorderLayout.CENTER);
			return;
		}
		getComponentPanel().add(new JScrollPane(view), BorderLayout.CENTER);
	}

	public void setCurrentTableType(String type) {
		currentTableType = type;
	}

	public StructureView getStructureView() {
		return view;
	}
	
	public void procedureSelected(String procedureName) {
		ItemLister it =	Goat.getMainWindow().getDataDisplayer().getItemLister();
		// The tab title becomes the type that setup compares with Procedure, Table and View, and
		// it is set before the inherited selection handling runs.
		setCurrentTableType(it.getCurrentTabTitle());
		super.procedureSelected(procedureName);
	}
	public void tableSelected(final String selectedTable) {
		ItemLister it =	Goat.getMainWindow().getDataDisplayer().getItemLister();
		setCurrentTableType(it.getCurrentTabTitle());
		super.tableSelected(selectedTable);
	}	
}
