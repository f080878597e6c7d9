/*
 * Positions the import canvas by hand: the file shape at a fixed margin, the database table shape
 * to its right, and the preview table below both. preferredLayoutSize runs the same pass as
 * layoutContainer and returns the size computed there, so even asking for a size moves the shapes
 * and refreshes the relation lines.
 */
package goat.io;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;

public class ImportTargetLayoutManager implements LayoutManager {

    public static final int TABLE_COL_SPACING = 75;

    public static final int TABLE_ROW_SPACING = 75;

    private ImportTargetContainer importTargetContainer;

    /**
     * Written only by layoutShapes, so preferredLayoutSize always returns the size from the pass
     * it has just run.
     */
    private Dimension preferredSize = null;

    public ImportTargetLayoutManager(ImportTargetContainer shapeContainer) {
        importTargetContainer = shapeContainer;
    }

    public void addLayoutComponent(String name, Component comp) {
        // No persistent references
    }

    public void removeLayoutComponent(Component comp) {
        // No persistent references
    }

    public void layoutContainer(Container parent) {
        layoutShapes(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension preferredLayoutSize(Container parent) {
        layoutShapes(parent);
        return preferredSize;
    }

    /**
     * Uses a 37-pixel margin and a 150-pixel gap between the shapes. With a file shape 200 wide,
     * the table shape goes to x = 37 + 200 + 150 = 387. If the table shape is 180 wide, the width
     * becomes 387 + 180 + 37 = 604.
     */
    private void layoutShapes(Container parent) {
        int x = 37, y = 37;
        TableShape importTableShape = importTargetContainer.getTableShape();
        TableShape importFileShape = importTargetContainer.getFileShape();
        int totalWidth = x + importFileShape.getWidth();
        int totalHeight = y + importFileShape.getHeight();
        importFileShape.setLocation(x, y);
        // Setup the table shape for mapped to table
        if (importTableShape != null) {
            importTableShape.setLocation(x + importFileShape.getWidth() + 150, y);
            totalWidth = (int) importTableShape.getLocation().getX() + importTableShape.getWidth() + 37;
            totalHeight = y + Math.max(importTableShape.getHeight(), importFileShape.getHeight());
        }
        if (importTargetContainer.getImportTable() != null) {
            ImportDataTable idt = importTargetContainer.getImportTable();
            Dimension d = idt.getPreferredSize();
            int diffX = importTargetContainer.getWidth() - totalWidth;
            int diffY = importTargetContainer.getHeight() - totalHeight;
            // diffX + totalWidth equals the container width, so the preview is the container width
            // minus 75, and always 150 high. An 800-wide container gives a 725-wide preview.
            d.setSize(diffX + totalWidth - 75, 150);
            idt.setSize(d);
            y = totalHeight + 37;
            idt.setLocation(x / 2, y);
            totalHeight = y + (int) d.getHeight() + 18;
            // Growing to the parent's size lets the canvas fill the visible area.
            totalHeight = Math.max(totalHeight, importTargetContainer.getParent().getHeight());
            totalWidth = Math.max(totalWidth, importTargetContainer.getParent().getWidth());
        } else {
            // Without a preview, 150 pixels are still reserved below the shapes.
            totalHeight += 150;
        }
        preferredSize = new Dimension(totalWidth, totalHeight);
        // now recalculate the connecting lines locations
        for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i) instanceof RelationShape) {
                RelationShape rShape = (RelationShape) parent.getComponent(i);
                // Runs after every shape has its final position, so the lines join the moved
                // columns.
                rShape.reCalculateShape(false);
            }
        }
    }
}
