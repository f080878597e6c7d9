/*
 * Builds a tab that draws database tables and their key relationships, with a toolbar, a
 * scrollable shape container and a status field naming the selected table, column or foreign key.
 * Loading happens in two steps: setup fetches table shape models from the database into
 * tableShapeModelList according to the container model's filter mode (all listed tables, the
 * selected table with its related tables, or a saved group), and reports progress in the work
 * panel. layoutUIComponents then hands that list to the container model. The refreshData flag
 * links the two steps, so the all-tables and group views are reloaded only after a filter change.
 */
package goat.relation;

import goat.Goat;
import goat.beans.DatabaseQuerySupport;
import goat.relation.group.TableGroup;
import goat.relation.listeners.ShapeModelListener;
import goat.sql.ColumnInfo;
import goat.util.AbstractTab;
import goat.util.GoatException;
import goat.util.Helper;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import util.drawing.listeners.ShapeSelectionListener;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.DefaultShapeContainerModel;
import util.drawing.shapes.models.RelationShapeModel;
import util.drawing.shapes.models.TableShapeModel;

public class RelationTab extends AbstractTab implements ShapeModelListener {
	private RelationShapeContainer shapeContainer;
	private JScrollPane shapeContainerPane;
	private RelationShapeContainerModel shapeContainerModel;
	/**
	 * Set when the next layout must replace the container's models; filterModeChanged and every
	 * selected-table load set it, and layoutUIComponents clears it.
	 */
	private boolean refreshData = true;
	private RelationToolbar toolbar = null;
	private RelationDesigner designer = null;
	
	//Internal variables
	private List<TableShapeModel> tableShapeModelList = new ArrayList<>();
	
	public RelationTab(String dbname) {
		super(dbname) ;
		initialize(); 
	}
	
	  public void initialize() {
		
		shapeContainerModel = new RelationShapeContainerModel(); 
		shapeContainer = new RelationShapeContainer(this, shapeContainerModel); 
		designer = new RelationDesigner(this);
		
		shapeContainerModel.setRelationUpdateHandler(designer); 
		
		shapeContainerPane = new JScrollPane(shapeContainer);
		
		// Built after the shape container because the toolbar's constructor calls
		// getShapeContainer().getModel() to register itself; with a null container that call would
		// fail.
		toolbar = new RelationToolbar(this);
		getComponentPanel().add(toolbar, BorderLayout.NORTH);
		getComponentPanel().add(shapeContainerPane, BorderLayout.CENTER);
		final JTextField field = new JTextField("Selected Item : ");
		field.setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
		field.setEditable(false);
		shapeContainerModel.addShapeSelectionListener(new ShapeSelectionListener() {
			public void shapeSelected(DrawableShape source) {
				if (source instanceof TableShape) {
					TableShape ts = (TableShape)source;
					field.setText("Selected Item : Table [" + ts.getName() + "]");
				}else if (source instanceof ColumnShape) {
					ColumnShape cs = (ColumnShape) source;
					ColumnShapeModel model = cs.getModel();
					field.setText("Selected Item : Column [" + cs.getName() + ", " + model.getType() + " ]");
				}else if (source instanceof RelationShape) {
					RelationShape rs = (RelationShape)source;
					RelationShapeModel ri = rs.getModel();
					
					// Shows the key name and both ends as table#column, e.g. a key fk_cust from
					// orders.cust_id to customers.id reads "Foreign Key [fk_cust] orders#cust_id
					// --> customers#id".
					field.setText("Selected Item : Foreign Key [" + ri.getTitle() + "] " 
					  + ri.getOriginColumnShapeModel().getParentModel().getTitle() 
					  + "#" + ri.getOriginColumnShapeModel().getTitle() + " --> " 
					  + ri.getTargetColumnShapeModel().getParentModel().getTitle() 
					  + "#" + ri.getTargetColumnShapeModel().getTitle()
					);
				}
			}
		});
				 
		getComponentPanel().add(field, BorderLayout.SOUTH);
		
		//Register as a listener of the container model
		shapeContainerModel.addModelListener(this);
		
	} 
	  
	public RelationDesigner getRelationDesigner() {
		return this.designer;
	}
	  
	public RelationToolbar getRelationToolbar() {
		return toolbar;
	} 
	  
	  
	/**
	 * Forcing refreshData makes the next setup reload even in the all-tables and group modes,
	 * which otherwise keep their previous list.
	 */
	public void filterModeChanged(int newMode) {
		this.refreshData = true;
		setDirty(true);
	 	
		handleTabDisplay();
	}
	
	public void columnTypeViewModeChanged(boolean showColumnTypes) {   
	}
	  
	protected JPanel createWorkPanel() {
		 return new WorkProgressPanel(this) ;
	}
	
