package goat.relation.listeners;

import goat.FilteredJList;
import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.relation.RelationShapeContainer;
import goat.relation.RelationShapeContainerModel;
import goat.relation.actions.AddModifyColumnAction;
import goat.relation.actions.AddTableAction;
import goat.relation.actions.DropShapeAction;
import goat.relation.actions.RefreshViewAction;
import goat.relation.actions.RenameColumnAction;
import goat.relation.actions.RenameTableAction;
import goat.relation.dialogs.AddModifyColumnDialog;
import goat.sessions.SessionManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import util.drawing.listeners.DefaultShapeContainerMouseListener;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;

/**
 * Handles popup menus and triggers actions
 */
public class RelationShapeContainerMouseListener extends DefaultShapeContainerMouseListener {
    /** The shape container we're listening to */
    private RelationShapeContainer shapeContainer;

    /** Popup available when the user right clicks on a blank area of the panel */
    private JPopupMenu panePopup;
    
    /** Popup available when the user right clicks on a table */
    private JPopupMenu tablePopup;
    
    /** Popup available when the user right clicks on a column */
    private JPopupMenu columnPopup;
    
    /** Popup available when the user right clicks on a relation */
    private JPopupMenu relationPopup;
    
    /** A temporary storage for names of tables */
    private String t_table;
    
    /** A temporary storage for names of columns */
    private String t_column;
    

    /**
     * Constructs a listener with the given shape container.  
     * 
     * @param container The container we're listening to
     */
    public RelationShapeContainerMouseListener(RelationShapeContainer container) {
        // The superclass is handed the same container that is kept here as a
        // RelationShapeContainer for the relation-specific calls below.
        super(container);
        shapeContainer = container;
        // Must run after shapeContainer is assigned, because every menu action is built from its
        // relation tab.
        initialize();
    }
    

