/*
 * Builds a modal dialog where the user arranges a database's tables into named groups, scoped to
 * the connection's current catalog and schema. At build time the saved groups are read from the
 * session manager into a tree, and the tables and views read from JDBC metadata fill a list beside
 * it. Dragging names from the list onto a group node adds them, and group nodes can be renamed in
 * place. A tree model listener and the drop handler set a shared dirty flag. Save rebuilds the
 * group list from the tree and hands it back to the session manager; cancel asks before discarding
 * unsaved changes.
 */
package goat.relation.group;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.sessions.SessionManager;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import util.dialogs.DefaultDialog;
import util.drawing.shapes.models.DefaultTableShapeModel;
import util.drawing.shapes.models.TableShapeModel;

public class ManageGroupDialog extends DefaultDialog implements ActionListener
{   
	/**
	 * Used as the visible row count of both the group tree and the table list, so the two panes
	 * ask for the same height.
	 */
	private static final int VISIBLE_ROW_COUNT = 15;
	  
	private JButton saveButton = new JButton("Save");
	private JButton cancelButton = new JButton("Cancel");
	
	/**
	 * Holds table and view names only; it is emptied and refilled each time getTableList runs.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	
	private JList tableList =  new JList(listModel);
	
	/**
	 * Both stay null until getGroupTree runs from getCenterPanel, so any code touching them must
	 * run after the centre panel is built.
	 */
	private DefaultTreeModel treeModel = null;
	private JTree groupTree = null; 
	
	private String dbname;

	
	private DatabaseConnectSupport dbSupport;
	/**
	 * Set by the tree model listener and by drops, cleared by saveAction; confirmExit reads it to
	 * decide whether to warn.
	 */
	private boolean isValueChanged = false;
	/**
	 * Stays true once any save has happened, even if later edits are discarded, so callers can
	 * learn after the dialog closes whether groups were stored.
	 */
	private boolean hasBeenSaved = false;
	
	/**
	 * Static, so the last Copy from any instance of the dialog overwrites it for all of them.
	 */
	protected static String TABLE_LIST = null;  
	
	
	/* constructor */
	
	public ManageGroupDialog(String dbname) throws HeadlessException
	{   
		super(Goat.getMainWindow(), "Create and Manage table groups", true);   /* true = modal */
		this.dbname = dbname;
		
		// The catalog and schema this support object reports are read again at load, at save and
		// for the labels, so they must not change while the dialog is open.
		this.dbSupport = DatabaseConnectSupport.getInstance(dbname);
				
		initialize();	
	}
	
