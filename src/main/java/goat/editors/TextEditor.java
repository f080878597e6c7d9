/*
 * Edits plain text held as bytes. setData decodes the bytes with the platform default charset into
 * a JTextArea, and getData encodes the current text the same way. The Find and Wrap Text toolbar
 * labels are handled in mousePressed, and the Edit menu items in actionPerformed by command
 * string. Both paths share one FindDialog, created on first use, and the same line-wrap toggle.
 */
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

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 *	A simple editor for text data.
 */
public class TextEditor extends GeneralEditor implements ActionListener, MouseListener
{
	private JTextArea area = new JTextArea() ;
	private JLabel wrapLabel = null, findLabel = null ;
	private FindDialog fd = null;

	/**
	 *	Creates a text editing surface.
	 *
	 *	@param ctxt		the data
	 */
	public TextEditor(EditorContext ctxt)
	{
		super(ctxt);
		// Null data shows as an empty area, but getData then returns an empty array, not null.
		setData (ctxt.getData()) ;

		initialize ();
		pack();
		setSize(500, 350);
		Helper.center(Goat.getMainWindow(), this);
	}

	private void initialize ()
	{
		getContentPane().add (new JScrollPane (area), BorderLayout.CENTER) ;

		addButtons () ;
		addMenuItems () ;
		// Word-boundary wrapping only takes effect while line wrap is on. The toggle therefore
		// switches between no wrapping and wrapping at whole words.
		area.setWrapStyleWord (true) ;
	}

	/**
	 *	Sets the data in the editor.
	 */
	public void setData (byte[] data)
	{
		area.setText ((data == null) ? "" : new String(data)) ;
	}

	/**
	 *	Retrieves the data that the user created.
	 */
	public byte[] getData ()
	{
		return area.getText().getBytes() ;
	}

	private void addButtons ()
	{
		findLabel = getToolbar().addButton ("Find", "resources/Find24.gif") ;
		findLabel.addMouseListener (this) ;

		wrapLabel = getToolbar().addButton ("Wrap Text", "resources/Wrap24.gif") ;
		wrapLabel.addMouseListener (this) ;
	}

	private void addMenuItems ()
	{
		GeneralMenuBar bar = (GeneralMenuBar)getJMenuBar() ;
		JMenu edit = new JMenu("Edit") ;

		edit.setMnemonic ('e') ;
		bar.add (edit) ;
		bar.addMenuItem ("Edit", "Cut", KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK), this) ;
		bar.addMenuItem ("Edit", "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK), this) ;
		bar.addMenuItem ("Edit", "Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK), this) ;
		edit.addSeparator () ;
		// A null keystroke leaves this item without a shortcut, so it is reached from the menu or
		// the Wrap Text label.
		bar.addMenuItem ("Edit", "Toggle Word Wrap", null, this) ;
		bar.addMenuItem ("Edit", "Find", KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK), this) ;
	}

	/**
	 *	Performs the action.
	 *
	 *	@param e		the action event
	 */
	public void actionPerformed (ActionEvent e)
	{
		// Flips the current state. Starting unwrapped, the first toggle wraps lines and the second
		// unwraps them again.
		if ( e.getActionCommand().equals("Toggle Word Wrap") )
			area.setLineWrap (!area.getLineWrap()) ;
		else if ( e.getActionCommand().equals("Find") )
		{
			if ( fd == null )
				fd = new FindDialog (this, area) ;
			
			fd.setVisible (true) ;
		}
		else if ( e.getActionCommand().equals("Cut") )
			area.cut () ;
		else if ( e.getActionCommand().equals("Copy") )
			area.copy () ;
		else if ( e.getActionCommand().equals("Paste") )
			area.paste () ;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Two separate checks; a press comes from one label only, so at most one branch runs.
		if ( e.getSource() == wrapLabel )
			area.setLineWrap (!area.getLineWrap()) ;

		if ( e.getSource() == findLabel )
		{
			if ( fd == null )
				fd = new FindDialog (this, area) ;
			
			fd.setVisible (true) ;
		}
	}

}
