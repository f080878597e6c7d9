/*
 * Toolbar for the relationship tab that connects save, refresh, key-mode, delete, traversal,
 * column-type and zoom controls to action objects bound to the tab. It also owns the view-filter
 * popup, whose radio items choose all tables, the selected table or a saved table group.
 * loadGroups rebuilds the group items from the session manager's groups for the current database,
 * catalog and schema, and runs again whenever a catalog or schema is selected. RelationTab reads
 * the chosen group through getCurrentSelectedGroup and the column-type check box through
 * columnTypesShown.
 */
package goat.relation;

import goat.Goat;
import goat.beans.CatalogSelectListener;
import goat.beans.DatabaseConnectSupport;
import goat.beans.SchemaSelectListener;
import goat.relation.actions.CreateTableGroupAction;
import goat.relation.actions.DropShapeAction;
import goat.relation.actions.RefreshViewAction;
import goat.relation.actions.SaveAsImageAction;
import goat.relation.actions.SelectTableKeyModeAction;
import goat.relation.actions.ShowAllTablesAction;
import goat.relation.actions.ShowColumnTypesAction;
import goat.relation.actions.ShowGroupAction;
import goat.relation.actions.ShowSelectedTablesAction;
import goat.relation.actions.TraversalModeAction;
import goat.relation.actions.ZoomAction;
import goat.relation.group.TableGroup;
import goat.relation.listeners.ShapeModelListener;
import goat.sessions.SessionManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

