/*
 * Contract for shapes that can be selected, draw themselves and report bounds.
 */
package util.drawing.shapes;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface DrawableShape {

	public void setSelected(boolean b);
	public boolean isSelected();
	
	
	public void draw(Graphics2D g2);
	public Rectangle getBounds();

}
