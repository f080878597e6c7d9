/*
 * Edits RTF bytes in a styled text pane. setData parses the bytes through an RTFEditorKit into a
 * fresh DefaultStyledDocument, and getData serializes the pane's current document back through the
 * same kit. The font combo boxes and the Edit menu items all reach actionPerformed, while the Find
 * toolbar label reaches mousePressed. One FindDialog is created on first use and reused after
 * that. The kit must be installed before setData runs, because setting an editor kit on a
 * JEditorPane replaces its document with an empty default one and would throw away the loaded
 * text.
 */
package goat.editors;

import goat.Goat;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

/**
 *	A simple editor for RTF data.
 */
public class RTFEditor extends GeneralEditor implements ActionListener, MouseListener
{
	private JTextPane area = new JTextPane() ;
	/**
	 * Every document that setData builds uses this one StyleContext.
	 */
	private StyleContext context = new StyleContext() ;
	/**
	 * Replaced on each setData; getData reads the pane's document, not this field.
	 */
	private DefaultStyledDocument doc = null ;
	private RTFEditorKit editorKit = new RTFEditorKit() ;
	private JComboBox fonts = null, fontSizes = null ;

	private JLabel findLabel = null ;

	private FindDialog fd = null;

	/**
	 *	Creates an RTF editing surface.
	 *
	 *	@param ctxt		the data
	 */
	public RTFEditor(EditorContext ctxt)
	{
		super(ctxt);

		// set up the kit that will convert the raw text/prop data to a human viewable and editable document
		area.setEditorKit (editorKit) ;
		setData (ctxt.getData()) ;

		initialize ();
		pack();
		setSize(500, 350);
		Helper.center(Goat.getMainWindow(), this);
	}

	private void initialize()
	{
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);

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
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream (data) ;
			doc = new DefaultStyledDocument (context) ;

			// If reading fails, setDocument is skipped, so the pane keeps whatever document it
			// showed before and only the error dialog appears.
			editorKit.read (stream, doc, 0) ;
			area.setDocument (doc) ;
			stream.close () ;
		} catch (IOException io) {
			new ErrorDialog ("Unable to fetch data.", io).setVisible (true) ;
		} catch (BadLocationException be) {
			new ErrorDialog ("Unable to fetch data.", be).setVisible (true) ;
		}
	}

	/**
	 *	Retrieves the data that the user created.
	 *
	 *	@return	a byte array containing encoded data
	 */
	public byte[] getData ()
	{
		// The RTF kit cannot write to a Writer, so getText gives null; the kit writes the bytes.
		ByteArrayOutputStream stream = new ByteArrayOutputStream () ;
		try {
			// Writes the whole document, from offset 0 to its length. On failure the bytes written
			// so far are still returned, which may be an empty array.
			editorKit.write (stream, area.getDocument (), 0, area.getDocument ().getLength ()) ;
		} catch (IOException io) {
			new ErrorDialog ("Unable to fetch data.", io).setVisible (true) ;
		} catch (BadLocationException be) {
			new ErrorDialog ("Unable to fetch data.", be).setVisible (true) ;
		}
		return stream.toByteArray () ;
	}

	private void addButtons ()
	{
		findLabel = getToolbar().addButton ("Find", "resources/Find24.gif") ;

		findLabel.addMouseListener (this) ;

		// add a font pane
    	GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment () ;
    	// Lists the families installed on the local machine, so the box contents differ between
    	// systems.
    	String list[] = g.getAvailableFontFamilyNames () ;
    	fonts = new JComboBox (list) ;
		getToolbar().add (fonts) ;

		// add a font size pane
		fontSizes = new JComboBox (new String[]{ "10", "12", "14", "16", "18", "20", "24", "26", "28", "32", "40" }) ;
		getToolbar().add (fontSizes) ;

		fonts.addActionListener (this) ;
		fontSizes.addActionListener (this) ;

		// Preselects the pane's current font so the boxes match it. The listeners are already
		// attached, so a changed selection runs actionPerformed, which reapplies the same name and
		// size as a plain font.
		String name = area.getFont().getName() ;
		// The size is turned into text to match the string entries. For example, 12 selects "12",
		// while 13 matches no entry.
		String size = new Integer (area.getFont().getSize ()).toString () ;

		fonts.setSelectedItem (name) ;
		fontSizes.setSelectedItem (size) ;
	}

	/**
	 *	Adds menu items to the menu bar.
	 */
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
		bar.addMenuItem ("Edit", "Find", KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK), this) ;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The font boxes are matched by source before any command test, because their action
		// command is none of the menu labels.
		Object source = e.getSource();

		if ( source == fonts )
		{
			String fontName = fonts.getSelectedItem().toString() ;
			// Only the family changes. Picking a family at size 12 gives that family, plain, at
			// 12, and any bold or italic style is dropped.
			int size = area.getFont().getSize() ;
			
			area.setFont (new Font(fontName, Font.PLAIN, size)) ;
		}
		else if ( source == fontSizes )
		{
			// Every entry in the size box is a decimal string, so the parse cannot fail on these
			// values.
			int size = new Integer (fontSizes.getSelectedItem().toString()).intValue() ;
			String fontName = area.getFont().getName () ;
			
			area.setFont (new Font(fontName, Font.PLAIN, size)) ;
		}
		else if ( e.getActionCommand().equals("Find") )
		{
			// The menu item and the toolbar label share this one dialog.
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

	public void mouseClicked (MouseEvent e)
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

	/**
	 * The dialog opens on press, not on click.
	 */
	public void mousePressed(MouseEvent e)
	{
		if ( e.getSource() == findLabel )
		{
			if ( fd == null )
				fd = new FindDialog (this, area) ;
			
			fd.setVisible (true) ;
		}
	}
}
