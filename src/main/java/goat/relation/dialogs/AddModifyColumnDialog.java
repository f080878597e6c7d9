package goat.relation.dialogs;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.database.dictionary.SQLTypeMapping;
import goat.relation.RelationTab;
import goat.relation.SQLColumnShapeModel;
import goat.relation.actions.RefreshViewAction;
import goat.sql.ColumnInfo;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.SelectFocusListener;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.TableShape;

/**
 * Modal dialog that adds a column to the selected table (type 1) or changes the type of the
 * selected column (type 2). The shape is the one the right click selected. The column name is used
 * as typed, unquoted, like the names in the other generated statements.
 */
public class AddModifyColumnDialog extends DefaultDialog implements ActionListener
{
	public static final int ADD_COLUMN = 1;
	public static final int MODIFY_COLUMN = 2;

	private JTextField nameField = new JTextField(20);
	private JComboBox typeBox;
	private JTextField sizeField = new JTextField(5);
	private JTextField decimalField = new JTextField(5);
	private JCheckBox nullBox = new JCheckBox("Allow NULL", true);
	private JButton okButton;
	private JButton cancelButton = new JButton("Cancel");
	private RelationTab relationTab;
	private int type;
	private String table;
	private ColumnInfo info;

	public AddModifyColumnDialog(RelationTab relationTab, int type)
	{
		super(Goat.getMainWindow(), type == ADD_COLUMN ? "Add Column" : "Modify Column", true);
		this.relationTab = relationTab;
		this.type = type;
		okButton = new JButton(type == ADD_COLUMN ? "Add" : "Modify");
		DrawableShape shape = relationTab.getShapeContainer().getSelectedShape();
		if (type == ADD_COLUMN)
		{
			table = ((TableShape) shape).getModel().getTitle();
		}
		else
		{
			info = ((SQLColumnShapeModel) ((ColumnShape) shape).getModel()).getColumnInfo();
			table = info.getTableName();
		}
		initialize();
		pack();
		Helper.center(Goat.getMainWindow(), this);
	}

	private void initialize()
	{
		DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(relationTab.getDbname());
		// As in the create table dialog, the type names come from the dictionary of this database
		// product, else the default one; an empty list still leaves the combo editable.
		Dictionary dict = null;
		Set<String> types = new TreeSet<String>();
		try
		{
			if (DictionaryFactory.hasDictionary(dcs.getDatabaseProductName()))
				dict = DictionaryFactory.getDictionary(dcs.getDatabaseProductName());
			else
				dict = DictionaryFactory.getDefaultDictionary();
			types = dict.getAllTypeNames(dcs.getMetaData());
		}
		catch (GoatException e)
		{}
		catch (SQLException e)
		{}
		typeBox = new JComboBox(types.toArray());
		typeBox.setEditable(true);

		if (type == MODIFY_COLUMN)
		{
			nameField.setText(info.getColumnName());
			// Renaming is the separate Rename item; the nullability is shown but not changed here.
			nameField.setEditable(false);
			nullBox.setSelected(info.isNullable());
			nullBox.setEnabled(false);
			typeBox.setSelectedItem(info.getType());
			// Size and decimals are filled only where the dictionary's type mapping asks for them,
			// as the table DDL does, e.g. 20 for VARCHAR but nothing for INTEGER.
			SQLTypeMapping typeData = dict == null ? null : dict.getTypeMapping(info.getDataType());
			if (typeData != null && typeData.isRequireSize())
			{
				sizeField.setText(String.valueOf(info.getSize()));
				if (typeData.isRequirePrecision())
					decimalField.setText(String.valueOf(info.getPrecision()));
			}
		}

		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel southPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 2, 5);
		String[] labels = {"Table", "Name", "Type", "Size", "Decimals", ""};
		Component[] fields = {new JLabel(table), nameField, typeBox, sizeField, decimalField, nullBox};
		for (int i = 0; i < labels.length; i++)
		{
			c.gridx = 0;
			c.gridy = i;
			c.weightx = 0;
			mainPanel.add(new JLabel(labels[i]), c);
			c.gridx = 1;
			c.weightx = 1;
			mainPanel.add(fields[i], c);
		}

		southPanel.add(okButton);
		southPanel.add(cancelButton);

		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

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
			String name = nameField.getText().trim();
			Object typeItem = typeBox.getEditor().getItem();
			String typeName = typeItem == null ? "" : typeItem.toString().trim();
			if (name.length() == 0 || typeName.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid column name and type");
				return;
			}
			// Size "10" with decimals "2" gives "(10,2)"; decimals without a size are dropped, as
			// in the create table dialog.
			String size = sizeField.getText().trim();
			String decimals = decimalField.getText().trim();
			if (size.length() > 0)
				typeName += "(" + size + (decimals.length() > 0 ? "," + decimals : "") + ")";
			String nullText = nullBox.isSelected() ? "" : " NOT NULL";

			String dbname = relationTab.getDbname();
			String sql = "ALTER TABLE " + Helper.getPrefix(dbname) + table;
			try
			{
				String product = DatabaseConnectSupport.getInstance(dbname).getDatabaseProductName().toLowerCase();
				if (type == ADD_COLUMN)
					sql += " ADD " + name + " " + typeName + nullText;
				// MySQL and MariaDB have no SET DATA TYPE, and their MODIFY restates the
				// nullability.
				else if (product.indexOf("mysql") != -1 || product.indexOf("mariadb") != -1)
					sql += " MODIFY " + name + " " + typeName + nullText;
				else
					sql += " ALTER COLUMN " + name + " SET DATA TYPE " + typeName;
				DatabaseQuerySupport.getInstance(dbname).executeSQL(sql);
				dispose();
				RefreshViewAction.refreshView(relationTab);
			}
			catch (SQLException ex)
			{
				new ErrorDialog("Error " + (type == ADD_COLUMN ? "adding" : "modifying") + " column.\n" + sql, ex)
					.setVisible(true);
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
