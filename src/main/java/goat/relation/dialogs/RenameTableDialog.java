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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;

/**
 * Modal dialog that renames a table with ALTER TABLE ... RENAME TO. The new name is used as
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

	public RenameTableDialog(RelationTab relationTab, String table)
	{
		super(Goat.getMainWindow(), "Rename Table", true);
		this.relationTab = relationTab;
		this.table = table;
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
		c.gridx = 0;
		c.gridy = 0;
		mainPanel.add(new JLabel("Table"), c);
		c.gridx = 1;
		c.weightx = 1;
		mainPanel.add(new JLabel(table), c);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		mainPanel.add(new JLabel("New Name"), c);
		c.gridx = 1;
		c.weightx = 1;
		mainPanel.add(nameField, c);

		southPanel.add(okButton);
		southPanel.add(cancelButton);

		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Starts with the current name, selected, so typing replaces it.
		nameField.setText(table);
		nameField.addFocusListener(new SelectFocusListener());
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton)
		{
			closeAction();
		}
		if (e.getSource() == okButton)
		{
			String newName = nameField.getText().trim();
			if (newName.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid table name");
				return;
			}
			String dbname = relationTab.getDbname();
			// Only the old name is qualified; the new name stays in the same schema.
			String sql = "ALTER TABLE " + Helper.getPrefix(dbname) + table + " RENAME TO " + newName;
			try
			{
				DatabaseQuerySupport.getInstance(dbname).executeSQL(sql);
				dispose();
				// As after a table drop, the item lists are reloaded before the view is redrawn.
				DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(dbname);
				sup.fireSchemaSelectedEvent(sup.getCurrentSchema());
				DatabaseConnectSupport.fireStatusChangedEvent(table + " renamed to " + newName + ".");
				RefreshViewAction.refreshView(relationTab);
			}
			catch (SQLException ex)
			{
				new ErrorDialog("Error renaming table.\n" + sql, ex).setVisible(true);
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
