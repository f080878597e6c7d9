package goat.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 *	This class implements a tree cell renderer that highlights the various parts of the
 *	XML document.
 */
public class XMLTreeCellRenderer extends JLabel implements TreeCellRenderer
{
	private FontMetrics metrics ;
	private int characterWidth = 0 ;
	/**
	 * A monospaced font lets every character advance by the same characterWidth measured from 'a'.
	 */
	private Font normalFont = new Font("Monospaced", Font.PLAIN, 12) ;
	private Font italicFont = new Font("Monospaced", Font.ITALIC, 12) ;
	private XMLNode node = null ;
	private boolean showBackground = false ;

	/**
	 *	Creates the tree cell renderer.
	 *
	 */
	public XMLTreeCellRenderer()
	{
		super () ;
		setFont (normalFont) ;
		metrics = getFontMetrics (normalFont) ;
		characterWidth = metrics.charWidth('a') ;
	}

	/**
	 *	Sets the value of the current tree cell to value. If selected is true, the cell will be drawn as if selected. If
	 *	expanded is true the node is currently expanded and if leaf is true the node represets is a leaf and if hasFocus is
	 *	true the node currently has focus. tree is the JTree the receiver is being configured for.
	 *
	 *	@param tree		the tree to render
	 *	@param value		the value to get set
	 *	@param selected		true if cell is selected
	 *	@param expanded		true if cell is expanded
	 *	@param leaf		true if node is leaf
	 *	@param row		the row index
	 *	@param hasFocus		true if cell has tree focus
	 */
	public Component getTreeCellRendererComponent (JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// One label instance is reused for every cell. The state set here is what the next paint
		// uses.
		this.node = (XMLNode)value ;
		setText (node.getText()) ;
		showBackground = selected ;
		return this ;
	}

	/**
	 *	Paints the component
	 *
	 *	@param g		the graphics context
	 */
	public void paintComponent (Graphics g)
	{
		String text = getText () ;
		// data is indexed by character position, which lines up only while each character encodes
		// to a single byte.
		byte[] data = text.getBytes() ;
		int len = text.length () ;
		int ascent = metrics.getAscent () ;
		int x = 0 ;

		// inQuotes flips on each '"'. isElementData is true from a '>' until the next '<', which
		// marks text between tags.
		boolean inQuotes = false ;
		boolean isElementData = false ;

		// draw the string one character at a time
		for ( int i = 0 ; i < len ; i++ )
		{
			switch (data[i])
			{
			case '>':
			case '<':
			case '=':
			case '/':
				// markup outside of text and quotes is blue, otherwise the previous colour is kept
				if ( !isElementData && !inQuotes )
					g.setColor (Color.blue) ;
				break ;

			case '\"':
				g.setColor (Color.blue) ;
				inQuotes = !inQuotes ;

				// Quoted values use the second font, and the normal font is restored at the
				// closing quote.
				g.setFont (inQuotes ? italicFont : normalFont) ;
				break ;

			default:
				if ( isElementData || inQuotes )
					g.setColor (Color.black) ;
				else
					g.setColor (Color.red) ;

				break ;
			}

			// Painted per character and before the search highlight, so yellow wins over grey for
			// matched characters.
			if ( showBackground )
			{
				// draw background grey
				Color c = g.getColor () ;
				g.setColor (Color.lightGray) ;

				g.fillRect (x, 0, characterWidth, getHeight()) ;
				g.setColor (c) ;
			}

			// highlight if you're in the range of the search string
			if ( i >= node.beginIndex && i <= node.endIndex )
			{
				// draw background
				Color c = g.getColor () ;
				g.setColor (Color.yellow) ;

				g.fillRect (x, 0, characterWidth, getHeight()) ;
				g.setColor (c) ;
			}

			// Drawn after the backgrounds so that the glyph sits on top.
			g.drawBytes (data, i, 1, x, ascent) ;

			x += characterWidth ;

			// The flag is updated after drawing. So '>' is still drawn as markup, text after it is
			// black, and the next '<' keeps that colour.
			if ( data[i] == '>' )
				isElementData = true ;

			if ( data[i] == '<' )
				isElementData = false ;
		}
	}

}
