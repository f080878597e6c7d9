package goat.editors;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;

/**
 *	A simple viewer for images. The underlying data buffer is not modified.
 */
public class ImageViewer extends GeneralEditor
{
	// data for this class
	private ImageLabel imageLabel = new ImageLabel () ;
	/**
	 * Kept as given and returned unchanged by getData.
	 */
	private byte[] data ;

	/**
	 *	Creates an image viewing surface.
	 *
	 *	@param ctxt		the data
	 */
	public ImageViewer(EditorContext ctxt)
	{
		super(ctxt) ;

		addButtons () ;
		setData (ctxt.getData()) ;

		getContentPane().add (new JScrollPane(imageLabel), BorderLayout.CENTER) ;
	}

	/**
	 *	Sets the data in the editor.
	 *
	 *	@param data		the new data
	 */
	public void setData (byte[] data)
	{
		this.data = data ;

		// ImageIcon reports a width of -1 when the bytes do not decode to an image.
		ImageIcon icon = new ImageIcon (data) ;
		
		if ( icon.getIconWidth() < 0 )
		{
			imageLabel.setText ("<html><body><H2><br> Invalid Image!! <br></H1></body></html>") ;
			imageLabel.setIcon (null) ;
		}
		else
		{
			imageLabel.setText (null) ;
			imageLabel.setIcon (new ImageIcon(data)) ;
			// The drawn size follows the new image at the current zoom level.
			imageLabel.setZoomLevel (imageLabel.zoomLevel) ;
		}
	}

	/**
	 *	Retrieves the image data.
	 *
	 *	@return	a byte array containing encoded data
	 */
	public byte[] getData ()
	{
		return data ;
	}

	/**
	 *	Adds buttons to the toolbar.
	 */
	private void addButtons ()
	{
		// Every entry must end in '%'. The listener drops the last character and parses the rest,
		// e.g. "25%" gives 25.
		String zoomAmount[] = { "300%", "200%", "100%", "50%", "25%", "10%" } ;
		JComboBox zoom = new JComboBox (zoomAmount) ;

		// 100% matches ImageLabel's initial zoomLevel.
		zoom.setSelectedItem ("100%") ;

		zoom.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				JComboBox bc = (JComboBox)e.getSource() ;
				String zoomLevel = (String)bc.getSelectedItem() ;

				// remove the %
				Integer level = new Integer (zoomLevel.substring (0, zoomLevel.length()-1)) ;

				zoomImage (level.intValue()) ;
			}
		}) ;

		getToolbar().add (zoom) ;
	}

	/**
	 * Without an image the label only keeps the level, for the next image opened.
	 */
	public void zoomImage (int zoom)
	{
		imageLabel.setZoomLevel (zoom) ;
		getContentPane().invalidate() ;
	}
}
