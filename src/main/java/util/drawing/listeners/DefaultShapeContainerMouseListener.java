/*
 * Turns mouse input on a shape container into selecting shapes, moving tables, sliding a
 * relation's turn point sideways and drawing new relations between columns. A press picks the
 * target and records where the shape and the mouse started. Later drags offset from those saved
 * points. A release either commits the relation being drawn through the container or removes it.
 * State is kept across calls (start points, the highlighted target column, the relations attached
 * to the pressed table), so drag handling relies on a press having happened first.
 */
package util.drawing.listeners;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.MouseInputAdapter;

import util.drawing.DefaultShapeContainer;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationDesignShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.DefaultShapeContainerModel;

public class DefaultShapeContainerMouseListener extends MouseInputAdapter {

	protected DefaultShapeContainer shapeContainer;
	private Point shapeStartPos;
	private Point dragStartPoint;
	/**
	 * 2x2 box moved to just around the cursor before each relation hit test, so a relation counts
	 * as hit within about one pixel of the point.
	 */
	private Rectangle hitRect = new Rectangle(0, 0, 2, 2);
	/**
	 * Column highlighted as the target of the relation being drawn; null while the cursor is not
	 * over another column.
	 */
	private ColumnShape currToColumn;
	/**
	 * Relations attached to the last pressed table; null when there are none, so dragging then
	 * skips recalculating them.
	 */
	private List<RelationShape> relationShapeList = null;
	
	public DefaultShapeContainerMouseListener(DefaultShapeContainer container) {
		this.shapeContainer = container;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Component component = shapeContainer.getComponentAt(e.getPoint());
		// Cleared on every press, so relations of a table moved earlier are not recalculated while
		// another shape is dragged.
		relationShapeList = null;
		DrawableShape source;
		
		dragStartPoint = e.getPoint();
		TableShape currShape;
		
		shapeContainer.requestFocusInWindow();
		shapeContainer.requestFocus();
		
		if (component instanceof TableShape) {
			
			currShape = (TableShape) component;
			shapeStartPos = currShape.getLocation();
			// A press on a column row selects the column rather than its table, which starts
			// relation design below.
			source = determineObjectAtPoint(e.getPoint(), currShape); 
			
			if (source instanceof TableShape) {
				findAllRelationShapes((TableShape) source);
			}
			
			shapeContainer.setSelectedShape(source);
			
			if (source instanceof ColumnShape) {
				// a new relation will be designed
				RelationDesignShape designShape = new RelationDesignShape((ColumnShape) source, e.getPoint());
				shapeContainer.setRelationDesignShape(designShape);
				shapeContainer.add(designShape);
			} else {
				shapeContainer.setRelationDesignShape(null);
			}
			
		} else {
			RelationShape rdi = getRelationShapeAtPoint(e.getPoint());
			
			if (rdi != null) {
				// Only the x of the relation's turn point is tracked; dragging shifts that x by
				// the horizontal mouse offset.
				shapeStartPos = new Point((int) rdi.getTurnXValue(), 0);
			}
			
			shapeContainer.setSelectedShape(rdi);
		}
		shapeContainer.repaint();
	}

	

	/**
	 * Collects each relation in the container whose from- or to-column belongs to the given table;
	 * if none match, the list keeps the null set by the press.
	 */
	private void findAllRelationShapes(TableShape shape) {
		List<RelationShape> newList = new ArrayList<RelationShape>();
		for (int i = 0; i < shapeContainer.getComponentCount(); i++) {
			if (shapeContainer.getComponent(i) instanceof RelationShape) {
				RelationShape rs = (RelationShape) shapeContainer.getComponent(i);
				if (rs.getFromColumn().getParentShape() == shape ||rs.getToColumn().getParentShape() == shape) {
					newList.add(rs);
				}
			}
		}
		if (newList.size() > 0) relationShapeList = newList;
	}

	/**
	 * Tests relations in container child order against the box around p, using the container's own
	 * graphics, and returns the first hit or null; the graphics is disposed on both paths.
	 */
	protected RelationShape getRelationShapeAtPoint(Point p) {
		Graphics2D g2 = (Graphics2D) shapeContainer.getGraphics();
		hitRect.x = (int) p.getX() - 1;
		hitRect.y = (int) p.getY() - 1;
		
		for (int i = 0; i < shapeContainer.getComponentCount(); i++) {
			if (shapeContainer.getComponent(i) instanceof RelationShape) {
				RelationShape rs = (RelationShape) shapeContainer.getComponent(i);
				if (rs.isHit(g2, hitRect)) {
					g2.dispose();
					return rs;
				}
			}
		}
		g2.dispose();
		return null;
	}

