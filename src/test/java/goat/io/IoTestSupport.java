package goat.io;

import goat.Goat;
import goat.GoatTestSupport;
import goat.beans.DatabaseConnectSupport;
import goat.database.DatabaseInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Small helpers for the import/export tests: an H2 database connected as the program connects,
 * with PUBLIC as its current schema, and a way to find, read and close the modal windows the
 * program opens.
 */
class IoTestSupport {

	/** Fresh settings and the main window (unshown), which error dialogs center on. */
	static void start() throws Exception {
		GoatTestSupport.freshSettings();
		if (Goat.getMainWindow() == null) {
			onEdt(() -> new Goat());
		}
	}

	static DatabaseConnectSupport connect(String name, String sql) throws Exception {
		if (!DatabaseConnectSupport.hasInstance(name)) {
			DatabaseInfo info = GoatTestSupport.h2(name);
			info.schema = "PUBLIC";
			GoatTestSupport.connect(info);
		}
		DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(name);
		if (sql != null) {
			Statement st = dcs.getConnection().createStatement();
			st.execute(sql);
			st.close();
		}
		return dcs;
	}

	/** First column of every row of the query, joined by ';' (NULL as "null"). */
	static String query(String db, String sql) throws SQLException {
		ResultSet rs = DatabaseConnectSupport.getInstance(db).getConnection().createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			sb.append(sb.length() == 0 ? "" : ";").append(rs.getString(1));
		}
		rs.close();
		return sb.toString();
	}

	/** Waits for a showing dialog whose title starts with the given text (any title for ""). */
	static JDialog awaitDialog(String title) throws Exception {
		for (int i = 0; i < 300; i++) {
			AtomicReference<JDialog> found = new AtomicReference<JDialog>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(title)) {
						found.set((JDialog) w);
					}
				}
			});
			if (found.get() != null) {
				return found.get();
			}
			Thread.sleep(100);
		}
		StringBuilder open = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				open.append(" '").append(((JDialog) w).getTitle()).append("': ");
				collect(((JDialog) w).getContentPane(), open);
			}
		}
		throw new AssertionError("No dialog '" + title + "', showing:" + open);
	}

	/** All texts shown in the dialog's labels, text areas and option-pane messages, then closes it. */
	static String closeDialog(JDialog d) throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			collect(d.getContentPane(), sb);
			d.dispose();
		});
		return sb.toString();
	}

	private static void collect(Container c, StringBuilder sb) {
		for (Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel) {
				sb.append(((javax.swing.JLabel) k).getText()).append('\n');
			} else if (k instanceof javax.swing.text.JTextComponent) {
				sb.append(((javax.swing.text.JTextComponent) k).getText()).append('\n');
			}
			if (k instanceof Container) {
				collect((Container) k, sb);
			}
		}
	}

	/** Clicks the menu item with the given text in the dialog's menu bar. */
	static void clickMenu(JDialog d, String text) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < d.getJMenuBar().getMenuCount(); i++) {
				for (Component k : d.getJMenuBar().getMenu(i).getMenuComponents()) {
					if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
						((AbstractButton) k).doClick();
					}
				}
			}
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
