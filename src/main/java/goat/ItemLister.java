/*
 * Presents the tables, views and stored procedures of one database connection's current catalog
 * and schema as three tabbed, filterable lists, and turns clicks on them into queries, drop
 * statements and selection events. refreshList reads JDBC metadata into each list's stored data
 * and shown data, and runs again whenever the connection support reports a new schema or catalog.
 * The mouse listeners build popup menus that carry the clicked row index. actionPerformed reads
 * that index back, acts on the list whose tab is selected, and either loads a query into the data
 * tab or executes a drop. Selecting a row or switching tabs fires events through
 * DatabaseConnectSupport and decides which editor tabs the data panel shows.
 */
package goat;

import goat.beans.CatalogSelectListener;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.beans.SchemaSelectListener;
import goat.table.DataTab;
import goat.util.DropActionCallbackHandler;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.TabbedPaneUI;

/**
 * Acts as its own listener for schema and catalog changes, popup menu items, list selection and
 * tab switches, so these handlers share the three lists and the tabbed pane.
 */
public class ItemLister extends JPanel implements SchemaSelectListener , CatalogSelectListener, ActionListener, ListSelectionListener, ChangeListener
{
	private static final String MENU_DISPLAY_DATA = "Display Data";
	private static final String MENU_PROPERTIES = "Properties";
	private static final String MENU_ROW_COUNT = "Display Row Count";
	private static final String MENU_REFRESH_LIST = "Refresh List";
	/**
	 * The three type names serve as each list's "name" client property, as the word in the "Drop"
	 * menu labels, and as the object keyword in the DROP statement built by actionPerformed.
	 */
	public static final String PROCEDURE = "Procedure";
	public static final String VIEW = "View";
	public static final String TABLE = "Table";
	/**
	 * Each tab holds a JScrollPane around one FilteredJList, and getActiveList depends on that
	 * shape.
	 */
	private JTabbedPane itemListPane = new JTabbedPane ( JTabbedPane.TOP , JTabbedPane.SCROLL_TAB_LAYOUT);
	private FilteredJList tableList = new FilteredJList();
	private FilteredJList viewList = new FilteredJList();
	private FilteredJList procedureList = new FilteredJList();
	private SchemaPanel schemaPanel = null;
	private CatalogPanel catalogPanel = null;
	private FilterPanel filterPanel = null;
	private JPanel northPanel = new JPanel ( new BorderLayout() );
	/**
	 * Supplies the database name that keys every DatabaseConnectSupport and DatabaseQuerySupport
	 * lookup; when the name is null, listing and menu actions do nothing.
	 */
	private DataDisplayer dataDisplayer;
	


	/**
	 * Popup for the procedure list, offering only refresh and drop; double-clicks on procedures
	 * are not handled here.
	 */
	class ProcedureMouseListener extends MouseAdapter	
	{

		//Right-click listener
		@Override
		public void mousePressed ( MouseEvent e )
		{
			JList list = ( JList ) e.getSource();

			if ( SwingUtilities.isRightMouseButton ( e ) )
			{
				int index = list.locationToIndex ( e.getPoint() );
				JPopupMenu popup = new JPopupMenu ( "Right-click menu" );
				// The clicked row index rides on the popup so actionPerformed can recover it from
				// the menu item's parent; on an empty list locationToIndex yields -1, which the
				// drop action rejects.
				popup.putClientProperty ( "index" , new Integer ( index ) );
				popup.add ( MENU_REFRESH_LIST ).addActionListener ( ItemLister.this );
				popup.add ( "Drop Procedure").addActionListener( ItemLister.this );
				popup.show ( list , e.getX() , e.getY() );
			}
	
		}
	}

	/**
	 * Shared by the table and view lists; the menu wording comes from the list's "name" property,
	 * so the view list shows "Drop View" and "Drop All Views".
	 */
	class RightButtonListener extends MouseAdapter
	{

