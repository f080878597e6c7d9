package goat.editors;

import goat.GoatTestSupport;

import static org.junit.Assert.*;

import goat.table.DataTab;
import goat.table.SQLDataTable;
import goat.table.TabFixture;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellEditorsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Right-clicks the cell and picks the item of the popup menu that shows. */
	static void popup(SQLDataTable table, int row, int col, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle cell = table.getCellRect(row, col, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		SwingUtilities.invokeLater(() -> {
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

	@Test(timeout = 60000)
	public void cellCopiesAndOpensInEachEditorAndSavesAs() throws Exception {
		DataTab tab = TabFixture.dataTab();
		TabFixture.sql("create table note(nid int, body varchar(200))");
		TabFixture.sql("insert into note values (1, '<a><b>hello</b></a>'), (2, '{\\rtf1 say hello}')");
		TabFixture.run(tab, "select * from note order by nid", false);
		SQLDataTable table = tab.getDataTable();

		popup(table, 0, 1, "Copy");
		assertEquals("<a><b>hello</b></a>", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		List<GeneralEditor> opened = new ArrayList<GeneralEditor>();
		for (String editor : new String[] {"Text Editor", "RTF Editor", "HTML Viewer", "Image Viewer", "XML Viewer"}) {
			popup(table, 0, 1, editor);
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
		SwingUtilities.invokeLater(() -> GoatTestSupport.find(GoatTestSupport.find(rtf.getJMenuBar(), javax.swing.JMenu.class, "Edit").getPopupMenu(), JMenuItem.class, "Find").doClick());
		FindDialog find = TabFixture.waitForWindow(FindDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			GoatTestSupport.find(find, javax.swing.JTextField.class).setText("hello");
			GoatTestSupport.find(find, javax.swing.JButton.class, "Find").doClick();
		});
		javax.swing.text.JTextComponent area = GoatTestSupport.find(rtf, javax.swing.JTextPane.class);
		assertEquals("hello", area.getDocument().getText(area.getHighlighter().getHighlights()[0].getStartOffset(), 5));
		SwingUtilities.invokeAndWait(() -> find.setVisible(false));

		GeneralEditor text = opened.get(0);
		assertEquals("<a><b>hello</b></a>", new String(text.getData()));

		File out = new File(tmp.getRoot(), "cell.txt");
		SwingUtilities.invokeLater(text::saveAsAction);
		JDialog save = TabFixture.waitForWindow(JDialog.class, d -> GoatTestSupport.find(d, JFileChooser.class) != null);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = GoatTestSupport.find(save, JFileChooser.class);
			chooser.setSelectedFile(out);
			chooser.approveSelection();
		});
		assertEquals("Saved data successfully to : cell.txt", TabFixture.acceptMessage());
		assertEquals("<a><b>hello</b></a>", new String(Files.readAllBytes(out.toPath())));
		SwingUtilities.invokeAndWait(() -> opened.forEach(GeneralEditor::closeAction));
	}
}
