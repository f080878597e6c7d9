/*
 * Drives the result table's search header in smart query mode. Ticking column check boxes and
 * typing into per-column query fields rewrites the tab's SQL, and the query type radio buttons
 * turn a selection into an UPDATE. The second test switches the global mode off and on, then
 * checks that the header hands out the components it now shows. It also checks that switching the
 * mode again after the result tab is closed completes. Swing calls run through invokeAndWait, so
 * each assertion sees the event thread's finished work.
 */
package goat.sql;

import goat.GoatTestSupport;

import static org.junit.Assert.*;

import goat.beans.DatabaseConnectSupport;
import goat.table.DataTab;
import goat.table.SearchHeaderRenderer;
import goat.table.TabFixture;

import java.awt.event.KeyEvent;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SmartQueryTest {

	@Test(timeout = 60000)
	public void headerFieldsAndQueryTypeButtonsWriteSql() throws Exception {
		DataTab tab = TabFixture.dataTab();
		TabFixture.sql("create table berry(bid int primary key, bname varchar(20))");
		TabFixture.sql("insert into berry values (1,'rasp'),(2,'goose')");
		TabFixture.run(tab, "select * from berry", false);
		SearchHeaderRenderer header = (SearchHeaderRenderer) tab.getDataTable().getTableHeader().getDefaultRenderer();
		// Smart query mode is on by default: tick BNAME and type 2 under BID.
		SwingUtilities.invokeAndWait(() -> header.getCheckBox(1).doClick());
		JTextField bid = header.getQueryField(0);
		SwingUtilities.invokeAndWait(() -> bid.setText("2"));
		// Delivers the key release that typing the 2 would produce, after the text is in place;
		// the assertion that follows expects the SQL to reflect both the tick and the typed value.
		TabFixture.key(bid, KeyEvent.KEY_RELEASED, KeyEvent.VK_2, 0);
		assertEquals("SELECT \n BNAME\n From PUBLIC.BERRY \n Where BID = 2 ", tab.getSQL());

		TabFixture.run(tab, tab.getSQL(), false);
		assertEquals(1, tab.getDataTable().getRowCount());
		// Only BNAME was ticked, so the single row returned for BID 2 holds BNAME in column 0.
		assertEquals("goose", tab.getDataTable().getValueAt(0, 0));

		// The new result has its own header; the query type buttons rewrite the SQL from it.
		SearchHeaderRenderer header2 = (SearchHeaderRenderer) tab.getDataTable().getTableHeader().getDefaultRenderer();
		SwingUtilities.invokeAndWait(() -> {
			// The new result has only the BNAME column, so box 0 is BNAME's; with Update chosen,
			// the expected SQL is a SET clause for it with a <value> placeholder.
			header2.getCheckBox(0).doClick();
			GoatTestSupport.find(tab, JRadioButton.class, b -> b.getText().equals("Update")).doClick();
		});
		assertEquals("UPDATE PUBLIC.BERRY\n  SET BNAME=<value> ", tab.getSQL());
		// Leaves the query type on Select, the choice this test started from.
		SwingUtilities.invokeAndWait(() -> GoatTestSupport.find(tab, JRadioButton.class, b -> b.getText().equals("Select")).doClick());
	}

	@Test(timeout = 60000)
	public void modeChangesRebuildTheHeaderAndPassClosedTabs() throws Exception {
		DataTab tab = TabFixture.dataTab();
		TabFixture.sql("create table currant(cid int, cname varchar(9))");
		// Run tabbed, so the result sits in a tab of a JTabbedPane that the test closes later.
		TabFixture.run(tab, "select * from currant", true);
		SearchHeaderRenderer header = (SearchHeaderRenderer) tab.getDataTable().getTableHeader().getDefaultRenderer();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Both switches run in one event-thread task, so the header is rebuilt before the
				// checks below read it.
				DatabaseConnectSupport.setSmartQueryMode(false);
				DatabaseConnectSupport.setSmartQueryMode(true);
			});
			// The fields and boxes handed out are the ones the header now shows.
			assertSame(header.getEditPanel(0).getComponent(1), header.getQueryField(0));
			assertSame(header.getEditPanel(1).getComponent(0), header.getCheckBox(1));

			JTabbedPane tabs = (JTabbedPane) tab.getDataTable().getParent().getParent().getParent().getParent();
			TabFixture.tabMenu(tabs, 0, "Close");
			assertEquals(0, tabs.getTabCount());
			// With no result tab left, switching the mode must still complete; the finally block
			// then restores smart mode, the default the other test relies on.
			SwingUtilities.invokeAndWait(() -> DatabaseConnectSupport.setSmartQueryMode(false));
		} finally {
			SwingUtilities.invokeAndWait(() -> DatabaseConnectSupport.setSmartQueryMode(true));
		}
	}
}