		//Right-click menu and double-click data display
		@Override
		public void mousePressed ( MouseEvent e )
		{
			JList list = ( JList ) e.getSource();
			String prop = ( String ) list.getClientProperty ( "name" );
			// locationToIndex returns the nearest cell, so a click below the last row targets the
			// last row; it is -1 only for an empty list.
			int index = list.locationToIndex ( e.getPoint() );

			if ( SwingUtilities.isRightMouseButton ( e ) )
			{
				JPopupMenu popup = new JPopupMenu ( "Right-click menu" );
				popup.putClientProperty ( "index" , new Integer ( index ) );
				popup.add ( MENU_REFRESH_LIST ).addActionListener ( ItemLister.this );
				popup.add ( MENU_DISPLAY_DATA ).addActionListener ( ItemLister.this );
				popup.add ( MENU_ROW_COUNT ).addActionListener ( ItemLister.this );
				popup.addSeparator ();
				// This label must equal "Drop " + context in actionPerformed to be handled there.
				popup.add ( "Drop " + prop ).addActionListener ( ItemLister.this );
				// This item goes to its own action rather than to ItemLister, so actionPerformed
				// never sees this label.
				popup.add ( "Drop All " + prop + "s" ).addActionListener ( new DropAllObjects ( prop ) );
				popup.addSeparator ();
				popup.add ( MENU_PROPERTIES ).addActionListener ( ItemLister.this );
				popup.show ( list , e.getX() , e.getY() );
			}

			// A double-click runs the same select-all query as the "Display Data" item, built as
			// "Select * From " plus the database prefix and the row's name.
			if ( e.getClickCount() == 2 )
			{
				if ( index == -1 )
				{
					return;
				}
				String table = ( String ) list.getModel().getElementAt ( index );
				String prefix = Helper.getPrefix ( dataDisplayer.getDatabaseName() );
				String query = "Select * From " + prefix + table;
				runSQLAction ( table , query );
			}
		}
	}

	/**
	 * Asks for confirmation, then drops every object of one type under a progress dialog, using
	 * the names stored by refreshList through setOriginalData rather than the list's shown rows.
	 */
	class DropAllObjects extends AbstractAction
	{
		private String type;
		private String description;

		public DropAllObjects ( String type )
		{
			this.type = type;
			// Any type other than TABLE is handled as views.
			if ( type.equals ( TABLE ) )
			{
				description = "Are you sure you want to drop all Tables and Views from the current schema ?";
			}
			else
			{
				description = "Are you sure you want to drop all Views from the current schema ?";
			}
		}

		public void actionPerformed ( ActionEvent e )
		{
			int resultVal = JOptionPane.showConfirmDialog ( Goat.getMainWindow() , description , "Warning" , JOptionPane.OK_CANCEL_OPTION );

			// Choosing Cancel or closing the dialog returns before anything is dropped.
			if ( resultVal != JOptionPane.OK_OPTION )
			{
				return;
			}

			if ( type.equals ( TABLE ) )
			{
				ProgressCallbackHandler handler_table = new DropActionCallbackHandler ( tableList.getOriginalData() , DropActionCallbackHandler.TYPE_TABLE , dataDisplayer.getDatabaseName() );

				ProgressBarDialog dialog_table = new ProgressBarDialog ( Goat.getMainWindow() , "Dropping Tables...." , handler_table );
				dialog_table.showProgressDialog();

			}
			else
			{
				ProgressCallbackHandler handler_view = new DropActionCallbackHandler ( viewList.getOriginalData() , DropActionCallbackHandler.TYPE_VIEW , dataDisplayer.getDatabaseName() );
				ProgressBarDialog dialog_view = new ProgressBarDialog ( Goat.getMainWindow() , "Dropping Views...." , handler_view );
				dialog_view.showProgressDialog();
			}
		}
	}


	/**
	 * Constructor for the ItemLister object
	 */
	public ItemLister( DataDisplayer dataDisplayer )
	{
		this.dataDisplayer = dataDisplayer;
		initialize();
	}
	
