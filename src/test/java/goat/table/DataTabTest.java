/*
 * Drives the main data tab end to end on one shared in-memory database. It covers plain and tabbed
 * queries, the status line, statement closing, printing, cancelling, result paging and sorting,
 * query history, the edit menu, SQL files, code completion and find. The tab is static and setUp
 * builds table FRUIT once, so every test shares both; where a test changes shared state, such as
 * the result cap, a finally block restores it. UI actions go through invokeAndWait or TabFixture
 * helpers, which wait for the tab's work thread before assertions read the table.
 */
package goat.table;

import goat.GoatTestSupport;

import static org.junit.Assert.*;

import goat.FilteredJList;
import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.util.FindDialog;
import goat.util.FoundCellRenderer;
import goat.util.dialogs.ErrorDialog;
import goat.sql.QueryListDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import util.codeassist.AssistableTextPane;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTabTest {
	static DataTab tab;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		tab = TabFixture.dataTab();
		TabFixture.sql("create table fruit(id int primary key, name varchar(20))");
		TabFixture.sql("insert into fruit values (1,'apple'),(2,'pear'),(3,'plum')");
	}

	@Test(timeout = 60000)
	public void executeShowsRowsAndUpdateReportsUpdatedRows() throws Exception {
		TabFixture.run(tab, "select * from fruit", false);
		assertEquals(3, tab.getDataTable().getRowCount());
		// The status text is passed as the assertion message, so a failure shows what the bar
		// said.
		assertTrue(TabFixture.status(), TabFixture.status().startsWith("3 rows returned from query"));

		TabFixture.run(tab, "update fruit set name = upper(name) where id < 3", false);
		assertTrue(TabFixture.status(), TabFixture.status().startsWith("2 rows updated by query"));

		// Two statements run tabbed give two result tabs; three parents up from the table is the
		// tab's own component, whose parent is the tabbed pane.
		TabFixture.run(tab, "select * from fruit where id = 1; select name from fruit", true);
		JComponent first = (JComponent) tab.getDataTable().getParent().getParent().getParent();
		assertEquals(2, ((javax.swing.JTabbedPane) first.getParent()).getTabCount());
	}

	@Test(timeout = 60000)
	public void tabbedSelectThenUpdateShowsTheSelectAndClosesTheUpdate() throws Exception {
		DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(TabFixture.DB);
		Connection real = sup.getConnection();
		List<Statement> made = new ArrayList<Statement>();
		// A dynamic proxy wraps the real connection and records every Statement created through
		// it, in creation order, so the test can later ask which were closed; every other call
		// passes straight through.
		sup.setConnection((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] { Connection.class }, (proxy, method, args) -> {
					Object result = method.invoke(real, args);
					if (result instanceof Statement) {
						made.add((Statement) result);
					}
					return result;
				}));
		try {
			// Both statements run before the event thread shows either result, as on a busy event thread.
			SwingUtilities.invokeAndWait(() -> {
				tab.setSQL("select * from fruit; update fruit set name = name where id = 1");
				tab.executeQuery(true);
				try {
					// Joining the work thread inside the event thread holds back every result
					// update it queued until both statements have run; the wait is bounded at 20
					// seconds, and an interrupt is ignored.
					tab.getWorkThread().join(20000);
				} catch (InterruptedException e) {
				}
			});
			TabFixture.settle(tab);
		} finally {
			// Restores the real connection even when a step above fails, since the tab and
			// database are shared by later tests.
			sup.setConnection(real);
		}
		assertTrue(tab.getDataTable().isShowing());
		assertEquals(3, tab.getDataTable().getRowCount());
		// The table shows the select's three rows, while the status line reports the update's
		// count.
		assertTrue(TabFixture.status(), TabFixture.status().startsWith("1 rows updated by query"));
		// The select's statement stays open for paging; the update's is closed.
		assertFalse(made.get(0).isClosed());
		assertTrue(made.get(1).isClosed());

		// A cell set through the model repaints at once.
		GoatTableModel model = (GoatTableModel) tab.getDataTable().getModel();
		List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		model.addTableModelListener(events::add);
		// Exactly one event, for row 0 and column 1, shows the model reports the single cell it
		// changed.
		SwingUtilities.invokeAndWait(() -> model.tableChanged(0, 1, "kiwi".getBytes()));
		assertEquals(1, events.size());
		assertEquals(0, events.get(0).getFirstRow());
		assertEquals(1, events.get(0).getColumn());
	}

	@Test(timeout = 60000)
	public void failedRefreshEndsRefreshMode() throws Exception {
		TabFixture.sql("create table gone(g int)");
		TabFixture.run(tab, "select * from gone", true);
		// Dropping the table after its result is shown makes the refresh fail.
		TabFixture.sql("drop table gone");
		JTabbedPane tabs = (JTabbedPane) tab.getDataTable().getParent().getParent().getParent().getParent();
		TabFixture.tabMenu(tabs, 0, "Refresh Query");
		TabFixture.settle(tab);
		// waitForWindow polls 200 times at 50 ms, so about ten seconds pass before it fails if no
		// error dialog appears.
		SwingUtilities.invokeAndWait(TabFixture.waitForWindow(ErrorDialog.class)::dispose);
		// The next tabbed query clears the tabs and shows its own.
		TabFixture.run(tab, "select name from fruit", true);
		assertEquals(1, tabs.getTabCount());
		assertEquals("select name from fruit", tabs.getToolTipTextAt(0));
	}

	@Test(timeout = 60000)
	public void printedPageKeepsItsRowsOnThePage() throws Exception {
		// Two hundred rows fill more than one printed page, so page index 1 exists.
		TabFixture.run(tab, "select x from system_range(1, 200)", false);
		PageFormat page = PrinterJob.getPrinterJob().defaultPage();
		// The image is sized to the page in points, one pixel per point.
		BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = paper.createGraphics();
			// Filled white first, so any non-white pixel afterwards was painted by print.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
			try {
				assertEquals(Printable.PAGE_EXISTS, tab.getDataTable().print(g, page, 1));
			} catch (PrinterException e) {
				throw new RuntimeException(e);
			}
		});
		// The second page paints nothing into the bottom margin.
		for (int y = (int) (page.getImageableY() + page.getImageableHeight()) + 1; y < paper.getHeight(); y++) {
			for (int x = 0; x < paper.getWidth(); x++) {
				assertEquals("at " + x + "," + y, 0xffffff, paper.getRGB(x, y) & 0xffffff);
			}
		}
	}

	@Test(timeout = 60000)
	public void stopCancelsLongQuery() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// A cross join of two 100,000-row ranges sums 10^10 pairs, long enough to still be
			// running when Escape is sent.
			tab.setSQL("select sum(a.x + b.x) from system_range(1, 100000) a, system_range(1, 100000) b");
			tab.executeQuery(false);
		});
		JPanel glass = (JPanel) Goat.getMainWindow().getRootPane().getGlassPane();
		// The glass pane showing is the sign the query has started; the test's 60-second timeout
		// bounds this loop.
		while (!glass.isVisible()) {
			Thread.sleep(50);
		}
		// The glass pane takes the keys while the query runs; Escape is the stop key.
		SwingUtilities.invokeAndWait(() -> {
			// The event is handed straight to the glass pane's listeners rather than posted, so no
			// keyboard focus is needed.
			KeyEvent esc = new KeyEvent(glass, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : glass.getKeyListeners()) {
				l.keyPressed(esc);
			}
		});
		// After at most five seconds the thread must have ended and the glass pane must be hidden.
		tab.getWorkThread().join(5000);
		assertFalse(tab.getWorkThread().isAlive());
		assertFalse(glass.isVisible());
		// The cancelled statement's error is shown; the next query shows its own rows.
		SwingUtilities.invokeAndWait(TabFixture.waitForWindow(ErrorDialog.class)::dispose);
		TabFixture.run(tab, "select id from fruit order by id", false);
		assertEquals("1", tab.getDataTable().getValueAt(0, 0));
	}

	@Test(timeout = 60000)
	public void resultCapPagesAndHeaderClickSorts() throws Exception {
		// Twenty-five rows give pages of 1-10, 11-20 and 21-25 under a cap of 10.
		TabFixture.sql("create table numbers as select x as n from system_range(1, 25)");
		// The listener is built on the tab to reach its cap10, next, prev and allItems buttons;
		// the finally block clicks allItems so later tests see whole results.
		ResultCapListener cap = new ResultCapListener(tab);
		try {
			SwingUtilities.invokeAndWait(() -> cap.cap10.doClick());
			TabFixture.run(tab, "select n from numbers order by n", false);
			SQLDataTable table = tab.getDataTable();
			assertEquals(10, table.getRowCount());
			SwingUtilities.invokeAndWait(() -> cap.next.doClick());
			assertEquals("11", table.getValueAt(0, 0));
			// A cell opened from this page is this page's, and Next goes on after the page.
			assertEquals("12", new String(((GoatTableModel) table.getModel()).retrieveData(2, 1)));
			SwingUtilities.invokeAndWait(() -> cap.next.doClick());
			assertEquals("21", table.getValueAt(0, 0));
			// Back from the short last page (21-25), then from a full one.
			SwingUtilities.invokeAndWait(() -> cap.prev.doClick());
			assertEquals("11", table.getValueAt(0, 0));
			SwingUtilities.invokeAndWait(() -> cap.prev.doClick());
			assertEquals("1", table.getValueAt(0, 0));

			// A left click on the column name at the foot of the header sorts, ascending first,
			// then descending.
			SwingUtilities.invokeAndWait(() -> {
				JTableHeader header = table.getTableHeader();
				for (int i = 0; i < 2; i++) {
					// The click lands 5 pixels in and 4 above the header's bottom, on the first
					// column's name; two clicks sort ascending, then descending.
					header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
							5, header.getHeight() - 4, 1, false, MouseEvent.BUTTON1));
				}
			});
			// The values compare as text, character by character, so '9' comes ahead of '10' and
			// '25' in descending order.
			assertEquals("9", table.getValueAt(0, 0));
		} finally {
			SwingUtilities.invokeAndWait(() -> cap.allItems.doClick());
		}
	}

	@Test(timeout = 60000)
	public void historyArrowsAndDialogBringBackQueries() throws Exception {
		TabFixture.run(tab, "select id from fruit", false);
		TabFixture.run(tab, "select name from fruit", false);
		// Alt+Up in the SQL pane brings back the query run before the latest one.
		KeyEvent altUp = new KeyEvent(tab.getTextPane(), KeyEvent.KEY_PRESSED, 0, InputEvent.ALT_DOWN_MASK,
				KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			for (KeyListener l : tab.getTextPane().getKeyListeners()) {
				l.keyPressed(altUp);
			}
		});
		assertEquals("select id from fruit", tab.getSQL());

		JButton history = GoatTestSupport.find(tab, JButton.class, b -> "List of all executed queries".equals(b.getToolTipText()));
		// invokeLater, because the button opens a dialog that is then polled for.
		SwingUtilities.invokeLater(history::doClick);
		QueryListDialog dialog = TabFixture.waitForWindow(QueryListDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = GoatTestSupport.find(dialog, JTree.class);
			// The last row of the tree is expected to hold the most recently run query.
			tree.setSelectionRow(tree.getRowCount() - 1);
			GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Select")).doClick();
		});
		TabFixture.settle(null);
		assertEquals("select name from fruit", tab.getSQL());
	}

	@Test(timeout = 60000)
	public void editMenuUndoesAndSqlFileRoundTrips() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			tab.setSQL("select 1");
			// Position 8 is the end of "select 1", so the text is appended to it.
			tab.getTextPane().setCaretPosition(8);
			tab.getTextPane().replaceSelection(" from dual");
		});
		TabFixture.menu("Edit", "Undo");
		assertEquals("select 1", tab.getSQL());
		TabFixture.menu("Edit", "Redo");
		assertEquals("select 1 from dual", tab.getSQL());
		// Selects the eight characters of "select 1"; cutting it leaves " from dual", and pasting
		// at the end gives the expected text.
		SwingUtilities.invokeAndWait(() -> tab.getTextPane().select(0, 8));
		TabFixture.menu("Edit", "Cut");
		SwingUtilities.invokeAndWait(() -> tab.getTextPane().setCaretPosition(tab.getSQL().length()));
		TabFixture.menu("Edit", "Paste");
		assertEquals(" from dualselect 1", tab.getSQL());

		File file = tmp.newFile("q.sql");
		// File > Save and File > Open hand the chosen file to these.
		SwingUtilities.invokeAndWait(() -> {
			DatabaseQuerySupport.getInstance(TabFixture.DB).fireSaveSQLEvent(file);
			tab.setSQL("");
			DatabaseQuerySupport.getInstance(TabFixture.DB).fireOpenSQLEvent(file);
		});
		// The file is read back with a trailing newline.
		assertEquals(" from dualselect 1\n", tab.getSQL());
	}

	@Test(timeout = 60000)
	public void codeCompletionListsTablesColumnsFunctionsAndTypes() throws Exception {
		// Run through the tab, so the table list reloads as it does for a user.
		TabFixture.run(tab, "create table veg(vid int, vname varchar(9))", false);
		AssistableTextPane area = tab.getTextPane();
		SwingUtilities.invokeAndWait(() -> tab.setSQL("select * from ve"));
		// Ctrl+Space asks for completions of the word at the caret; of the tables, only VEG starts
		// with "ve".
		TabFixture.key(area, KeyEvent.KEY_RELEASED, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
		assertEquals("[VEG]", assistList().toString());

		SwingUtilities.invokeAndWait(() -> tab.setSQL("select veg."));
		TabFixture.key(area, KeyEvent.KEY_RELEASED, KeyEvent.VK_PERIOD, 0);
		// The list opens after the pane's display delay; the extra 300 ms is margin before reading
		// it.
		Thread.sleep(AssistableTextPane.CODE_ASSIST_DISPLAY_DELAY + 300);
		assertEquals("[VID, VNAME]", assistList().toString());
		// An alias in the "db table alias" form after a column name that holds FROM, and one of a
		// table whose name holds FOR.
		TabFixture.run(tab, "create table platform(pid int)", false);
		SwingUtilities.invokeAndWait(() -> tab.setSQL("select v.vname as fromv from tabs veg v where v."));
		TabFixture.key(area, KeyEvent.KEY_RELEASED, KeyEvent.VK_PERIOD, 0);
		Thread.sleep(AssistableTextPane.CODE_ASSIST_DISPLAY_DELAY + 300);
		assertEquals("[VID, VNAME]", assistList().toString());
		SwingUtilities.invokeAndWait(() -> tab.setSQL("select * from veg v, platform p where p."));
		TabFixture.key(area, KeyEvent.KEY_RELEASED, KeyEvent.VK_PERIOD, 0);
		Thread.sleep(AssistableTextPane.CODE_ASSIST_DISPLAY_DELAY + 300);
		assertEquals("[PID]", assistList().toString());

		SwingUtilities.invokeAndWait(() -> tab.setSQL(""));
		// Each entry of the Query Completion submenu fills the list even with empty SQL.
		TabFixture.menu("Tools", "Query Completion", "Tables");
		assertTrue(assistList().contains("VEG"));
		TabFixture.menu("Tools", "Query Completion", "Functions");
		// Only checks that the functions list is not empty.
		assertFalse(assistList().isEmpty());
		TabFixture.menu("Tools", "Query Completion", "Data Types");
		assertTrue(assistList().contains("INTEGER"));
	}

	/** The entries of the completion list now shown, which Escape then closes. */
	static List<Object> assistList() throws Exception {
		List<Object> entries = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> {
			// The completion list is searched for in the main window's layered pane.
			FilteredJList list = GoatTestSupport.find(Goat.getMainWindow().getLayeredPane(), FilteredJList.class);
			for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
				entries.add(list.getModel().getElementAt(i));
			}
		});
		TabFixture.key(tab.getTextPane(), KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, 0);
		return entries;
	}

	@Test(timeout = 60000)
	public void findHighlightsTheCellHoldingTheValue() throws Exception {
		TabFixture.run(tab, "select * from fruit order by id", false);
		TabFixture.menu("Edit", "Find");
		FindDialog find = TabFixture.waitForWindow(FindDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			GoatTestSupport.find(find, JTextField.class).setText("plum");
			GoatTestSupport.find(find, JButton.class, b -> b.getText().equals("Find")).doClick();
			find.closeAction();
		});
		// On the event thread, where painting shares the one renderer component.
		SwingUtilities.invokeAndWait(() -> {
			SQLDataTable table = tab.getDataTable();
			// In id order, row 2, column 1 holds plum.
			TableCellRenderer renderer = table.getCellRenderer(2, 1);
			assertTrue(renderer instanceof FoundCellRenderer);
			// prepareRenderer configures the one shared component for the cell asked, so each
			// background is read at once; row 1 (pear) must not keep the yellow set for row 2.
			assertEquals(Color.YELLOW, table.prepareRenderer(renderer, 2, 1).getBackground());
			assertNotEquals(Color.YELLOW, table.prepareRenderer(renderer, 1, 1).getBackground());
		});

		// Find again after a query with fewer columns than the last match's column.
		TabFixture.run(tab, "select name from fruit order by id", false);
		TabFixture.menu("Edit", "Find");
		// The dialog object from before is used below, so this only waits for it to show again.
		TabFixture.waitForWindow(FindDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Find is pressed without new text; the field still holds plum.
			GoatTestSupport.find(find, JButton.class, b -> b.getText().equals("Find")).doClick();
			find.closeAction();
		});
		assertTrue(tab.getDataTable().getCellRenderer(2, 0) instanceof FoundCellRenderer);
	}
}
