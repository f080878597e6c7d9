package goat.editors;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *	This class helps represent an XML node in the XML tree view.
 */
public class XMLNode extends DefaultMutableTreeNode
{
	protected boolean hasChildren = false ;
	protected String data = null ;
	protected String nodeName = null ;
	protected boolean hasStringData = false ;
	/**
	 * These defaults mean no match. No index is both at least MAX_VALUE and at most -1, so nothing
	 * gets highlighted.
	 */
	protected int beginIndex = Integer.MAX_VALUE ;
	protected int endIndex = -1 ;

	public XMLNode (Object title)
	{
		super (title, true) ;
	}

	/**
	 *	Returns the text represented by this node.
	 *
	 *	@return a string representation of this node
	 */
	public String getText ()
	{
		return getUserObject().toString() ;
	}

	/**
	 *	Resets the node.
	 */
	public void reset ()
	{
		beginIndex = Integer.MAX_VALUE ;
		endIndex = -1 ;
	}

	/**
	 *	Finds a string in the text of this node.
	 *
	 *	@param data		the key word to search for
	 *	@param matchCase		true for case sensitive matches
	 *	@return true if the node contains data
	 */
	public boolean findData (String data, boolean matchCase)
	{
		// look only in your user data
		if ( data == null )
			return false ;

		// Only this node's label is searched, not its children.
		String nodeData = getUserObject().toString() ;
		int i = -1 ;

		// A case-insensitive search lowercases both the label and the key.
		if ( matchCase )
			i = nodeData.indexOf (data) ;
		else
			i = nodeData.toLowerCase().indexOf (data.toLowerCase()) ;

		// On no match the previous indices are kept, so reset is needed to clear an old highlight.
		if ( i == -1 )
			return false ;
		else
		{
			beginIndex = i ;
			// The end index is inclusive, e.g. "ab" found at 3 gives 3 to 4.
			endIndex = beginIndex + data.length() - 1 ;
			return true ;
		}
	}
}
