package goat.relation.group;

import javax.swing.tree.DefaultMutableTreeNode;

import util.drawing.shapes.models.TableShapeModel;

/**
 * Tree node for the root, a group or a table. Its user object is the display name, which
 * getGroupNode casts to String.
 */
public class GroupTreeNode extends DefaultMutableTreeNode {

	public static final int ROOT_NODE = 1;
	public static final int GROUP_NODE = 2;
	public static final int TABLE_NODE = 3;

	int type = -1;
	
	private TableGroup tableGroup;
	private TableShapeModel tableInfo;
	
	public GroupTreeNode(String root) {
		super(root, true);
		type = ROOT_NODE;
	}
	
	public GroupTreeNode(TableGroup group) {
		super(group.getName(), true);
		this.tableGroup = group;
		type = GROUP_NODE; 
	}
	
	public GroupTreeNode(TableShapeModel info) {
		// Table nodes are leaves that do not allow children.
		super(info.getTitle(), false);
		this.tableInfo = info;
		type = TABLE_NODE;
	}
	
	public int getType(){
		return type;
	}

	/**
	 * Adds a table node as a child of this node, unless a child with the
	 * same title already exists.
	 *
	 * @param info - table to add as a child node
	 */
	public void addTableNode(TableShapeModel info) {
		if (this.getGroupNode(info.getTitle()) == null) {
			super.add(new GroupTreeNode(info));
		}
	}
	
	/**
	 * Finds a direct child by name, or returns null if there is none. Table children match too,
	 * and with duplicate names the last one wins.
	 */
	public GroupTreeNode getGroupNode(String name) {
		GroupTreeNode node = null;
		for(int i = 0; i < getChildCount(); i++) {
			GroupTreeNode n = (GroupTreeNode) getChildAt(i);
			String s = (String) n.getUserObject();
			if (s.equals(name)) {
				node = n;
			}
		}
		return node;
	}

	public TableGroup getTableGroup() {
		return tableGroup;
	}

	public TableShapeModel getTableInfo() {
		return tableInfo;
	}
	
	
}
