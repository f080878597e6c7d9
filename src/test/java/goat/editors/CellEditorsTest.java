/*
 * Drives the cell editors the way a user does: through the popup menu of a data table cell, the
 * editors' toolbars and menus, and the file choosers they open. The static helpers send mouse
 * events or clicks on the event thread and then wait for the window that results. Steps that open
 * a modal window are queued with invokeLater so the test thread stays free to find and answer that
 * window. The tests check the image viewer's zoom, the XML viewer on text that does not parse,
 * Copy, the title of each editor, Find in the RTF and XML editors, and Save As.
 */
package goat.editors;

import goat.GoatTestSupport;

import static org.junit.Assert.*;

import goat.table.DataTab;
import goat.table.SQLDataTable;
import goat.table.TabFixture;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellEditorsTest {
	/**
	 * A new folder for each test holds the PNG files and the saved files, which the rule deletes
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Right-clicks the cell and picks the item of the popup menu that shows. */
	static void popup(SQLDataTable table, int row, int col, String item) throws Exception {
		// The press is sent with popup-trigger true and waited for, so the popup menu is showing
		// before the next step looks for it.
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle cell = table.getCellRect(row, col, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		// The click is queued rather than waited for, so the test thread is not held while the
		// item's action opens windows that the test then waits for.
		SwingUtilities.invokeLater(() -> {
			// The first element of the selected path is the popup menu that the press opened.
			JPopupMenu menu = (JPopupMenu) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0];
			for (MenuElement e : menu.getSubElements()) {
				if (((JMenuItem) e).getText().equals(item)) {
					menu.setVisible(false);
					((JMenuItem) e).doClick();
				}
			}
		});
		TabFixture.settle(null);
	}

	/** Runs the statements on the tab's database and shows the rows of the last one. */
	static SQLDataTable rows(String... sql) throws Exception {
		DataTab tab = TabFixture.dataTab();
		// Every statement except the last runs directly on the database; only the last one is run
		// in the tab, so its rows fill the table that is returned.
		for (int i = 0; i < sql.length - 1; i++) {
			TabFixture.sql(sql[i]);
		}
		TabFixture.run(tab, sql[sql.length - 1], false);
		return tab.getDataTable();
	}

	/** Presses the editor's toolbar label with the tool tip, as a click on it does. */
	static void press(GeneralEditor editor, String tip) {
		JLabel label = GoatTestSupport.find(editor.getToolbar(), JLabel.class, l -> tip.equals(l.getToolTipText()));
		// The press is queued, because it can open a file chooser or a dialog that choose() or
		// waitForWindow must reach from this thread.
		SwingUtilities.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false)));
	}

	/** Picks the file in the file chooser that shows; a null file cancels it. */
	static void choose(File file) throws Exception {
		// Waits for whichever JDialog contains a JFileChooser, since the editors do not open the
		// chooser by a title this helper can look for.
		JDialog dialog = TabFixture.waitForWindow(JDialog.class, d -> GoatTestSupport.find(d, JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = GoatTestSupport.find(dialog, JFileChooser.class);
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** Opens the file through the toolbar's open button; a null file cancels the chooser. */
	static void open(GeneralEditor editor, File file) throws Exception {
		press(editor, "Open a Data File");
		choose(file);
		TabFixture.settle(null);
	}

	/**
	 * Writes a blank RGB PNG of the given size, so the viewer's drawn size can be checked against
	 * simple numbers.
	 */
	File image(String name, int width, int height) throws Exception {
		File file = new File(tmp.getRoot(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test(timeout = 60000)
	public void viewersWorkOnDataThatIsNoImageOrNoXml() throws Exception {
		SQLDataTable table = rows("create table doc(body varchar(200))", "insert into doc values ('<a><b>hello</a>')",
				"select * from doc");

		// A zoom on bytes that are no image is kept for the images opened after it, and each is
		// drawn at its own size; Cancel on Open keeps the image shown.
		popup(table, 0, 0, "Image Viewer");
		ImageViewer viewer = TabFixture.waitForWindow(ImageViewer.class);
		JComboBox<?> zoom = GoatTestSupport.find(viewer.getToolbar(), JComboBox.class);
		ImageLabel label = GoatTestSupport.find(viewer, ImageLabel.class);
		// The zoom is chosen while the viewer holds the cell's text, which is not an image.
		GoatTestSupport.onEdt(() -> { zoom.setSelectedItem("50%"); return null; });
		open(viewer, image("a.png", 40, 30));
		// 40x30 drawn at 50% gives 20x15.
		assertEquals("20x15", label.dw + "x" + label.dh);
		GoatTestSupport.onEdt(() -> { zoom.setSelectedItem("200%"); return null; });
		File b = image("b.png", 10, 20);
		open(viewer, b);
		// The 200% setting carries over to the next image: 10x20 becomes 20x40.
		assertEquals("20x40", label.dw + "x" + label.dh);
		open(viewer, null);
		// After Cancel, the viewer's data is still b's bytes, so its length equals b's file size.
		assertEquals(b.length(), viewer.getData().length);

		// XML that does not parse is saved as it is, and Find works on a file opened after it.
		popup(table, 0, 0, "XML Viewer");
		// Opening the XML viewer on the badly formed cell text first shows an ErrorDialog, which
		// is closed before the viewer is used.
		Window error = TabFixture.waitForWindow(goat.util.dialogs.ErrorDialog.class);
		SwingUtilities.invokeAndWait(error::dispose);
		XMLViewer xml = TabFixture.waitForWindow(XMLViewer.class);
		File out = new File(tmp.getRoot(), "doc.xml");
		// saveAsAction opens a chooser, so it is queued and choose() answers it from the test
		// thread.
		SwingUtilities.invokeLater(xml::saveAsAction);
		choose(out);
		assertEquals("Saved data successfully to : doc.xml", TabFixture.acceptMessage());
		assertEquals("<a><b>hello</a>", new String(Files.readAllBytes(out.toPath())));
		press(xml, "Find");
		// Find opens a dialog even for text that did not parse; it is only hidden here.
		FindDialog empty = TabFixture.waitForWindow(FindDialog.class);
		SwingUtilities.invokeAndWait(() -> empty.setVisible(false));
		// The file is rewritten as well-formed XML before it is opened, so the viewer can build a
		// tree for Find to search.
		Files.write(out.toPath(), "<a><b>hello</b></a>".getBytes());
		open(xml, out);
		press(xml, "Find");
		FindDialog find = TabFixture.waitForWindow(FindDialog.class);
		SwingUtilities.invokeAndWait(() -> GoatTestSupport.find(find, javax.swing.JTextField.class).setText("hello"));
		SwingUtilities.invokeLater(() -> GoatTestSupport.find(find, JButton.class, "Find").doClick());
		javax.swing.JTree tree = GoatTestSupport.find(xml, javax.swing.JTree.class);
		// The tree is walked in preorder on the event thread; the check passes if any XMLNode has
		// an endIndex of zero or more after Find.
		assertTrue(GoatTestSupport.onEdt(() -> {
			for (java.util.Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
				if (((XMLNode) e.nextElement()).endIndex >= 0) return true;
			}
			return false;
		}));
		SwingUtilities.invokeAndWait(() -> {
			find.setVisible(false);
			viewer.closeAction();
			xml.closeAction();
		});
	}

	@Test(timeout = 60000)
	public void cellCopiesAndOpensInEachEditorAndSavesAs() throws Exception {
		SQLDataTable table = rows("create table note(nid int, body varchar(200))",
				"insert into note values (1, '<a><b>hello</b></a>'), (2, '{\\rtf1 say hello}')", "select * from note order by nid");

		// Copy on the second column of row 0 places that cell's text on the system clipboard.
		popup(table, 0, 1, "Copy");
		assertEquals("<a><b>hello</b></a>", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		List<GeneralEditor> opened = new ArrayList<GeneralEditor>();
		for (String editor : new String[] {"Text Editor", "RTF Editor", "HTML Viewer", "Image Viewer", "XML Viewer"}) {
			popup(table, 0, 1, editor);
			// The predicate leaves out editors already collected, so each pass picks up the window
			// its menu item just opened.
			GeneralEditor shown = TabFixture.waitForWindow(GeneralEditor.class, w -> !opened.contains(w));
			assertEquals(editor, shown.getTitle());
			opened.add(shown);
		}
		// The RTF editor gives its document as RTF, and Edit > Find finds a word in it.
		popup(table, 1, 1, "RTF Editor");
		GeneralEditor rtf = TabFixture.waitForWindow(GeneralEditor.class, w -> !opened.contains(w));
		opened.add(rtf);
		String data = new String(rtf.getData());
		assertTrue(data, data.startsWith("{\\rtf") && data.contains("say hello"));
		// Find is reached through the Edit menu, and the click is queued because it opens a
		// FindDialog.
		SwingUtilities.invokeLater(() -> GoatTestSupport.find(GoatTestSupport.find(rtf.getJMenuBar(), javax.swing.JMenu.class, "Edit").getPopupMenu(), JMenuItem.class, "Find").doClick());
		FindDialog find = TabFixture.waitForWindow(FindDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			GoatTestSupport.find(find, javax.swing.JTextField.class).setText("hello");
			GoatTestSupport.find(find, javax.swing.JButton.class, "Find").doClick();
		});
		javax.swing.text.JTextComponent area = GoatTestSupport.find(rtf, javax.swing.JTextPane.class);
		// The first highlight starts at the match, so the 5 characters from its start offset read
		// "hello".
		assertEquals("hello", area.getDocument().getText(area.getHighlighter().getHighlights()[0].getStartOffset(), 5));
		SwingUtilities.invokeAndWait(() -> find.setVisible(false));

		// Index 0 is the Text Editor, the first one opened by the loop.
		GeneralEditor text = opened.get(0);
		assertEquals("<a><b>hello</b></a>", new String(text.getData()));

		File out = new File(tmp.getRoot(), "cell.txt");
		SwingUtilities.invokeLater(text::saveAsAction);
		choose(out);
		assertEquals("Saved data successfully to : cell.txt", TabFixture.acceptMessage());
		assertEquals("<a><b>hello</b></a>", new String(Files.readAllBytes(out.toPath())));
		// Closes every editor, including the RTF editor added after the loop.
		SwingUtilities.invokeAndWait(() -> opened.forEach(GeneralEditor::closeAction));
	}
}
