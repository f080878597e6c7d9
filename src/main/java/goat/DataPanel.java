package goat;

import goat.beans.DatabaseConnectSupport;
import goat.relation.RelationTab;
import goat.table.DataTab;
import goat.table.PropertiesTab;
import goat.util.AbstractTab;
import goat.widgets.GoatTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the data, properties and relationship tabs for the displayer's database in one tabbed
 * pane, and a bit mask chooses which of them appear. The three tabs are built once and kept for
 * the life of the panel. Re-showing the tabs clears each tab's table name. Changing tabs
 * re-selects the current item in the item lister's active list, so the newly shown tab can load
 * it.
 */
public class DataPanel extends JPanel implements ChangeListener {
	
	/**
	 * The flags are distinct powers of two, so they can be combined with | in showSpecificTabs.
	 * selectTab, however, takes a single flag.
	 */
	public static final int DATA_TAB = 1;
	public static final int PROPERTIES_TAB = 2;
	public static final int RELATION_TAB = 4;
	
	private GoatTabbedPane tabbedPane;
	
	private DataTab dtab;
	
	private PropertiesTab ptab;
	
	private RelationTab rtab;
	
	private DataDisplayer dataDisplayer;
	
	/**
	  Creates a new instance of DataPanel
	 */
	public DataPanel(DataDisplayer dataDisplayer) {
		this.dataDisplayer = dataDisplayer;
		initialize();
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		tabbedPane = new GoatTabbedPane();
		tabbedPane.addChangeListener(this);
		add(tabbedPane, BorderLayout.CENTER);
                
                // The panel registers with the connect support only when the database is named; a
                // displayer with no connection still gets its tabs but is never registered.
                if (dataDisplayer.getDatabaseName() != null) {
                    DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).
                            setDataPanel(this);
                }
		dtab = new DataTab(dataDisplayer.getDatabaseName());
		ptab = new PropertiesTab(dataDisplayer.getDatabaseName());
		rtab = new RelationTab(dataDisplayer.getDatabaseName());
		// The default mask is 1|4 = 5, which shows Data and Relationships but not Properties.
		showSpecificTabs(DataPanel.DATA_TAB | DataPanel.RELATION_TAB);
	}
	
	public void showSpecificTabs(int tab) {
		// Every tab is removed and every table name is reset first, so the tabs left showing start
		// with no table. For example, a mask of 3 then re-adds Data and Properties in that order.
		tabbedPane.removeAll();
		getDataTab().setTableName(null);
		getPropertiesTab().setTableName(null);
		getPropertiesTab().setCurrentTableType(null);
		getRelationTab().setTableName(null);
		
		if ((tab & DataPanel.DATA_TAB) == DataPanel.DATA_TAB) {
			if (tabbedPane.indexOfComponent(getDataTab()) == -1) {
				tabbedPane.addTab("Data", getDataTab());
			}
		}
		else {
			tabbedPane.remove(getDataTab());
		}
		
		if ((tab & DataPanel.PROPERTIES_TAB) == DataPanel.PROPERTIES_TAB) {
			if (tabbedPane.indexOfComponent(getPropertiesTab()) == -1) {
				tabbedPane.addTab("Properties", getPropertiesTab());
			}
		}
		else {
			tabbedPane.remove(getPropertiesTab());
		}
		
		if ((tab & DataPanel.RELATION_TAB) == DataPanel.RELATION_TAB) {
			if (tabbedPane.indexOfComponent(getRelationTab()) == -1) {
				tabbedPane.addTab("Relationships", getRelationTab());
			}
		}
		else {
			tabbedPane.remove(getRelationTab());
		}
	}
	
	public void selectTab(int tab) {
		// This needs a tab to be selected: with an empty pane getCurrentTab returns null and
		// setVisible throws. A combined mask such as 5 matches none of the branches below, so it
		// only hides the current tab.
		getCurrentTab().setVisible(false);
		if (tab == DataPanel.DATA_TAB) {
			tabbedPane.setSelectedComponent(getDataTab());
		}
		if (tab == DataPanel.PROPERTIES_TAB) {
			tabbedPane.setSelectedComponent(getPropertiesTab());
		}
		if (tab == DataPanel.RELATION_TAB) {
			tabbedPane.setSelectedComponent(getRelationTab());
		}
	}
	
	public AbstractTab getCurrentTab() {
		// The cast assumes every tab added to the pane is an AbstractTab; it returns null when no
		// tab is selected.
		return (AbstractTab) tabbedPane.getSelectedComponent();
	}
	
	public DataTab getDataTab() {
		return dtab;
	}
	
	
	public PropertiesTab getPropertiesTab() {
		return ptab;
	}
	
	public RelationTab getRelationTab() {
		return rtab;
	}
	
	public void stateChanged(ChangeEvent e) {
		// This acts only when a tab is showing and the toolbar holds a database name.
		if (tabbedPane.getSelectedComponent() != null 
                        && Goat.getMainWindow().getToolbar().getDbname() != null) {
			ItemLister it = dataDisplayer.getItemLister();
			FilteredJList l = it.getActiveList();
			int index = l.getSelectedIndex();
			if (index != -1) {
				// The selection is cleared and then set again at the same index. Setting an index
				// that is already selected fires no selection change, so the clear forces list
				// listeners to react for the newly selected tab.
				l.removeSelectionInterval(index, index);
				l.setSelectedIndex(index);
			}
		}
	}
	
}
