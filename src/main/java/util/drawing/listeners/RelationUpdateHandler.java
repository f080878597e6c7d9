/*
 * Callback for relation additions and removals, each returning a boolean outcome.
 */
package util.drawing.listeners;

import util.drawing.shapes.RelationShape;

public interface RelationUpdateHandler {

	public boolean relationAddAction(RelationShape rds);
	public boolean relationRemoveAction(RelationShape rds);

}
