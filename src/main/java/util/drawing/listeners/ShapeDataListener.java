/*
 * Callback receiving an untyped list of all table models on change.
 */
package util.drawing.listeners;

import java.util.List;

public interface ShapeDataListener {

	public void dataChanged(List allTableModels);

}
