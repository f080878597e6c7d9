/*
 * Handles right-clicks on a group tree and runs the popup-menu commands that create, rename,
 * delete and fill groups. mousePressed selects the node under the cursor and shows one of three
 * menus for it. Every menu item sends its label text to actionPerformed, which changes the cached
 * root node and then reloads the tree model. Paste reads table names from the shared static
 * ManageGroupDialog.TABLE_LIST.
 */
package goat.relation.group;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import util.drawing.shapes.models.DefaultTableShapeModel;

public class GroupTreeMouseListener extends MouseAdapter implements ActionListener {

	private JTree groupTree;
	private JPopupMenu rootMenu;
	private JPopupMenu groupMenu;
	private JPopupMenu tableMenu;
	private GroupTreeNode root;
	private DefaultTreeModel treeModel;

	public GroupTreeMouseListener(JTree groupTree) {
		this.groupTree = groupTree;
		initialize();
	}

	private void initialize() {
		// The root and model are cached once here, and the casts need a DefaultTreeModel whose
		// root is a GroupTreeNode.
		root = (GroupTreeNode) groupTree.getModel().getRoot();
		treeModel = (DefaultTreeModel) groupTree.getModel();

		rootMenu = new JPopupMenu("Group List");
		rootMenu.add("Create Group").addActionListener(this);
		rootMenu.add("Delete All Groups").addActionListener(this);

		groupMenu = new JPopupMenu("Group");
		groupMenu.add("Rename").addActionListener(this);
		groupMenu.add("Delete").addActionListener(this);
		groupMenu.add("Paste").addActionListener(this);

		tableMenu = new JPopupMenu("Table");
		tableMenu.add("Remove").addActionListener(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {

		if (!SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		// A click on empty space gives a null path, so the selection stays as it was.
		TreePath path = groupTree.getPathForLocation(e.getX(), e.getY());

		if (path != null) {
			groupTree.setSelectionPath(path);
		}

		// A null path or the root node both lead to the root menu.
		if (path != null
				&& path.getLastPathComponent() != groupTree.getModel()
						.getRoot()) {
			if (path != null) {
				GroupTreeNode node = (GroupTreeNode) path.getLastPathComponent();
				// Any node that is not a group, such as a table node, gets the table menu.
				if (node.getType() == GroupTreeNode.GROUP_NODE) {
					groupMenu.show(groupTree, e.getX(), e.getY());
				} else {
					tableMenu.show(groupTree, e.getX(), e.getY());
				}
			}
		} else {
			rootMenu.show(groupTree, e.getX(), e.getY());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Create Group")) {
			String newName = getUniqueGroupName();
			GroupTreeNode node = new GroupTreeNode(new TableGroup(newName));
			root.add(node);
			treeModel.reload();

			TreePath path = new TreePath(node.getPath());
			groupTree.setSelectionPath(path);
			// The tree is made editable so that startEditingAtPath opens the name editor, and it
			// stays editable after that.
			groupTree.setEditable(true);
			groupTree.startEditingAtPath(new TreePath(node.getPath()));
		} else if (e.getActionCommand().equals("Delete All Groups")) {
			int ret = JOptionPane.showConfirmDialog(groupTree,
					"Are you sure you want to delete all groups ?",
					"Delete Groups", JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);

			// Choosing No or Cancel, or closing the dialog, leaves the groups as they are.
			if (ret == JOptionPane.YES_OPTION) {
				root.removeAllChildren();
				treeModel.reload();
			}
		} else if (e.getActionCommand().equals("Rename")) {
			TreePath path = groupTree.getSelectionPath();
			groupTree.startEditingAtPath(path);
		} else if (e.getActionCommand().equals("Delete")) {
			TreePath path = groupTree.getSelectionPath();
			GroupTreeNode lastNode = (GroupTreeNode) path.getLastPathComponent();

			int ret = JOptionPane.showConfirmDialog(groupTree,
					"Are you sure you want to delete group "
							+ lastNode.getUserObject() + " ?", "Delete Group",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

			if (ret == JOptionPane.YES_OPTION) {
				// Group nodes are direct children of the root, so they are removed from the root.
				root.remove(lastNode);
				treeModel.reload();
			}
		} else if (e.getActionCommand().equals("Remove")) {
			TreePath path = groupTree.getSelectionPath();
			GroupTreeNode tableNode = (GroupTreeNode) path.getLastPathComponent();
			// A table node's parent is its group, so only that subtree is reloaded.
			GroupTreeNode groupNode = (GroupTreeNode) tableNode.getParent();
			groupNode.remove(tableNode);
			treeModel.reload(groupNode);
		} else if (e.getActionCommand().equals("Paste")
				&& ManageGroupDialog.TABLE_LIST != null) {
			TreePath path = groupTree.getSelectionPath();
			GroupTreeNode groupNode = (GroupTreeNode) path.getLastPathComponent();
			// StringTokenizer skips empty lines, so each non-blank line becomes one table.
			// addTableNode drops a title that the group already holds.
			StringTokenizer st = new StringTokenizer(
					ManageGroupDialog.TABLE_LIST, "\n");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				groupNode.addTableNode(new DefaultTableShapeModel(token));
			}
			groupTree.expandPath(groupTree.getSelectionPath());
			treeModel.reload(groupNode);
		}
	}

	/**
	 * Returns the first "Group" plus a number, counting up from 1, that no child of the root uses.
	 * For example, if Group1 and Group2 exist, the loop tries both and returns Group3.
	 */
	private String getUniqueGroupName() {
		int i = 1;
		String prefix = "Group";
		String n = prefix + i;
		GroupTreeNode root = (GroupTreeNode) groupTree.getModel().getRoot();
		while (root.getGroupNode(n) != null) {
			n = prefix + (++i);
		}
		return n;
	}
}
