/*
 * Works Create/Manage Groups and Show Group as a user would. A group is created by editing a name
 * into the tree, tables are copied from the list and pasted onto the group node, and the result is
 * saved. The test then reads the saved groups from `SessionManager` and shows the group through
 * the toolbar's filter menu. The second test depends on the same session store and dialog, so it
 * strips rows and names left by the first test before comparing.
 */
package goat.relation;

import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.waitFor;
import static goat.relation.RelationFixture.*;
import static org.junit.Assert.*;

import goat.relation.actions.CreateTableGroupAction;
import goat.relation.group.TableGroup;
import goat.sessions.SessionManager;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Create/Manage Groups and Show Group, as a user works them.
 */
public class RelationGroupTest {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		sql("CREATE TABLE GR_A (ID INT PRIMARY KEY)");
		sql("CREATE TABLE GR_B (ID INT PRIMARY KEY, A_ID INT REFERENCES GR_A(ID))");
		refreshLists();
	}

	/** Right-clicks the component at the point and picks the item from the popup it shows. */
	static void popupItem(JComponent c, Point p, String item) throws Exception {
		// Only a press with the popup trigger set is sent; the next line expects the popup already
		// open as the first element of the selected menu path.
		onEdt(() -> { c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				p.x, p.y, 1, true, MouseEvent.BUTTON3)); return null; });
		JPopupMenu menu = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
		click(menu, item);
	}

	/** Creates a group from the tree's menu and types its name, as in-place editing does. */
	static void createGroup(JTree tree, String name) throws Exception {
		// The point (5, height - 5) is near the tree's lower-left corner.
		popupItem(tree, new Point(5, tree.getHeight() - 5), "Create Group");
		// The in-place editor's text field is found inside the tree, and `stopEditing` commits the
		// typed name.
		onEdt(() -> { fields(tree).get(0).setText(name); tree.stopEditing(); return null; });
		// This second round trip runs the events queued by the commit.
		onEdt(() -> null);
	}

	/** Opens Create/Manage Groups, the first item under Show Group. */
	static Dialog openManager() throws Exception {
		return open(() -> new CreateTableGroupAction(tab).actionPerformed(null));
	}

	/** Picks the group under Show Group in the toolbar's view filter menu. */
	static void showGroup(String name) throws Exception {
		click(tab.getRelationToolbar(), "Filter the view");
		JPopupMenu menu = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
		click(find(menu, JMenu.class, "Show Group").getPopupMenu(), name);
		// Clearing the selected path closes the menus that stay open after the click.
		onEdt(() -> { MenuSelectionManager.defaultManager().clearSelectedPath(); return null; });
		settle();
	}

	static List<String> savedGroups() {
		List<String> names = new ArrayList<>();
		for (TableGroup g : SessionManager.getInstance().getTableGroups(DB, null, "PUBLIC"))
			names.add(g.getName());
		return names;
	}

	@Test
	public void savedGroupIsDrawnWhereItsTablesWereLeft() throws Exception {
		Dialog d = openManager();
		JTree tree = find(d, JTree.class, null);
		createGroup(tree, "Shop");
		JList<?> list = find(d, JList.class, null);
		onEdt(() -> { for (int i = 0; i < list.getModel().getSize(); i++)
				if (String.valueOf(list.getModel().getElementAt(i)).startsWith("GR_")) list.addSelectionInterval(i, i);
			return null; });
		popupItem(list, new Point(5, 5), "Copy");
		// Copy also puts the names on the clipboard, one a line
		assertEquals("GR_A\nGR_B\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		Rectangle shop = onEdt(() -> {
			// Rows are scanned until "Shop", which must exist, since it was just created.
			for (int i = 0; ; i++)
				if (tree.getPathForRow(i).getLastPathComponent().toString().equals("Shop")) return tree.getRowBounds(i);
		});
		popupItem(tree, new Point(shop.x + 5, shop.y + 5), "Paste");
		click(d, "Save");
		click(d, "Cancel");
		assertTrue(savedGroups().contains("Shop"));

		showGroup("Shop");
		assertNotNull(shape("GR_A"));
		assertNotNull(shape("GR_B"));
		// The one relation is `GR_B`'s foreign key to `GR_A`.
		assertEquals(1, relations());
		// drag GR_A by (40, 30); the release stores where it was left
		Point p = point("GR_A", null), q = new Point(p.x + 40, p.y + 30);
		Point before = shape("GR_A").getLocation();
		drag(p, q);
		Point moved = new Point(before.x + 40, before.y + 30);
		// The location moves by exactly the drag. For example, (100, 50) becomes (140, 80).
		assertEquals(moved, shape("GR_A").getLocation());

		// Filter mode 1 is set and Shop is shown again; `GR_A` must come back where the drag left
		// it.
		onEdt(() -> { tab.getShapeContainer().getModel().setFilterMode(1); return null; });
		settle();
		showGroup("Shop");
		assertEquals(moved, shape("GR_A").getLocation());
		onEdt(() -> { tab.getShapeContainer().getModel().setFilterMode(1); return null; });
		settle();
	}

	@Test
	public void refusesADuplicateGroupName() throws Exception {
		Dialog d = openManager();
		JTree tree = find(d, JTree.class, null);
		createGroup(tree, "Twin");
		// a second group is named like the first
		popupItem(tree, new Point(5, tree.getHeight() - 5), "Create Group");
		// `invokeLater` is needed here because the commit shows a modal warning, which would block
		// a waiting `onEdt` call.
		SwingUtilities.invokeLater(() -> { fields(tree).get(0).setText("Twin"); tree.stopEditing(); });
		Dialog warning = dialog(d);
		click(warning, "OK");
		onEdt(() -> null);
		// The refused second group keeps its default name, Group1. Shop and its tables, from the
		// other test, are removed from the string before comparing.
		assertEquals("[Groups, Twin, Group1]", onEdt(() -> {
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < tree.getRowCount(); i++) rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
			return rows.toString().replace(", Shop", "").replace(", GR_A, GR_B", "");
		}));
		click(d, "Save");
		click(d, "Cancel");
		List<String> names = savedGroups();
		assertEquals(names.indexOf("Twin"), names.lastIndexOf("Twin"));
		// Besides any Shop, exactly two groups are saved: Twin and Group1.
		assertEquals(2, names.size() - (names.contains("Shop") ? 1 : 0));
	}
}
