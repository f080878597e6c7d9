/*
 * Drives the main window through its menus, dialogs and lists, the way a user would. The tests run
 * in name order against one shared Goat window, and each test builds on the state the earlier ones
 * leave: h2a is defined in j04 and connected in j05, and h2b is closed in j11. Work on Swing
 * components goes through onEdt. Each modal dialog is answered by whenShown, which must be armed
 * before the click that opens the dialog, because that click only returns once the dialog closes.
 */
package goat;

import static goat.GoatTestSupport.find;
import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.ConnectDialog;
import goat.database.ConnectProgressDialog;
import goat.database.DatabaseInfo;
import goat.database.DriverDialog;
import goat.database.EditConnectionsDialog;
import goat.sessions.SessionManager;
import goat.table.DataTab;
import goat.util.Helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs of the main window, run in order on one main window as a user would: start, drivers,
 * connection definitions, connect, switch, properties, close, auto-connect, help, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoatStartTest {

	/**
	 * Created once in start and shared by every test, so renaming a test changes the order it runs
	 * in and what it finds.
	 */
	private static Goat goat;

	@BeforeClass
	public static void start() throws Exception {
		// Settings are reset before the window is built, so j01 can compare the window size with
		// the stored app size.
		GoatTestSupport.freshSettings();
		goat = onEdt(() -> new Goat());
		onEdt(() -> {
			goat.setVisible(true);
			return null;
		});
	}

	@Test
	public void j01_startShowsMenusToolbarStatusUnregistered() throws Exception {
		assertEquals(6, goat.getJMenuBar().getMenuCount());
		assertEquals("Help", goat.getJMenuBar().getMenu(GoatMenuBar.HELP_MENU).getText());
		// After freshSettings the stored app size is the template value, and the window takes it.
		assertEquals(SessionManager.getInstance().getAppSize(), goat.getSize());
		// the licence label of the status bar stays blank without license.key
		JLabel licence = (JLabel) ((Container) goat.getContentPane().getComponent(2)).getComponent(1);
		// Child 1 of content pane component 2 holds the licence text; a single blank means the
		// program is unregistered.
		assertEquals(" ", licence.getText());
		// the Print button is handled by the toolbar, which knows the current database
		MainToolBar bar = goat.getToolbar();
		assertTrue(Arrays.asList(bar.printButton.getActionListeners()).contains(bar));
	}

	@Test
	public void j03_driversAddMoveDeleteSave() throws Exception {
		// Only the paths of these temporary jars matter; the final check compares paths.
		final File a = File.createTempFile("drv_a", ".jar"), b = File.createTempFile("drv_b", ".jar");
		onEdt(() -> {
			DriverDialog d = new DriverDialog();
			for (File f : new File[] {a, b}) {
				// The Add click opens a modal file chooser, and this armed action selects the file
				// from inside the chooser's modal loop.
				whenShown(dlg -> {
					JFileChooser fc = find(dlg, JFileChooser.class);
					fc.setSelectedFile(f);
					fc.approveSelection();
				});
				find(d, AbstractButton.class, "Add...").doClick();
			}
			javax.swing.JList list = find(d, javax.swing.JList.class);
			// With the list at [a, b], selecting index 1 and moving it up gives [b, a]; selecting
			// index 1 again and deleting it leaves [b].
			list.setSelectedIndex(1);
			find(d, AbstractButton.class, "Move Up").doClick();
			list.setSelectedIndex(1);
			find(d, AbstractButton.class, "Delete").doClick();
			// Saving asks for confirmation first, and this answers OK.
			whenShown(dlg -> answer(dlg, JOptionPane.OK_OPTION));
			find(d, AbstractButton.class, "Save ").doClick();
			return d;
		}).dispose();
		assertEquals(Arrays.asList(b.getAbsolutePath()), SessionManager.getInstance().getDriverList());
	}

	@Test
	public void j04_connectionNeedsNameDriverAndUrl() throws Exception {
		onEdt(() -> {
			EditConnectionsDialog d = new EditConnectionsDialog();
			whenShown(dlg -> {
				// The New button asks for the connection name; this enters h2a and confirms.
				find(dlg, JOptionPane.class).setInputValue("h2a");
				answer(dlg, JOptionPane.OK_OPTION);
			});
			find(d, AbstractButton.class, "New").doClick();
			JPanel p = fields(d, "h2a");
			((JTextField) p.getClientProperty("f_driver")).setText("org.h2.Driver");
			// With only a driver filled in, Save shows a message, answered OK, and stores no
			// connection.
			whenShown(dlg -> answer(dlg, JOptionPane.OK_OPTION));
			find(d, AbstractButton.class, "Save").doClick();
			assertTrue(SessionManager.getInstance().getConnectionInfos().isEmpty());

			DatabaseInfo h2 = GoatTestSupport.h2("h2a");
			((JTextField) p.getClientProperty("f_url")).setText(h2.databaseUrl);
			((JTextField) p.getClientProperty("f_user")).setText(h2.user);
			((JTextField) p.getClientProperty("f_pass")).setText(h2.password);
			// Now that name, driver, URL, user and password are all set, this Save is expected to
			// store the definition without asking; no answer is armed for it.
			find(d, AbstractButton.class, "Save").doClick();
			d.dispose();
			return null;
		});
		DatabaseInfo saved = SessionManager.getInstance().getConnectionInfo("h2a");
		assertEquals("org.h2.Driver", saved.databaseDriver);
		// The password comes back in plain text, although j17 shows it is not written to
		// user.settings that way.
		assertEquals("secret", saved.password);
	}

	@Test
	public void j05_connectListsTablesShowsRowsAndTabs() throws Exception {
		// h2b is added straight to the settings, skipping the Edit Connections dialog.
		define("h2b");
		connect("h2a");
		// The table is created after connecting, so the list fills only when the schema is picked.
		DatabaseQuerySupport.getInstance("h2a").executeSQL("create table t1(id int primary key, name varchar(9))");
		DatabaseQuerySupport.getInstance("h2a").executeSQL("insert into t1 values (1, 'Ann'), (2, 'Bob')");
		final ItemLister lister = goat.getDataDisplayer().getItemLister();
		onEdt(() -> {
			// Picking PUBLIC fills the table list; H2 stores the unquoted t1 as T1.
			find(lister.getSchemaPanel(), JComboBox.class).setSelectedItem("PUBLIC");
			return null;
		});
		assertEquals("T1", lister.getActiveList().getModel().getElementAt(0));
		// double-click: the first press selects the table, the second shows its rows
		for (final int clicks : new int[] {1, 2}) {
			Thread.sleep(1000);
			onEdt(() -> {
				FilteredJList list = lister.getActiveList();
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
					// Press and release at (5, 5) hit the first item; the click count is 1 in the
					// first round and 2 in the second.
					list.dispatchEvent(new MouseEvent(list, id, 0, 0, 5, 5, clicks, false, MouseEvent.BUTTON1));
				}
				return null;
			});
		}
		final DataDisplayer h2a = goat.getDataDisplayer();
		assertEquals("Select * From PUBLIC.T1", onEdt(() -> h2a.getDataPanel().getDataTab().getSQL()));
		// Rows arrive after the SQL is set, so the test polls until both inserted rows show.
		waitFor(() -> h2a.getDataPanel().getDataTab().getDataTable() != null
				&& h2a.getDataPanel().getDataTab().getDataTable().getRowCount() == 2);

		// a second connection becomes a second tab at the bottom
		connect("h2b");
		assertEquals(2, onEdt(() -> find(goat.getContentPane(), goat.widgets.GoatTabbedPane.class).getTabCount()).intValue());
		// h2a's displayer keeps its query after a second connection is added.
		assertEquals("Select * From PUBLIC.T1", onEdt(() -> h2a.getDataPanel().getDataTab().getSQL()));
	}

	@Test
	public void j06_listPopupRefreshesCountsFiltersAndDrops() throws Exception {
		// t2 is created behind the list, so only Refresh List can show it.
		DatabaseQuerySupport.getInstance("h2a").executeSQL("create table t2(id int)");
		onEdt(() -> {
			// j05 left h2b in front, so h2a is brought back through the Window menu.
			windowItem("h2a").doClick();
			return null;
		});
		final ItemLister lister = goat.getDataDisplayer("h2a").getItemLister();
		popup(lister, 0, "Refresh List");
		// After the refresh the list holds T1 and T2.
		waitFor(() -> lister.getActiveList().getModel().getSize() == 2);

		popup(lister, 0, "Display Row Count");
		final DataTab tab = goat.getDataDisplayer("h2a").getDataPanel().getDataTab();
		// The count appears as a one-row result; T1 has the two rows inserted in j05.
		waitFor(() -> tab.getDataTable() != null && tab.getDataTable().getRowCount() == 1
				&& "2".equals(String.valueOf(tab.getDataTable().getValueAt(0, 0))));

		onEdt(() -> {
			JTextField filter = find(find(lister, FilterPanel.class), JTextField.class);
			filter.setText("t2");
			// The text is set, then a key release for the typed 2 is sent, as typing would end.
			filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_2, '2'));
			return null;
		});
		// The filter t2 matches T2 only, whatever the case.
		assertEquals(1, onEdt(() -> lister.getActiveList().getModel().getSize()).intValue());
		assertEquals("T2", onEdt(() -> lister.getActiveList().getModel().getElementAt(0)));

		// Drop Table asks Yes or No, so the answer is armed before the popup is used.
		whenShown(dlg -> answer(dlg, JOptionPane.YES_OPTION));
		popup(lister, 0, "Drop Table");
		// getOriginalData is the unfiltered list, so the dropped T2 is gone even with the filter
		// still set.
		waitFor(() -> lister.getActiveList().getOriginalData().equals(Arrays.asList("T1")));
	}

	@Test
	public void j07_autoCommitFollowsSwitchedConnection() throws Exception {
		final JMenu db = goat.getJMenuBar().getMenu(GoatMenuBar.DATABASE_MENU);
		final JCheckBoxMenuItem box = (JCheckBoxMenuItem) db.getItem(GoatMenuBar.AUTOCOMMIT_ACTION);
		onEdt(() -> {
			windowItem("h2a").doClick();
			// The click turns auto-commit off for h2a's connection only.
			box.doClick();
			assertFalse(DatabaseConnectSupport.getInstance("h2a").getConnection().getAutoCommit());
			windowItem("h2b").doClick();
			// The check box follows the connection in front: on for h2b, off again for h2a.
			assertTrue(box.isSelected());
			windowItem("h2a").doClick();
			assertFalse(box.isSelected());
			return null;
		});
	}

	@Test
	public void j09_propertiesShowTheDriversInfo() throws Exception {
		final List<String> seen = new ArrayList<String>();
		onEdt(() -> {
			// The properties dialog is modal; its tab titles and product label are read, then it
			// is disposed so the menu click can return.
			whenShown(dlg -> {
				JTabbedPane tabs = find(dlg, JTabbedPane.class);
				for (int i = 0; i < tabs.getTabCount(); i++) seen.add(tabs.getTitleAt(i));
				seen.add(find(dlg, JLabel.class, "Product Name : H2").getText());
				dlg.dispose();
			});
			goat.getJMenuBar().getMenu(GoatMenuBar.DATABASE_MENU).getItem(GoatMenuBar.PROPERTIES_ACTION).doClick();
			return null;
		});
		// Five tabs, then the label text that names H2 as the product.
		assertEquals(Arrays.asList("Info", "Features", "Functions", "Limits", "Support", "Product Name : H2"), seen);
	}

	@Test
	public void j11_reconnectAndClose() throws Exception {
		onEdt(() -> {
			// Reconnect acts on h2a, the connection left in front by j07.
			goat.getJMenuBar().getMenu(GoatMenuBar.DATABASE_MENU).getItem(GoatMenuBar.RECONNECT_ACTION).doClick();
			return null;
		});
		waitFor(() -> goat.getDataDisplayer("h2a") != null);
		onEdt(() -> {
			JMenu close = (JMenu) goat.getJMenuBar().getMenu(GoatMenuBar.WINDOW_MENU).getItem(GoatMenuBar.WINDOW_CLOSE);
			// Window > Close is a submenu with one entry per connection; this closes h2b.
			find(close.getPopupMenu(), AbstractButton.class, "h2b").doClick();
			return null;
		});
		assertFalse(DatabaseConnectSupport.hasInstance("h2b"));
		assertEquals("h2a", goat.getDataDisplayer().getDatabaseName());
		// Reconnecting made a new connection, so the auto-commit that j07 turned off is on again.
		assertTrue(DatabaseConnectSupport.getInstance("h2a").getConnection().getAutoCommit());
	}

	/**
	 * The timeout stops the run if hold is never released.
	 */
	@Test(timeout = 30000)
	public void j13_autoConnectAndStop() throws Exception {
		// h2x has no connection definition any more: it is passed over and the dialog closes
		define("h2c");
		// h2x is on the auto-connect list but has no definition, so only h2c connects.
		SessionManager.getInstance().setAutoConnectInfos(
				new ArrayList<DatabaseInfo>(Arrays.asList(GoatTestSupport.h2("h2c"), GoatTestSupport.h2("h2x"))));
		onEdt(() -> {
			new ConnectDialog("", goat).autoConnect();
			return null;
		});
		assertNotNull(goat.getDataDisplayer("h2c"));
		waitFor(() -> !DatabaseConnectSupport.isAutoConnecting());

		// Stop while h2s connects removes h2s from the list and connects nothing after it
		define("h2d");
		List<DatabaseInfo> defs = new ArrayList<DatabaseInfo>(SessionManager.getInstance().getConnectionInfos());
		defs.add(GoatTestSupport.h2("h2s"));
		// H2 runs the INIT script while opening h2s; the backslash keeps the semicolon inside the
		// script, which makes hold an alias and calls it, so the h2s connect blocks.
		defs.get(defs.size() - 1).databaseUrl += ";INIT=CREATE ALIAS IF NOT EXISTS HOLD FOR 'goat.GoatStartTest.hold'\\;CALL HOLD()";
		SessionManager.getInstance().setConnectionInfos(defs);
		SessionManager.getInstance().setAutoConnectInfos(
				new ArrayList<DatabaseInfo>(Arrays.asList(GoatTestSupport.h2("h2s"), GoatTestSupport.h2("h2d"))));
		onEdt(() -> {
			final Timer t = new Timer(50, null);
			t.addActionListener(e -> {
				for (Window w : Window.getWindows()) {
					// tryAcquire succeeds only after hold has released holding, which means Stop
					// is pressed while h2s is still connecting.
					if (w instanceof ConnectProgressDialog && w.isShowing() && holding.tryAcquire()) {
						t.stop();
						// Stop brings up a modal message, answered OK by this armed action.
						whenShown(dlg -> answer(dlg, JOptionPane.OK_OPTION));
						find((Container) w, AbstractButton.class, "Stop").doClick();
						// Releasing held lets H2 return from hold, so the stopped connect can end.
						held.release();
					}
				}
			});
			t.start();
			new ConnectDialog("", goat).autoConnect();
			return null;
		});
		waitFor(() -> !DatabaseConnectSupport.isAutoConnecting());
		List<DatabaseInfo> list = SessionManager.getInstance().getAutoConnectInfos();
		// Of h2s and h2d, only h2d remains on the list, and it was never connected.
		assertEquals(1, list.size());
		assertEquals("h2d", list.get(0).databaseName);
		assertFalse(DatabaseConnectSupport.hasInstance("h2d"));
	}

	@Test
	public void j15_helpOpensOnItsTopic() throws Exception {
		HelpSet hs = new HelpSet(null, HelpSet.findHelpSet(null, "GoatHelp.hs"));
		for (String id : new String[] {"goat.intro", "menu.main", "dialogs.main", "dialogs.connect",
				"dialogs.edit_connections", "dialogs.load_drivers", "dialogs.create_table", "dialogs.update_data",
				"dialogs.database_props", "dialogs.find", "dialogs.export_data", "dialogs.import_data",
				"dialogs.import_chooser", "dialogs.date_format", "dialogs.import_mappings", "dialogs.add_database",
				"dialogs.manage_groups"}) {
			// Each help ID must map to a page in the help set found on the class path.
			assertNotNull(id, hs.getCombinedMap().getURLFromID(javax.help.Map.ID.create(id, hs)));
		}
		final JMenu help = goat.getJMenuBar().getMenu(GoatMenuBar.HELP_MENU);
		assertEquals("menu.main", onEdt(() -> {
			help.getItem(GoatMenuBar.MENU_ITEMS).doClick();
			// The topic is read in the same event-thread call, right after the menu item opens the
			// help window.
			return helpTopic();
		}));
		final String[] topic = new String[1];
		onEdt(() -> {
			whenShown(dlg -> {
				find(dlg, AbstractButton.class, "Help").doClick();
				topic[0] = helpTopic();
				((DriverDialog) dlg).closeAction();
			});
			goat.getJMenuBar().getMenu(GoatMenuBar.TOOLS_MENU).getItem(GoatMenuBar.DATABASE_DRIVERS_ACTION).doClick();
			return null;
		});
		assertEquals("dialogs.load_drivers", topic[0]);

		final List<String> about = new ArrayList<String>();
		onEdt(() -> {
			whenShown(dlg -> {
				collect(dlg, about);
				dlg.dispose();
			});
			help.getItem(GoatMenuBar.HELP_ABOUT).doClick();
			return null;
		});
		// About shows the version, and, without license.key, no registration line.
		assertTrue(about.contains("Version " + Helper.getVersion()));
		for (String s : about) assertFalse(s, s != null && s.startsWith("Registered to"));
	}

	@Test
	public void j17_exitSavesSizeDriversAndConnections() throws Exception {
		onEdt(() -> {
			goat.setSize(new Dimension(701, 502));
			return null;
		});
		// The new size reaches the settings through the window's resize handling, so the test
		// waits for the stored width.
		waitFor(() -> SessionManager.getInstance().getAppSize().width == 701);
		// what File > Exit runs before System.exit
		SessionManager.getInstance().saveUserSettings();
		String file = new String(Files.readAllBytes(DatabaseConnectSupport.getFile("user.settings").toPath()));
		// Width and height are written as decimals, so 701 appears as 701.0.
		assertTrue(file.contains("<app-size height=\"502.0\" width=\"701.0\"/>"));
		assertTrue(file.contains(SessionManager.getInstance().getDriverList().get(0)));
		assertTrue(file.contains("<name>h2a</name>"));
		// The password "secret" is never written in plain text.
		assertFalse(file.contains("secret"));
	}

	// ---- helpers ----

	private static final Semaphore holding = new Semaphore(0), held = new Semaphore(0);

	/** Run by H2 while it opens h2s: keeps that connect busy until the test lets it go. */
	public static void hold() {
		// Runs on the thread that is opening h2s: it signals that the connect is held, then blocks
		// until the timer in j13 releases held.
		holding.release();
		held.acquireUninterruptibly();
	}

	private static void define(String name) {
		// The stored list is copied, extended and set back, so later definitions keep the earlier
		// ones.
		List<DatabaseInfo> list = new ArrayList<DatabaseInfo>(SessionManager.getInstance().getConnectionInfos());
		list.add(GoatTestSupport.h2(name));
		SessionManager.getInstance().setConnectionInfos(list);
	}

	/** Database > Connect: picks the stored connection by name and presses Connect. */
	private static void connect(final String name) throws Exception {
		onEdt(() -> {
			ConnectDialog cd = new ConnectDialog("Connect to Database", goat);
			find(cd, JComboBox.class).setSelectedItem(name);
			find(cd, AbstractButton.class, "Connect").doClick();
			return null;
		});
		// Done when the window's current displayer belongs to the named connection.
		waitFor(() -> name.equals(goat.getDataDisplayer().getDatabaseName()));
	}

	/** Right-clicks the list item and picks the popup menu item. */
	private static void popup(final ItemLister lister, final int index, final String item) throws Exception {
		onEdt(() -> {
			FilteredJList list = lister.getActiveList();
			Rectangle r = list.getCellBounds(index, index);
			// A right-button press, flagged as a popup trigger, two pixels inside the item's cell.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		// The menu item is clicked in a later event, after the popup the press opened is showing.
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = w.isShowing() ? find(w, JMenuItem.class, item) : null;
				if (b != null) {
					b.doClick();
					return;
				}
			}
		});
		// Waits until the queued click has run, since events run in order.
		onEdt(() -> null);
	}

	private static AbstractButton windowItem(String name) {
		JMenu windows = goat.getJMenuBar().getMenu(GoatMenuBar.WINDOW_MENU);
		for (int i = 0; i < windows.getItemCount(); i++) {
			// getItem gives null for separators, hence the check; null is returned when no item
			// has the name.
			if (windows.getItem(i) != null && name.equals(windows.getItem(i).getText())) return windows.getItem(i);
		}
		return null;
	}

	private static String helpTopic() {
		for (Window w : Window.getWindows()) {
			JHelp jh = w.isShowing() && w instanceof Container ? find(w, JHelp.class) : null;
			// The topic is the current ID of the first showing help viewer.
			if (jh != null) return jh.getModel().getCurrentID().id;
		}
		return null;
	}

	/** The field panel of a connection in the Edit Connections dialog. */
	private static JPanel fields(Container c, String name) {
		for (Component k : c.getComponents()) {
			// A connection's panel is the one whose f_name field holds the name; nested panels are
			// searched depth first.
			if (k instanceof JPanel && ((JPanel) k).getClientProperty("f_name") != null
					&& name.equals(((JTextField) ((JPanel) k).getClientProperty("f_name")).getText())) return (JPanel) k;
			if (k instanceof Container && fields((Container) k, name) != null) return fields((Container) k, name);
		}
		return null;
	}

	private static void collect(Container c, List<String> texts) {
		for (Component k : c.getComponents()) {
			// Label texts are gathered depth first, including labels inside nested containers.
			if (k instanceof JLabel) texts.add(((JLabel) k).getText());
			if (k instanceof Container) collect((Container) k, texts);
		}
	}

	private static void answer(JDialog dlg, int option) {
		// Setting the option pane's value closes a dialog made by JOptionPane and makes that
		// choice its result.
		find(dlg, JOptionPane.class).setValue(option);
	}

	/** Acts on the next modal dialog shown, while the program waits for it. */
	private static void whenShown(final Consumer<JDialog> action) {
		final List<Window> before = new ArrayList<Window>();
		// Windows already showing are noted, so only a dialog that opens later is acted on.
		for (Window w : Window.getWindows()) if (w.isShowing()) before.add(w);
		final Timer t = new Timer(50, null);
		t.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !before.contains(w)) {
					t.stop();
					// The timer stops before the action, so each arming handles one dialog only.
					action.accept((JDialog) w);
					return;
				}
			}
		});
		t.start();
	}

}
