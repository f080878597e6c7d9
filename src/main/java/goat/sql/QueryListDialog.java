package goat.sql;

import goat.Goat;
import goat.util.Helper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import util.dialogs.DefaultDialog;

/**
 * QueryListDialog displays a List of Queries that have been successfully executed 
 * in a JTree Dialog.
 */
 
public class QueryListDialog extends DefaultDialog implements ActionListener
{
	/**
	 * Width used both for padding the header label and for cutting long queries in the tree.
	 */
	private static final int MAX_SIZE = 80;
	public static final int SELECT = 1;
	public static final int CANCEL = 2;
	/**
	 * Starts as CANCEL, so any close that is not the Select button reports CANCEL.
	 */
	private int choice = CANCEL;
	private JButton select = new JButton("Select");
	private JButton cancel = new JButton("Cancel");
	private JTree displayTree;
	private List queries;
		
	/**
	 * Creates a new QueryListDialog
	 * @param queries List of queries to be displayed
	 */
	public QueryListDialog(List queries)
	{
		super(Goat.getMainWindow(), "Query List", true);
		this.queries = queries;
		initialize();
		pack();
		setResizable(false);
	}

	/**
	 * Creates a tree from the list of queries and displays that in a scrollable panel
	 */
	private void initialize()
	{
		JPanel buttonPanel = new JPanel();

		select.setMnemonic('s');
		cancel.setMnemonic('c');

		select.addActionListener(this);
		cancel.addActionListener(this);
		buttonPanel.add(select);
		buttonPanel.add(cancel);

		displayTree = retrieveTree();
		
		getContentPane().add(new JLabel(Helper.getPaddedString("List of executed Queries :", MAX_SIZE)), "North");
		getContentPane().add(new JScrollPane(displayTree), "Center");
		getContentPane().add(buttonPanel, "South");
	}

	/* Takes each query and creates a tree out of it */
	private JTree retrieveTree()
	{
	    // The root is hidden. Each query becomes a top-level node with three detail leaves.
	    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root Node");
	    
	    for (int i = 0; i < queries.size(); i++)
	    {
    		// Every element of the list must be a QueryStats.
    		QueryStats qs = (QueryStats)queries.get(i);
    		String q = qs.getQuery();
    		
    		DefaultMutableTreeNode node = new DefaultMutableTreeNode(q);
    		
    		node.add(new DefaultMutableTreeNode("Executed On : " + new Date(qs.getExecuteDate().getTimeInMillis()).toString()));
    		node.add(new DefaultMutableTreeNode("Time taken : " + qs.getExecuteTime() + " ms."));
    		node.add(new DefaultMutableTreeNode("Rows Returned/Affected : " + qs.getRows()));
    		root.add(node);
        }
        
        JTree tree = new JTree(root);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        
        QueryRenderer renderer = new QueryRenderer();
        renderer.setLeafIcon(null);
        renderer.setClosedIcon(new ImageIcon(Goat.class.getResource("resources/Play16.gif")));
        renderer.setOpenIcon(new ImageIcon(Goat.class.getResource("resources/Play16.gif")));        
        
        tree.setCellRenderer(renderer);
		// Tooltips on the tree need this registration. closeAction undoes it.
		ToolTipManager.sharedInstance().registerComponent(tree);

        // Selecting a detail leaf moves the selection to its query node, so getSelectedQuery
        // returns query text rather than a detail line.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
        		public void valueChanged(TreeSelectionEvent e) {
            		TreePath path = e.getPath();
	            	DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    	        	if (node.isLeaf())
        	    	{
            			displayTree.setSelectionPath(path.getParentPath());        	    
	            	}				
	            }
            });

    	return tree;            
   	}
   	
   	class QueryRenderer extends DefaultTreeCellRenderer
	{
		public QueryRenderer()
		{
			super();
		}

		public Component getTreeCellRendererComponent(JTree tree,
								Object value,
								boolean sel,
								boolean expanded,
								boolean leaf,
								int row,
								boolean hasFocus) 
		{
			if (value == null)
			{
				return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
			
			// Every node in this tree holds a String, which this cast relies on.
			String orig = (String)((DefaultMutableTreeNode)value).getUserObject();
			String s = orig;

			// A 100-character query shows its first 80 characters plus "...". The tooltip then
			// shows the full text with newlines as <br>.
			if (s.length() > MAX_SIZE)
			{
				s = orig.substring(0, MAX_SIZE) + "...";
			}
			super.getTreeCellRendererComponent(tree, s, sel, expanded, leaf, row, hasFocus);
			if (!s.equals(orig))
			{
				setToolTipText("<html><body>" + orig.replaceAll("\n", "<br>") + "</body></html>");
			}
			else
				setToolTipText(null);
			return this;
		}
	}	
   	
   	/**
   	 * After the dialog is closed, call this to see what button was pressed
   	 * @return either SELECT or CANCEL as constants
   	 */
   	public int getChoice()
   	{
   		return choice;
   	}
   	
   	/**
   	 * Called on a button press
   	 * @param e ActionEvent generataed
   	 */
   	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == select)
		{
			choice = SELECT;
		}
		// Both buttons close the dialog; only Select changes choice.
		closeAction();
	}

	/**
	 * Gets the name of the currently selected query in the QueryList
	 * @return a String having the query name
	 */
	public String getSelectedQuery()
	{
		TreePath path = displayTree.getSelectionPath();
		if (path == null)
		{
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return (String)(node.getUserObject());
	}

    /**
     * Implements DefaultDialog abstract method. closeAction is called by the select
     * and cancel buttons.
     */
	public void closeAction()
	{
		ToolTipManager.sharedInstance().unregisterComponent(displayTree);
		dispose();
	}

    /**
     * Implements DefaultDialog abstract method
     */
    public String getHelpIndex() {return null;}
}