    /**
     * Sets up the popup menus.
     */
    private void initialize() {
        //Popup handling for clicking on the open space
        panePopup = new JPopupMenu("Click on Pane");
        panePopup.add("Refresh View").addActionListener(new RefreshViewAction(shapeContainer.getRelationTab()));
        panePopup.add("Create Table").addActionListener(new AddTableAction(shapeContainer.getRelationTab()));
        
        //Popup handling for clicking on a table
        tablePopup = new JPopupMenu("Click on Table");
        // The rename action is built at click time, so it uses the t_table recorded by the most
        // recent right click rather than a value fixed at construction.
        tablePopup.add("Rename").addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent e) {
                Action action = new RenameTableAction(shapeContainer.getRelationTab(), t_table);
                action.actionPerformed(e);
            }
        });
        //1 = add a column
        tablePopup.add("Add Column").addActionListener(new AddModifyColumnAction(shapeContainer.getRelationTab(), AddModifyColumnDialog.ADD_COLUMN));
        // Drop actions are created once and shared; this listener passes them no table or column
        // name.
        tablePopup.add("Drop Table").addActionListener(new DropShapeAction(shapeContainer.getRelationTab()));
                
        //Popup handling for clicking a column
        columnPopup = new JPopupMenu("Click on Column");
        // As with table rename, this action is built per click from the stored table and column
        // names.
        columnPopup.add("Rename").addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Action action = new RenameColumnAction(shapeContainer.getRelationTab(), t_table, t_column);
                action.actionPerformed(e);
            }
        });
        //2 = modify a column
        columnPopup.add("Modify").addActionListener(new AddModifyColumnAction(shapeContainer.getRelationTab(), AddModifyColumnDialog.MODIFY_COLUMN));
        columnPopup.add("Drop Column").addActionListener(new DropShapeAction(shapeContainer.getRelationTab()));
        
        //Popup handling for clicking a relation
        relationPopup = new JPopupMenu("Click on relation");
        relationPopup.add("Modify");
        relationPopup.add("Drop Relationship").addActionListener(new DropShapeAction(shapeContainer.getRelationTab()));
    }
    
    
    /**
     * Handles the popup triggers that pertain to this listener.  It also
     * selects the table in the active item list when double-clicked.
     */
    public void mousePressed(MouseEvent e) {
        // The right button opens a popup; any other button only reaches the double-click handling
        // below. This override does not call super.mousePressed.
        if (SwingUtilities.isRightMouseButton(e)) {
            //If we're clicking on a relation or table or something
            Component component = shapeContainer.getComponentAt(e.getPoint());            
            // The pane popup is the default. It stays in place when the click hits empty space or
            // a part of a table that is neither the table itself nor a column.
            JPopupMenu popup = panePopup;
            
            //The user right clicked on a table
            if (component instanceof TableShape) {
                TableShape currShape = (TableShape) component;
                
                //Get the actual object underneath the cursor
                DrawableShape shape = determineObjectAtPoint(e.getPoint(), currShape);
                
                //If the shape is actually a table
                if (shape instanceof TableShape) {
                    popup = tablePopup;
                    // Kept for the Rename action, which reads it when the menu item is chosen.
                    t_table = ((TableShape) shape).getName();
                }
                
                //If the shape is a column
                else if (shape instanceof ColumnShape) {
                    popup = columnPopup;
                    t_column = ((ColumnShape) shape).getName();
                    // Renaming a column needs both names; the table name comes from the column's
                    // parent shape.
                    t_table = ((ColumnShape) shape).getParentShape().getName();
                }                
            }
            
            //The user right-clicked on a relation
            else if (component instanceof RelationShape) {
                popup = relationPopup;
            }
            
            //Show a popup
            popup.show(shapeContainer, e.getX(), e.getY());
        }
        
        else {
            //If it's a table and we double-clicked, select the table
            //in the active item list
            Component component = shapeContainer.getComponentAt(e.getPoint());
            // Only a double click on a table is acted on here.
            if (component instanceof TableShape && e.getClickCount() == 2) {
                
                // The item list selection applies only while the filter highlights the selected
                // table.
                if (shapeContainer.getModel().getFilterMode() == ShapeModelListener.FILTER_SELECTED_TABLE) {
                    // The table is matched by its model title, so the title must equal the value
                    // held in the active list.
                    String tableName = ((TableShape) component).getModel().getTitle();

                    FilteredJList activeList = Goat.getMainWindow().getDataDisplayer().getItemLister().getActiveList();
                    activeList.setSelectedValue(tableName, true);
                }
            }
        }
    }
    
    
    /**
     * If a table is released, it saves the new location
     */
    public void mouseReleased(MouseEvent e) {
        RelationShapeContainerModel model = shapeContainer.getModel();
        
        // Locations are saved only in group mode, where they are stored per group. In the other
        // modes a released table's position is not persisted.
        if (shapeContainer.getSelectedShape() != null) {             
            if (model.getFilterMode() == ShapeModelListener.FILTER_GROUP
                    && shapeContainer.getSelectedShape() instanceof TableShape) {
                String dbname = shapeContainer.getRelationTab().getDbname();
                DatabaseConnectSupport dbSupport = DatabaseConnectSupport.getInstance(dbname);
                String catalog = dbSupport.getCurrentCatalog();
                String schema = dbSupport.getCurrentSchema();
                    
                TableShape ts = (TableShape) shapeContainer.getSelectedShape();
                // The shape's model is updated first, so the in-memory model matches what is
                // written to the session.
                ts.getModel().setLocation(ts.getLocation());
                // Catalog and schema may be null here; SessionManager turns null into an empty
                // string.
                SessionManager.getInstance().setTableLocationInGroup(
                        dbname, catalog, schema, 
                        shapeContainer.getRelationTab().getRelationToolbar().getCurrentSelectedGroup().getName(), 
                        ts.getModel().getTitle(), ts.getLocation());
            }
        }
    }
}
