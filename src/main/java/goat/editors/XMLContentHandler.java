package goat.editors;

import goat.util.dialogs.ErrorDialog;

import java.io.ByteArrayInputStream;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *	Handles XML data using SAX.
 */
public class XMLContentHandler extends DefaultHandler implements TreeExpansionListener
{
	/**
	 * The parser is built once and reused. startDocument builds a new root and tree on each parse.
	 */
	private SAXParser parser = null ;
	private XMLNode root = null ;
	private XMLNode currentNode = null ;
	private Stack<XMLNode> nodeStack = new Stack<XMLNode>() ;
	private JTree tree = null;

	/**
	 *	Creates a content handler for XML data using SAX.
	 *
	 *	@throws Exception		any exception that this method may encounter
	 */
	public XMLContentHandler() throws Exception
	{
		super () ;

		SAXParserFactory factory = SAXParserFactory.newInstance() ;

		// never resolve external entities or DTDs from the parsed data
		factory.setFeature ("http://xml.org/sax/features/external-general-entities", false) ;
		factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false) ;
		// setFeature throws for a feature name the factory does not recognise, so construction
		// then fails.
		factory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) ;

		factory.setFeature ("http://xml.org/sax/features/validation", false) ;
		factory.setFeature ("http://xml.org/sax/features/namespaces", true) ;
		factory.setFeature ("http://xml.org/sax/features/namespace-prefixes", true) ;

		parser = factory.newSAXParser () ;
	}

	/**
	 *	Parses the xml data bytes.
	 *
	 *	@param data		the data bytes
	 *	@throws Exception		any exception that may occur while trying to parse data.
	 */
	public JTree parseData (byte[] data) throws Exception
	{
		// data must not be null. Parsing drives the callbacks below synchronously and builds the
		// tree.
		ByteArrayInputStream stream = new ByteArrayInputStream (data) ;
		InputSource source = new InputSource (stream) ;

		// A fatal error is rethrown out of parse, so no tree is returned for such input.
		parser.parse (source, this) ;

		// expand the tree
		expandTree () ;

		// The listener is added only after the initial expansion. The end-tag nodes from
		// endElement are already present, and adding it earlier would insert them a second time.
		tree.addTreeExpansionListener (this) ;
		// The root only holds the fixed XML declaration. It stays visible during expansion so that
		// row 0 exists.
		tree.setRootVisible (false) ;

		return tree ;
	}

	/**
	 *	Expands the tree
	 */
	private void expandTree ()
	{
		// The row count is re-read after each expansion because expanding a row adds rows below
		// it. The loop ends once every row has been expanded.
		int totalRows = tree.getRowCount() ;
		int row = 0 ;

		do
		{
			tree.expandRow (row) ;
			totalRows = tree.getRowCount () ;
		} while ( ++row < totalRows ) ;
	}

    /**
	 *	Called when the document parsing starts.
	 */
	public void startDocument ()
	{
		// The root label is always this declaration, whatever the parsed document declares.
		root = new XMLNode ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ;
		tree = new JTree (root) ;
		tree.setShowsRootHandles (true) ;

		// The root stays at the bottom of the stack. endElement never pops it, because elements
		// push and pop in pairs.
		nodeStack.push (root) ;

		// set up the cell renderer
		XMLTreeCellRenderer renderer = new XMLTreeCellRenderer () ;
		tree.setCellRenderer (renderer) ;
		
		currentNode = root ;
	}

    /**
	 *	Called when a element's start tag is encountered.
	 *
	 *	@param uri		the URI of the associated namespace for the element.
	 *	@param localName		the namespace-prefix less name.
	 *	@param qName		the qualified name.
	 *	@param attributes		the attributes attached to the element.
	 */
	public void startElement (String uri, String localName, String qName, Attributes attributes)
	{
		// Builds the start tag as a label, e.g. <item id="7" kind="x">. Attribute values are
		// copied as they are.
		StringBuffer tag = new StringBuffer (100) ;

		// build a string version of the element with attributes
		tag.append ("<").append (qName) ;

		if ( attributes != null )
		{
			int len = attributes.getLength () ;

			for ( int i = 0 ; i < len ; i++ )
			{
				// the qualified name and its value
				tag.append (" ") ;
				tag.append (attributes.getQName(i) + "=") ;
				tag.append ("\"").append (attributes.getValue(i)) ;
				tag.append ("\"") ;
			}
		}

		tag.append (">") ;

		// Marks the parent as having children. endElement uses this flag to decide where the
		// parent's end tag goes.
		currentNode.hasChildren = true ;
		XMLNode node = new XMLNode (tag.toString()) ;
		node.nodeName = qName ;

		nodeStack.push (node) ;
		currentNode.add (node) ;
		currentNode = node ;
	}

    /**
	 *	Called when text is encountered.
	 *
	 *	@param ch		the raw characters encountered in the document.
	 *	@param start		the start index within the array where the characters start.
	 *	@param length		the number of characters to use from the array.
	 */
	public void characters (char[] ch, int start, int length)
	{
		// Each chunk is trimmed separately, so whitespace-only chunks are ignored and spaces at
		// chunk boundaries are dropped.
		String charData = (new String(ch, start, length)).trim () ;

		if ( charData.length() > 0 )
		{
			currentNode.hasStringData = true ;
			// Text is appended to the open element's label, e.g. "<b>" then "hi" gives "<b>hi".
			currentNode.setUserObject (currentNode.getUserObject().toString() + charData) ;
		}
	}

    /**
	 *	Called when an element's end tag is encountered.
	 *
	 *	@param uri		the URI of the associated namespace for the element.
	 *	@param localName		the namespace-prefix less name.
	 *	@param qName		the qualified name.
	 */
	public void endElement (String uri, String localName, String qName)
	{
		// A childless element gets its end tag inline, e.g. "<b>hi</b>". An element with children
		// gets a separate "</b>" node after it under the parent.
		String end = "</" + qName + ">" ;
		XMLNode node = nodeStack.pop () ;

		currentNode = (XMLNode)node.getParent () ;

		if ( node.hasChildren == false )
			node.setUserObject (node.getUserObject().toString() + end) ;
		else
		{
			XMLNode endNode = new XMLNode(end) ;
			currentNode.add (endNode) ;
		}
	}

    /**
	 *	Called on error.
	 *
	 *	@param ex		the error.
	 */
	public void error (SAXParseException ex)
	{
		// This error is recoverable. A dialog is shown and parsing continues.
		new ErrorDialog ("[Error] " + getLocationString(ex), ex).setVisible (true) ;
	}

    /**
	 *	Called on fatal error.
	 *
	 *	@param ex		the exception.
	 *	@throws SAXException		the exception.
	 */
	public void fatalError (SAXParseException ex) throws SAXException
	{
		System.err.println ("[Fatal Error] " +
						   getLocationString(ex) + ": " +
						   ex.getMessage ()) ;
		// Rethrowing stops parsing, and parseData passes the exception to its caller.
		throw ex ;
	}

	/**
	 *	Returns a string of the location.
	 */
	private String getLocationString(SAXParseException ex)
	{
		StringBuffer str = new StringBuffer() ;

		String systemId = ex.getSystemId() ;
		if ( systemId != null )
		{
			int index = systemId.lastIndexOf ('/') ;
			if ( index != -1 )
				systemId = systemId.substring(index + 1);
			str.append (systemId);
		}
		str.append (':');
		str.append (ex.getLineNumber ());
		str.append (':');
		str.append (ex.getColumnNumber ());

		return str.toString();
	}

	/**
	 *	Called when a tree path is expanded.
	 *
	 *	@param treeExpansionEvent		the event
	 */
	public void treeExpanded(TreeExpansionEvent treeExpansionEvent)
	{
		// Re-inserts the element's end tag directly after it, undoing the removal done by
		// treeCollapsed.
		TreePath path = treeExpansionEvent.getPath() ;
		XMLNode node = (XMLNode)path.getLastPathComponent() ;
		XMLNode parent = (XMLNode)node.getParent () ;

		int index = ((DefaultTreeModel)tree.getModel()).getIndexOfChild (parent, node) ;

		// A negative index means the node is not a child of that parent in the model.
		if ( index < 0 )
		{
			new ErrorDialog ("Invalid data encountered in document", new Exception()).setVisible (true) ;
			return ;
		}

		// tag the end tag on to this node
		String text = node.nodeName ;
		XMLNode child = new XMLNode ("</" + text + ">") ;

		((DefaultTreeModel)tree.getModel()).insertNodeInto (child, parent, index + 1) ;
	}

	/**
	 *	Called when a tree path is collapsed.
	 *
	 *	@param treeExpansionEvent		the event
	 */
	public void treeCollapsed(TreeExpansionEvent treeExpansionEvent)
	{
		TreePath path = treeExpansionEvent.getPath() ;
		XMLNode node = (XMLNode)path.getLastPathComponent() ;

		// The next sibling is taken to be the end tag inserted on expansion. Removing it shows the
		// collapsed element as a single row.
		XMLNode endNode = (XMLNode)node.getNextSibling () ;

		if ( endNode != null )
		{
			((DefaultTreeModel)tree.getModel()).removeNodeFromParent (endNode) ;
		}
	}
}
