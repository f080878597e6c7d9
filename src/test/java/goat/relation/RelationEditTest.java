/*
 * Edits the schema through the Relationships tab's right-click popups and checks each result
 * twice: in JDBC column metadata and in the redrawn `TableShape`. `setUp` creates `ED_T` and
 * `ED_R` once in the shared fixture database. Each test then touches its own table or column, so
 * one test's edits do not undo another's. `edit` fills the dialog's text fields by position,
 * clicks the named button and waits for the diagram to settle.
 */
package goat.relation;

import static goat.GoatTestSupport.onEdt;
import static goat.GoatTestSupport.waitFor;
import static goat.relation.RelationFixture.*;
import static org.junit.Assert.*;

import goat.beans.DatabaseConnectSupport;

import java.awt.Dialog;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Schema edits from the Relationships tab's menus, each checked in the database and in the
 * redrawn diagram.
 */
public class RelationEditTest {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		sql("CREATE TABLE ED_T (ID INT PRIMARY KEY, NOTE VARCHAR(30), OLD_C INT, GONE INT)");
		sql("CREATE TABLE ED_R (ID INT PRIMARY KEY)");
		refreshLists();
	}

	/** The column's size in the database, or -1 when the table has no such column. */
	static int size(String table, String column) throws Exception {
		// The lookup asks for schema PUBLIC with exact table and column names; no matching row
		// gives -1.
		DatabaseMetaData md = DatabaseConnectSupport.getInstance(DB).getMetaData();
		try (ResultSet rs = md.getColumns(null, "PUBLIC", table, column)) {
			return rs.next() ? rs.getInt("COLUMN_SIZE") : -1;
		}
	}

	static void edit(Dialog d, String button, String... texts) throws Exception {
		List<JTextField> f = fields(d);
		// A null entry leaves that field untouched, so ("null", "null", "50") changes only the
		// third field.
		onEdt(() -> { for (int i = 0; i < texts.length; i++) if (texts[i] != null) f.get(i).setText(texts[i]); return null; });
		click(d, button);
		settle();
	}

	@Test
	public void renamesATable() throws Exception {
		select("ED_R");
		edit(popup("ED_R", null, "Rename"), "Rename", "ED_R2");
		// After the rename the old table name has no ID column.
		assertEquals(-1, size("ED_R", "ID"));
		assertTrue(size("ED_R2", "ID") > 0);
		// The lists are reloaded first so the renamed table can be selected.
		refreshLists();
		select("ED_R2");
		assertNotNull(shape("ED_R2"));
	}

	@Test
	public void renamesAColumn() throws Exception {
		select("ED_T");
		edit(popup("ED_T", "OLD_C", "Rename"), "Rename", "NEW_C");
		assertTrue(size("ED_T", "NEW_C") > 0);
		assertNotNull(shape("ED_T").getColumnShape("NEW_C"));
		assertNull(shape("ED_T").getColumnShape("OLD_C"));
	}

	@Test
	public void addsAColumn() throws Exception {
		select("ED_T");
		// name, the type combo's editor, size
		edit(popup("ED_T", null, "Add Column"), "Add", "EXTRA", "VARCHAR", "12");
		assertEquals(12, size("ED_T", "EXTRA"));
		assertNotNull(shape("ED_T").getColumnShape("EXTRA"));
	}

	@Test
	public void modifiesAColumnsType() throws Exception {
		select("ED_T");
		Dialog d = popup("ED_T", "NOTE", "Modify");
		// The current size is filled in, as the dictionary asks a size for VARCHAR.
		assertEquals("30", fields(d).get(2).getText());
		edit(d, "Modify", null, null, "50");
		assertEquals(50, size("ED_T", "NOTE"));
		SQLColumnShapeModel m = (SQLColumnShapeModel) shape("ED_T").getColumnShape("NOTE").getModel();
		assertEquals(50, m.getColumnInfo().getSize());
	}

	@Test
	public void refusesAnEmptyName() throws Exception {
		select("ED_T");
		Dialog d = popup("ED_T", "ID", "Rename");
		// A single space is blank once trimmed, which the dialog must refuse.
		onEdt(() -> { fields(d).get(0).setText(" "); return null; });
		click(d, "Rename");
		// `dialog(d)` waits for a modal dialog other than the rename dialog, which is the error
		// message.
		Dialog message = dialog(d);
		click(message, "OK");
		// The rename dialog is still open after the message, so the name can be corrected.
		assertTrue(d.isShowing());
		click(d, "Cancel");
		// Cancel leaves the ID column as it was.
		assertTrue(size("ED_T", "ID") > 0);
	}

	@Test
	public void dropsAColumnAfterConfirming() throws Exception {
		select("ED_T");
		click(popup("ED_T", "GONE", "Drop Column"), "Yes");
		settle();
		assertEquals(-1, size("ED_T", "GONE"));
		assertNull(shape("ED_T").getColumnShape("GONE"));
	}
}
