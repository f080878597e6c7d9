/*
 * Exercises two dialogs opened from the Database menu against the in-memory H2 database that
 * TabFixture connects. The first is Create Table with a foreign key picked in a nested dialog; the
 * second is Update Data, built from combo boxes and text fields. setUp creates table SHELF with
 * two rows once for the class. Each test fills its dialog on the event thread and presses the
 * final button with invokeLater, because a message box then opens and would block an
 * invokeAndWait. It reads that message through TabFixture.acceptMessage, then confirms the change
 * through JDBC.
 */
package goat.sql;

import goat.GoatTestSupport;

import static org.junit.Assert.*;

import goat.beans.DatabaseConnectSupport;
import goat.table.TabFixture;

import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class TableDialogsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TabFixture.dataTab();
		TabFixture.sql("create table shelf(sid int primary key, label varchar(20))");
		TabFixture.sql("insert into shelf values (1,'top'),(2,'low')");
	}

	@Test(timeout = 60000)
	public void createTableWithForeignKeyChosenInDialog() throws Exception {
		TabFixture.menu("Database", "Create Table");
		CreateTableDialog dialog = TabFixture.waitForWindow(CreateTableDialog.class);
		JTable columns = GoatTestSupport.find(dialog, JTable.class);
		SwingUtilities.invokeAndWait(() -> {
			GoatTestSupport.find(dialog, JTextField.class).setText("book");
			// Two clicks make two column rows: row 0 is bid with its column 0 cell set true, and
			// row 1 is shelf_id, which gets the foreign key.
			GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Add")).doClick();
			GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Add")).doClick();
			columns.setValueAt(true, 0, 0);
			columns.setValueAt("bid", 0, 2);
			columns.setValueAt("INTEGER", 0, 3);
			columns.setValueAt("shelf_id", 1, 2);
			columns.setValueAt("INTEGER", 1, 3);
			// Starting an edit on row 1's column 1 cell creates the editor component that the next
			// step clicks.
			columns.editCellAt(1, 1);
		});
		// The Foreign cell's button opens the foreign key dialog.
		SwingUtilities.invokeLater(() -> ((JButton) columns.getEditorComponent()).doClick());
		ForeignKeyDialog keys = TabFixture.waitForWindow(ForeignKeyDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			GoatTestSupport.find(keys, JComboBox.class).setSelectedItem("SHELF");
			GoatTestSupport.find(keys, JButton.class, b -> b.getText().equals("Select")).doClick();
		});
		// Passing null only flushes queued events, so the key chosen in that dialog is applied
		// before Create is pressed.
		TabFixture.settle(null);
		SwingUtilities.invokeLater(() -> GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Create")).doClick());
		assertEquals("Table 'book' created successfully.", TabFixture.acceptMessage());
		SwingUtilities.invokeAndWait(() -> dialog.closeAction());

		// H2 stores unquoted names in upper case, so 'book' is looked up as BOOK; only the table
		// SHELF was chosen, yet the key must reference its primary key SID.
		ResultSet rs = DatabaseConnectSupport.getInstance(TabFixture.DB).getMetaData().getImportedKeys(null, "PUBLIC", "BOOK");
		assertTrue(rs.next());
		assertEquals("SHELF_ID", rs.getString("FKCOLUMN_NAME"));
		assertEquals("SID", rs.getString("PKCOLUMN_NAME"));
	}

	@Test(timeout = 60000)
	public void updateDataChangesRows() throws Exception {
		TabFixture.menu("Database", "Update Data");
		UpdateDataDialog dialog = TabFixture.waitForWindow(UpdateDataDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// find is given predicates that return false for every non-null component, so it keeps
			// visiting; each visit stores the component into the arrays in visit order, with n
			// counting per type.
			JComboBox[] boxes = new JComboBox[3];
			JTextField[] fields = new JTextField[2];
			int[] n = new int[2];
			GoatTestSupport.find(dialog, JComboBox.class, c -> (boxes[n[0]++] = c) == null);
			// An editable combo box holds its own text field, so fields whose parent is a
			// JComboBox are left out, leaving the two value fields.
			GoatTestSupport.find(dialog, JTextField.class, f -> !(f.getParent() instanceof JComboBox) && (fields[n[1]++] = f) == null);
			boxes[0].setSelectedItem("SHELF");
			boxes[1].setSelectedItem("LABEL");
			fields[0].setText("middle");
			// Add >> is pressed once the SET column and value are chosen, and Add once the WHERE
			// column and value are; the four-row text area then shows the statement with ?
			// placeholders.
			GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Add >>")).doClick();
			boxes[2].setSelectedItem("SID");
			fields[1].setText("2");
			GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Add")).doClick();
			assertEquals("UPDATE PUBLIC.SHELF\n SET LABEL = ?\n WHERE SID = ?", GoatTestSupport.find(dialog, JTextArea.class, a -> a.getRows() == 4).getText());
		});
		// invokeLater, because Update raises a message box.
		SwingUtilities.invokeLater(() -> GoatTestSupport.find(dialog, JButton.class, b -> b.getText().equals("Update")).doClick());
		assertEquals("1 rows updated by query.", TabFixture.acceptMessage());

		ResultSet rs = DatabaseConnectSupport.getInstance(TabFixture.DB).getConnection().createStatement()
				.executeQuery("select label from shelf where sid = 2");
		rs.next();
		// Row 2 held 'low' before; 'middle' shows the placeholders were bound to the values
		// entered.
		assertEquals("middle", rs.getString(1));
	}
}
