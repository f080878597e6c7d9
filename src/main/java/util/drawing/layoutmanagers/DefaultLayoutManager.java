package util.drawing.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;

/**
 * Layout manager used in conjunction with the TableShape and the
 * DefaultShapeContainer. Automatically responsible for placing JComponents into
 * designated positions.
 *
 */
public class DefaultLayoutManager implements LayoutManager2
{

    // Spacing between tables that are placed automatically.
    public static final int TABLE_COL_SPACING = 75;
    /**
     * Also used as the top margin of the first automatic row when no table has a stored location.
     */
    public static final int TABLE_ROW_SPACING = 75;

    /**
     * The same instance is returned by preferredLayoutSize, and therefore by the minimum and
     * maximum sizes. Each call overwrites it.
     */
    private Dimension preferredSize = new Dimension();
    private List<TableShape> shapeListForPlacement;

    public DefaultLayoutManager()
    {
        // Replaced on every layout pass by placeShapeWithLocation.
        shapeListForPlacement = new ArrayList<>();
    }

    /**
     * @see java.awt.LayoutManager#addLayoutComponent(String,
     *      Component)
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    /**
     * @see java.awt.LayoutManager#addLayoutComponent(Component,
     *      Object)
     */
    public void addLayoutComponent(Component comp, Object constraints)
    {
    }

    /**
     * @see java.awt.LayoutManager#removeLayoutComponent(Component)
     *
     */
    public void removeLayoutComponent(Component comp)
    {
    }

    /**
     * @see java.awt.LayoutManager2#getLayoutAlignmentX(Container)
     */
    public float getLayoutAlignmentX(Container target)
    {
        return 0;
    }

    /**
     * @see java.awt.LayoutManager2#getLayoutAlignmentY(Container)
     */
    public float getLayoutAlignmentY(Container target)
    {
        return 0;
    }

    /**
     * Initiates layout of shapes
     * @see java.awt.LayoutManager#layoutContainer(Container)
     */
    public void layoutContainer(Container parent)
    {
        // Components are found by scanning the container on each pass, which is why the add and
        // remove hooks are empty.
        layoutShapes(parent);
    }

    /**
     * Minimum layout size is same as preferred layout size
     * @see java.awt.LayoutManager#minimumLayoutSize(Container)
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    /**
     * Maximum layout size is same as preferred layout size
     * @see java.awt.LayoutManager2#maximumLayoutSize(Container)
     */
    public Dimension maximumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    /**
     * Searches for all TableShape objects associated with the parent container
     * and calculates the right most and the bottom most location for all the
     * tables.
     * @see java.awt.LayoutManager#preferredLayoutSize(Container)
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        //
        // retrieve all shapes in the container
        //
        int x = 0, y = 0;
        // Only table shapes count, and no margin is added. For example, a table at (300,200) sized
        // 150 x 100 gives 450 x 300.
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            if (parent.getComponent(i) instanceof TableShape)
            {
                TableShape ts = (TableShape) parent.getComponent(i);
                //
                // get the right most point
                //
                x = (int) Math.max(x, ts.getLocation().getX() + ts.getWidth());
                //
                // get the bottom most point
                //
                y = (int) Math.max(y, ts.getLocation().getY() + ts.getHeight());
            }
        }
        preferredSize.setSize(x, y);
        return preferredSize;
    }

    /**
     * @see java.awt.LayoutManager2#invalidateLayout(Container)
     */
    public void invalidateLayout(Container parent)
    {
    }