	private void initialize()
	{   
		JPanel northPanel = new JPanel();		
		
		JTextArea area = new JTextArea("Create and manage groups of tables to organize your tables in logical order so as to view them in the relation tab. Group Hierarchy is scoped to catalog+schema for an individual database");
		area.setEditable(false);		
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setColumns(50);		
		area.setBackground(new JLabel().getBackground());
		area.setFont(new JLabel().getFont());
		
		northPanel.add(area);
		
		
		// Must run before the listeners below are attached, because building the centre panel is
		// what creates groupTree and treeModel.
		JPanel centerPanel = getCenterPanel();		
		
		
		JPanel southPanel = new JPanel();		
		southPanel.add(getHelpButton());
		southPanel.add(saveButton);
		southPanel.add(cancelButton);
		southPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		getContentPane().add(northPanel, BorderLayout.NORTH);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		
		/* other stuff */
		
		this.getRootPane().setDefaultButton(saveButton);
		
		/* listeners */		
		this.cancelButton.addActionListener(this);		
		this.saveButton.addActionListener(this);
		
		groupTree.addMouseListener(new GroupTreeMouseListener(groupTree));
		// Attached only after retrieveData has loaded the stored groups, so the initial load does
		// not count as an unsaved change; any later rename, insert, removal or reload marks the
		// dialog dirty.
		treeModel.addTreeModelListener(new TreeModelListener()
		{
			public void treeNodesChanged(TreeModelEvent event) {
				isValueChanged = true;
			}
			public void treeNodesInserted(TreeModelEvent event) {
				isValueChanged = true;
			}
			public void treeNodesRemoved(TreeModelEvent event) {
				isValueChanged = true;
			}
			public void treeStructureChanged(TreeModelEvent event) {
				isValueChanged = true;
			}
		});
	}
	
	
	private JPanel getCenterPanel() {
		// One row and two columns give the tree and the table list equal widths.
		JPanel centerPanel = new JPanel(new GridLayout(1, 2, 50, 50));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		
		JPanel left = new JPanel(new GridBagLayout());	
		GridBagConstraints c = new GridBagConstraints();		
		c.anchor = GridBagConstraints.NORTH;          /* components are anchored to the top */
		c.fill = GridBagConstraints.BOTH;            /* components fill horizontally and vertically */
		c.insets = new Insets(0,0,0,5);
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridheight = 1;
		c.gridy = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		left.add(new JLabel("Group Hierarchy", SwingConstants.CENTER), c);
				
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.weightx = 1;
		c.gridheight = 4;
		// Rows 2 to 5 hold the scroll pane with weighty 1 so it takes all extra height, and the
		// hint label sits below it at row 7.
		c.gridy = 2;
		c.weighty = 1;
		c.gridwidth = 1;
		left.add(new JScrollPane(getGroupTree()), c);
		
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.weightx = 1;
		c.gridheight = 1;
		c.gridy = 7;
		c.weighty = 0;
		c.gridwidth = 1;
		left.add(new JLabel("Right click on 'Group List' to create new group"), c);
		
		
		JPanel right = new JPanel(new GridBagLayout());		
		c.insets = new Insets(0,0,0,5);
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridheight = 1;
		c.gridy = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		right.add(new JLabel("Table List", SwingConstants.CENTER), c);
		
		c.gridx = 0;
		c.weightx = 0.5;
		c.gridheight = 1;
		c.gridy = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		// The catalog and schema shown here are the same ones used to load and save the groups.
		right.add(new JLabel("(Catalog: " + dbSupport.getCurrentCatalog()+ ", Schema: " + dbSupport.getCurrentSchema()+ ")", SwingConstants.CENTER), c);
		
		
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.weightx = 1;
		c.gridheight = 4;
		c.gridy = 2;
		c.weighty = 1;
		c.gridwidth = 1;
		right.add(new JScrollPane(getTableList()), c);
		
		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.weightx = 1;
		c.gridheight = 1;
		c.gridy = 7;
		c.weighty = 0;
		c.gridwidth = 1;
		right.add(new JLabel("Drag table(s) to desired group"), c);
		
		
		
		centerPanel.add(left);
		centerPanel.add(right);
		
		return centerPanel;
	}
	
	
	
	private JTree getGroupTree() 
	{   
		GroupTreeNode root = new GroupTreeNode("Groups");		
	
		treeModel = new DefaultTreeModel(root);		
		groupTree = new JTree(treeModel);		
		groupTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		groupTree.setExpandsSelectedPaths(true);
		// Works because field is an instance field initialised before the constructor body runs,
		// even though it is declared further down; rows match the editor's text field height so
		// editing does not jump.
		groupTree.setRowHeight((int)field.getPreferredSize().getHeight());
		groupTree.setEditable(true);
		
		
		GroupTreeCellRenderer renderer = new GroupTreeCellRenderer();		
		GroupTreeCellEditor editor = new GroupTreeCellEditor(groupTree, renderer);
		GroupTreeCellEditorListener editorListener = new GroupTreeCellEditorListener(editor);
		groupTree.setCellRenderer(renderer);
		groupTree.setCellEditor(editor);	
		editor.addCellEditorListener(editorListener);		
		
		
		GroupTreeDropListener dropListener = new GroupTreeDropListener();
		// The DropTarget registers itself on the tree, so no reference needs to be kept.
		new DropTarget(groupTree, dropListener);		
		groupTree.setVisibleRowCount(ManageGroupDialog.VISIBLE_ROW_COUNT);	
		
		// Fills the tree from stored data; this happens before initialize attaches the model
		// listener.
		retrieveData();
		
		return groupTree; 
	}
	
