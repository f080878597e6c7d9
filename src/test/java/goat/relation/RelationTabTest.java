/*
 * Drives the Relationships tab over `CUST`, `ORD` with a foreign key to `CUST`, and the unrelated
 * `LONE`. Selecting a table redraws it with its related tables. The tests check shape counts,
 * arrow pixels, the filter mode, imported versus exported keys, column-type width, back/forward
 * history, the zoom window, and JPEG saving with its error path. Tests that change toolbar or
 * filter state restore it in `finally`.
 */
package goat.relation;

import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.waitFor;
import static goat.relation.RelationFixture.*;
import static org.junit.Assert.*;

import goat.relation.actions.SaveAsImageAction;
import goat.table.TabFixture;
import goat.util.dialogs.ErrorDialog;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import util.drawing.shapes.TableShape;

/**
 * The Relationships tab as a user drives it: two tables joined by a foreign key.
 */
public class RelationTabTest {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		sql("CREATE TABLE CUST (ID INT PRIMARY KEY, NAME VARCHAR(20))");
		sql("CREATE TABLE ORD (ID INT PRIMARY KEY, CUST_ID INT, CONSTRAINT FK_ORD FOREIGN KEY (CUST_ID) REFERENCES CUST(ID))");
		sql("CREATE TABLE LONE (ID INT)");
		refreshLists();
	}

	@Test
	public void drawsSelectedTableWithRelatedOnesAndKeyLine() throws Exception {
		select("CUST");
		assertNotNull(shape("CUST"));
		assertNotNull(shape("ORD"));
		// `LONE` has no key to `CUST`, so it is not drawn.
		assertNull(shape("LONE"));
		assertEquals(2, count(TableShape.class));
		assertEquals(1, relations());
	}

	@Test
	public void keyLineEntersFromTheRightWithItsArrowOutside() throws Exception {
		select("CUST");
		TableShape cust = shape("CUST"), ord = shape("ORD");
		// ORD dragged below CUST with its right edge 2 px further right: the line leaves CUST and
		// enters ORD on their right edges, turning right of both
		Point p = point("ORD", null);
		// The x shift puts ORD's right edge 2 px past CUST's. For example, CUST at x 10 with width
		// 100 ends at 110, and ORD at x 200 with width 80 ends at 280, so dx = 110 + 2 - 280 =
		// -168. The y shift puts ORD's top 40 px below CUST's bottom.
		drag(p, new Point(p.x + cust.getX() + cust.getWidth() + 2 - ord.getX() - ord.getWidth(),
				p.y + cust.getY() + cust.getHeight() + 40 - ord.getY()));
		BufferedImage img = onEdt(() -> tab.getShapeContainer().generateImage());
		Rectangle row = ord.getColumnShape("CUST_ID").getBounds();
		// 3 px right of ORD's edge the arrowhead is several pixels high; the bare line is one
		int x = ord.getX() + ord.getWidth() + 2, dark = 0;
		for (int y = ord.getY() + row.y; y < ord.getY() + row.y + row.height; y++)
			if (new Color(img.getRGB(x, y)).getRed() < 128) dark++;
		assertTrue("dark pixels: " + dark, dark > 3);
	}

	@Test
	public void showAllTablesDrawsEveryTable() throws Exception {
		select("CUST");
		onEdt(() -> { tab.getShapeContainer().getModel().setFilterMode(0); return null; });
		settle();
		try {
			assertNotNull(shape("LONE"));
			assertNotNull(shape("ORD"));
			assertEquals(1, relations());
		} finally {
			onEdt(() -> { tab.getShapeContainer().getModel().setFilterMode(1); return null; });
			settle();
		}
	}

	@Test
	public void importedKeysDrawTheReferencedTable() throws Exception {
		RelationToolbar bar = tab.getRelationToolbar();
		onEdt(() -> { bar.getShowImportedKeysButton().doClick(); return null; });
		try {
			select("ORD");
			// With imported keys shown, ORD's referenced table `CUST` is drawn.
			assertNotNull(shape("CUST"));
			assertEquals(1, relations());
		} finally {
			onEdt(() -> { bar.getShowExportedKeysButton().doClick(); return null; });
			settle();
		}
		select("ORD"); // exported keys of ORD: none
		// ORD exports no keys, so `CUST` is not drawn.
		assertNull(shape("CUST"));
	}

	@Test
	public void columnTypesWidenTheTables() throws Exception {
		select("CUST");
		int narrow = shape("CUST").getWidth();
		JCheckBox box = find(tab.getRelationToolbar(), JCheckBox.class, "Show Column Types");
		onEdt(() -> { box.doClick(); return null; });
		try {
			assertTrue(shape("CUST").getWidth() > narrow);
		} finally {
			onEdt(() -> { box.doClick(); return null; });
		}
	}

	@Test
	public void backAndForwardRetraceTheSelections() throws Exception {
		select("CUST");
		select("LONE");
		// Going back from `LONE` returns to `CUST`; `find` matches the start of the button's
		// tooltip.
		click(tab.getRelationToolbar(), "Traverse Backwards");
		settle();
		assertEquals("CUST", tab.getTableName());
		assertNotNull(shape("ORD"));
		// The forward button's tooltip begins with "<html>Traverse forwards".
		click(tab.getRelationToolbar(), "<html>Traverse forwards");
		settle();
		assertEquals("LONE", tab.getTableName());
	}

	@Test
	public void zoomShowsAMapOfTheView() throws Exception {
		select("CUST");
		click(tab.getRelationToolbar(), "Display a zoomed");
		ZoomWindow zw = onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ZoomWindow && w.isShowing()) return (ZoomWindow) w;
			return null;
		});
		assertNotNull(zw);
		onEdt(() -> { zw.dispose(); return null; });
	}

	@Test
	public void savesTheViewAsAReadableJpeg() throws Exception {
		select("CUST");
		File f = File.createTempFile("rel", ".jpg");
		f.deleteOnExit();
		new SaveAsImageAction(tab).writeToFile(f);
		BufferedImage img = ImageIO.read(f);
		// The saved image is as wide as the diagram container.
		assertEquals(tab.getShapeContainer().getWidth(), img.getWidth());

		// A full disk shows the error and leaves no file open.
		SwingUtilities.invokeLater(() -> new SaveAsImageAction(tab).writeToFile(new File("/dev/full")));
		SwingUtilities.invokeAndWait(TabFixture.waitForWindow(ErrorDialog.class)::dispose);
		// `/proc/self/fd` lists this process's open descriptors; none may still resolve to
		// `/dev/full`.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals("/dev/full", fd.getCanonicalPath());
	}
}
