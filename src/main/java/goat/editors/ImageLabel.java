package goat.editors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 *	This class provides a UI for showing an image. It is surrounded by a JScrollPane.
 */
class ImageLabel extends JLabel
{
	/**
	 * zoomLevel is a percentage. dw and dh are the drawn size, and oldW and oldH are the size
	 * before the last zoom.
	 */
	int zoomLevel = 100 ;
	int dh = 0;
	int dw = 0;
	int oldW = 0;
	int oldH = 0;

	/**
	 *	Creates an image label.
	 */
	public ImageLabel ()
	{
		setVerticalAlignment (JLabel.TOP) ;
		setBackground (Color.white) ;
	}

	/**
	 *	Zoom the image.
	 *
	 *	@param level	the amount to zoom
	 */
	public void setZoomLevel (int level)
	{
		// The old size is recorded before the preferred size changes, so paint clears the whole
		// area the previous image covered.
		oldW = getWidth () ;
		oldH = getHeight () ;
		zoomLevel = level ;

		// The icon's natural size is the base for the zoom. Without an icon (the data is no
		// image) only the level is kept, for the next image set.
		ImageIcon icon = (ImageIcon)getIcon () ;

		if ( icon == null )
			return ;
		
		// Integer arithmetic truncates, e.g. a 333 px wide icon at 25% gives 83.
		dw = icon.getIconWidth() * zoomLevel / 100 ;
		dh = icon.getIconHeight() * zoomLevel / 100 ;
		
		setPreferredSize (new Dimension(dw, dh)) ;

		revalidate () ;
		repaint () ;
	}

	public void paintComponent (Graphics g)
	{
		super.paintComponent (g) ;

		ImageIcon icon = (ImageIcon)getIcon () ;

		if ( icon == null )
			return ;

		g.setColor (getBackground()) ;
		g.clearRect (0, 0, oldW, oldH) ;
		g.drawImage (icon.getImage(), 0, 0, dw, dh, this) ;
	}
}