	/**
	 * Picks the loader by filter mode. The selected-table view reloads on every call and sets
	 * refreshData so the layout always installs the new list; the all-tables and group views
	 * reload only while refreshData is true.
	 */
	public synchronized void setup() throws GoatException {
		if (this.shapeContainerModel.getFilterMode() == FILTER_SELECTED_TABLE) {
			retrieveSelectedTableInfo();
			this.refreshData = true;
		}else if (this.shapeContainerModel.getFilterMode() == FILTER_NONE && refreshData) { 
			retrieveAllTableInfo();
		}else if (this.shapeContainerModel.getFilterMode() == FILTER_GROUP && refreshData) { 
			retrieveGroupTableInfo(toolbar.getCurrentSelectedGroup());
		} 
	}
	 
	/**
	 * Installs the list built by setup only when refreshData is set, and in the all-tables and
	 * group views selects the shape of the tab's current table. Clearing the flag at the end makes
	 * later setups in those modes skip the database.
	 */
	public void layoutUIComponents() { 
	 	if (this.refreshData) {
			this.shapeContainerModel.setTableShapesModelList(tableShapeModelList);
		}
	
		if (this.shapeContainerModel.getFilterMode() == FILTER_NONE || this.shapeContainerModel.getFilterMode() == FILTER_GROUP) { 		
			this.shapeContainer.selectTableShape(getTableName());
		}
		this.refreshData = false;
	}   
  
	  public RelationShapeContainer getShapeContainer() {
		  return this.shapeContainer;
	  }   
	  
	  public JScrollPane getShapeContainerScrollPane() {
		  return this.shapeContainerPane;
	  } 
	  
