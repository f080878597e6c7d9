package goat.editors;

import goat.Goat;
import goat.util.Helper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 *	A simple viewer for HTML files.
 */
public class HTMLViewer extends GeneralEditor implements ActionListener, MouseListener
{
	/**
	 * Read-only HTML pane. Its content type is set in initialize before any text is loaded.
	 */
	private JEditorPane area = new JEditorPane();
	private JLabel findLabel = null;
	private FindDialog fd = null;

	/**
	 *	Creates a HTML viewing surface.
	 *
	 *	@param ctxt		the data
	 */
	public HTMLViewer(EditorContext ctxt)
	{
		super(ctxt) ;

		initialize ();
		// This must follow initialize. setContentType installs a fresh HTML document, so any text
		// set before it would be discarded.
		setData (ctxt.getData()) ;

		pack() ;
		setSize (500, 350) ;
		Helper.center(Goat.getMainWindow(), this) ;
	}

	/**
	 *	Adds the UI components to the surface.
	 */
	private void initialize ()
	{
		getContentPane().add (new JScrollPane(area), BorderLayout.CENTER) ;
		area.setContentType ("text/html") ;
		area.setEditable (false) ;
		
		addButtons () ;
		addMenuItems () ;
	}

	/**
	 *	Sets the data in the editor.
	 *
	 *	@param data		the new data
	 */
	public void setData (byte[] data)
	{
		// A null buffer shows an empty page. The bytes are decoded with the platform default
		// charset.
		area.setText ((data == null) ? "" : new String(data)) ;
	}

	/**
	 *	Retrieves the data that the user created.
	 *
	 *	@return	a byte array containing encoded data
	 */
	public byte[] getData ()
	{
		// The pane writes its document back out as HTML and encodes it with the default charset,
		// so the bytes need not match those given to setData.
		return area.getText().getBytes() ;
	}

	/**
	 *	Adds buttons to the toolbar.
	 */
	private void addButtons ()
	{
		findLabel = getToolbar().addButton ("Find", "resources/Find24.gif") ;

		findLabel.addMouseListener (this) ;
	}

	/**
	 *	Adds menu items to the menu bar.
	 */
	private void addMenuItems ()
	{
		// This cast relies on the editor's menu bar being a GeneralMenuBar.
		GeneralMenuBar bar = (GeneralMenuBar)getJMenuBar() ;
		
		JMenu edit = new JMenu("Edit") ;
		edit.setMnemonic ('e') ;

		bar.add (edit) ;

		bar.addMenuItem ("Edit", "Cut", KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK), this) ;
		bar.addMenuItem ("Edit", "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK), this) ;
		bar.addMenuItem ("Edit", "Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK), this) ;
		edit.addSeparator () ;
		bar.addMenuItem ("Edit", "Find", KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK), this) ;
	}

	/**
	 *	Responds to a menu item.
	 *
	 *	@param e		the event
	 */
	public void actionPerformed (ActionEvent e)
	{
		// Commands are the menu labels. Find from the menu and from the toolbar label share
		// showFindDialog.
		if ( e.getActionCommand().equals("Find") )
		{
			showFindDialog () ;
		}
		else if ( e.getActionCommand().equals("Cut") )
			area.cut () ;
		else if ( e.getActionCommand().equals("Copy") )
			area.copy () ;
		else if ( e.getActionCommand().equals("Paste") )
			area.paste () ;
	}

	public void mouseClicked (MouseEvent e)
	{
	}

	public void mouseReleased (MouseEvent e)
	{
	}

	public void mouseEntered (MouseEvent e)
	{
	}

	public void mouseExited (MouseEvent e)
	{
	}

	/**
	 * The toolbar Find entry is a JLabel, so it reacts to a mouse press rather than an action
	 * event.
	 */
	public void mousePressed (MouseEvent e)
	{
		if ( e.getSource() == findLabel )
			showFindDialog () ;
	}

	/**
	 * The dialog is created on first use and then reused, so later openings get the same instance.
	 */
	private void showFindDialog ()
	{
		if ( fd == null )
			fd = new FindDialog (this, area) ;
		
		fd.setVisible (true) ;
	}
}
