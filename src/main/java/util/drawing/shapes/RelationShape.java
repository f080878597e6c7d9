/*
 * Draws a relation between two column shapes, either as a right-angled connector or as a straight
 * line, with a filled arrowhead at the target end and the model's title as a label.
 * reCalculateShape picks one edge of each column by the smallest horizontal gap and registers the
 * relation as a tenant on those edge locations. It then may compute the turn x, and
 * computeDrawLine rebuilds both paths and sets the component bounds. draw paints the paths shifted
 * into component coordinates, and isHit tests a rectangle against the paths and the last drawn
 * title. computeDrawLine reads startPoint and endPoint, which reCalculateShape sets.
 */
package util.drawing.shapes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

import util.drawing.TenantLocation;
import util.drawing.shapes.models.RelationShapeModel;

public class RelationShape extends AbstractShape
{
	/**
	 * Smallest horizontal gap, in pixels, kept between a column edge and the vertical segment of
	 * an angled line.
	 */
	public static final int MIN_DISTANCE         = 16;
	/**
	 * Side length of the arrowhead; straight lines shorter than four times this get no arrowhead.
	 */
	public static final int TRIANGLE_SIDE_LENGTH = 8;
	/**
	 * Degrees by which the first arrowhead side is turned away from the line direction.
	 */
	public static final int ANGLE                = 45;
	
	protected ColumnShape   fromColumn;
	protected ColumnShape   toColumn;
	
	/**
	 * Holds the connector strokes and, when an angled line is selected, its corner handles; draw
	 * strokes it.
	 */
	private GeneralPath     outlineShape = new GeneralPath();
	/**
	 * Holds the arrowhead triangle, which draw fills.
	 */
	private GeneralPath     filledShape  = new GeneralPath();
	
	protected boolean       selected;
	protected TenantLocation   startPoint;
	protected TenantLocation   endPoint;
	/**
	 * X of the vertical segment of an angled line; Integer.MIN_VALUE means not yet computed, which
	 * forces reCalculateShape to compute it.
	 */
	protected int           turnXValue = Integer.MIN_VALUE;
	protected Color         drawColor = Color.BLACK;
	
	private RelationShapeModel model;
	/**
	 * Title text in a fixed 10 pt SansSerif font; draw sets its foreground colour on every paint.
	 */
	private AttributedString as;
	private TextLayout textLayout;
	/**
	 * Baseline origin of the title as last drawn, read by isHit.
	 */
	private Point textDrawPos = new Point();
	
	
	public RelationShape(ColumnShape fromColumn, ColumnShape toColumn, RelationShapeModel model)
	{
		this.fromColumn = fromColumn;
		this.toColumn = toColumn;
		setModel(model);
	}
	
	
	/**
	 * Passes the same column and model references on, so both relations share one model object.
	 */
	public RelationShape(RelationShape rs)
	{
		this(rs.getFromColumn(), rs.getToColumn(), rs.getModel());
	}
	
	public RelationShapeModel getModel()
	{
		return model;
	}
	
	/**
	 * model must be non-null because its title is read at once; the new AttributedString has no
	 * colour until the next draw.
	 */
	public void setModel(RelationShapeModel model)
	{
		this.model = model;
		setName(model.getTitle());
		
		as = new AttributedString(model.getTitle());
		as.addAttribute(TextAttribute.FONT, new Font("SansSerif", Font.PLAIN, 10));
	}


	/**
	 * Returned as a double, yet the comparison with Integer.MIN_VALUE in reCalculateShape stays
	 * exact.
	 */
	public double getTurnXValue()
	{
		return turnXValue;
	}


	/**
	 * Rebuilds the paths at once, so start and end points must already be chosen.
	 */
	public void setTurnXValue(int turnXValue)
	{
		this.turnXValue = turnXValue;
		computeDrawLine();
	}


	public ColumnShape getFromColumn()
	{
		return fromColumn;
	}


	public void setFromColumn(ColumnShape fromColumn)
	{
		// The field is assigned before the null check, so a null argument replaces the old column
		// even though the method then throws.
		this.fromColumn = fromColumn;

		if (getFromColumn() != null)
		{
			getModel().setOriginColumnShapeModel(fromColumn.getModel());
			invalidate();
		}
		else
			throw new IllegalArgumentException("The source column cannot be null....");
	}


