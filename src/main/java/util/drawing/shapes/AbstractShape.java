/*
 * Base Swing component for drawable shapes. It builds one font render context on first use, from
 * the default screen's default transform with antialiasing on and fractional metrics off, and
 * caches it. Subclasses can then measure text without a Graphics object.
 */
package util.drawing.shapes;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

public abstract class AbstractShape extends JComponent implements DrawableShape {

	private FontRenderContext frc;
	

	protected FontRenderContext getFontRenderContext() {
		if (frc != null) return frc;
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		AffineTransform at = gc.getDefaultTransform();
		frc = new FontRenderContext(at, true, false);
		return frc;
	}

}