	private void retrieveData()
	{
		String catalog = dbSupport.getCurrentCatalog();
	    String schema = dbSupport.getCurrentSchema();
	   
	    // Each entry is cast to TableGroup, and each becomes one child of the root with one child
	    // per stored table, in list order.
	    List tableGroups = SessionManager.getInstance().getTableGroups(dbname, catalog, schema);	    
	    
	    GroupTreeNode root = (GroupTreeNode)treeModel.getRoot();
	    for(int i=0; i < tableGroups.size(); i++) {
	    	TableGroup group = (TableGroup)tableGroups.get(i);
	    	GroupTreeNode node = new GroupTreeNode(group);
	    	
	    	for(int j=0; j < group.getTables().size(); j++) {
	    		TableShapeModel tInfo = group.getTables().get(j);
	    		node.addTableNode(tInfo);
	    	}
	    	
	    	root.add(node);
	    	// Expanding here, before the reload below, is meant to show every loaded group open.
	    	groupTree.expandPath( new TreePath(node.getPath())); 
	    }
	    
	    treeModel.reload();
	    
	}
	
	
	/**
	 * Assumes every node in the tree is a GroupTreeNode; the root and group nodes get folder
	 * icons, while table nodes keep the default leaf icon.
	 */
	class GroupTreeCellRenderer extends DefaultTreeCellRenderer
	{   		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{
			JLabel l = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	          
			GroupTreeNode node = (GroupTreeNode)value; 

			/* node type 2 is a group node */
			if(node.getType()==GroupTreeNode.ROOT_NODE) 
			{
				l.setIcon((Icon)UIManager.get("Tree.openIcon")); 
				
			} else if( (node.getType()==GroupTreeNode.GROUP_NODE) && expanded) 
			{
				l.setIcon((Icon)UIManager.get("Tree.openIcon")); 
				
			} else if( (node.getType()==GroupTreeNode.GROUP_NODE) && !expanded) 
			{
				l.setIcon((Icon)UIManager.get("Tree.closedIcon")); 
				
			}
			 
			return l;
		}
		
	}
	
	private JTextField field = new JTextField();
	
	class GroupTreeCellEditor extends DefaultTreeCellEditor
	{   
		String originalName = null;
		GroupTreeNode editingNode = null;

		public GroupTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) 
		{
			// Shares the single text field, so prepareForEditing can select its text directly.
			super(tree, renderer, new DefaultCellEditor(field));
		}
		
	
		public boolean isCellEditable(EventObject event) 
		{   
			// The base editor first decides from the event (for example click timing); the result
			// is then narrowed by what is selected, not by the node under the event.
			boolean val = super.isCellEditable(event);	
			
			if(val) {
				// No selection means nothing to rename.
				if(groupTree.getSelectionPath() == null) {
					val = false;
					
				} else {
					GroupTreeNode node = (GroupTreeNode)groupTree.getSelectionPath().getLastPathComponent();	
					/* only group nodes can be renamed */
					if(node.getType()==GroupTreeNode.GROUP_NODE) {
						val = true;
					} else {
						val = false;
					}
					
				}
			}
			

			return val;
		}
		
		
		public String getOriginalName() {
			return originalName;
		}
		