	public ColumnShape getToColumn()
	{
		return toColumn;
	}


	/**
	 * A null target is accepted here and clears the model's target column.
	 */
	public void setToColumn(ColumnShape toColumn)
	{
		this.toColumn = toColumn;
		if (getToColumn() != null)
			getModel().setTargetColumnShapeModel(toColumn.getModel());
		else
			getModel().setTargetColumnShapeModel(null);
		
		invalidate();
	}


	@Override
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		// Selection changes the angled path by adding handles, so the paths are rebuilt.
		computeDrawLine();
	}


	@Override
	public boolean isSelected()
	{
		return selected;
	}


	@Override
	public Rectangle getBounds()
	{
		// Bounds of the outline only, in absolute diagram coordinates; the arrowhead is not
		// included.
		return outlineShape.getBounds();
	}


	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		draw((Graphics2D)g);
	}


	@Override
	public void draw(Graphics2D g2)
	{
		// The paths hold absolute diagram coordinates, so shifting by the negated component
		// location maps them to local ones.
		g2.translate(-getLocation().getX(), -getLocation().getY());
		if (isSelected())
		{
			g2.setPaint(Color.BLUE);
			as.addAttribute(TextAttribute.FOREGROUND, Color.BLUE);
		}
		else
		{
			g2.setPaint(drawColor);
			as.addAttribute(TextAttribute.FOREGROUND, drawColor);
		}
		g2.draw(outlineShape);
		g2.fill(filledShape);

		g2.setPaint(Color.BLACK);
		
		// the title is only drawn when both tables show their column meta data
		if (fromColumn != null && toColumn != null && model != null && fromColumn.getParentShape() != null && toColumn.getParentShape() != null &&
			fromColumn.getParentShape().getModel().showColumnMetaData() && toColumn.getParentShape().getModel().showColumnMetaData())
		{
			Rectangle bounds = getBounds();
			
			textLayout = new TextLayout(as.getIterator(), g2.getFontRenderContext());
			// Centres the title on the turn x, e.g. turn 200 and advance 60 give x 170; the
			// baseline sits at the middle of the outline bounds.
			double centerX = turnXValue - (textLayout.getAdvance()/2.0);
			double centerY = bounds.getY()+bounds.getHeight() / 2.0;
			textLayout.draw(g2, (float)centerX, (float)centerY);
			textDrawPos.x = (int)centerX;
			textDrawPos.y = (int)centerY;
		}
		else
			textLayout = null;
	}


	/**
	 * Overridable hook for the edge location a line may use on the left.
	 */
	protected TenantLocation getLeftEdgeLocation(ColumnShape column)
	{
		return column.getLeftEdgeTenantLocation();
	}


	protected TenantLocation getRightEdgeLocation(ColumnShape column)
	{
		return column.getRightEdgeTenantLocation();
	}


	/**
	 * Releases the old edge tenancy first, so each choice of edges is paired with a removeTenant
	 * before the new addTenant.
	 */
	public void reCalculateShape(boolean computeTurnValue)
	{
		if (startPoint != null)
			startPoint.removeTenant();
		if (endPoint != null)
			endPoint.removeTenant();
		
		TenantLocation fromRightTL = getRightEdgeLocation(fromColumn);
		TenantLocation fromLeftTL  = getLeftEdgeLocation(fromColumn);
		TenantLocation toRightTL   = getRightEdgeLocation(toColumn);
		TenantLocation toLeftTL    = getLeftEdgeLocation(toColumn);
		
		Point fromRightEdge = fromRightTL.getAbsolutePoint();
		Point fromLeftEdge = fromLeftTL.getAbsolutePoint();
		Point toLeftEdge   = toLeftTL.getAbsolutePoint();
		Point toRightEdge  = toRightTL.getAbsolutePoint();
		
		// Starts far above any expected gap, so left-to-left is taken first and later pairs win
		// only with a strictly smaller gap; e.g. from edges 100/200 and to edges 400/500 give gaps
		// 300, 200, 300 and 400, choosing right-to-left.
		int xDiff = 20000;
		// from left to left
		if (Math.abs(toLeftEdge.x - fromLeftEdge.x) < xDiff)
		{
			startPoint = fromLeftTL;
			endPoint   = toLeftTL;
			xDiff = Math.abs(endPoint.getAbsolutePoint().x - startPoint.getAbsolutePoint().x);
		}
		// from right to left
		if (Math.abs(toLeftEdge.x - fromRightEdge.x) < xDiff)
		{
			startPoint = fromRightTL;
			endPoint   = toLeftTL;
			xDiff = Math.abs(endPoint.getAbsolutePoint().x - startPoint.getAbsolutePoint().x);
		}
		// from right to right
		if (Math.abs(toRightEdge.x - fromRightEdge.x) < xDiff)
		{
			startPoint = fromRightTL;
			endPoint   = toRightTL;
			xDiff = Math.abs(endPoint.getAbsolutePoint().x - startPoint.getAbsolutePoint().x);
		}
		// from left to right
		if (Math.abs(toRightEdge.x - fromLeftEdge.x) < xDiff)
		{
			startPoint = fromLeftTL;
			endPoint   = toRightTL;
			xDiff = Math.abs(endPoint.getAbsolutePoint().x - startPoint.getAbsolutePoint().x);
		}
		
		
		// A turn already set is kept unless recomputation is asked for, so a moved vertical
		// segment survives a recalculation.
		if (computeTurnValue || getTurnXValue() == Integer.MIN_VALUE)
		{
			int turnX = getTurnValue(fromRightTL, fromLeftTL, toLeftTL, toRightTL);
			setTurnXValue(turnX);
		}
		else
			computeDrawLine();
		computeDrawLine();
		
		// Registered only now because getTurnValue may have moved startPoint to the other edge of
		// the source column.
		startPoint.addTenant();
		endPoint.addTenant();
	}



	/**
	 * Also changes startPoint when the midpoint is too close. Right to left, e.g. from right 200
	 * and to left 210: midpoint 205 is below 216, so the line leaves the left edge and turns at
	 * left minus 16. Left to right, e.g. from left 300 and to right 290: 295 exceeds 284, so it
	 * leaves the right edge and turns at right plus 16. Lines on the same side turn 16 px beyond
	 * the outer edge of the two.
	 */
	private int getTurnValue(TenantLocation fromRightEdge, TenantLocation fromLeftEdge, TenantLocation toLeftEdge, TenantLocation toRightEdge)
	{
		double turnX;
		if (startPoint == fromRightEdge && endPoint == toLeftEdge)  // right to left
		{
			// The sum is halved in int arithmetic before it is widened to double.
			turnX = ((startPoint.getAbsolutePoint().x + endPoint.getAbsolutePoint().x) / 2);
			if (turnX < startPoint.getAbsolutePoint().x + MIN_DISTANCE)
			{
				startPoint = fromLeftEdge;
				turnX = fromLeftEdge.getAbsolutePoint().x - MIN_DISTANCE;
			}
		}
		else if (startPoint == fromLeftEdge && endPoint == toRightEdge)  // left to right
		{
			turnX = ((startPoint.getAbsolutePoint().x + endPoint.getAbsolutePoint().x) / 2);
			if (turnX > startPoint.getAbsolutePoint().x - MIN_DISTANCE)
			{
				startPoint = fromRightEdge;
				turnX = fromRightEdge.getAbsolutePoint().x + MIN_DISTANCE;
			}
		}
		else if (startPoint == fromRightEdge)
		{
			turnX = Math.max(fromRightEdge.getAbsolutePoint().x + MIN_DISTANCE, toRightEdge.getAbsolutePoint().x + MIN_DISTANCE);
		}
		else
		{
			turnX = Math.min(fromLeftEdge.getAbsolutePoint().x - MIN_DISTANCE, toLeftEdge.getAbsolutePoint().x - MIN_DISTANCE);
		}
		return (int)turnX;
	}


	private void computeDrawLine()
	{
		invalidate();
		
		outlineShape.reset();
		filledShape.reset();
		
		// The style comes from the source column's parent model; with no source column the angled
		// style is used.
		if (fromColumn == null || fromColumn.getModel().getParentModel().getRelationLineStyle() == RelationShapeModel.LINE_STYLE_ANGLED)
			drawAngledLine();
		else
			drawStraightLine();

		// Bounds are taken only after both paths are rebuilt.
		computeBounds();
	}


	private void drawStraightLine()
	{
		outlineShape.moveTo((float)startPoint.getAbsolutePoint().getX(), (float)startPoint.getAbsolutePoint().getY());              // LHS 
		outlineShape.lineTo((float)endPoint.getAbsolutePoint().getX(), (float)endPoint.getAbsolutePoint().getY());  
		
		double x1 = startPoint.getAbsolutePoint().getX();
		double y1 = startPoint.getAbsolutePoint().getY();
		double x2 = endPoint.getAbsolutePoint().getX();
		double y2 = endPoint.getAbsolutePoint().getY();
		// Nearly vertical lines, within 8 px horizontally, get no arrowhead.
		if ( Math.abs(x1 - x2) <= TRIANGLE_SIDE_LENGTH)
			return;
		
		double len = Math.sqrt(Math.abs(x1 - x2)*Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
		if (len < 4* TRIANGLE_SIDE_LENGTH)
			return;
		
		generateEndArrowSegments(RelationShapeModel.LINE_STYLE_STRAIGHT);
	}
	
	
	/**
	 * theta is the direction from start to end in degrees, with y growing downward. The arrowhead
	 * tip is the end point: a side of 8 px turned by theta plus 45, a base of 2·8·sin 45 ≈ 11.3 px
	 * turned by theta minus 90, and a closing side back to the tip. All three are appended
	 * connected into one fillable path.
	 */
	private void generateEndArrowSegments(int lineStyle)
	{
		float x1 = (float)startPoint.getAbsolutePoint().getX();
		float y1 = (float)startPoint.getAbsolutePoint().getY();
		float x2 = (float)endPoint.getAbsolutePoint().getX();
		float y2 = (float)endPoint.getAbsolutePoint().getY();
		// e.g. start (0,0) and end (10,-10) give 45 here, and the last branch below turns it into
		// 315.
		double theta = Math.toDegrees(Math.atan(Math.abs(y1-y2)/Math.abs(x1-x2)));
		int quadrant = 0;
		
		if ( x2 >= x1 && y2 >= y1)
		{
			quadrant = 2;
		}
		else if (x2 <= x1 && y2 >= y1)
		{
			theta = 180 - theta;
			quadrant = 3;
		}
		else if (x2 <= x1 && y2 <= y1)
		{
			theta = 180 + theta;
			quadrant = 4;
		}
		else if (x2 >= x1 && y2 <= y1)
		{
			theta = 360 - theta;
			quadrant = 1;
		}
		if (x2==x1)
		{
			theta = 360 - theta;
			quadrant = 1;
		}
		
		// Angled lines end horizontally, so theta is forced to 0 when the end is right of or level
		// with the turn, and 180 otherwise.
		if (lineStyle == RelationShapeModel.LINE_STYLE_ANGLED)
			theta =  x2 >= turnXValue ? 0 : 180;
		
		GeneralPath line1 = new GeneralPath();
		line1.moveTo(x2, y2);
		AffineTransform at = new AffineTransform();
		at.rotate(Math.toRadians(theta+ANGLE), x2, y2);
		line1.lineTo(x2-TRIANGLE_SIDE_LENGTH, y2);
		line1.transform(at);
		filledShape.append(line1, true);
		
		float cx = (float)line1.getCurrentPoint().getX();
		float cy = (float)line1.getCurrentPoint().getY();
		float s  = (float) (TRIANGLE_SIDE_LENGTH * Math.sin(Math.toRadians(ANGLE)));
		GeneralPath line2 = new GeneralPath();
		line2.moveTo(cx, cy);
		at = new AffineTransform();
		at.rotate(Math.toRadians((-90)+theta), cx, cy);
		line2.lineTo(cx - (2 * s), cy);
		line2.transform(at);
		filledShape.append(line2, true);
		
		cx = (float)line2.getCurrentPoint().getX();
		cy = (float)line2.getCurrentPoint().getY();
		GeneralPath line3 = new GeneralPath();
		line3.moveTo(cx, cy);
		line3.lineTo(x2, y2);
		filledShape.append(line3, true);	
	}


	private void drawAngledLine()  
	{   
		// Horizontal from the start to the turn x, vertical to the end's y, then horizontal to the
		// end.
		outlineShape.moveTo((float)startPoint.getAbsolutePoint().getX(), (float)startPoint.getAbsolutePoint().getY());              // LHS 
		outlineShape.lineTo(turnXValue, (float)startPoint.getAbsolutePoint().getY());  
		outlineShape.lineTo(turnXValue, (float)endPoint.getAbsolutePoint().getY());                 // Centre vertical 
		outlineShape.lineTo((float)endPoint.getAbsolutePoint().getX(), (float)endPoint.getAbsolutePoint().getY());             // RHS 

		if (isSelected())
		{
			// 4×4 handles centred on each of the four corners of the connector.
			Rectangle2D.Double r1 = new Rectangle2D.Double(startPoint.getAbsolutePoint().x -2, startPoint.getAbsolutePoint().y - 2, 4, 4);
			Rectangle2D.Double r2 = new Rectangle2D.Double(turnXValue - 2, startPoint.getAbsolutePoint().y - 2, 4, 4);
			Rectangle2D.Double r3 = new Rectangle2D.Double(turnXValue - 2, endPoint.getAbsolutePoint().y - 2, 4, 4);
			Rectangle2D.Double r4 = new Rectangle2D.Double(endPoint.getAbsolutePoint().x-2, endPoint.getAbsolutePoint().y - 2, 4, 4);
			outlineShape.append(r1,false);
			outlineShape.append(r2,false);
			outlineShape.append(r3,false);
			outlineShape.append(r4,false);
			
		}
		
		generateEndArrowSegments(RelationShapeModel.LINE_STYLE_ANGLED);
	}   


	public boolean isHit(Graphics2D g2, Rectangle hitRect)
	{
		boolean isHit = false;
		// Tests against the stroke of the outline using the graphics' current stroke, then against
		// the arrowhead.
		isHit = g2.hit(hitRect, outlineShape, true);
		if (!isHit)
		{
			isHit = g2.hit(hitRect, filledShape, true);
		}
		if (!isHit && textLayout != null)
		{
			Rectangle2D bounds = textLayout.getBounds();
			Rectangle tlRect = new Rectangle();
			// The title box is built from the position of the last draw, so the title counts as
			// hit only after a draw that showed it.
			tlRect.x = textDrawPos.x - (int)Math.abs(bounds.getX()/2);
			tlRect.y = textDrawPos.y - (int)Math.abs(bounds.getY()/2);
			tlRect.width = (int)bounds.getWidth();
			tlRect.height = (int)bounds.getHeight();
			isHit = g2.hit(hitRect, tlRect, true);
		}
		return isHit;
	}
	
	
	/**
	 * Gives up both edge tenancies held since the last reCalculateShape.
	 */
	public void removed()
	{
		if (startPoint != null)
			startPoint.removeTenant();
		if (endPoint != null)
			endPoint.removeTenant();
	}


	private void computeBounds()
	{
		Rectangle outlineBounds = outlineShape.getBounds();
		Rectangle filledBounds = filledShape.getBounds();

		int x = (int)outlineBounds.getX();
		int w = (int)outlineBounds.getWidth();
		// The height grows by the arrowhead height and y moves up by half of it; e.g. an outline
		// at y 100 with height 0 and an arrowhead 12 high gives y 94 and height 13.
		int h = (int)(outlineBounds.getHeight() + filledBounds.getHeight());
		int y = (int) (outlineBounds.getY() - (filledBounds.getHeight() / 2));
		
		// The added pixel keeps a purely vertical or horizontal outline from getting zero width or
		// height.
		setBounds(x, y, w+1, h+1);
	}


	@Override
	public String toString()
	{
		return "RelationShape : fromColumn - " + fromColumn + ", toColumn - " + toColumn;
	}
}
