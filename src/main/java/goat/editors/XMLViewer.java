/*
 * Shows a block of bytes as a JTree that XMLContentHandler parses, inside a scroll pane, with a
 * toolbar Find button that opens a FindDialog over that tree. setData swaps in a new tree and
 * drops the old dialog, so Find searches the current tree. Save As first turns the tree back into
 * bytes by walking it depth first and printing one node per line, indented by depth, through the
 * shared output and ps fields.
 */
package goat.editors;

import goat.Goat;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class XMLViewer extends GeneralEditor
{
    private byte[] data = null;
    private JTree tree = null;
    private JLabel findLabel = null;
    private FindDialog fd = null;
    /**
     * Created once; setData removes it and adds it back so the content pane never holds it twice.
     */
    private JScrollPane pane = new JScrollPane();
    private ByteArrayOutputStream output = null;
    private PrintStream ps = null;
    
    /**
     * Spaces added per tree level when saving: a node two levels below the root is printed after 4
     * spaces.
     */
    public static final int INDENT = 2;
    
    public XMLViewer(EditorContext context) throws Exception
    {
        super(context);
        // The tree is built before initialize adds the toolbar button and sets the final size.
        setData(context.getData());
        
        initialize();
    }
    
    private void initialize() throws Exception
    {
        ToolbarMouseListener tm = new ToolbarMouseListener();
        
        findLabel = getToolbar().addButton("Find", "resources/Find24.gif");
        
        findLabel.addMouseListener(tm); 
        
        pack();
        setSize(500, 350);
        
        Helper.center(Goat.getMainWindow(), this);
    }
    
    public void setData(byte[] values)
    {
        this.data = values;
        
        try
        {
            getContentPane().remove(pane);
            // Dropped first, so data that does not parse leaves no tree, and Find builds its
            // dialog on the new tree.
            tree = null;
            fd = null;
            XMLContentHandler handler = new XMLContentHandler();
            tree = handler.parseData(data);
            pane.setViewportView(tree);
            pane.invalidate();
            getContentPane().add(pane, BorderLayout.CENTER);
            
            Dimension s = getSize();
            // pack lays out the new tree but also resizes the window to fit it; restoring s keeps
            // the size the window had.
            pack();
            setSize(s);
        }
        catch(Exception e)
        {
            // The new bytes stay in data even when parsing fails, so getData returns them.
            new ErrorDialog("Error opening file.", e).setVisible(true);
        }
    }
    
    public byte[] getData()
    {
        return this.data;
    }

    public void saveAsAction()
    {
        // The saved bytes are the reformatted tree, not the bytes first passed in, and getData
        // returns them afterwards. Data that did not parse has no tree and is saved as given.
        if (tree != null)
            this.data = getFormattedData();
        super.saveAsAction();
    }
    
    private byte[] getFormattedData()
    {
        // A fresh stream per call, so a second save does not carry the first one's lines.
        output = new ByteArrayOutputStream();
        ps = new PrintStream(output);
        XMLNode root = (XMLNode)tree.getModel().getRoot();
        printTree(root, 0);
        
        return output.toByteArray();
    }

    private void printTree(XMLNode node, int spaces)
    {
        String s = "";
        for (int i = 0; i < spaces; i++)
        {
            s += " ";
        }
        // Pre-order: the node's text, then each child with INDENT more spaces, so the root at 0,
        // its children at 2, grandchildren at 4.
        ps.println(s + node.getUserObject().toString());
        
        Enumeration children = node.children();
        while (children.hasMoreElements())
        {
            XMLNode child = (XMLNode) children.nextElement();
            printTree(child, spaces + INDENT);
        }
    }
    
    class ToolbarMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            if (e.getSource() == findLabel)
            {
                // Created on first use and reused on every later click until setData.
                if (fd == null)
                {
                   fd = new FindDialog(XMLViewer.this, tree);
                }
                    
                fd.setVisible(true);
            }
        }
    }
}