		public GroupTreeNode getEditingNode() {
			return editingNode;
		}
		
		  
		protected void prepareForEditing() 
		{   
			// Saved before editing starts so a rename to a duplicate name can be undone.
			originalName = (String)getCellEditorValue();
			if(groupTree.getSelectionPath() != null) {
				editingNode = (GroupTreeNode)groupTree.getSelectionPath().getLastPathComponent();	
			}
			// Selecting all lets typing replace the old name at once.
			field.selectAll(); 
			
			super.prepareForEditing();
			
		}	
		

	}
	
	
	
	class GroupTreeCellEditorListener implements CellEditorListener
	{
		private GroupTreeCellEditor editor;
		
		public GroupTreeCellEditorListener(GroupTreeCellEditor editor) {
			this.editor = editor;
		}
		
		public void editingCanceled(ChangeEvent e) {

		}
		
		public void editingStopped(ChangeEvent e) 
		{   
			// The typed name is checked against all group nodes under the root; a match on the
			// node being edited itself is allowed, so re-confirming the same name passes.
			String newValue = (String)editor.getCellEditorValue();
			
			GroupTreeNode root = (GroupTreeNode)groupTree.getModel().getRoot();
			GroupTreeNode existing = root.getGroupNode(newValue);
			
			if( (existing != null) && (existing != editor.getEditingNode()) ) 
			{   
				JOptionPane.showMessageDialog(groupTree,
						"Group already exists, please choose different name.",
						"Group Exists",
						JOptionPane.INFORMATION_MESSAGE);
				
				/* reset group name to original */
				if(editor.getEditingNode() != null) 
				{   
					// Puts the old name back as the node's value and reloads so the tree shows it;
					// the TableGroup name was never changed on this path.
					editor.getEditingNode().setUserObject(editor.getOriginalName());
					treeModel.reload();
				}
				// The group keeps its original name.
				return;
			}
			
			// Keeps the TableGroup name in step with the label, since getTableGroups reads the
			// name from the TableGroup, not from the node's text.
			editor.getEditingNode().getTableGroup().setName(newValue);
		}
		
		
	}

	
	class GroupTreeDropListener extends DropTargetAdapter
	{   
		
		/**
		 * Selection follows the pointer and serves as the drop target: a group node under the
		 * pointer becomes selected, empty space clears the selection, and over any other node the
		 * previous selection stays.
		 */
		public void dragOver(DropTargetDragEvent dtde) 
		{
			Point p = dtde.getLocation();
			TreePath path = groupTree.getPathForLocation(p.x, p.y);
			if(path == null) { 
				groupTree.removeSelectionPaths( groupTree.getSelectionPaths() );
				
			} else {					
				GroupTreeNode n = (GroupTreeNode)path.getLastPathComponent();
				/* only group nodes accept dropped tables */
				if(n.getType()== GroupTreeNode.GROUP_NODE) {
					groupTree.setSelectionPath(path);
				}
				
			}
		}
		
		
		public void dragEnter(DropTargetDragEvent dtde) {
			// Clearing on entry means a selection made before the drag cannot become the drop
			// target unless the pointer passes over a group node.
			groupTree.removeSelectionPaths( groupTree.getSelectionPaths() );
			
		}
		
		
		public void drop(DropTargetDropEvent dtde) 
		{
			// No selected group, so the drop is neither accepted nor rejected here and nothing is
			// added.
			if(groupTree.getSelectionPath() == null) return;
			     
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			Transferable t = dtde.getTransferable(); 
			try 
			{
				// Swing's default list drag exports the selected names as newline-separated text,
				// which is split back into names here.
				String data = (String)t.getTransferData(new DataFlavor(String.class, "text/plain"));	
				GroupTreeNode group = (GroupTreeNode)groupTree.getSelectionPath().getLastPathComponent();		
				 			
				// Each non-empty line becomes one table node; for "ORDERS\nITEMS\n" two nodes are
				// added and the trailing newline yields no empty token.
				StringTokenizer st = new StringTokenizer(data, "\n");
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
					group.addTableNode(new DefaultTableShapeModel(token));				
				}
						
				groupTree.expandPath(groupTree.getSelectionPath());
				// Reloading only the group subtree also fires a structure change, which the model
				// listener counts as a change as well.
				treeModel.reload(group);
				
				isValueChanged = true;
				
			} catch(Exception e) {
				// A failed transfer is printed and otherwise ignored, leaving the tree and the
				// dirty flag as they were.
				e.printStackTrace();
			}
			
		}

		
	}
	

	
	
	private JList getTableList()
	{   
		/* contents */
		
		tableList.setPrototypeCellValue("Max Table Name is this");

		// Cleared first so calling this again does not duplicate names.
		listModel.removeAllElements();
		try {
			// A null name pattern asks for all names in the current catalog and schema, limited to
			// tables and views.
			ResultSet rs = dbSupport.getMetaData().getTables(dbSupport.getCurrentCatalog(), dbSupport.getCurrentSchema(), null, new String[]{"TABLE", "VIEW"});
			
			if( rs != null) {
				while(rs.next()) {
					listModel.addElement(rs.getString("TABLE_NAME"));
				}
			}
			
		} catch(SQLException sqe) { 
			// On error the list keeps whatever names were read before the failure, possibly none.
			new ErrorDialog("Error occurred while retrieving tables for the database", sqe).setVisible(true);
		}
		
		
		/* drag and drop */
		
		tableList.setDragEnabled(true);

		/* other stuff */
		tableList.setVisibleRowCount(ManageGroupDialog.VISIBLE_ROW_COUNT);		
		
		/* add listener(s)*/
		tableList.addMouseListener(new TableMouseListener());
	
		return tableList;
	}
	
	
	
	class TableMouseListener extends MouseAdapter
	{   
		
		/**
		 * Only a right press opens the menu; its Copy item acts on whatever is selected when it is
		 * chosen.
		 */
		public void mousePressed(MouseEvent e) {
			
			if(SwingUtilities.isRightMouseButton(e)) 
			{	
				JPopupMenu popup = new JPopupMenu("Right-click menu");
				JMenuItem copyItem = popup.add("Copy");
				copyItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {   

						int[] indices = tableList.getSelectedIndices();
						String list = "";
						
						for(int i=0; i < indices.length; i++) {
							// Each selected name is followed by a newline, the same format the
							// tree's drop handler splits; with nothing selected the text is empty.
							list += (String)tableList.getModel().getElementAt(indices[i]) + "\n";
						}
						
						if(list.length()>0) {  
							
						}
						// The text goes both to the system clipboard and to the shared static
						// field.
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(list), null);
						TABLE_LIST = list;
							
					}
				});  /* copyItem action listener */
				
				
				popup.show(tableList, e.getX(), e.getY());
			}
		}	
	}

	
	
	/**
	 * Builds new TableGroup objects rather than returning the ones loaded into the nodes, stamping
	 * each with the current database, catalog and schema; groups and tables keep the tree's order.
	 */
	private List<TableGroup> getTableGroups()
	{   
		List<TableGroup> list = new ArrayList<TableGroup>();
		
		String catalog = dbSupport.getCurrentCatalog();
		String schema = dbSupport.getCurrentSchema();		
		
		GroupTreeNode root = (GroupTreeNode)treeModel.getRoot();
		
		for(int i=0; i < root.getChildCount(); i++) 
		{
			GroupTreeNode g = (GroupTreeNode)root.getChildAt(i);
			
			// Every child of the root is expected to be a group node carrying its TableGroup;
			// otherwise the save fails with this exception.
			if(g.getTableGroup() == null) {
				throw new IllegalArgumentException("Unexpected Error. TableGroup is null.");
			}
			
			TableGroup group = new TableGroup(dbname, g.getTableGroup().getName(), catalog, schema);
			List<TableShapeModel> tables = new ArrayList<TableShapeModel>();
			
			for(int j=0; j < g.getChildCount(); j++) {
				GroupTreeNode table = (GroupTreeNode)g.getChildAt(j);
				
				TableShapeModel tInfo = table.getTableInfo();
				if(tInfo == null) {
					throw new IllegalArgumentException("Unexpected Error. TableShapeModel is null.");
				}
				
				tables.add(tInfo);
			}
			
			group.setTables(tables);
			list.add(group);
		}
		
		return list;
	}
	

	/* Actions */
	
	public void closeAction()
	{   
		// Hides rather than disposes, so the caller can still read hasBeenSaved afterwards.
		if(confirmExit()) {
			setVisible(false);
		}
	}

	
	
	private void saveAction()                                        
	{    
		String catalog = dbSupport.getCurrentCatalog();
		String schema = dbSupport.getCurrentSchema();
		
		// Replaces the stored groups for this database, catalog and schema with the tree's current
		// contents; the dialog stays open.
		SessionManager.getInstance().setTableGroups(dbname, catalog, schema, this.getTableGroups());
		
		isValueChanged = false;
		hasBeenSaved = true;
	}
	
	
	public boolean hasBeenSaved() {  return hasBeenSaved;  }
	
	
	/* if there are unsaved changes, ask the user whether to continue and lose them */
	private boolean confirmExit() {
		
		if(!isValueChanged) {
			return true;
		}
		
		// Only an explicit No keeps the dialog open; Yes or closing the question window lets it
		// close.
		int result = JOptionPane.showConfirmDialog(this, "Changes will be lost, do you want to continue ?", "Warning", JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.NO_OPTION) {
			return false;
		}
		
		return true;
	}
	

	/* listeners */	
	
	public void actionPerformed(ActionEvent e)   
	{   
		// Cancel and Save are the only sources registered on this listener.
		if(e.getSource() == cancelButton) {
			closeAction();
		}
		
		if(e.getSource() == saveButton) {
			saveAction();
		}
		
	}

	
	@Override
	public String getHelpIndex() {
		// Key the help button uses to find this dialog's help page.
		return "dialogs.manage_groups";
	}

}
