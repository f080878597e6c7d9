package goat.table;

import static org.junit.Assert.*;

import goat.Goat;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataTabTest {
	static DataTab tab;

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
		assertTrue(TabFixture.status(), TabFixture.status().startsWith("3 rows returned from query"));

		TabFixture.run(tab, "update fruit set name = upper(name) where id < 3", false);
		assertTrue(TabFixture.status(), TabFixture.status().startsWith("2 rows updated by query"));

		TabFixture.run(tab, "select * from fruit where id = 1; select name from fruit", true);
		JComponent first = (JComponent) tab.getDataTable().getParent().getParent().getParent();
		assertEquals(2, ((javax.swing.JTabbedPane) first.getParent()).getTabCount());
	}

	@Test(timeout = 60000)
	public void stopCancelsLongQuery() throws Exception {
		TabFixture.sql("create alias if not exists sleep for 'java.lang.Thread.sleep'");
		SwingUtilities.invokeAndWait(() -> {
			tab.setSQL("call sleep(30000)");
			tab.executeQuery(false);
		});
		JPanel glass = (JPanel) Goat.getMainWindow().getRootPane().getGlassPane();
		while (!glass.isVisible()) {
			Thread.sleep(50);
		}
		// The glass pane takes the keys while the query runs; Escape is the stop key.
		SwingUtilities.invokeAndWait(() -> {
			KeyEvent esc = new KeyEvent(glass, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : glass.getKeyListeners()) {
				l.keyPressed(esc);
			}
		});
		tab.getWorkThread().join(5000);
		assertFalse(tab.getWorkThread().isAlive());
		assertFalse(glass.isVisible());
	}

	@Test(timeout = 60000)
	public void resultCapPagesAndHeaderClickSorts() throws Exception {
		TabFixture.sql("create table numbers as select x as n from system_range(1, 25)");
		ResultCapListener cap = new ResultCapListener(tab);
		try {
			SwingUtilities.invokeAndWait(() -> cap.cap10.doClick());
			TabFixture.run(tab, "select n from numbers order by n", false);
			SQLDataTable table = tab.getDataTable();
			assertEquals(10, table.getRowCount());
			SwingUtilities.invokeAndWait(() -> cap.next.doClick());
			assertEquals("11", table.getValueAt(0, 0));
			SwingUtilities.invokeAndWait(() -> cap.prev.doClick());
			assertEquals("1", table.getValueAt(0, 0));

			// A left click on the column name at the foot of the header sorts, ascending first,
			// then descending.
			SwingUtilities.invokeAndWait(() -> {
				JTableHeader header = table.getTableHeader();
				for (int i = 0; i < 2; i++) {
					header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
							5, header.getHeight() - 4, 1, false, MouseEvent.BUTTON1));
				}
			});
			assertEquals("9", table.getValueAt(0, 0));
		} finally {
			SwingUtilities.invokeAndWait(() -> cap.allItems.doClick());
		}
	}
}
