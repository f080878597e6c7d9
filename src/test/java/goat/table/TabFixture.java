package goat.table;

import static goat.GoatTestSupport.find;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.GoatTestSupport;
import goat.database.DatabaseInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.sql.Statement;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * The main window on a fresh user.settings, connected as Database > Connect connects it to an
 * in-memory H2 database (schema PUBLIC selected). Another fixture in the same JVM may open its
 * own main window; then a new window and a new database are made here.
 */
public class TabFixture {
	public static String DB;
	private static Goat goat;
	private static int count;

	public static synchronized DataTab dataTab() throws Exception {
		if (goat == null || Goat.getMainWindow() != goat) {
			GoatTestSupport.freshSettings();
			SwingUtilities.invokeAndWait(() -> {
				goat = new Goat();
				goat.setVisible(true);
			});
			DB = "tabs" + (++count);
			DatabaseInfo info = GoatTestSupport.h2(DB);
			info.schema = "PUBLIC";
			GoatTestSupport.connect(info);
			SwingUtilities.invokeAndWait(() -> goat.connected(info));
			settle(null);
		}
		return goat.getDataDisplayer().getDataPanel().getDataTab();
	}

	/** Runs SQL straight on the program's connection, for test data. */
	public static void sql(String sql) throws Exception {
		Statement st = DatabaseConnectSupport.getInstance(DB).getConnection().createStatement();
		st.execute(sql);
		st.close();
	}

	/** Types the SQL into the tab and runs it as F5 (or Ctrl+F5 when tabbed) does. */
	public static void run(DataTab tab, String sql, boolean tabbed) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			tab.setSQL(sql);
			tab.executeQuery(tabbed);
		});
		settle(tab);
	}

	/** Waits for the tab's work thread and the events it queued. */
	public static void settle(DataTab tab) throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
		if (tab != null && tab.getWorkThread() != null) {
			tab.getWorkThread().join(20000);
		}
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
	}

	public static String status() {
		JPanel bar = (JPanel) ((BorderLayout) Goat.getMainWindow().getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.SOUTH);
		return ((JLabel) bar.getComponent(0)).getText();
	}

	/** Waits for a showing window of the given class. */
	public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
		return waitForWindow(type, w -> true);
	}

	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> test) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Waits for a message box and presses its OK button; returns the message. */
	public static Object acceptMessage() throws Exception {
		JDialog box = waitForWindow(JDialog.class, d -> find(d, JOptionPane.class) != null);
		Object[] message = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			message[0] = find(box, JOptionPane.class).getMessage();
			find(box, JButton.class, b -> b.getText().equals("OK")).doClick();
		});
		return message[0];
	}

	/** Clicks the menu bar item at the given path, as a user picking it from the menu would. */
	public static void menu(String... path) throws Exception {
		// Later, not AndWait: an item may open a modal dialog.
		SwingUtilities.invokeLater(() -> {
			MenuElement m = Goat.getMainWindow().getJMenuBar();
			for (String text : path) {
				for (MenuElement e : (m instanceof JMenu ? ((JMenu) m).getPopupMenu() : m).getSubElements()) {
					if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(text)) {
						m = e;
					}
				}
			}
			((JMenuItem) m).doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Right-clicks the result tab and picks the item from its popup (Close, Refresh Query). */
	public static void tabMenu(JTabbedPane tabs, int index, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = tabs.getBoundsAt(index);
			tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true,
					MouseEvent.BUTTON3));
			find(Goat.getMainWindow().getLayeredPane(), JMenuItem.class, item).doClick();
		});
	}

	/** Hands a key event to the component's key listeners, as typing it would. */
	public static void key(Component c, int id, int code, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			KeyEvent e = new KeyEvent(c, id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : c.getKeyListeners()) {
				if (id == KeyEvent.KEY_PRESSED) {
					l.keyPressed(e);
				} else {
					l.keyReleased(e);
				}
			}
		});
	}
}