	 //Retrieves info of all tables and layouts them in the view
	 private void retrieveAllTableInfo() throws GoatException {     
		DatabaseQuerySupport dq = DatabaseQuerySupport.getInstance(getDbname());
		
		final List<String> tables = Goat.getMainWindow().getDataDisplayer().getItemLister().getTableList();
		// Progress changes are posted with invokeLater so Swing components are updated on the
		// event dispatch thread while loading continues on the calling thread.
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
		        WorkProgressPanel panel = (WorkProgressPanel)getWorkPanel();
				panel.getWorkPanelProgress().setValue(0) ;
				// The maximum is size-1 because the loop reports zero-based indexes; with 3 tables
				// it reports 0, 1, 2 against a maximum of 2, so the last table fills the bar.
				panel.getWorkPanelProgress().setMaximum(tables.size()-1);
			}
		});
		
		this.tableShapeModelList = new ArrayList<>();
		  
		//Loop thru tables and add their shape models to the list
		for (int i=0; i<tables.size(); i++) {    
			final String table = tables.get(i);
			
			// On interruption the loop stops, leaving the list with only the tables loaded so far.
			if (Thread.currentThread().isInterrupted()) break;
			
			final int index = i;
			SwingUtilities.invokeLater(new Runnable()
			{
			  public void run()
			  {   
			    WorkProgressPanel panel = (WorkProgressPanel)getWorkPanel();
				panel.getWorkPanelLabel().setText(Helper.getPaddedString("Loading Table : " + table, 80));
				panel.getWorkPanelProgress().setValue(index) ;
			 
			  }
			});
			
			// Each table is read in full with the current key mode, and its column-type display
			// follows the toolbar check box.
			TableShapeModel m = dq.getEntireTableShapeModel(table, shapeContainer.getModel().getTableKeyMode());     
			m.setShowColumnMetaData(toolbar.columnTypesShown());  
			tableShapeModelList.add(m);  
		}    
		
	 }   
	  
	 private void retrieveSelectedTableInfo() throws GoatException {
		//Just clear the previous list of models
		this.tableShapeModelList = new ArrayList<>();
		
		// With no current table the list stays empty; setup still sets refreshData, so the layout
		// installs an empty diagram.
		if (getTableName() == null) return;
		 
		SwingUtilities.invokeLater(new Runnable()
		  {
			public void run()
			{
			  WorkProgressPanel panel = (WorkProgressPanel)getWorkPanel();
			  panel.getWorkPanelProgress().setValue(0) ;
			  // Temporary maximum until the related-table count is known; each loop step below
			  // resets it to the number of key entries.
			  panel.getWorkPanelProgress().setMaximum(1000);
			}
		 });
		
		
		DatabaseQuerySupport dq = DatabaseQuerySupport.getInstance(getDbname());
		SQLTableShapeModel tableShapeModel = 
		  dq.getEntireTableShapeModel(getTableName(), shapeContainer.getModel().getTableKeyMode()); 
		tableShapeModel.setShowColumnMetaData(toolbar.columnTypesShown());
		  
		//Add to the tableShapeModel List
		tableShapeModelList.add(tableShapeModel);
		  
		//Create shape models for the related tables too
		List tableKeyDataList = tableShapeModel.getTableKeyData();  
		
		//This map will hold all table names of related tables
		//So we can avoid adding a table to the models list twice (which may arise incase of cyclic relationships)
		//Use the table name as key value
		Map<String, String> duplicateMap = new HashMap<>();
		
		for (int i=0; i<tableKeyDataList.size(); i++) {
			TableKeyData tkd = (TableKeyData)tableKeyDataList.get(i);
			TableShapeModel relatedModel = null;
			
			// In exported-key mode the related table is the one holding the foreign key; otherwise
			// it is the table owning the referenced primary key.
			if (shapeContainer.getModel().getTableKeyMode() == DatabaseQuerySupport.RETRIEVE_EXPORTED_KEYS) 
				relatedModel = tkd.getForeignKeyTable();
			else
				relatedModel = tkd.getPrimaryKeyTable();
				
			//This is needed so that in every RELATED TABLE SHAPE, 
			//columns can show their types
			relatedModel.setShowColumnMetaData(toolbar.columnTypesShown()); 
			
			final int index = i;
			final String name = relatedModel.getTitle();
			SwingUtilities.invokeLater(new Runnable()
			  {
				public void run()
				{
				  WorkProgressPanel panel = (WorkProgressPanel)getWorkPanel();
				  panel.getWorkPanelLabel().setText(Helper.getPaddedString("Loading Table : " + name, 80));
	 
				  panel.getWorkPanelProgress().setMaximum(tableKeyDataList.size());
				  panel.getWorkPanelProgress().setValue(index);
				}
			 });		  
			  
			 //Skip the selected table itself; mark primary key columns of the related table
			 if (!relatedModel.getTitle().equals(getTableName())) {
				  Map<String, String> primKeys = dq.getPrimaryKeys(relatedModel.getTitle());   
				  List<ColumnInfo> columnInfos = dq.getColumnInfos(relatedModel.getTitle());
				  for (int j=0; j<columnInfos.size(); j++) {
					ColumnInfo info = columnInfos.get(j);
					if (primKeys.get(info.getColumnName()) != null) { 
					  info.setPrimary(true);   
					}    
				  } 
				  
				  // Several keys can point to one table, e.g. orders referencing customers through
				  // two columns; only the first entry adds customers.
				  if (duplicateMap.get(relatedModel.getTitle()) == null) {
					  duplicateMap.put(relatedModel.getTitle(), "true"); 
					  //Add to the tableShapeModelList
					  tableShapeModelList.add(relatedModel);  
				  }    
			  } 
		}  

		// Outside button traversal the table is appended to the traversal list; while the button
		// traversal flag is set, nothing is appended and the flag is cleared, so the next ordinary
		// selection is recorded again.
		if (!shapeContainer.getModel().isButtonTraversalMode())
			shapeContainer.getModel().addTableToTraversalList(getTableName());
		else
			shapeContainer.getModel().setButtonTraversalMode(false);
		
	 }
	   
	 //Retrieves info of all tables in the specified group (given by tableGroup argument)
	 //and layouts them in the view
	 private void retrieveGroupTableInfo(TableGroup tableGroup) throws GoatException {    
		this.tableShapeModelList = new ArrayList<>();
		
		// A null group, as returned by the toolbar when no group item is selected, leaves an empty
		// list.
		if (tableGroup == null) return;
		 
		final List<TableShapeModel> tableList = tableGroup.getTables();
		SwingUtilities.invokeLater(new Runnable()
		  {
			public void run()
			{
			  WorkProgressPanel panel = (WorkProgressPanel)getWorkPanel();
			  panel.getWorkPanelProgress().setValue(0) ;
			  panel.getWorkPanelProgress().setMaximum(tableList.size()-1);
			}
		 });
		
		DatabaseQuerySupport dq = DatabaseQuerySupport.getInstance(getDbname());
		for (int i=0; i<tableList.size(); i++) {
			final TableShapeModel tInfo = tableList.get(i);
			
			final int index = i;
			SwingUtilities.invokeLater(new Runnable()
			  {
				public void run()
				{
				  WorkProgressPanel panel = (WorkProgressPanel)getWorkPanel();
				  panel.getWorkPanelLabel().setText(Helper.getPaddedString("Loading Table : "+ tInfo.getTitle(), 80));
				  panel.getWorkPanelProgress().setValue(index);
				}
			 });		
			 	
			// Each member is reloaded from the database by its title, so the diagram shows current
			// columns and keys while the stored model supplies only the name and position.
			TableShapeModel tableShapeModel = 
			  dq.getEntireTableShapeModel(tInfo.getTitle(), shapeContainer.getModel().getTableKeyMode());
			
			//Preserve location from the one in the list
			tableShapeModel.setLocation(tInfo.getLocation()); 
			
			tableShapeModel.setShowColumnMetaData(toolbar.columnTypesShown());
			
			//Add to the tableShapeModel List
			tableShapeModelList.add(tableShapeModel);
		}
	  } 
	   
}
