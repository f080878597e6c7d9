package goat.relation.listeners;

import goat.relation.ZoomWindow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user drag the view rect inside a zoom window and scrolls the source pane to match.
 */
public class ZoomWindowMouseListener extends MouseInputAdapter {

    /** The window this class pays attention to */
    private ZoomWindow window;

    /** Tracks the click point while dragging */
    private Point dragStartPoint;

    /** Tracks the original location of the window before it is dragged */
    private Point origPoint;

    /** A temporary storage point for location calculations */
    private Point pt = new Point();

    /** The size of the panel we are mirroring */
    private Dimension compSize = null;

    /** The size of the viewport we are mirroring */
    private Dimension viewSize = null;

    /**
     * Creates a window mouse listener for the given zoom window.
     * It records the view and extent sizes of the source pane.
     * 
     * @param window The window to track
     */
    public ZoomWindowMouseListener(ZoomWindow window) {
        this.window = window;
        // Both sizes are read once, here, and the drag bounds checks use only these stored values.
        compSize = window.getSourcePane().getViewport().getViewSize();
        viewSize = window.getSourcePane().getViewport().getExtentSize();
    }

    /**
     * Records where the user starts dragging the view rect and where the
     * view rect was at that moment.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (window.getViewRect() == null) {
            return; // no view rect to drag with
        }

        // If the cursor is within the view rect
        if (window.getViewRect().contains(e.getX(), e.getY())) {
            // A press outside the rect leaves dragStartPoint null, because release always clears
            // it, so mouseDragged does nothing.
            dragStartPoint = e.getPoint();
            origPoint = window.getViewRect().getBounds().getLocation();
        }
    }

    /**
     * Resets the drag tracking on mouse release.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        dragStartPoint = null;
    }

    /**
     * Moves the view display rect in the window and the source viewport
     * to follow the drag.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragStartPoint != null) {

            // modify view rectangle
            double x = (origPoint.getX() + e.getPoint().getX() - dragStartPoint.getX());
            // Offset in window coordinates. With origPoint (20,10), a press at (30,15) and the
            // mouse now at (40,25), this gives (30,20).
            double y = (origPoint.getY() + e.getPoint().getY() - dragStartPoint.getY());

            // Dividing by the scale converts to source coordinates; with xScale 0.1, an x of 30
            // becomes 300.
            pt.setLocation(x / window.getXScale(), y / window.getYScale()); // shrinks by scale
                                                            // factor to place
                                                            // view rect in location
                                                            // of mouse click

            // check if pt.getx() or pt.getY() are within bounds of component
            double newX = pt.getX();
            double newY = pt.getY();

            // Clamps the viewport inside the component. With a component width of 1000 and a view
            // width of 400, an x of 700 becomes 600. The < 0 check runs last, so a view wider than
            // the component ends at 0.
            if ((pt.getX() + viewSize.getWidth()) > compSize.getWidth())
                newX = compSize.getWidth() - viewSize.getWidth();
            if (newX < 0)
                newX = 0;
            if ((pt.getY() + viewSize.getHeight()) > compSize.getHeight())
                newY = compSize.getHeight() - viewSize.getHeight();
            if (newY < 0)
                newY = 0;

            pt.setLocation(newX, newY);

            window.getSourcePane().getViewport().setViewPosition(pt);

            Rectangle2D r2 = window.getViewRect();
            // Scales the clamped position back into the window and keeps the rect's size.
            r2.setRect(newX * window.getXScale(), newY * window.getYScale(), r2.getWidth(), r2.getHeight()); 
            window.repaint();
        }
    }

}
