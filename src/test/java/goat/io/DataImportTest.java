package goat.io;

import static goat.GoatTestSupport.find;
import static goat.io.IoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import goat.relation.SQLColumnShapeModel;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.models.DefaultRelationShapeModel;

/** File > Import of an exported XML file and of a delimited text file through the mapping designer. */
public class DataImportTest {

	static final String COLUMNS = "(ID INT, NAME VARCHAR(20), BORN DATE, NOTE VARCHAR(20), PIC VARBINARY(10))";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		connect("imp", "CREATE TABLE SAMPLE" + COLUMNS + "; CREATE TABLE COPY1" + COLUMNS + "; CREATE TABLE COPY2" + COLUMNS
				+ "; INSERT INTO SAMPLE VALUES(1, 'Ann Lee', DATE '2020-01-31', NULL, X'414243'), (2, 'x<y', NULL, 'n', NULL)");
	}

	/** Opens the import dialog on the table and loads the file through File > Import File. */
	static ImportDialog open(String table, File file, String delimeter, boolean guess) throws Exception {
		ImportDialog d = new ImportDialog("imp");
		onEdt(() -> find(d.getContentPane(), JComboBox.class).setSelectedItem(table));
		if (guess) {
			clickMenu(d, "Guess file -> table mappings");
		}
		SwingUtilities.invokeLater(() -> d.showImportFileChooser());
		JDialog chooser = awaitDialog("Select File to Import");
		onEdt(() -> {
			find(chooser.getContentPane(), JTextField.class).setText(file.getPath());
			find(chooser.getContentPane(), JComboBox.class).setSelectedItem(delimeter);
			find(chooser.getContentPane(), JButton.class, "Ok").doClick();
		});
		return d;
	}

	/** Presses Import and returns the texts of the dialogs it opens, an error's first. */
	static String importData(ImportDialog d, boolean error) throws Exception {
		SwingUtilities.invokeLater(() -> find(d.getContentPane(), JButton.class, "Import").doClick());
		return (error ? closeDialog(awaitDialog("Error")) : "") + closeDialog(awaitDialog("Imported Data"));
	}

	/** Relation lines, but the one to the column given, that move when worked out again now. */
	static int staleLines(ImportDialog d, String skip) throws Exception {
		int[] stale = new int[1];
		onEdt(() -> {
			for (Component c : d.getImportContainer().getComponents()) {
				if (c instanceof RelationShape && !((RelationShape) c).getToColumn().getModel().getTitle().equals(skip)) {
					java.awt.Rectangle before = c.getBounds();
					((RelationShape) c).reCalculateShape(false);
					stale[0] += before.equals(c.getBounds()) ? 0 : 1;
				}
			}
		});
		return stale[0];
	}

	@Test
	public void exportedXmlImportsIntoAnEmptyCopyThroughGuessedMappings() throws Exception {
		File xml = new File(tmp.getRoot(), "sample.xml");
		ExportDialog export = new ExportDialog("imp");
		onEdt(() -> find(export.getContentPane(), JComboBox.class).setSelectedItem("SAMPLE"));
		ExportTest.export(export, xml, "Table Data :", "Save as XML. [Allows Blob/Clob Data Export");
		ImportDialog d = open("COPY1", xml, ",", true);
		// XML dates are epoch milliseconds, which no date pattern reads: that mapping is dropped.
		onEdt(() -> {
			for (Component c : d.getImportContainer().getComponents()) {
				if (c instanceof RelationShape && ((RelationShape) c).getToColumn().getModel().getTitle().equals("BORN")) {
					d.getImportContainer().removeRelationShape((RelationShape) c, true);
				}
			}
		});
		assertEquals(4, d.getImportContainer().getImportMappingHandler().getImportMappings().size());
		assertTrue(importData(d, false).contains("Imported 2 rows"));
		assertEquals("1;2", query("imp", "SELECT ID FROM COPY1 ORDER BY ID"));
		assertEquals("Ann Lee;x<y", query("imp", "SELECT NAME FROM COPY1 ORDER BY ID"));
		assertEquals("null;n", query("imp", "SELECT NOTE FROM COPY1 ORDER BY ID"));
		assertEquals("ABC;null", query("imp", "SELECT PIC FROM COPY1 ORDER BY ID"));
	}

	@Test
	public void textImportStopsAtAFailingRowUnlessErrorsAreIgnored() throws Exception {
		File text = new File(tmp.getRoot(), "sample.txt");
		Files.write(text.toPath(), "1|Ann|2020-01-31||QUJD\nx|Bad|2020-01-31||\n3|Cy|2021-02-28|n|\n".getBytes());
		ImportDialog d = open("COPY2", text, "|", false);
		String[] target = { "ID", "NAME", "BORN", "NOTE", "PIC" };
		for (int i = 0; i < target.length; i++) {
			ColumnShape from = d.getImportContainer().getFileShape().getColumnShape("Column #" + i);
			ColumnShape to = d.getImportContainer().getTableShape().getColumnShape(target[i]);
			SwingUtilities.invokeLater(() -> d.getImportContainer().addRelationShape(
					new RelationShape(from, to, new DefaultRelationShapeModel(" ", from.getModel(), (SQLColumnShapeModel) to.getModel())), true));
			if (i == 2) {
				// A date column asks for its format; the default is the pattern the file uses.
				JDialog format = awaitDialog("Select DateFormat");
				onEdt(() -> find(format.getContentPane(), JButton.class, "Ok").doClick());
				// OK lays the container out again, so the lines mapped before sit at their columns;
				// the new line is laid out with the next layout.
				assertEquals(0, staleLines(d, "BORN"));
			}
		}
		assertTrue(importData(d, true).contains("Imported 1 rows"));
		assertEquals("1", query("imp", "SELECT ID FROM COPY2"));

		clickMenu(d, "Ignore Import Errors");
		assertTrue(importData(d, false).contains("Imported 2 rows"));
		assertEquals("1;1;3", query("imp", "SELECT ID FROM COPY2 ORDER BY ID"));
		assertEquals("2020-01-31", query("imp", "SELECT DISTINCT BORN FROM COPY2 WHERE ID = 1"));
		assertEquals("null", query("imp", "SELECT DISTINCT NOTE FROM COPY2 WHERE ID = 1"));
		assertEquals("ABC", query("imp", "SELECT DISTINCT PIC FROM COPY2 WHERE ID = 1"));
		assertEquals("n", query("imp", "SELECT NOTE FROM COPY2 WHERE ID = 3"));
	}
}
