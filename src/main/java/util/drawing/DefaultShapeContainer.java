package util.drawing;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JPanel;

import util.drawing.layoutmanagers.DefaultLayoutManager;
import util.drawing.listeners.DefaultShapeContainerMouseListener;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationDesignShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.DefaultShapeContainerModel;

/**
 * The JPanel that contains all the 2-D shapes (that are in the model). Provides
 * routines to interact with all the shapes (add / remove / edit) and provides high
 * level routines to control the view of the shapes (like selecting the shapes) when
 * the user programmatically modifies the model.
 * 
 */
public class DefaultShapeContainer
    extends JPanel
{
    /**
     * Model associated for these shapes contained within the panel.
     */
    private DefaultShapeContainerModel model;

    /**
     * The shape object that is currently selected by the user. Use setSelectedShape
     * method to change the selection.
     */
    private DrawableShape selectedShape;

    /**
     * The "ghost" shape that is only used for temporarily drawing lines. This object
     * is invisible and is added and removed from the model as and when necessary.
     */
    private RelationDesignShape relationDesignShape;

    /**
     * Default constructor to initialize the DefaultShapeContainerModel and then
     * calls the constructor with model as a parameter to finish the
     * initialization
     */
    public DefaultShapeContainer()
    {
        // Delegates so that both constructors share one init() path.
        this(new DefaultShapeContainerModel());
    }

    /**
     * Constructor that allows a model to be passed as an argument to construct
     * this container instead of letting the container create a model on its own.
     */
    public DefaultShapeContainer(DefaultShapeContainerModel model)
    {
        // Must be assigned before init(), which reads BACKGROUND_COLOR from it. The key listener
        // also reads it later.
        this.model = model;
        init();
    }

    /**
     * @return ShapeContainerModel that is associated with this container.
     */
    public DefaultShapeContainerModel getModel()
    {
        return model;
    }

    /**
     * Initializes and associates various listeners with this container.
     */
    private void init()
    {
        //
        // Lays out the table shapes and recalculates the relation shapes.
        //
        setLayout(new DefaultLayoutManager());
        // Taken from the layout manager installed just above. With no table shapes this is 0 x 0.
        setSize(getPreferredSize());
        setBackground(model.BACKGROUND_COLOR);
        //
        // Add mouse listeners, required to interact with the main interface.
        //
        DefaultShapeContainerMouseListener mouseListener
            = new DefaultShapeContainerMouseListener(this);
        // One listener object handles both clicks and drags, so it can keep state between them.
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
        //
        // Add key listeners that are required to execute action for relationship
        // delete.
        //
        addKeyListener(new KeyAdapter()
        {
            // Fires only while this panel has keyboard focus. Without a relation update handler,
            // Delete does nothing, even though removeRelationShape would work without one.
            public void keyReleased(KeyEvent e)
            {
                //
                // When the Delete key is pressed while a relation is selected,
                // remove that relation if both of its columns are known.
                //
                if ((e.getKeyCode() == KeyEvent.VK_DELETE)
                    && (getSelectedShape() instanceof RelationShape)
                    && (model.getRelationUpdateHandler() != null))
                {
                    RelationShape rdi = (RelationShape) getSelectedShape();
                    ColumnShape from = rdi.getFromColumn();
                    ColumnShape to = rdi.getToColumn();
                    // A relation with a missing end column is ignored.
                    if ((from != null) && (to != null))
                    {
                        // The handler may refuse the removal; in that case the relation stays and
                        // remains selected.
                        if (removeRelationShape(rdi, true))
                        {
                            setSelectedShape(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the "selected" status for a given drawable shape. For example, the user
     * might select a table in the GUI, and the mouse listener of this container
     * calls this method. If a shape had previously been selected, it is
     * automatically reset to 'deselected' state.
     * 
     * @param drawShape DrawableShape to be set as selected shape
     */
    public void setSelectedShape(DrawableShape drawShape)
    {
        Rectangle dirty = new Rectangle();
        //
        // If there was a previously selected object, set it to deselected.
        //
        if (selectedShape != null)
        {
            // Bounds are read before deselecting so that the old shape's area is repainted too.
            dirty = selectedShape.getBounds();
            selectedShape.setSelected(false);
        }
        //
        // Store reference to the currently selected shape.
        //
        selectedShape = drawShape;
        //
        // If the current shape is not null, mark it as "selected".
        //
        if (drawShape != null)
        {
            drawShape.setSelected(true);
            dirty = dirty.union(drawShape.getBounds());
            // The event fires only for a non-null selection; clearing the selection notifies no
            // one.
            model.fireShapeSelectedEvent(drawShape);
        }
        // Grown by one pixel so an outline drawn along the right and bottom edges is inside the
        // repainted area.
        dirty.width++;
        dirty.height++;
        //
        // Repaint the area (where the new or old selected shape occupied).
        //
        repaint(dirty);
    }

    /**
     * This returns a reference to the object that is currently selected. This
     * method returns null if the user had not selected any shape yet.
     * 
     * @return A reference to the shape that is currently selected (can be null if no
     *         shape has been selected yet)
     */
    public DrawableShape getSelectedShape()
    {
        return selectedShape;
    }

    /**
     * Fill the canvas with the background Color, then draw shapes over the canvas.
     * 
     * @param g Graphics provided by the paintComponent() method
     */
    public void paint(Graphics g)
    {
        // The fill must come before super.paint(), or it would cover the child shapes.
        g.setColor(model.BACKGROUND_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

    /**
     * Setter method for the RelationDesignShape object. This object is used as a
     * temporary relationship shape (when user clicks and drags across two
     * TableObject in the GUI). Null can be passed to indicate that the helper
     * object is "no longer required." Passing a valid TableRelationDesignShape
     * indicates that a relation has to be "designed" by the user.
     * 
     * @param shape RelationDesignShape that is is required for temporary display
     */
    public void setRelationDesignShape(RelationDesignShape shape)
    {
        // Only stores the reference; it does not add the shape to the panel or repaint.
        relationDesignShape = shape;

    }

    /**
     * Getter method for the RelationDesignShape object. This object is used as a
     * temporary relationship shape (when user click and drags across two
     * TableObject in the GUI).
     * 
     * @return null if no RelationDesignShape object is present, otherwise returns
     *         the reference to the
     *         {@link #setRelationDesignShape(RelationDesignShape) setRelationDesignShape}
     *         passed earlier.
     */
    public RelationDesignShape getRelationDesignShape()
    {
        return relationDesignShape;
    }

    /**
     * A highlevel method to selet a given shape on the panel. The user doesnt need
     * to worry about where the table object is located and still get to select the
     * correct object.
     *
     * @param table Name of the table that needs to be highlighted
     */
    public void selectTableShape(String table)
    {
        //
        // Get a reference to the given object
        //
        TableShape ts = getTableShape(table);
        // An unknown name leaves the current selection unchanged.
        if (ts == null) return;
        //
        // Scroll the pane to bring the object in view and then select that shape.
        //
        Rectangle bounds = ts.getBounds();
        // Adds a 50-pixel margin on every side. For example, bounds (200,300,120,80) become
        // (150,250,220,180), so the table is not scrolled flush to the viewport edge.
        bounds.x -= 50;
        bounds.y -= 50;
        bounds.width += 100;
        bounds.height += 100;
        scrollRectToVisible(bounds);
        // Selects after scrolling, so the repaint covers the visible area.
        setSelectedShape(ts);
    }

    /**
     * A searcher routine to search for a given table object and return it back to
     * the user.
     * 
     * @param tableName Name of the table shape to find
     * @return null if table shape could not be found otherwise a reference to the
     *         TableShape
     */
    public TableShape getTableShape(String tableName)
    {
        // Matches on the component name, not the model title. The first match in component order
        // wins.
        if (tableName == null) return null;
        for (int i = 0; i < getComponentCount(); i++)
        {
            if (getComponent(i) instanceof TableShape)
            {
                TableShape ts = (TableShape) getComponent(i);
                if (ts.getName().equals(tableName))
                {
                    return ts;
                }
            }
        }
        return null;
    }

    /**
     * A high level interface method to add relationship (between two columns) to
     * the panel (a RelationShape object) and model (a RelationShapeModel object).
     * To call this method successfully, the fromColumn of the input parameter 'rs'
     * must have a valid column model. If requested, this method first calls the
     * RelationUpdateHandler associated to the ShapeContainerModel. If there is no
     * handler, or the handler returns true, the relation is added to the 'from'
     * column and its model, and the component is added to the panel. Otherwise the
     * component is removed from the panel.
     *
     * @param rs The relation object (shape object) that needs to be added to the
     *            panel AND the model.
     * @param callUpdateHandler Set it false if you've already taken care of adding
     *            the model for this shape
     * @return True if the relation add action succeeded (from the handler)
     * @see RelationUpdateHandler
     */
    public boolean addRelationShape(RelationShape rs, boolean callUpdateHandler)
    {
        boolean success = false;
        //
        // Call default relation update handler if there is one.
        //
        if ((model.getRelationUpdateHandler() != null) && (callUpdateHandler))
        {
            // The handler decides whether the relation is accepted, and its answer is returned.
            success = model.getRelationUpdateHandler().relationAddAction(rs);
        }
        else
        {
            // With no handler, or when the caller passes false, the add is treated as accepted.
            success = true;
        }
        if (success)
        {
            //
            // Change RelationDesignShape to a RelationShape if needed
            //
            RelationShape toAdd = rs;
            // The design shape is the temporary ghost, so it is taken off the panel and replaced
            // by a plain RelationShape built from it.
            if (rs instanceof RelationDesignShape)
            {
                remove(rs);
                toAdd = new RelationShape(rs);
            }
            //
            // Add drawable shape object to the container (if it's been added, dont
            // add it again!)
            //
            if (!toAdd.getFromColumn().getRelationShapesList().contains(toAdd))
            {
                // Both the shape list and the model list are checked with contains, so adding the
                // same relation twice does not duplicate it.
                toAdd.getFromColumn().getRelationShapesList().add(toAdd);
            }
            if (!rs.getFromColumn()
                    .getModel()
                    .getRelationModelList()
                    .contains(rs.getModel()))
            {
                rs.getFromColumn().getModel().getRelationModelList().add(rs.getModel());
            }
            // Adding a component that is already in this container moves it rather than adding it
            // a second time.
            add(toAdd);
        }
        else
        {
            // On refusal the shape is taken off the panel, so a dragged ghost relation disappears.
            remove(rs);
        }
        return success;
    }

    /**
     * A high level interface method to remove relationship (between two columns)
     * from the panel (a RelationShape object) and model (a RelationShapeModel
     * object). If requested, this method first calls the RelationUpdateHandler
     * associated to the ShapeContainerModel. If there is no handler, or the
     * handler returns true, the component is removed from the panel / the model.
     *
     * @param rs The relation object (shape object) that needs to be removed from
     *            the panel AND the model.
     * @param callUpdateHandler Set it false if you've already taken care of
     *            removing the model for this shape
     * @return True if the relation remove action succeeded (from the handler)
     * @see RelationUpdateHandler
     */
    public boolean removeRelationShape(RelationShape rs, boolean callUpdateHandler)
    {
        boolean success = false;
        //
        // Call default relation update handler if there is one.
        // Handler will do its own job and probaby update the model if its really
        // required.
        //
        if ((model.getRelationUpdateHandler() != null) && callUpdateHandler)
        {
            // The handler may veto the removal; if it does, the panel and lists stay untouched.
            success = model.getRelationUpdateHandler().relationRemoveAction(rs);
        }
        else
        {
            success = true;
        }
        if (success)
        {
            //
            // Remove drawable shape object from the container
            //
            remove(rs);
            //
            // Remove relation model from the table models.
            //
            rs.getFromColumn().getRelationShapesList().remove(rs);
            rs.getFromColumn().getModel().getRelationModelList().remove(rs.getModel());
            // Called only after the relation is gone from both lists.
            rs.removed();
            // A relation can span distant tables, so the whole panel is repainted rather than just
            // the shape's bounds.
            repaint();
        }
        return success;
    }

    /**
     * Removes the relations of every column of the given table.
     *
     * @param parent Table whose relations are removed
     */
    public void removeAllRelationShapes(TableShape parent)
    {
        // Columns are visited in model order, and each column shape is looked up by its model
        // title.
        List columnModelList = parent.getModel().getColumnModelList();
        for (int i = 0; i < columnModelList.size(); i++)
        {
            ColumnShapeModel cmodel = (ColumnShapeModel) columnModelList.get(i);
            ColumnShape columnShape = parent.getColumnShape(cmodel.getTitle());
            List relationShapeList = columnShape.getRelationShapesList();
            int j = 0;
            //
            // A successful removal shrinks the list, so only move on when a
            // relation could not be removed.
            //
            while (j < relationShapeList.size())
            {
                // Each removal consults the handler. The loop ends once every relation left in the
                // list has been refused.
                if (!removeRelationShape((RelationShape) relationShapeList.get(j), true))
                {
                    j++;
                }
            }
        }
    }
}