	/**
	 * Builds the layout, marks each list with its type and wires the listeners; schema and catalog
	 * events are subscribed only when the displayer has a database name, so a lister without one
	 * stays empty.
	 */
	public void initialize()
	{
		this.setLayout ( new BorderLayout( 1 , 5 ) );
		schemaPanel = new SchemaPanel(this);
		catalogPanel= new CatalogPanel(this);
		filterPanel = new FilterPanel(this);
		northPanel.add( catalogPanel, BorderLayout.NORTH );
		// The catalog panel sits above the schema panel until addCatalogPanel or addSchemaPanel
		// rearranges northPanel.
		northPanel.add( schemaPanel, BorderLayout.SOUTH);	
		
		// Registered before any tab is added, so adding the first tab, which selects it, already
		// calls stateChanged and initEditorTabs.
		itemListPane.addChangeListener( this );
		itemListPane.addTab ( " Tables ",new JScrollPane ( tableList ) );
		itemListPane.addTab ( " Views ",new JScrollPane ( viewList ) );
		itemListPane.addTab ( "Procedures",new JScrollPane ( procedureList ) );
		
		itemListPane.setBorder ( BorderFactory.createLineBorder ( Color.black ) );

		tableList.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
		viewList.setSelectionMode ( ListSelectionModel.SINGLE_SELECTION );
		procedureList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		//Set object so that other components can use the type
		tableList.putClientProperty ( "name" , TABLE );
		viewList.putClientProperty ( "name" , VIEW );
		procedureList.putClientProperty ( "name" , PROCEDURE);

		tableList.addListSelectionListener ( this );
		viewList.addListSelectionListener ( this );
		procedureList.addListSelectionListener( this );
		
		RightButtonListener mouseListener = new RightButtonListener();
		ProcedureMouseListener listener = new ProcedureMouseListener();
		tableList.addMouseListener ( mouseListener );
		viewList.addMouseListener ( mouseListener );
		procedureList.addMouseListener( listener );
				
		
		add ( northPanel , BorderLayout.NORTH );	
		add ( itemListPane, BorderLayout.CENTER );
		add (filterPanel,BorderLayout.SOUTH);					
				
		if( dataDisplayer.getDatabaseName() != null )
		{
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).addSchemaSelectListener ( this );
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).addCatalogSelectListener ( this );
		}
				
	}		
	
	/**
	 * Gets the selectedTable attribute of the ItemLister object
	 *
	 * @return The selectedTable value
	 */
	public String getSelectedTable()
	{
		return ( String ) tableList.getSelectedValue();
	}
	
	/**
	 * Gets the selectedView attribute of the ItemLister object
	 *
	 * @return The selectedView value
	 */	
	public String getSelectedView()
	{
		return ( String ) viewList.getSelectedValue();
	}
	
	public String getSelectedProcedure()
	{
		return ( String ) procedureList.getSelectedValue();
	}
	
	/**
	 *  Gets the currentTabTitle attribute of the ItemLister object
	 *
	 * @return The currentTabTitle value
	 */
	public String getCurrentTabTitle()
	{
		// Returns the list's type name (Table, View or Procedure), not the tab's visible text.
		return ( String ) getActiveList().getClientProperty ( "name" );	
	}
	


	/**
	 *  Refresh the list with the objects for the current schema
	 *
	 * @param  schema  The new schema value
	 */
	public void schemaSelected ( String schema )
	{
		refreshList();
	}
	
	public void catalogSelected( String catalog)
	{
		refreshList();
	}
	

	/**
	 *  Query the backend database and add all the tables and views
	 *  this user database has
	 */
	public void refreshList()
	{
		// Without a database name there is no connection support to query, so the lists keep their
		// contents.
		if(dataDisplayer.getDatabaseName() == null )
		{
			return;
		}
		DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName());
		try
		{
			// When the server reports catalogs or schemas but neither is chosen yet, the method
			// returns at once, leaving all three lists and the editor tabs as they were.
			if(sup.getCurrentSchema() == null  && sup.getCurrentCatalog() == null && (sup.getCatalogCount() > 0 || sup.getSchemaCount() > 0) )
			{
				return;
			}
					
			// Null catalog or schema arguments tell JDBC not to narrow the search by them; the
			// type array limits rows to tables and views.
			ResultSet rs = sup.getMetaData().getTables ( sup.getCurrentCatalog(), sup.getCurrentSchema(), null, new String[]
					{"TABLE", "VIEW"}
			);
				
			Vector tableData = new Vector();
			Vector viewData = new Vector();

			if ( rs != null )
			{
				while ( rs.next() )
				{
					String type = rs.getString ( "TABLE_TYPE" );
					// Every row whose type is not TABLE, which here can only be VIEW, goes to the
					// view list.
					if ( type.equals ( "TABLE" ) )
					{
						tableData.add ( rs.getString ( "TABLE_NAME" ) );
					}
					else
					{
						viewData.add ( rs.getString ( "TABLE_NAME" ) );
					}

				}
			
				// Both the stored original data and the shown data receive the fresh names; the
				// drop-all action later reads the stored copy.
				tableList.setOriginalData(tableData);
				viewList.setOriginalData(viewData);				
				tableList.setListData ( tableData );
				viewList.setListData ( viewData );
							
				// Reapplies any filter text to the fresh names, because setListData has just
				// replaced the shown rows with the full set.
				if(filterPanel.isFilterTextPresent() )
				{
					filterPanel.applyFilter(); //After switching a schema, if there is something in the filter, then apply it
				}
									
				rs.close();
			}
		}
		catch ( SQLException sqe )
		{
			new ErrorDialog ( "Error occurred while retrieving tables for the database", sqe ).setVisible(true);
		}
		
		try
		{
			
			// Procedures are listed in a separate try, so a failure here neither shows an error
			// nor undoes the table and view results; the procedure list then keeps its previous
			// contents.
			ResultSet rs = DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).getMetaData().getProcedures( sup.getCurrentCatalog(), sup.getCurrentSchema(), null);
			if ( rs != null )
			{
				Vector procedureData = new Vector();
				
				while( rs.next() )
				{
					procedureData.add(rs.getString("PROCEDURE_NAME"));
				}				
				procedureList.setOriginalData(procedureData);
				procedureList.setListData(procedureData);
				rs.close();
			}
			
		}
		catch( SQLException sqe )
		{
			//Errors while listing procedures are ignored
		}
					
		//Display the proper tab options
		initEditorTabs();							
	}
	
	
	/**
	 * Returns the pixel x where the last tab ends plus a 5-pixel margin; for a last tab at x 140
	 * with width 70 the result is 215. Three tabs are always present, so the index is never
	 * negative.
	 */
	public int getTotalTabWidth()
	{
		TabbedPaneUI ui = itemListPane.getUI();
		Rectangle r = ui.getTabBounds( itemListPane, itemListPane.getTabCount() - 1 );  
		return (int)r.getX() + (int)r.getWidth() + 5;
	}
	
	public void addCatalogPanel()
	{
		// removeAll also takes out the schema panel, so addSchemaPanel has to follow for the
		// schema chooser to reappear.
		northPanel.removeAll();
		// With one catalog or none, the catalog panel stays hidden.
		if(catalogPanel.getCatalogCount() > 1) //If there is more than 1 catalog, then show the Panel
		{
			northPanel.add( catalogPanel, BorderLayout.CENTER);
		}
		repaint();
	}
	
	public void addSchemaPanel()
	{
		// Next to a shown catalog panel, the schema panel goes below it; on its own it takes the
		// center.
		if( northPanel.isAncestorOf ( catalogPanel ) )
		{	
			northPanel.remove(schemaPanel);
			northPanel.add( schemaPanel, BorderLayout.SOUTH );		
		}
		else
		{
			northPanel.removeAll();
			northPanel.add( schemaPanel, BorderLayout.CENTER );	
		}
		
		repaint();
	}


	/**
	 *  Handle all the right-click menu actions here. (dropping, viewing, etc..)
	 *
	 * @param  e  ActionEvent
	 */
	public void actionPerformed ( ActionEvent e )
	{
		// The index was stored on the popup by the mouse listeners, and each menu item's parent is
		// that popup.
		JMenuItem source = ( JMenuItem ) e.getSource();
		JPopupMenu popup = ( JPopupMenu ) source.getParent();
		Integer index = ( Integer ) popup.getClientProperty ( "index" );

		// The action applies to whichever tab is selected now, which is the list the popup was
		// shown over.
		String context = ( String ) getActiveList().getClientProperty ( "name" );
		FilteredJList list = getActiveList();
		if( dataDisplayer.getDatabaseName() == null )
		{
			return;
		}
			
		//display data for a table/view
		if ( source.getActionCommand().equals ( ItemLister.MENU_DISPLAY_DATA ) )
		{
			if ( index == null || index.intValue() < 0 )
			{
				return;
			}			
			String table = ( String ) list.getModel().getElementAt ( index );
			String prefix = Helper.getPrefix ( dataDisplayer.getDatabaseName() );
			String query = "Select * From " + prefix + table;
			runSQLAction( table, query );
		}

		//display row count for a table/view
		if ( source.getActionCommand().equals ( ItemLister.MENU_ROW_COUNT ) )
		{
			if ( index == null || index.intValue() < 0 )
			{
				return;
			}
			String table = ( String ) list.getModel().getElementAt ( index );
			String prefix = Helper.getPrefix ( dataDisplayer.getDatabaseName() );
			String query = "Select count(*) From " + prefix + table;			
			runSQLAction( table, query ); 		
		}

		//view properties for a table/view
		if ( source.getActionCommand().equals ( ItemLister.MENU_PROPERTIES ) )
		{
			if ( index == null || index.intValue() < 0 )
			{
				return;
			}
			// Switches to the properties tab, then selects the row, which fires valueChanged
			// whenever the selection actually changes.
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).fireTabSelectionAction ( DataPanel.PROPERTIES_TAB );
			list.setSelectedIndex ( index.intValue() );
		}

		//refresh the lists
		if ( source.getActionCommand().equals( ItemLister.MENU_REFRESH_LIST ) )
		{
			refreshList(); //refresh table/view list
		}
		
		//remove a table/view/procedure
		if ( source.getActionCommand().equals ( "Drop " + context ) )
		{
			if ( index == null || index.intValue() < 0 )
			{
				return;
			}
			String tableName = list.getModel().getElementAt ( index ).toString();
			int resultVal = JOptionPane.showConfirmDialog ( Goat.getMainWindow() , context + " " + tableName + " will be deleted. Are you sure ? " );

			// Only Yes proceeds; No, Cancel and closing the dialog all return.
			if ( resultVal != JOptionPane.YES_OPTION )
			{
				return;
			}
			String prefix = Helper.getPrefix ( dataDisplayer.getDatabaseName() );
			// For a Table row named ORDERS, this builds "DROP Table " followed by the prefix and
			// ORDERS; the type word comes straight from the list's name property.
			String query = "DROP " + context + " " + prefix + tableName;
			
			try
			{
				DatabaseQuerySupport.getInstance(dataDisplayer.getDatabaseName()).executeSQL ( query );
				DatabaseConnectSupport.fireStatusChangedEvent ( context + " " + tableName + " deleted." );
			}
			catch ( SQLException ex )
			{
				new ErrorDialog ( "Error Dropping table.\n" + query, ex ).setVisible(true);
			}
			// Runs whether or not the drop succeeded, re-announcing the current schema through the
			// same event this lister subscribes to in initialize for refreshing its lists.
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).fireSchemaSelectedEvent( DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).getCurrentSchema() );					 
		}
	}
	
	/**
	 * Switches the data panel to its data tab, loads the query in query mode, then reselects the
	 * row.
	 */
	private void runSQLAction(String table, String query)
	{
		FilteredJList list = getActiveList();
		DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).fireTabSelectionAction ( DataPanel.DATA_TAB );
		DataTab dTab = ( Goat.getMainWindow().getDataDisplayer().getDataPanel().getDataTab());
		dTab.setSQL ( query );
		dTab.setQueryMode ( true );
		// Clearing the current selection first makes setSelectedValue register as a change, so
		// valueChanged fires the table-selected event even when the row was already selected; the
		// second argument scrolls the row into view.
		list.removeSelectionInterval ( list.getSelectedIndex(), list.getSelectedIndex() );
		list.setSelectedValue ( table, true );	
	}
	
	/**
	 * This cast works only because initialize wraps every list in a JScrollPane before adding it
	 * as a tab.
	 */
	public FilteredJList getActiveList()
	{
		JScrollPane pane = ( JScrollPane ) itemListPane.getSelectedComponent();
		return ( FilteredJList ) pane.getViewport().getView();
	}
	
	/**
	 * Returns null while the schema panel is not placed inside this component, for example after
	 * addCatalogPanel has cleared northPanel.
	 */
	public SchemaPanel getSchemaPanel()
	{
		if( isAncestorOf(schemaPanel) )
		{
			return schemaPanel;
		}
		
		return null;
	}
	
	public CatalogPanel getCatalogPanel()
	{
		if( isAncestorOf(catalogPanel) )
		{
			return catalogPanel;
		}
		
		return null;
	}


	/**
	 *  Handle listbox selection changes here
	 *
	 * @param  e  ListSelectionEvent
	 */
	public void valueChanged ( ListSelectionEvent e )
	{
		// The active list is read instead of the event source. An empty selection returns early,
		// so the clearSelection call in initEditorTabs fires no event.
		JList list = getActiveList();
		
		if ( e.getValueIsAdjusting() )
		{
			return;
		}

		if ( list.isSelectionEmpty() )
		{
			return;
		}
		String table = ( String ) list.getSelectedValue();
		
		// Tables and views raise the same table-selected event; only procedures use a separate
		// event.
		if ( list == tableList )
		{
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).fireTableSelectedEvent ( table );			
		}
		else if ( list == viewList )
		{
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).fireTableSelectedEvent ( table );
		}
		else if ( list == procedureList )
		{
			DatabaseConnectSupport.getInstance(dataDisplayer.getDatabaseName()).fireProcedureSelectedEvent( table );
		}
	}

	/**
	 *  Get the tableName's from the tableList and return them in a List
	 *
	 * @return   The tableList value
	 */
	public List<String> getTableList()
	{
		// Copies the names held by the table list's current model, in display order; an empty list
		// gives an empty result.
		List<String> v = new ArrayList();
		int s = tableList.getModel().getSize();

		for ( int i = 0; i < s; i++ )
		{
			v.add ( tableList.getModel().getElementAt ( i ).toString() );
		}
		return v;
	}
	
	public ListModel getTableListModel()
	{
		return tableList.getModel();
	}

	/**
	 *  Update the editor tabs when another list tab is selected.
	 *
	 * @param  e  ChangeEvent
	 */
	public void stateChanged ( ChangeEvent e )
	{	
		initEditorTabs();
	}

	/**
	 * What should a user see when a environment is loaded
	 */
	private void initEditorTabs()
	{	
		// Clearing the selection fires a list event, which valueChanged ignores because the
		// selection is then empty.
		FilteredJList list = getActiveList();
		list.clearSelection();
		// Only for the shown displayer: a new one being built for another connection must not
		// reset the tabs of the one on screen.
		if( dataDisplayer.getDatabaseName() != null && Goat.getMainWindow().getDataDisplayer() == dataDisplayer)
		{
			DataPanel dp = Goat.getMainWindow().getDataDisplayer().getDataPanel();
			
			if( list == tableList )
			{			
				// Tab flags are OR-ed into one mask: tables get data, properties and relations,
				// views get data and properties, and procedures get properties only.
				dp.showSpecificTabs( DataPanel.DATA_TAB | DataPanel.PROPERTIES_TAB | DataPanel.RELATION_TAB );
			}
			else if ( list == viewList )
			{
				dp.showSpecificTabs ( DataPanel.DATA_TAB | DataPanel.PROPERTIES_TAB );
			}
			else if(list == procedureList )
			{
				dp.showSpecificTabs( DataPanel.PROPERTIES_TAB );
			}		
		}
	}
	
	public String getDatabaseName()
	{
		return dataDisplayer.getDatabaseName();
	}
	

}
