package goat.relation;

import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.waitFor;

import goat.DataPanel;
import goat.GoatTestSupport;
import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.ConnectDialog;
import goat.database.DatabaseInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;

/**
 * The main window on a fresh user.settings, connected through the connect dialog to an in-memory
 * H2 database with schema PUBLIC, its Relationships tab showing; plus the waits a user makes.
 */
public class RelationFixture {

	static final String DB = "rel";
	static Goat goat;
	static RelationTab tab;

	static synchronized void start() throws Exception {
		if (goat != null) return;
		DatabaseConnectSupport.getFile("user.settings").delete();
		onEdt(() -> { goat = new Goat(); goat.setVisible(true); return null; });
		DatabaseInfo info = GoatTestSupport.h2(DB);
		info.schema = "PUBLIC";
		onEdt(() -> { new ConnectDialog("", goat).connect(info); return null; });
		waitFor(() -> DatabaseConnectSupport.hasInstance(DB) && goat.getDataDisplayer().getDatabaseName() != null);
		DataPanel dp = goat.getDataDisplayer().getDataPanel();
		tab = dp.getRelationTab();
		onEdt(() -> { dp.selectTab(DataPanel.RELATION_TAB); return null; });
	}

	static void sql(String sql) throws Exception {
		DatabaseQuerySupport.getInstance(DB).executeSQL(sql);
	}

	/** Reloads the item lists, as a schema change does, and waits for the redrawn view. */
	static void refreshLists() throws Exception {
		onEdt(() -> { goat.getDataDisplayer().getItemLister().refreshList();
			goat.getDataDisplayer().getDataPanel().selectTab(DataPanel.RELATION_TAB); return null; });
		settle();
	}

	/** Selects a table in the Tables list, as a click does, and waits for the redrawn view. */
	static void select(String table) throws Exception {
		onEdt(() -> { goat.getDataDisplayer().getItemLister().getActiveList().setSelectedValue(table, true); return null; });
		settle();
	}

	/** Waits until the tab's loader thread is done and its layout has run on the event thread. */
	static void settle() throws Exception {
		Thread t = tab.getWorkThread();
		if (t != null) t.join(20000);
		onEdt(() -> null);
	}

	static TableShape shape(String table) throws Exception {
		return onEdt(() -> tab.getShapeContainer().getTableShape(table));
	}

	static int count(Class<?> type) throws Exception {
		return onEdt(() -> {
			int n = 0;
			for (Component c : tab.getShapeContainer().getComponents())
				if (type.isInstance(c)) n++;
			return n;
		});
	}

	static int relations() throws Exception {
		return count(RelationShape.class);
	}

	/** Runs the opener later on the event thread and returns the modal dialog it shows. */
	static Dialog open(Runnable opener) throws Exception {
		SwingUtilities.invokeLater(opener);
		return dialog(null);
	}

	/** Waits for a showing modal dialog other than the given one, and returns the newest. */
	static Dialog dialog(Dialog not) throws Exception {
		AtomicReference<Dialog> d = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w != not && w.isShowing() && ((Dialog) w).isModal()) d.set((Dialog) w);
			return d.get() != null;
		});
		return d.get();
	}

	/** Right-clicks the table's title, or the column if given, and picks the popup item. */
	static Dialog popup(String table, String column, String item) throws Exception {
		Point p = point(table, column);
		RelationShapeContainer sc = tab.getShapeContainer();
		onEdt(() -> { sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				p.x, p.y, 1, true, MouseEvent.BUTTON3));
			sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, true, MouseEvent.BUTTON3));
			return null; });
		JPopupMenu menu = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
		return open(find(menu, JMenuItem.class, item)::doClick);
	}

	/** Presses the left button at one point of the diagram, drags to the other and releases. */
	static void drag(Point p, Point q) throws Exception {
		RelationShapeContainer sc = tab.getShapeContainer();
		onEdt(() -> {
			sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, q.x, q.y, 1, false, MouseEvent.BUTTON1));
			sc.dispatchEvent(new MouseEvent(sc, MouseEvent.MOUSE_RELEASED, 0, 0, q.x, q.y, 1, false, MouseEvent.BUTTON1));
			return null; });
	}

	/** The middle of the column, or a point in the table's title, in container coordinates. */
	static Point point(String table, String column) throws Exception {
		return onEdt(() -> {
			TableShape ts = tab.getShapeContainer().getTableShape(table);
			if (column == null) return new Point(ts.getX() + 3, ts.getY() + 3);
			Rectangle b = ts.getColumnShape(column).getBounds();
			return new Point(ts.getX() + b.x + b.width / 2, ts.getY() + b.y + b.height / 2);
		});
	}

	/** The text fields inside the container, in component order. */
	static List<JTextField> fields(Container root) {
		List<JTextField> list = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (c instanceof JTextField) list.add((JTextField) c);
			else if (c instanceof Container) list.addAll(fields((Container) c));
		}
		return list;
	}

	/** The first component of the type (and button text or tooltip start, if given) inside the container. */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())
					|| String.valueOf(((AbstractButton) c).getToolTipText()).startsWith(text))) return (T) c;
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void click(Container root, String button) throws Exception {
		AbstractButton b = find(root, AbstractButton.class, button);
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> null);
	}

}
