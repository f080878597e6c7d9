/*
 * One row of a table shape. It keeps its own bounds, text layout and selection flag, and it draws
 * into the parent table's image. After its bounds are set, setAvailableEdgePoints builds candidate
 * attachment points on the left and right edges. The edge getters then hand out the point with the
 * fewest tenants, which spreads several relations along the edge. The column also keeps a list of
 * the relations attached to it.
 */
package util.drawing.shapes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

import util.drawing.TenantLocation;
import util.drawing.shapes.models.ColumnShapeModel;

public class ColumnShape extends AbstractShape {
	
	/**
	 * Separate rectangle behind the overridden getters; the setters change only this rectangle,
	 * not the component's Swing bounds.
	 */
	private Rectangle bounds = new Rectangle();
	private TextLayout columnLayout;
	private Point textDrawPoint;
	private Point leftEdgeCenter;
	private Point rightEdgeCenter;
	private TableShape parentShape;
	private List<TenantLocation> availRightEdgePoints = new ArrayList<TenantLocation>();
	private List<TenantLocation> availLeftEdgePoints = new ArrayList<TenantLocation>();
	/**
	 * Thin dashed stroke, four pixels drawn then four skipped.
	 */
	private Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] {4.0f, 4.0f}, 0.0f);
	private boolean selected;
	private boolean isLast = false;
	private ColumnShapeModel model;
	private List<RelationShape> relationShapesList = new ArrayList<RelationShape>();
	
	public ColumnShape(TableShape parent, ColumnShapeModel model) {
		this.parentShape = parent;
		this.model = model;
		setName(model.getTitle());
	}
	
	public ColumnShapeModel getModel() {
		return model;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Redraws the whole parent table into its image, so the highlight shows on the next paint.
		parentShape.draw(parentShape.getTableImageGraphics());		
	}
	
	public List<RelationShape> getRelationShapesList() {
		return relationShapesList;
	}
	
	/**
	 * Returns the first relation whose own title equals name and whose target column title equals
	 * targetColumn; relations with no target or null titles are skipped; null if none match.
	 */
	public RelationShape getRelationShape(String name, String targetColumn) {
		for (int i = 0; i < getRelationShapesList().size(); i++) {
			RelationShape rs = getRelationShapesList().get(i);
		   
		   if (rs.getToColumn()!= null && rs.getToColumn().getModel().getTitle() != null && rs.getModel().getTitle() != null && rs.getModel().getTitle().equals(name) &&
				   rs.getToColumn().getModel().getTitle().equals(targetColumn)) {
			   return rs;
		   }
		}
		return null;
	}
	
	public boolean isLast() {
		return isLast;
	}
	
	public void setLast(boolean isLast) {
		this.isLast = isLast;
	}
	
	@Override
	public Rectangle getBounds() {
		return bounds;
	}
	
	public TenantLocation getRightEdgeTenantLocation() {
		return getTenantLocation(availRightEdgePoints);
	}
	public TenantLocation getLeftEdgeTenantLocation() {
		return getTenantLocation(availLeftEdgePoints);
	}
	
	/**
	 * Returns the first location with the lowest tenant count, so ties go to the earliest entry,
	 * the one nearest the centre; null for an empty list.
	 */
	private TenantLocation getTenantLocation(List<TenantLocation> edgeList) {
		int min = Integer.MAX_VALUE;
		TenantLocation minTc = null;
		for (int i = 0; i < edgeList.size(); i++) {
			TenantLocation tc = edgeList.get(i);
			if (tc.getTenantCount() < min) {
				minTc = tc;
				min = tc.getTenantCount();
			}
		}
		return minTc;
	}
	
	@Override
	public void draw(Graphics2D g2) {
		Stroke defaultStroke = g2.getStroke();
		g2.setStroke(dashStroke);
		
		if (isSelected()) {
			g2.setColor(Color.CYAN);
			// The cyan fill starts one pixel inside the row's top-left corner.
			g2.fillRect(getX() + 1, getY() + 1, getWidth() - 1, getHeight() - 1);
			g2.setColor(Color.BLACK);
		}
		
		columnLayout.draw(g2, textDrawPoint.x, textDrawPoint.y);
	
		// Light grey separator under every row except the last.
		if (!isLast()) {
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawLine(0, getY() + getHeight(), getWidth(), getY() + getHeight());
			g2.setColor(Color.BLACK);
		} 
		g2.setStroke(defaultStroke);
	}

	public void setX(int x) {
		this.bounds.x = x;
	}

	@Override
	public int getX() {
		return bounds.x;
	}
	
	
	/**
	 * New lists replace the old ones, so any tenant counts collected earlier are lost.
	 */
	public void setAvailableEdgePoints() {
		availLeftEdgePoints = new ArrayList<TenantLocation>();
		availRightEdgePoints = new ArrayList<TenantLocation>();
		Point leftCenter =  new Point(0, getY() + getHeight()/2);
		setLeftEdgeCenter(leftCenter);
		setAvailableEdgePoints(leftCenter, availLeftEdgePoints);
		
		Point rightCenter =  new Point(getWidth(), getY() + getHeight()/2);
		setRightEdgeCenter(rightCenter);
		setAvailableEdgePoints(rightCenter, availRightEdgePoints);
	}

	/**
	 * Steps up from the centre y by 2 while above the top, adding the centre once and then each
	 * point with its mirror below. Example: y 20, height 10, centre 25 gives points 25, 23, 27,
	 * 21, 29, in order from the centre outward.
	 */
	private void setAvailableEdgePoints(Point center, List<TenantLocation> listToAdd) {
		Point p = null;
		for (int i = (int) center.getY(); i > getY(); i -= 2) {
			if (i == center.getY()) {
				p = new Point((int) center.getX(), i);
				listToAdd.add(new TenantLocation(this, p, 0)); 
			} else {
				int diff = (int) center.getY() - i;
				p = new Point((int) center.getX(), i);
				listToAdd.add(new TenantLocation(this, p, 0));
				p = new Point((int) center.getX(), diff + (int) center.getY());
				listToAdd.add(new TenantLocation(this, p, 0));
			}
		}
	}

	public void setColumnLayout(TextLayout columnLayout) {
		this.columnLayout = columnLayout;
	}

	public TextLayout getColumnLayout() {
		return columnLayout;
	}

	public void setHeight(int height) {
		bounds.height = height;
	}

	@Override
	public int getHeight() {
		return bounds.height;
	}

	private void setLeftEdgeCenter(Point leftEdgeCenter) {
		this.leftEdgeCenter = leftEdgeCenter;
	}

	public Point getLeftEdgeCenter() {
		return leftEdgeCenter;
	}

	private void setRightEdgeCenter(Point rightEdgeCenter) {
		this.rightEdgeCenter = rightEdgeCenter;
	}

	public Point getRightEdgeCenter() {
		return rightEdgeCenter;
	}

	void setTextDrawPoint(Point textDrawPoint) {
		this.textDrawPoint = textDrawPoint;
	}

	public Point getTextDrawPoint() {
		return textDrawPoint;
	}

	
	public void setWidth(int width) {
		bounds.width = width;
	}

	@Override
	public int getWidth() {
		return bounds.width;
	}

	public void setY(int y) {
		bounds.y = y;
	}

	@Override
	public int getY() {
		return bounds.y;
	}

	public TableShape getParentShape() {
		return parentShape;
	}
}