public class RelationToolbar extends JToolBar implements ActionListener, CatalogSelectListener,  
 SchemaSelectListener, ShapeModelListener { 
	private JButton refreshButton;
	private JButton viewFilterButton;  
	private JButton zoomButton;
	private JButton saveButton;
	private JButton showExportedKeysButton;
	private JButton showImportedKeysButton; 
	private JButton backButton;
	private JButton forwardButton; 
	private JPopupMenu viewFilterPopup;
	private RelationTab relationTab;
	private JMenu groupPopup;
	/**
	 * Makes every filter radio item mutually exclusive, including the group items that loadGroups
	 * adds later.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup(); 
    private AbstractButton deleteButton;
    private JCheckBox displayColumnTypes;

	public RelationToolbar(RelationTab relationTab) {
		this.relationTab = relationTab ; 
		initialize();
	}  
	
	private void initialize() { 
		setFloatable(false);
		setRollover(true);
		
		saveButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Save16.gif")));
		saveButton.setToolTipText("Save image as jpeg file");
		saveButton.addActionListener(new SaveAsImageAction(relationTab));
		saveButton.setFocusPainted(false);
		this.add(saveButton); 		 
		   
		refreshButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Refresh16.gif")));
		refreshButton.setToolTipText("Refresh the current view from database.");
		refreshButton.addActionListener(new RefreshViewAction(relationTab));
		this.add(refreshButton);
		
		viewFilterButton = new JButton(new ImageIcon(Goat.class.getResource("resources/filter16.gif")));
		viewFilterButton.setToolTipText("Filter the view to display All/Selected/Group of tables"); 
		viewFilterButton.addActionListener(this); 
		this.add(viewFilterButton);          
		viewFilterPopup = new JPopupMenu("View Filter");
		JRadioButtonMenuItem allTablesItem = new JRadioButtonMenuItem(new ShowAllTablesAction(relationTab));
		viewFilterPopup.add(allTablesItem);    
		
		// Starts as the selected filter item; its text comes from the action set on it.
		JRadioButtonMenuItem selectedTablesItem = new JRadioButtonMenuItem("", true);
		selectedTablesItem.setAction(new ShowSelectedTablesAction(relationTab));
		viewFilterPopup.add(selectedTablesItem);
		
		buttonGroup.add(allTablesItem);
		buttonGroup.add(selectedTablesItem); 
		
		groupPopup = new JMenu("Show Group"); 
		viewFilterPopup.add(groupPopup);
		
		showExportedKeysButton = new JButton(new ImageIcon(Goat.class.getResource("resources/exportKeys16.gif")));
		showExportedKeysButton.setToolTipText("Show Exported Keys from the table(s)"); 
		showExportedKeysButton.addActionListener(new SelectTableKeyModeAction(relationTab));
		showExportedKeysButton.setFocusPainted(false);
		this.add(showExportedKeysButton); 
		showExportedKeysButton.setSelected(true);
		
		showImportedKeysButton = new JButton(new ImageIcon(Goat.class.getResource("resources/importKeys16.gif")));
		showImportedKeysButton.setToolTipText("Show Imported Keys from the table(s)"); 
		showImportedKeysButton.addActionListener(new SelectTableKeyModeAction(relationTab));
		showImportedKeysButton.setFocusPainted(false);
		this.add(showImportedKeysButton); 
		
		
		deleteButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Delete_B_16.gif")));
		deleteButton.setToolTipText("Drop the selected Table/Column/Relationship"); 
		deleteButton.addActionListener(new DropShapeAction(relationTab));
		deleteButton.setFocusPainted(false);
		this.add(deleteButton); 
		
		addSeparator();

	
		//Add a back and forward button combination
		backButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Back16.gif")));
		backButton.setToolTipText("Traverse Backwards from last selection");  
		backButton.addActionListener(new TraversalModeAction(relationTab, false));
		backButton.setFocusPainted(false);
		this.add(backButton);
			  
		forwardButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Forward16.gif")));
		forwardButton.setToolTipText("<html>Traverse forwards from last selection. <p >You can traverse by either selecting from the view on the left,\n or from double clicking on a table below.</html>"); 
		forwardButton.addActionListener(new TraversalModeAction(relationTab, true));
		forwardButton.setFocusPainted(false);
		this.add(forwardButton);
		
		addSeparator();
		
		displayColumnTypes = new JCheckBox(new ShowColumnTypesAction(relationTab));
		this.add(displayColumnTypes);
		   
		addSeparator();	
		//add white space
		add(new Box.Filler(new Dimension(5, 5), 
			   new Dimension(5, 5),
			   new Dimension(32767, 5)));  
		zoomButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Zoom16.gif")));
		zoomButton.setToolTipText(ZoomWindow.ZOOM_TOOLTIP);
		zoomButton.addActionListener(new ZoomAction(relationTab));
		this.add(zoomButton);
		
		//Register as a catalog and schema select listener
		if (this.relationTab.getDbname() != null) {
			//Register ourselves to get informed of schemas and catalogs changes
			DatabaseConnectSupport.getInstance(this.relationTab.getDbname()).addCatalogSelectListener(this);
			DatabaseConnectSupport.getInstance(this.relationTab.getDbname()).addSchemaSelectListener(this);
		} 
		
		//Register as a shapemodellistener too
		relationTab.getShapeContainer().getModel().addModelListener(this);
	}
	
	
	public boolean columnTypesShown() {
		return displayColumnTypes.isSelected();
	}  
	  
	
	/**
	 * Rebuilds the group submenu. It remembers the selected radio item, removes the old group
	 * items from the button group, then refills the menu with the create-group entry, a separator
	 * and one radio item per stored group.
	 */
	public void loadGroups() {           
		//Remember the selected item and remove the old group items
		AbstractButton selItem = null;
		Enumeration en = buttonGroup.getElements();
		List<AbstractButton> removeList = new ArrayList<>();
		while (en.hasMoreElements()) {
			AbstractButton bt = (AbstractButton)en.nextElement();
			if (bt.isSelected())
				selItem = bt; 
			
			// Only group items are removed; the all-tables and selected-table items stay in the
			// button group.
			if (bt.getAction() instanceof ShowGroupAction) { 
				removeList.add(bt);
			} 
		}
		for (int i=0; i<removeList.size(); i++) {
			buttonGroup.remove(removeList.get(i));
		}
		groupPopup.removeAll();  
		groupPopup.add(new CreateTableGroupAction(this.relationTab));  
		groupPopup.addSeparator();    
		 	
		String dbname = this.relationTab.getDbname();
		// Without a database name the submenu holds only the create-group entry.
		if (dbname == null) return;
		DatabaseConnectSupport dbSupport = DatabaseConnectSupport.getInstance(dbname);
		String catalog = dbSupport.getCurrentCatalog();
		String schema = dbSupport.getCurrentSchema(); 
		
		List tableGroups = SessionManager.getInstance().getTableGroups(dbname, catalog, schema);
		for (int i=0; i<tableGroups.size(); i++) {
			TableGroup tg = (TableGroup)tableGroups.get(i);
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(new ShowGroupAction(this.relationTab, tg));
			
			//Select wanted item
			if (selItem != null && tg.getName().equals(selItem.getText())) {
				item.setSelected(true);
				item.getAction().actionPerformed(null);
			}
			
			buttonGroup.add(item);
			groupPopup.add(item);
		}   
	}    
	
	/**
	 * Scans the group submenu for the first selected radio item and returns its group. The
	 * create-group entry and the separator are not radio items and are skipped. Returns null when
	 * no group is chosen, which makes RelationTab build an empty group view.
	 */
	public TableGroup getCurrentSelectedGroup() {
		Component component;
		for (int i=0; i<groupPopup.getMenuComponentCount(); i++) {
			component = groupPopup.getMenuComponent(i);
			
			if (component instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem item = (JRadioButtonMenuItem)component;
				if (item.isSelected()) {
					// The cast holds because loadGroups adds radio items to this submenu only with
					// ShowGroupAction actions.
					ShowGroupAction action = (ShowGroupAction)item.getAction();
					return action.getGroup();
				}
			}
		} 
		
		return null;
	}
	  
	public void actionPerformed(ActionEvent e) {
		  if (e.getSource() == viewFilterButton) {
			  // Using the button's height as the y offset places the popup just below the button.
			  int y = (int)(viewFilterButton.getBounds().getHeight());
			  viewFilterPopup.show(viewFilterButton,  0, y);
		  }
	}   
	
	/**
	 * Each catalog or schema has its own groups, so the submenu is rebuilt.
	 */
	public void catalogSelected(String catalog) {
		loadGroups();
	}
	
	  
	public void schemaSelected(String schema) {
		loadGroups(); 
	}     
	
	public JButton getShowExportedKeysButton() {
		return this.showExportedKeysButton;
	}
	
	public JButton getShowImportedKeysButton() {
		return this.showImportedKeysButton;
	}  
	  
	/**
	 * Back and forward are enabled only in the selected-table view.
	 */
	public void filterModeChanged(int newMode) { 
		backButton.setEnabled(newMode == FILTER_SELECTED_TABLE);
		forwardButton.setEnabled(newMode == FILTER_SELECTED_TABLE); 
	}
}