    /**
     * Finds all the shape objects in the given container & returns a Map of shapes.
     *
     * @param parent parent containing the child components (which include the
     *            shapes)
     * @return A Map containing all the shapes retrieved from the parent. The key
     *         for a retrieved object in the map is the title of the table.
     */
    private Map<String, TableShape> findAllTableShapes(Container parent)
    {
        Map<String, TableShape> tableShapes = new HashMap<>();
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            if (parent.getComponent(i) instanceof TableShape)
            {
                TableShape ts = (TableShape) parent.getComponent(i);
                // Keyed by model title, so tables with the same title count as one entry.
                tableShapes.put(ts.getModel().getTitle(), ts);
            }
        }
        return tableShapes;
    }

    /**
     * Tries to place all the shapes inside the container in an appropriate fashion
     * to avoid overlap.
     *
     * @param parent parent containing all the shapes
     */
    private void layoutShapes(Container parent)
    {
        //
        // Retrieve all the shapes from the container & store them in a map
        //
        Map<String, TableShape> tableShapeMap = findAllTableShapes(parent);
        int totalTables = tableShapeMap.size();
        // With no tables, relations are not recalculated either.
        if (totalTables == 0) return;
        // For example, 10 tables gives ceil(sqrt(10)) = 4 per row. The count includes tables that
        // keep a stored location.
        int tablesPerRow = (int) Math.ceil(Math.sqrt(totalTables));

        int tableColSpacing = TABLE_COL_SPACING;
        int tableRowSpacing = TABLE_ROW_SPACING;
        int priorTableWidth = 0;
        int priorTableHeight = 0;
        int priorTableX = 0, priorTableY = 0;
        int x = 0;
        int y = tableRowSpacing;
        int rowMaxHeight = 0;
        int totalHeight = 0;
        int totalWidth = 0;
        TableShape ts;
        //
        // Shapes whose model already has a location keep that location. The
        // remaining shapes are placed below the lowest of them.
        //
        TableShape lastShape = placeShapeWithLocation(parent);
        // Must come before the loop, because it refills shapeListForPlacement. Automatic rows
        // start below the located shape whose bottom edge is lowest.
        if (lastShape != null) y = lastShape.getY() + lastShape.getHeight() + tableRowSpacing;
        //
        // Try to place each table in an organized manner inside a container
        //
        for (int i = 0; i < shapeListForPlacement.size(); i++)
        {
            ts = shapeListForPlacement.get(i);
            //
            // Start a new row
            //
            if (((i > 0)) && ((i % tablesPerRow) == 0))
            {
                // Rows alternate their indent. With 3 per row, i=3 starts at 150 and i=6 starts at
                // 75.
                x = (i % 2 == 0) ? tableColSpacing : (2 * tableColSpacing);
                // A new row starts below the tallest table of the previous row.
                y = priorTableY + rowMaxHeight + tableRowSpacing;
                rowMaxHeight = 0;
            }
            else
            {
                //
                // Place next to the prior table
                //
                x = priorTableX + priorTableWidth + tableColSpacing;
            }
            //
            // Set the location
            //
            ts.setLocation(x, y);
            //
            // Prepare values for next step
            //
            priorTableX = x;
            priorTableY = y;
            priorTableWidth = ts.getWidth();
            priorTableHeight = ts.getHeight();
            //
            // Get highest row height & the row heights.
            //
            rowMaxHeight = Math.max(rowMaxHeight, priorTableHeight);
            totalHeight = Math.max(totalHeight, y + rowMaxHeight);
            totalWidth = Math.max(totalWidth, x + priorTableWidth);
        }
        //
        // Finally, handle all the relations to be recalculated
        //
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            if (parent.getComponent(i) instanceof RelationShape)
            {
                RelationShape rShape = (RelationShape) parent.getComponent(i);
                // Runs after every table has moved so that relation endpoints follow the new
                // positions.
                rShape.reCalculateShape(false);
            }
        }

    }

    /**
     * For some of the shapes, the model may already contain location
     * information. This method looks for such model data and places the shapes
     * at those locations. All other shapes are collected for automatic placement.
     *
     * @param parent Parent container where all shape objects reside
     * @return The bottom most shape placed at a known location, or null if there
     *         is none
     */
    public TableShape placeShapeWithLocation(Container parent)
    {
        TableShape returnShape = null;
        //
        // Create an empty list to store all shapes that are "yet to be placed" on
        // the canvas.
        //
         shapeListForPlacement = new ArrayList<>();
        //
        // Look into all the model and if there is a location information, place
        // the shape at that location. Otherwise, add it to the list of shapes
        // "to be placed" on the canvas using the layout manager algorithm
        //
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            if (parent.getComponent(i) instanceof TableShape)
            {
                TableShape ts = (TableShape) parent.getComponent(i);
                // A stored location of (-1,-1) means the table has no location and is placed
                // automatically.
                if ((ts.getModel().getLocation() != null)
                    && (!ts.getModel().getLocation().getLocation().equals(new Point(-1,-1))))
                {
                    Point location = ts.getModel().getLocation();
                    // Negative coordinates are clamped to 0. For example, (-20,40) becomes (0,40).
                    location.setLocation(Math.max(0,location.getX()), Math.max(0, location.getY()));
                    ts.setLocation(location);
                    //
                    // As we know the shape is placed at the location, we need to
                    // track the bottom most shape with a known location. While
                    // the remaining shapes are being placed by the layout
                    // manager, they are not compared with those shapes where
                    // the location was already known.
                    //
                    if (returnShape == null) returnShape = ts;
                    // The comparison uses the bottom edge, so a tall shape higher up that reaches
                    // further down wins; on a tie the earlier shape is kept.
                    if (ts.getY() + ts.getHeight() > returnShape.getY() + returnShape.getHeight())
                    {
                        returnShape = ts;
                    }

                }
                else
                {
                    // The order of this list follows component order and decides the automatic
                    // placement order.
                    shapeListForPlacement.add(ts);
                }
            }
        }
        return returnShape;
    }

}