	/**
	 * Converts the point to table-relative coordinates; returns the column there, or the table
	 * itself if the point is on no column.
	 */
	protected DrawableShape determineObjectAtPoint(Point point, TableShape sourceShape) {
		Point rel = TableShape.getRelativePosition(sourceShape, point);
		ColumnShape column = sourceShape.getColumnShape(rel);
		if (column != null) {
			return column;
		}
		return sourceShape;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		shapeStartPos = null;
		DefaultShapeContainerModel model = shapeContainer.getModel();
		
		// A drawn relation is committed only if the model has an update handler and the drag ended
		// on a target column; otherwise the temporary shape is taken out of the container.
		if (shapeContainer.getRelationDesignShape() !=  null 
				&& model.getRelationUpdateHandler() != null) {
			
			RelationDesignShape rds = shapeContainer.getRelationDesignShape();
			
			if (currToColumn != null) {
				rds.setToColumn(currToColumn);
				rds.reCalculateShape(false);
				
				shapeContainer.addRelationShape(rds, true);
				currToColumn.setSelected(false);
				currToColumn = null;
			} else {
				shapeContainer.remove(rds);
			}
		}else if (shapeContainer.getRelationDesignShape() !=  null) {
			shapeContainer.remove(shapeContainer.getRelationDesignShape());
			if (currToColumn != null) currToColumn.setSelected(false);
			currToColumn = null;
		}
		
		// Cleared in every case, so the next drag cannot continue an old design.
		shapeContainer.setRelationDesignShape(null);
		shapeContainer.revalidate();
		shapeContainer.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getPoint();
		
		if (shapeContainer.getSelectedShape() instanceof TableShape) {			
			tableShapeDragging(p);			
		} else if (shapeContainer.getSelectedShape() instanceof RelationShape) {
			
			if (shapeStartPos != null && dragStartPoint != null) {
				// Example: turn x 120, press at x 200, drag to x 230 gives a new turn x of 150.
				int x = (int) (shapeStartPos.getX() + p.getX() - dragStartPoint.getX());
				RelationShape rdi = (RelationShape) shapeContainer.getSelectedShape();
				rdi.setTurnXValue(x);
			}
			
		} else if (shapeContainer.getRelationDesignShape() != null) {
			
			Component component = shapeContainer.getComponentAt(p);
			RelationDesignShape rddi = shapeContainer.getRelationDesignShape();
			// The loose end of the drawn relation follows the cursor and the shape is recomputed
			// on each drag event.
			rddi.setDrawPoint(p);
			rddi.reCalculateShape(true);
			
			if (component instanceof TableShape) {
				
				TableShape currToShape = (TableShape) component;
				DrawableShape ds = determineObjectAtPoint(p, currToShape);
				
				// The starting column is excluded, so a relation cannot target its own source
				// column; only one target stays highlighted at a time.
				if (ds instanceof ColumnShape && ds != rddi.getFromColumn()) {
					
					if (currToColumn != null) currToColumn.setSelected(false);
					currToColumn = (ColumnShape) ds;
					currToColumn.setSelected(true);
					
				}
			} else {
				// Leaving every table drops the highlighted target, so a release there discards
				// the drawn relation.
				if (currToColumn != null) {
					currToColumn.setSelected(false);
					currToColumn = null;
				}
			}
		}
		shapeContainer.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Shows a horizontal resize cursor over a relation line, because dragging one slides its
		// turn point sideways.
		RelationShape rdi = getRelationShapeAtPoint(e.getPoint());
		if (rdi != null) {
			shapeContainer.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		} else {
			shapeContainer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void tableShapeDragging(Point p) {
		// Example: table at (50,40), press at (60,45), drag to (100,70) moves it to (90,65); both
		// start points come from the preceding press.
		double x = shapeStartPos.getX() + p.getX() - dragStartPoint.getX();
		double y = shapeStartPos.getY() + p.getY() - dragStartPoint.getY();
		TableShape currShape = (TableShape) shapeContainer.getSelectedShape();
		currShape.setLocation((int) x, (int) y);
		if (relationShapeList != null) {
			for (int i = 0; i < relationShapeList.size(); i++) {
				RelationShape rdi = 	relationShapeList.get(i);
				rdi.reCalculateShape(true);
			}
		}
	}
}
