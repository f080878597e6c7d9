/*
 * Exports two tables that reference each other, together with their keys, an index and their rows,
 * to one schema file. It then imports that file into empty H2 databases. One test presses Import
 * and checks the tables, rows, keys and index that result; the other presses Generate DDL and
 * checks that the statements are shown but no table is created. exportSchema must run first, since
 * both tests read the file it writes.
 */
package goat.io;

import static goat.GoatTestSupport.find;
import static goat.io.IoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Export Table Schema with data, then Import Schema and Generate DDL into empty databases. */
public class SchemaImportTest {

	/**
	 * The folder is shared by the whole class, so the file written in exportSchema is still there
	 * for each test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by exportSchema and read by importSchema in every test.
	 */
	static File schema;

	/**
	 * The keys of PARENT and CHILD point at each other, so the export writes one of them under the
	 * other table; each must come back on the table its fkTable names.
	 */
	@BeforeClass
	public static void exportSchema() throws Exception {
		start();
		connect("sch", "CREATE TABLE PARENT(ID INT PRIMARY KEY, NAME VARCHAR(20), FAV INT);"
				+ "CREATE TABLE CHILD(ID INT PRIMARY KEY, PID INT NOT NULL, PIC VARBINARY(10), BORN DATE,"
				+ " CONSTRAINT CHILD_PARENT FOREIGN KEY(PID) REFERENCES PARENT(ID));"
				+ "ALTER TABLE PARENT ADD CONSTRAINT PARENT_FAV FOREIGN KEY(FAV) REFERENCES CHILD(ID);"
				+ "CREATE INDEX CHILD_BORN ON CHILD(BORN);"
				+ "INSERT INTO PARENT VALUES(1, 'Ann', NULL), (2, 'Bob', NULL);"
				+ "INSERT INTO CHILD VALUES(10, 1, X'414243', DATE '2020-01-31'), (11, 2, NULL, NULL);"
				+ "UPDATE PARENT SET FAV = 10 WHERE ID = 1");
		schema = new File(tmp.getRoot(), "two.schema");
		ExportDialog d = new ExportDialog("sch");
		onEdt(() -> {
			find(d.getContentPane(), javax.swing.JRadioButton.class, "Table Schema :").doClick();
			// Rows 0 and 1 of the list select both tables for export.
			find(d.getContentPane(), JList.class).setSelectionInterval(0, 1);
			find(d.getContentPane(), JCheckBox.class, "Export Table Data").doClick();
		});
		// The message comes only after the file passed export-schema.xsd.
		assertTrue(ExportTest.export(d, schema).contains("Exported 2 schemas"));
	}

	/** File > Import Schema on a new database, pressing the given button of the chooser. */
	static String importSchema(String db, String button, String resultTitle) throws Exception {
		// No SQL is given, so the database starts with no tables.
		connect(db, null);
		ImportDialog d = new ImportDialog(db);
		// The chooser is modal, so it is opened with invokeLater and filled in from this thread.
		SwingUtilities.invokeLater(() -> d.showImportSchemaChooser());
		JDialog chooser = awaitDialog("Select Schema to Import");
		onEdt(() -> {
			find(chooser.getContentPane(), JTextField.class).setText(schema.getPath());
			find(chooser.getContentPane(), JButton.class, button).doClick();
		});
		// The result dialog is read and closed first; the chooser is still open after that and is
		// closed next.
		String text = closeDialog(awaitDialog(resultTitle));
		closeDialog(chooser);
		return text;
	}

	@Test
	public void importRecreatesTablesKeysIndexesAndRows() throws Exception {
		assertTrue(importSchema("sch2", "Import", "Imported Schema").contains("Imported 2 tables"));
		assertEquals("Ann;Bob", query("sch2", "SELECT NAME FROM PARENT ORDER BY ID"));
		// Ann's FAV of 10 coming back shows that the rows and the circular key were both restored.
		assertEquals("10;null", query("sch2", "SELECT FAV FROM PARENT ORDER BY ID"));
		assertEquals("ABC;null", query("sch2", "SELECT PIC FROM CHILD ORDER BY ID"));
		assertEquals("2020-01-31;null", query("sch2", "SELECT BORN FROM CHILD ORDER BY ID"));
		// Each foreign key sits on the table that holds it: CHILD_PARENT on CHILD and PARENT_FAV
		// on PARENT.
		assertEquals("CHILD.CHILD_PARENT;PARENT.PARENT_FAV", query("sch2", "SELECT TABLE_NAME || '.' || CONSTRAINT_NAME"
				+ " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY' ORDER BY 1"));
		assertEquals("CHILD;PARENT", query("sch2", "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS"
				+ " WHERE CONSTRAINT_TYPE = 'PRIMARY KEY' ORDER BY 1"));
		assertEquals("CHILD_BORN", query("sch2", "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = 'CHILD_BORN'"));
	}

	@Test
	public void generateDdlShowsTheStatementsWithoutRunningThem() throws Exception {
		String ddl = importSchema("sch3", "Generate DDL", "Generated DDL");
		// The INT columns come out as INTEGER, and the primary-key column ID is NOT NULL.
		assertTrue(ddl, ddl.contains("CREATE TABLE PARENT (\n\tID INTEGER NOT NULL,\n\tNAME VARCHAR(20),\n\tFAV INTEGER\n);"));
		assertTrue(ddl, ddl.contains("ALTER TABLE PARENT ADD CONSTRAINT PARENT_FAV\n\tFOREIGN KEY (FAV) REFERENCES CHILD (ID);"));
		// No table exists in PUBLIC, so Generate DDL ran none of its statements.
		assertEquals("0", query("sch3", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"));
	}
}
