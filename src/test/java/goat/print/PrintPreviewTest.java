/*
 * Checks the print preview for the query result table, the table structure view and the relation
 * diagram, and checks `ImagePrintable`'s page slicing on its own. `setUp` creates and fills the
 * 120-row `crate` table once, shared through the static `tab` and `panel`. `preview` clicks the
 * toolbar button on the event thread and reads each page's icon from the preview window's scrolled
 * panel. `inked` then scans a page for dark pixels. The tab tests wait for each tab's loader
 * thread before previewing, so the preview sees a finished view.
 */
package goat.print;

import goat.GoatTestSupport;

import static org.junit.Assert.*;

import goat.DataPanel;
import goat.Goat;
import goat.table.DataTab;
import goat.table.SQLDataTable;
import goat.table.TabFixture;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class PrintPreviewTest {
	static DataTab tab;
	static DataPanel panel;

	@BeforeClass
	public static void setUp() throws Exception {
		tab = TabFixture.dataTab();
		panel = Goat.getMainWindow().getDataDisplayer().getDataPanel();
		TabFixture.run(tab, "create table crate(cid int primary key, cname varchar(20))", false);
		// `system_range(1, 120)` gives x = 1..120, so the rows run from (1, 'crate 1') to (120,
		// 'crate 120').
		TabFixture.sql("insert into crate select x, 'crate ' || x from system_range(1, 120)");
	}

	/** Presses the toolbar's Print Preview button and returns the pages the preview shows. */
	static Icon[] preview() throws Exception {
		// A one-element array lets the lambda hand the pages back, since a lambda cannot assign a
		// local variable.
		Icon[][] pages = new Icon[1][];
		SwingUtilities.invokeAndWait(() -> {
			GoatTestSupport.find(Goat.getMainWindow().getToolbar(), JButton.class,
					b -> "Print Preview Table Structures or query results".equals(b.getToolTipText())).doClick();
			PrintPreview window = null;
			// If more than one preview were showing, the last one in `getWindows` order would win.
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof PrintPreview && w.isShowing()) {
					window = (PrintPreview) w;
				}
			}
			JPanel view = (JPanel) GoatTestSupport.find(window, JScrollPane.class).getViewport().getView();
			pages[0] = new Icon[view.getComponentCount()];
			for (int i = 0; i < pages[0].length; i++) {
				pages[0][i] = ((JLabel) view.getComponent(i)).getIcon();
			}
			// Disposing the window here means the next call finds only its own window among the
			// showing ones.
			window.dispose();
		});
		return pages[0];
	}

	/** True when the page has some dark ink on it. */
	static boolean inked(Icon page) {
		BufferedImage image = (BufferedImage) ((ImageIcon) page).getImage();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// The low byte is the blue channel, 255 on white paper and 0 on black ink.
				if ((image.getRGB(x, y) & 0xff) < 128) {
					return true;
				}
			}
		}
		return false;
	}

	@Test(timeout = 60000)
	public void previewShowsEveryPageOfTheResultTable() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.selectTab(DataPanel.DATA_TAB);
			// The cap is set to ALL before the query, because the assert below expects all 120
			// rows in the table.
			tab.setResultCapButtonText("ALL");
		});
		TabFixture.run(tab, "select * from crate", false);
		SQLDataTable table = tab.getDataTable();
		assertEquals(120, table.getRowCount());
		PageFormat page = PrinterJob.getPrinterJob().defaultPage();
		// Rows per page come from the imageable height less one header, divided by row height plus
		// margin. For example, (648 - 20) / (16 + 1) = 36 rows gives ceil(120 / 36) = 4 pages.
		int rowsOnAPage = (int) ((page.getImageableHeight() - table.getTableHeader().getHeight())
				/ (table.getRowHeight() + table.getRowMargin()));
		Icon[] pages = preview();
		assertEquals((int) Math.ceil(120.0 / rowsOnAPage), pages.length);
		// The page image has the full paper width, not just the imageable width.
		assertEquals((int) page.getWidth(), pages[0].getIconWidth());
		// Ink on the last page shows the final rows were drawn, not just counted.
		assertTrue(inked(pages[pages.length - 1]));
	}

	@Test(timeout = 60000)
	public void propertiesTabShowsAndPreviewsTheStructure() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Goat.getMainWindow().getDataDisplayer().getItemLister().getActiveList().setSelectedValue("CRATE", false);
			panel.selectTab(DataPanel.PROPERTIES_TAB);
		});
		// Settle, join the loader thread and settle again, so the layout queued when the thread
		// finishes has run too.
		TabFixture.settle(null);
		panel.getPropertiesTab().getWorkThread().join(20000);
		TabFixture.settle(null);
		StructureView view = panel.getPropertiesTab().getStructureView();
		JTable columns = GoatTestSupport.find(view, JTable.class);
		// Column 1 holds the name and column 0 is TRUE for CID, the primary key `setUp` declared.
		assertEquals("CID", columns.getValueAt(0, 1));
		assertEquals(Boolean.TRUE, columns.getValueAt(0, 0));
		assertEquals("CNAME", columns.getValueAt(1, 1));

		Icon[] pages = preview();
		assertEquals(1, pages.length);
		assertTrue(inked(pages[0]));
	}

	@Test(timeout = 60000)
	public void previewShowsTheRelationDiagram() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Goat.getMainWindow().getDataDisplayer().getItemLister().getActiveList().setSelectedValue("CRATE", false);
			panel.selectTab(DataPanel.RELATION_TAB);
		});
		TabFixture.settle(null);
		panel.getRelationTab().getWorkThread().join(20000);
		TabFixture.settle(null);
		Icon[] pages = preview();
		assertEquals(1, pages.length);
		assertTrue(inked(pages[0]));
	}

	@Test
	public void wideImageIsScaledToThePageWidthAndSlicedIntoPages() throws Exception {
		PageFormat page = PrinterJob.getPrinterJob().defaultPage();
		// Twice the page width and six page heights tall: at half scale, three pages.
		BufferedImage image = new BufferedImage((int) (2 * page.getImageableWidth()),
				(int) (6 * page.getImageableHeight()), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(java.awt.Color.black);
		g.fillRect(image.getWidth() - 4, image.getHeight() - 4, 4, 4);
		ImagePrintable printable = new ImagePrintable(image);
		BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The image is 2W wide, so it is scaled by 1/2 and its 6H height prints as 3H. That makes
		// pages 0 to 2, so page 3 does not exist.
		assertEquals(ImagePrintable.NO_SUCH_PAGE, printable.print(paper.createGraphics(), page, 3));
		assertEquals(ImagePrintable.PAGE_EXISTS, printable.print(paper.createGraphics(), page, 2));
		// The black corner of the image lands in the bottom right corner of the last page.
		int right = (int) (page.getImageableX() + page.getImageableWidth()) - 1;
		int bottom = (int) (page.getImageableY() + page.getImageableHeight()) - 1;
		// A value of 0 in the low 24 bits is black: the 4 px corner block reached the last
		// imageable pixel.
		assertEquals(0, paper.getRGB(right, bottom) & 0xffffff);
	}
}
