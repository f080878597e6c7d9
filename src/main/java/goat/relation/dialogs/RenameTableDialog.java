package goat.relation.dialogs;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.relation.RelationTab;
import goat.relation.actions.RefreshViewAction;
import goat.util.Helper;
import goat.util.SelectFocusListener;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;

/**
 * Modal dialog that renames a table with ALTER TABLE ... RENAME TO, or, given a column, that
 * column with ALTER TABLE ... RENAME COLUMN ... TO (RenameColumnDialog). The new name is used as
 * typed, unquoted, like the names in the other generated statements. The dialog stays open when
 * the statement fails.
 */
public class RenameTableDialog extends DefaultDialog implements ActionListener
{
	private JTextField nameField = new JTextField(30);
	private JButton okButton = new JButton("Rename");
	private JButton cancelButton = new JButton("Cancel");
	private RelationTab relationTab;
	private String table;
	private String column;

	public RenameTableDialog(RelationTab relationTab, String table)
	{
		this(relationTab, table, null);
	}

	/**
	 * @param column the column to rename, or null to rename the table
	 */
	protected RenameTableDialog(RelationTab relationTab, String table, String column)
	{
		super(Goat.getMainWindow(), column == null ? "Rename Table" : "Rename Column", true);
		this.relationTab = relationTab;
		this.table = table;
		this.column = column;
		initialize();
		pack();
		Helper.center(Goat.getMainWindow(), this);
	}

	private void initialize()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel southPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 2, 5);
		c.gridy = -1;
		addRow(mainPanel, c, "Table", new JLabel(table));
		if (column != null)
			addRow(mainPanel, c, "Column", new JLabel(column));
		addRow(mainPanel, c, "New Name", nameField);

		southPanel.add(okButton);
		southPanel.add(cancelButton);

		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Starts with the current name, selected, so typing replaces it.
		nameField.setText(column == null ? table : column);
		nameField.addFocusListener(new SelectFocusListener());
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	/**
	 * Adds a row below the last one: the label in the first column, the field filling the second.
	 */
	private static void addRow(JPanel panel, GridBagConstraints c, String label, JComponent field)
	{
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		panel.add(field, c);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton)
		{
			closeAction();
		}
		if (e.getSource() == okButton)
		{
			String what = column == null ? "table" : "column";
			String newName = nameField.getText().trim();
			if (newName.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid " + what + " name");
				return;
			}
			String dbname = relationTab.getDbname();
			// Only the old table name is qualified; a new table name stays in the same schema.
			String sql = "ALTER TABLE " + Helper.getPrefix(dbname) + table
				+ (column == null ? " RENAME TO " : " RENAME COLUMN " + column + " TO ") + newName;
			try
			{
				DatabaseQuerySupport.getInstance(dbname).executeSQL(sql);
				dispose();
				if (column == null)
				{
					// As after a table drop, the item lists are reloaded before the view is redrawn.
					DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(dbname);
					sup.fireSchemaSelectedEvent(sup.getCurrentSchema());
					DatabaseConnectSupport.fireStatusChangedEvent(table + " renamed to " + newName + ".");
				}
				RefreshViewAction.refreshView(relationTab);
			}
			catch (SQLException ex)
			{
				new ErrorDialog("Error renaming " + what + ".\n" + sql, ex).setVisible(true);
			}
		}
	}

	public void closeAction()
	{
		dispose();
	}

	public String getHelpIndex()
	{
		return null;
	}
}
