/*
 * Relation being drawn with the mouse. It starts at a column with no target, uses a placeholder
 * name and is drawn in gray. Its loose end follows a stored draw point, and it turns black once a
 * target column is set. With no column, the edge location overrides give a point one pixel left or
 * right of the draw point, so the unattached end tracks the cursor.
 */
package util.drawing.shapes;

import java.awt.Color;
import java.awt.Point;

import util.drawing.TenantLocation;
import util.drawing.shapes.models.DefaultRelationShapeModel;

public class RelationDesignShape extends RelationShape {

	public static final String NEW_RELATION_NAME = "new_Relation";
	private Point currDrawPoint;
	
	public RelationDesignShape(ColumnShape fromColumn, Point p) {
		super(fromColumn, null, new DefaultRelationShapeModel(NEW_RELATION_NAME, fromColumn.getModel(), null));
		this.currDrawPoint = p;
		this.drawColor = Color.GRAY;
	}
	
	@Override
	public void setToColumn(ColumnShape toColumn) {
		super.setToColumn(toColumn);
		if (getToColumn() != null) {
			// Black marks a relation that has a target; setting the target back to null returns it
			// to gray.
			drawColor = Color.BLACK;
		} else {
			drawColor = Color.GRAY;
		}
	}
	
	public void setDrawPoint(Point p) {
		this.currDrawPoint = p;
	}
	
	public Point getDrawPoint() {
		return currDrawPoint;
	}

	@Override
	protected TenantLocation getLeftEdgeLocation(ColumnShape column) {
		if (column == null) {
			return new TenantLocation(null, new Point(currDrawPoint.x - 1 ,  currDrawPoint.y), 0);
		}
		return super.getLeftEdgeLocation(column);
	}
	
	@Override
	protected TenantLocation getRightEdgeLocation(ColumnShape column) {
		if (column == null) {
			return new TenantLocation(null, new Point(currDrawPoint.x + 1,  currDrawPoint.y), 0);
		}
		return super.getRightEdgeLocation(column);
	}

}
