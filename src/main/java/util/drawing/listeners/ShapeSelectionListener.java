/*
 * Callback notified with the drawable shape that has just been selected.
 */
package util.drawing.listeners;

import util.drawing.shapes.DrawableShape;

public interface ShapeSelectionListener {
	
	public void shapeSelected(DrawableShape ds);
}
