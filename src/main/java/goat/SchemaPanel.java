package goat;

import goat.beans.DatabaseConnectListener;
import goat.beans.DatabaseConnectSupport;
import goat.database.DatabaseInfo;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Schema Panel
 * </p>
 */
public class SchemaPanel extends JPanel implements ActionListener,
		DatabaseConnectListener {

	/**
	 * Combo box listing schema
	 */
	JComboBox schemaBox;

	/**
	 * Appears on top of the list
	 */
	public static final String SELECT_SCHEMA = "-- Select Schema --";

	// field to store parent panel
	ItemLister parent = null;

	// field to store database to which this panel is associated
	String dbname = null;

	// Map to store schema names
	Map<String, String> schemaItems;

	/**
	 * <p>
	 * Constructs the panel for the given parent
	 * </p>
	 * 
	 * @param il
	 *            the panel which holds this panel
	 */

	public SchemaPanel(ItemLister il) {
		schemaBox = new JComboBox<>();
		schemaItems = new HashMap<>();
		parent = il;
		initialize();
	}

	private void initialize() {
		JLabel label = new JLabel("Schema ");
		label.setDisplayedMnemonic('s');

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(label, BorderLayout.WEST);
		schemaBox.addItem(SELECT_SCHEMA);
		add(schemaBox, BorderLayout.CENTER);
		// Connect events are only received when the parent already has a database name.
		if (parent.getDatabaseName() != null) {
			dbname = parent.getDatabaseName();
			DatabaseConnectSupport.getInstance(dbname)
					.addDatabaseConnectListener(this);
		}
	}

	/**
	 * <p>
	 * Announces the newly selected schema in the status and to the listeners
	 * </p>
	 * 
	 * @param event
	 *            the action event of a click
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == schemaBox) {
			String schema = (String) schemaBox.getSelectedItem();
			// The placeholder maps to null, so the status then reads "Current Schema : null".
			if (schema.equals(SELECT_SCHEMA))
				schema = null;
			String newStatus = "Current Schema : " + schema;
			DatabaseConnectSupport.fireStatusChangedEvent(newStatus);
			DatabaseConnectSupport.getInstance(dbname).fireSchemaSelectedEvent(
					schema);

		}
	}

	/**
	 * It returns the Map of upper-case schema names to schema names.
	 * 
	 * @return the Map containing the upper-case and original schema names
	 */
	public Map getSchemas() {
		return schemaItems;
	}

	/**
	 * Returns the selected schema name
	 * 
	 * @return selected schema <code>String</code>
	 */
	public String getSelectedSchema() {
		// Index 0 is always the placeholder.
		if (schemaBox.getSelectedItem() == null
				|| schemaBox.getSelectedIndex() == 0) {
			return null;
		} else {
			return (String) schemaBox.getSelectedItem();
		}
	}

	/**
	 * Returns the number of entries in the schema list
	 * 
	 * @return count of entries including the placeholder <code>int</code>
	 */
	public int getSchemaCount() {
		return schemaBox.getItemCount();
	}

	/**
	 * Moves focus to the schema list
	 */
	public void setComboFocus() {
		schemaBox.requestFocus();
	}

	/**
	 * Forgets the database this panel is associated with.
	 * 
	 * @param dbInfo
	 *            the information about the database creating this event
	 */
	public void databaseClosed(DatabaseInfo dbInfo) {
		dbname = null;
	}

	/**
	 * Retrieves the schemas of the connected database and fills the schema
	 * list with them
	 * 
	 * @param dbInfo
	 *            the information about the database creating this event
	 */
	public void databaseConnect(DatabaseInfo dbInfo) {
		dbname = dbInfo.databaseName;
		// Removing and adding items can fire action events. Detaching the listener first stops
		// repopulation from announcing spurious schema selections.
		schemaBox.removeActionListener(this);
		try (ResultSet rs = DatabaseConnectSupport.getInstance(dbname).getMetaData()
					.getSchemas()) {
			// With a null result set, the existing list is kept.
			if (rs != null) {
				schemaBox.removeAllItems();
				schemaItems.clear();
				schemaBox.addItem(SELECT_SCHEMA);
				String name;
				while (rs.next()) {
					name = rs.getString("TABLE_SCHEM");
					// Rows with a null schema name are skipped.
					if (name == null)
						continue;
					else {
						schemaBox.addItem(name);
						// Keys are upper-cased for case-insensitive lookup. Names that differ only
						// in case keep the last one read.
						schemaItems.put(name.toUpperCase(), name);
					}
				}
			}
			// More than one item means at least one schema besides the placeholder. Only then is
			// the listener re-attached.
			if (schemaBox.getItemCount() > 1) {
				schemaBox.addActionListener(this);
				if (dbInfo.schema != null
						&& schemaItems.get(dbInfo.schema.toUpperCase()) != null) {
					// The listener is attached, so this selection fires actionPerformed and
					// announces the schema. The return skips setSchemaCount below.
					schemaBox.setSelectedItem(schemaItems.get(dbInfo.schema.toUpperCase()));
					return;
				}
			}
			// The placeholder is excluded, e.g. 4 items gives a count of 3.
			DatabaseConnectSupport.getInstance(dbname).setSchemaCount(
					schemaBox.getItemCount() - 1);
		} catch (SQLException sqe) {
			schemaBox.addActionListener(this);
			new ErrorDialog(
					"Error occurred while retrieving schemas for the catalog",
					sqe).setVisible(true);
		}
	}
}
