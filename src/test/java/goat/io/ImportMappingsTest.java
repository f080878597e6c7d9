/*
 * Tests the Import Mappings dialog, whose table lists each JDBC type name in column 0 with one
 * column of type names per database dictionary. One test adds a mapping for the connected H2
 * database, edits its VARCHAR entry, saves, reloads the user settings and checks that a new dialog
 * and DictionaryFactory both see the edit. The other test adds the same name twice and expects the
 * second attempt to be rejected.
 */
package goat.io;

import static goat.GoatTestSupport.find;
import static goat.io.IoTestSupport.*;
import static org.junit.Assert.assertEquals;

import goat.database.dictionary.DictionaryFactory;
import goat.sessions.SessionManager;

import java.sql.Types;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** File > Import Mappings: add a database dictionary, change a type, save, reopen. */
public class ImportMappingsTest {

	/**
	 * Returns the row whose first cell reads the given type, for example "Types.VARCHAR", or -1 if
	 * no row matches.
	 */
	static int row(JTable t, String type) {
		for (int i = 0; i < t.getRowCount(); i++) {
			if (t.getValueAt(i, 0).toString().equals(type)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void typeChangedInAnAddedDictionaryIsThereAfterSaveAndReopen() throws Exception {
		start();
		connect("map", null);
		ImportMappingsDialog d = new ImportMappingsDialog("map");
		JTable table = find(d.getContentPane(), JTable.class);
		// Add Database offers the connected database's product name.
		SwingUtilities.invokeLater(() -> find(d.getContentPane(), JButton.class, "Add Database").doClick());
		JDialog add = awaitDialog("Add Database Mapping");
		onEdt(() -> find(add.getContentPane(), JButton.class, "Add").doClick());
		// With the name left as suggested, the new column is headed "h2".
		assertEquals("h2", table.getColumnName(2));
		onEdt(() -> {
			table.setValueAt("CHARACTER VARYING(n)", row(table, "Types.VARCHAR"), 2);
			find(d.getContentPane(), JButton.class, "Save").doClick();
		});
		// Saving and then loading the settings means the reopened dialog reads the mapping from
		// the stored settings.
		SessionManager.getInstance().saveUserSettings();
		SessionManager.getInstance().loadUserSettings();

		JTable reopened = find(new ImportMappingsDialog("map").getContentPane(), JTable.class);
		int varchar = row(reopened, "Types.VARCHAR");
		assertEquals("h2", reopened.getColumnName(2));
		assertEquals("CHARACTER VARYING(n)", reopened.getValueAt(varchar, 2).toString());
		// The new column started from copies of the default one, which stays as it was.
		assertEquals("VARCHAR(n)", reopened.getValueAt(varchar, 1).toString());
		// The dictionary is looked up as "H2" and returns the edited name without the "(n)"
		// suffix.
		assertEquals("CHARACTER VARYING", DictionaryFactory.getDictionary("H2").getTypeMapping(Types.VARCHAR).getTypeName());
	}

	@Test
	public void nameWithCapitalsIsNotAddedTwice() throws Exception {
		start();
		connect("map", null);
		ImportMappingsDialog d = new ImportMappingsDialog("map");
		for (int i = 0; i < 2; i++) {
			// Both clicks are queued, because the Add Database dialog and the error from the
			// second Add are modal windows the test must reach.
			SwingUtilities.invokeLater(() -> find(d.getContentPane(), JButton.class, "Add Database").doClick());
			JDialog add = awaitDialog("Add Database Mapping");
			onEdt(() -> find(add.getContentPane(), JTextField.class).setText("MyDb"));
			SwingUtilities.invokeLater(() -> find(add.getContentPane(), JButton.class, "Add").doClick());
		}
		// An empty invokeAndWait returns only once the event thread has reached the clicks queued
		// before it.
		onEdt(() -> {});
		// Three columns remain: the type names, the default mapping, and a single MyDb.
		assertEquals(3, find(d.getContentPane(), JTable.class).getColumnCount());
		assertEquals("Database Mapping already exists. Cannot add\n", closeDialog(awaitDialog("Error")));
		// The Add Database dialog stays open after the error, so it is closed here.
		closeDialog(awaitDialog("Add Database Mapping"));
	}
}
