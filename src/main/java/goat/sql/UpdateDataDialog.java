/*
 * Collects a table, SET column values and WHERE conditions from the user, shows the matching
 * parameterized UPDATE statement and runs it against the database named by dbname. Every widget
 * event goes to actionPerformed, which edits the two clause lists and then calls
 * generateUpdateQuery to rewrite the read-only query area. On Update, that text is prepared and
 * each clause's bytes are bound, SET entries first and then WHERE entries, in the same order
 * generateUpdateQuery emitted their placeholders. LabelMouseListener lets a file's bytes replace a
 * typed value, using client properties on the file label and the value field as shared state.
 */
package goat.sql;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.sql.models.ColumnComboModel;
import goat.util.CustomChooser;
import goat.util.Helper;
import goat.util.SelectFocusListener;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import util.dialogs.DefaultDialog;

/**
 * This dialog is used to obtain input from the user to create the SQL for
 * update statement.
 */
public class UpdateDataDialog extends DefaultDialog implements ActionListener, KeyListener {
	/**
	 * Holds the table names that retrieveData loads; choosing one replaces the models of the two
	 * column combos below.
	 */
	private JComboBox tables = new JComboBox(new DefaultComboBoxModel());
	private JComboBox columns = new JComboBox(new DefaultComboBoxModel());
	private JComboBox clauseColumn = new JComboBox(new DefaultComboBoxModel());
	private JRadioButton andButton = new JRadioButton("And", true);
	private JRadioButton orButton = new JRadioButton("Or");
	private JTextField valueText = new JTextField();
	private JTextField clauseValueText = new JTextField();
	private JLabel clauseColumnType = new JLabel(" ");
	private JLabel fileSelector = new JLabel("...");
	private JButton addConditionButton = new JButton("Add");
	private JButton removeConditionButton = new JButton("Remove");
	private JButton updateButton = new JButton("Update");
	private JButton cancelButton = new JButton("Cancel");
	private JButton addColumnButton = new JButton("Add >>");
	private JButton removeColumnButton = new JButton("Remove");
	/**
	 * WHERE entries, each a ConditionClause that carries its own AND/OR connector.
	 */
	private JList conditionList = new JList(new DefaultListModel());
	/**
	 * SET entries, at most one per column, in the order their placeholders appear.
	 */
	private JList columnList = new JList(new DefaultListModel());
	private JTextArea queryArea = new JTextArea(4, 3);
	private String dbname = null;
	private boolean isChangeable = true;

	/**
	 * Constructs a new UpdateData dialog.
	 */
	public UpdateDataDialog(String dbname) {
		super(Goat.getMainWindow(), "Update Query Dialog", true);
		// Must be assigned before initialize, because retrieveData and generateUpdateQuery both
		// look up the database by this name.
		this.dbname = dbname;
		initialize();
	}

	private void initialize() {
		// Sizes the three combos to the width of this text instead of their longest item, so long
		// table or column names do not stretch the layout.
		String protValue = "ABCDEFGHIJKLMNOP";
		tables.setPrototypeDisplayValue(protValue);
		columns.setPrototypeDisplayValue(protValue);
		clauseColumn.setPrototypeDisplayValue(protValue);
		tables.addActionListener(this);
		clauseColumn.addActionListener(this);
		columns.addActionListener(this);
		cancelButton.addActionListener(this);
		addConditionButton.addActionListener(this);
		removeConditionButton.addActionListener(this);
		addColumnButton.addActionListener(this);
		removeColumnButton.addActionListener(this);
		updateButton.addActionListener(this);
		valueText.addKeyListener(this);
		tables.addKeyListener(this);
		columns.addKeyListener(this);
		clauseColumn.addKeyListener(this);
		removeColumnButton.addKeyListener(this);
		addColumnButton.addKeyListener(this);
		columnList.addKeyListener(this);
		// Cells are sized to a prototype value, so the renderer's tooltip shows the full clause
		// text when a cell cuts it off.
		columnList.setCellRenderer(new ColumnListRenderer());
		SelectFocusListener listener = new SelectFocusListener();
		valueText.addFocusListener(listener);
		clauseValueText.addFocusListener(listener);
		// When true, clicking the "..." label opens a file chooser; otherwise the value field is
		// disabled.
		if (isChangeable) {
			fileSelector.addMouseListener(new LabelMouseListener());

		} else
			valueText.setEnabled(false);
		// keyReleased only acts on events from valueText, so registering the dialog and the other
		// widgets has no visible effect.
		addKeyListener(this);
		addConditionButton.setMnemonic('a');
		removeConditionButton.setMnemonic('r');
		cancelButton.setMnemonic('c');
		updateButton.setMnemonic('u');
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JLabel updateData = new JLabel("Data to Update:");
		JLabel clauseData = new JLabel("Update Conditions: ");
		JLabel updateQuery = new JLabel("Update Query: ");
		fileSelector.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		fileSelector.setFont(queryArea.getFont());
		fileSelector.setToolTipText("Select data from a file");
		// Section headings use the default label font in bold, one point larger.
		Font boldFont = new Font(updateData.getFont().getName(), Font.BOLD, updateData.getFont().getSize() + 1);
		updateData.setFont(boldFont);
		clauseData.setFont(boldFont);
		updateQuery.setFont(boldFont);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		clauseColumnType.setBorder(BorderFactory.createLineBorder(Color.black));
		queryArea.setLineWrap(true);
		// The query is shown but cannot be edited; the Update branch prepares exactly this text,
		// so it must be rebuilt after every change to the lists.
		queryArea.setEnabled(false);
		ButtonGroup group2 = new ButtonGroup();
		group2.add(andButton);
		group2.add(orButton);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 4;
		c.gridy = 0;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(updateData, c);
		c.insets = new Insets(5, 0, 0, 10);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 1;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(new JLabel("Table Name"), c);
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 1;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(new JLabel("Column"), c);
		c.insets = new Insets(0, 0, 0, 10);
		JLabel val = new JLabel("Value", SwingConstants.RIGHT);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 3;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(val, c);
		c.insets = new Insets(0, 0, 5, 2);
		c.gridx = 2;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 2;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(addColumnButton, c);
		c.gridx = 2;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 3;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(removeColumnButton, c);
		columnList.setVisibleRowCount(3);
		// Width comes from this clause's toString, "ColumnName = value_value_value".
		columnList.setPrototypeCellValue(new ConditionClause("ColumnName", "value_value_value"));
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 3;
		c.weightx = 0.5;
		c.gridwidth = 2;
		c.gridy = 2;
		c.weighty = 0.0;
		c.gridheight = 3;
		// The SET list spans grid rows 2 to 4 beside the add and remove buttons.
		mainPanel.add(new JScrollPane(columnList), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 10);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 2;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(tables, c);
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 2;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(columns, c);
		JPanel valuePanel = new JPanel(new BorderLayout(2, 0));
		valuePanel.add(valueText, BorderLayout.CENTER);
		valuePanel.add(fileSelector, BorderLayout.EAST);
		c.insets = new Insets(0, 0, 0, 5);
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;

		c.gridy = 3;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(valuePanel, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(20, 0, 0, 0);
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 4;
		c.gridy = 6;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(clauseData, c);
		c.insets = new Insets(10, 0, 0, 10);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 7;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(new JLabel("Column"), c);
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 7;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(new JLabel("Type"), c);
		c.gridx = 2;
		c.weightx = 0.0;
		c.gridwidth = 2;
		c.gridy = 7;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(new JLabel("Value"), c);
		c.insets = new Insets(0, 0, 0, 10);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 8;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(clauseColumn, c);
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 8;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(clauseColumnType, c);
		c.gridx = 2;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.gridy = 8;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(clauseValueText, c);
		c.gridx = 3;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 8;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(addConditionButton, c);
		JPanel andOrPanel = new JPanel(new BorderLayout());
		JPanel dummy = new JPanel(new BorderLayout());
		dummy.setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 0));
		dummy.add(andButton, BorderLayout.NORTH);
		dummy.add(orButton, BorderLayout.SOUTH);
		andOrPanel.add(dummy, BorderLayout.CENTER);
		andOrPanel.setBorder(BorderFactory.createTitledBorder("Conditions:"));
		c.insets = new Insets(3, 0, 0, 10);
		c.gridx = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 9;
		c.weighty = 0.0;
		c.gridheight = 2;
		mainPanel.add(andOrPanel, c);
		conditionList.setVisibleRowCount(3);
		conditionList.setPrototypeCellValue("ColumnName=value");
		c.insets = new Insets(10, 0, 0, 10);
		c.gridx = 1;
		c.weightx = 0.0;
		c.gridwidth = 2;
		c.gridy = 9;
		c.weighty = 0.0;
		c.gridheight = 2;
		mainPanel.add(new JScrollPane(conditionList), c);
		c.gridx = 3;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridy = 9;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(removeConditionButton, c);
		c.insets = new Insets(10, 0, 0, 0);
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 4;
		c.gridy = 11;
		c.weighty = 0.0;
		c.gridheight = 1;
		mainPanel.add(updateQuery, c);
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 5;
		c.gridy = 12;
		c.weighty = 1.0;
		c.gridheight = 4;
		// Only the query area has a vertical weight, so it takes any extra height when the dialog
		// is resized.
		mainPanel.add(new JScrollPane(queryArea), c);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(getHelpButton());
		buttonPanel.add(updateButton);
		buttonPanel.add(cancelButton);
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(20, 0, 0, 0);
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 5;
		c.gridy = 16;
		c.weighty = 0.0;
		c.gridheight = 3;
		mainPanel.add(buttonPanel, c);
		// The tables listener is already registered, so adding the first item to the empty model
		// selects it and fires the tables branch of actionPerformed, which loads that table's
		// columns.
		retrieveData();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Fills the query area once the first table has been selected.
		generateUpdateQuery();
		pack();
	}

	/**
	 * Shows an error and leaves the table combo empty if the tables cannot be read;
	 * generateUpdateQuery then returns null and the query area stays blank.
	 */
	private void retrieveData() {
		Vector v = null;
		try {
			v = DatabaseQuerySupport.getInstance(dbname).getTables();
		} catch (SQLException e) {
			new ErrorDialog("Cannot Retrieve tables for the database", e).setVisible(true);
		}
		if (v == null || v.size() == 0)
			return;
		for (int i = 0; i < v.size(); i++)
			tables.addItem(v.get(i));
	}

	/**
	 * Builds the statement text from the selected table and the two lists, with a "?" for every
	 * value. Example: table T, SET list [a, b] and conditions [x, y] where y was added with Or
	 * gives "UPDATE <prefix>T\n SET a = ? , b = ?\n WHERE x = ? OR y = ?". The first condition's
	 * connector is never written.
	 */
	private String generateUpdateQuery() {
		// With no table there is nothing to build, and the query area is left as it was.
		if (tables.getSelectedItem() == null)
			return null;
		String prefix = Helper.getPrefix(dbname);
		String query = "UPDATE " + prefix + tables.getSelectedItem().toString();
		// With no column selected, the bare UPDATE text is returned without being written to the
		// query area.
		if (columns.getSelectedItem() == null)
			return query;
		// Now go through the column list and see what column we need
		if (columnList.getModel().getSize() > 0) {
			query += "\n SET ";
			for (int i = 0; i < columnList.getModel().getSize(); i++) {
				ConditionClause clause = (ConditionClause) columnList.getModel().getElementAt(i);
				query += clause.getColumn() + " = ?";
				// A separator goes after every entry except the last.
				if (i < (columnList.getModel().getSize() - 1))
					query += " , ";
			}
		}
		// Now go through the condition lists and see what conditions we need
		if (conditionList.getModel().getSize() > 0) {
			query += "\n WHERE ";
			for (int i = 0; i < conditionList.getModel().getSize(); i++) {
				ConditionClause clause = (ConditionClause) conditionList.getModel().getElementAt(i);
				// Each condition after the first is joined by the connector chosen when it was
				// added.
				if (i > 0) {
					if (clause.isAnd == true)
						query += " AND ";
					else
						query += " OR ";
				}
				query += clause.getColumn() + " = ?";
			}
		}
		queryArea.setText(query);
		return query;
	}

	/**
	 * This is the action listener class.
	 * 
	 * @param e An Action event to be processed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the event source; each branch that changes a list ends by calling
		// generateUpdateQuery.
		Object source = e.getSource();
		if (source == tables) {
			String name = (String) tables.getSelectedItem();
			try {
				// Both column combos get their own ColumnComboModel built from the same column
				// list.
				List<ColumnInfo> columnInfo = DatabaseQuerySupport.getInstance(dbname).getColumnInfos(name);
				columns.setModel(new ColumnComboModel(columnInfo.toArray()));
				clauseColumn.setModel(new ColumnComboModel(columnInfo.toArray()));
				((DefaultListModel) columnList.getModel()).removeAllElements();
				((DefaultListModel) conditionList.getModel()).removeAllElements();
				generateUpdateQuery();
			} catch (Exception ed) {
				new ErrorDialog("Error obtaining information", ed).setVisible(true);
			}
		} else if (source == clauseColumn) {
			// the cast below is used to remove compile type check
			ColumnComboModel model = (ColumnComboModel) clauseColumn.getModel();
			// The combo's selected index is used to look up the column's type for the label; when
			// no info is returned, the label keeps its old text.
			ColumnInfo info = model.getColumnInfo(clauseColumn.getSelectedIndex());
			if (info != null)
				clauseColumnType.setText(info.getType());
		} else if (source == addConditionButton) {
			// An empty condition value is ignored.
			if (clauseValueText.getText().length() == 0)
				return;
			DefaultListModel model = (DefaultListModel) conditionList.getModel();
			// The And/Or choice is read now, so each condition keeps the connector that was
			// selected when it was added.
			ConditionClause clause = new ConditionClause(clauseColumn.getSelectedItem().toString(),
					clauseValueText.getText(), andButton.isSelected());
			// Typed values are bound as their bytes in the platform default charset.
			clause.setData(clause.getValue().getBytes());
			model.addElement(clause);
			// Now find the selected column information and add this data.
			// the cast below is used to remove compile type check
			ColumnComboModel columnModel = (ColumnComboModel) clauseColumn.getModel();
			ColumnInfo info = columnModel.getColumnInfo(clauseColumn.getSelectedIndex());
			// Stored for fillPreparedStatement, which receives it when this condition's parameter
			// is bound.
			clause.setColumnInfo(info);
			clauseValueText.setText("");
			generateUpdateQuery();
		} else if (source == addColumnButton) {
			// An empty value is ignored; a chosen file makes the field show its path, so that case
			// passes.
			if (valueText.getText().length() == 0)
				return;
			DefaultListModel model = (DefaultListModel) columnList.getModel();
			ConditionClause clause = new ConditionClause(columns.getSelectedItem().toString(), valueText.getText());
			// A read-only value field means a file was chosen; its bytes come from the "data"
			// client property set by LabelMouseListener.
			if (valueText.isEditable() == false) {
				byte[] data = (byte[]) valueText.getClientProperty("data");
				if (data != null)
					clause.setData(data);
				valueText.putClientProperty("keepPressed", null);
				new LabelMouseListener().mouseReleased(new MouseEvent(valueText, 0, 0, 0, 0, 0, 0, false));
			} else {
				clause.setData(valueText.getText().getBytes());
			}
			// Now find the selected column information and add this data.
			// the cast below is used to remove compile type check
			ColumnComboModel columnModel = (ColumnComboModel) columns.getModel();
			ColumnInfo info = columnModel.getColumnInfo(columns.getSelectedIndex());
			clause.setColumnInfo(info);
			// Replaces any clause for the same column so it appears only once in SET; the new
			// clause is appended, so re-adding a to [a, b] gives [b, a].
			for (int i = 0; i < model.getSize(); i++) {
				ConditionClause cl = (ConditionClause) model.get(i);
				if (cl.getColumn().equals(clause.getColumn())) {
					model.remove(i);
					break;
				}
			}
			fileSelector.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			fileSelector.putClientProperty("keepPressed", null);
			valueText.setEnabled(true);
			model.addElement(clause);
			valueText.setText("");
			valueText.setEditable(true);
			generateUpdateQuery();
		} else if (source == removeColumnButton) {
			// The selected clauses are removed, then the query is rebuilt.
			if (columnList.getSelectedValues() == null || columnList.getSelectedValues().length == 0)
				return;
			DefaultListModel model = (DefaultListModel) columnList.getModel();
			Object[] values = columnList.getSelectedValues();
			for (int i = 0; i < values.length; i++)
				model.removeElement(values[i]);
			generateUpdateQuery();
		} else if (source == removeConditionButton) {
			if (conditionList.getSelectedValues() == null || conditionList.getSelectedValues().length == 0)
				return;
			DefaultListModel model = (DefaultListModel) conditionList.getModel();
			Object[] values = conditionList.getSelectedValues();
			for (int i = 0; i < values.length; i++)
				model.removeElement(values[i]);
			generateUpdateQuery();
		} else if (source == updateButton) {
			PreparedStatement ps = null;
			try {
				// Statement text comes from the query area, so its placeholders and the bind order
				// below must match generateUpdateQuery.
				Connection con = DatabaseConnectSupport.getInstance(dbname).getConnection();
				ps = con.prepareStatement(queryArea.getText());
				// Parameters are numbered from 1: with two SET entries and one condition, the SET
				// values take indices 1 and 2 and the condition takes 3.
				int currParameterIdx = 0;
				for (int i = 0; i < columnList.getModel().getSize(); i++) {
					ConditionClause clause = (ConditionClause) columnList.getModel().getElementAt(i);
					ColumnInfo columnInfo = clause.getColumnInfo();
					currParameterIdx++;
					// A failed bind has already shown an error; returning leaves the dialog open,
					// and the finally block still closes the statement.
					if (!updateParameter(ps, columnInfo, currParameterIdx, clause.getData()))
						return;
				}
				for (int i = 0; i < conditionList.getModel().getSize(); i++) {
					ConditionClause clause = (ConditionClause) conditionList.getModel().getElementAt(i);
					ColumnInfo columnInfo = clause.getColumnInfo();
					currParameterIdx++;
					if (!updateParameter(ps, columnInfo, currParameterIdx, clause.getData()))
						return;
				}
				// Holds the number of rows the update reports as changed.
				int i = ps.executeUpdate();
				// Without auto-commit, the change is committed here before the result is reported.
				if (con.getAutoCommit() == false) {
					con.commit();
				}
				JOptionPane.showMessageDialog(this, i + " rows updated by query.", "Update Query Result",
						JOptionPane.INFORMATION_MESSAGE);
			} catch (SQLException sq) {
				new ErrorDialog("Cannot execute update query.", sq).setVisible(true);
				// After an SQL error the dialog stays open so the user can correct the input.
				return;
			} finally {
				if (ps != null)
					try {
						ps.close();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
			}
			// Hides the dialog only after a successful update.
			setVisible(false);
		} else if (source == cancelButton) {
			closeAction();
		}
	}

	/**
	 * This method is a key listener method.
	 * 
	 * @param arg0 a Key Event object.
	 */
	public void keyTyped(KeyEvent arg0) {

	}

	/**
	 * This method is a key listener method.
	 * 
	 * @param e a Key Event object.
	 */
	public void keyPressed(KeyEvent e) {

	}

	/**
	 * This method is a key listener method.
	 * 
	 * @param e a Key Event object.
	 */
	public void keyReleased(KeyEvent e) {
		// Rebuilds the query preview as the user types in the value field.
		if (e.getSource() == valueText)
			generateUpdateQuery();
	}

	/**
	 * This method performs the action when the dialog is cancelled. All it does is
	 * to hide the dialog.
	 */
	public void closeAction() {
		setVisible(false);
	}

	/**
	 * One list entry: a column name, the text shown for it, the bytes bound as its parameter, that
	 * column's info and, for WHERE entries, whether it is joined with AND.
	 */
	class ConditionClause {
		/**
		 * SET entries use the two-argument constructor, so this stays true for them and
		 * generateUpdateQuery never reads it.
		 */
		boolean isAnd = true;
		String column = null;
		String value = null;
		ColumnInfo columnInfo = null;
		byte[] data = null;

		public ConditionClause(String column, String value) {
			this.column = column;
			this.value = value;
		}

		public ConditionClause(String column, String value, boolean isAnd) {
			this.column = column;
			this.value = value;
			this.isAnd = isAnd;
		}

		/**
		 * Used as the list cell text and as the renderer's tooltip.
		 */
		public String toString() {
			return column + " = " + value;
		}

		/**
		 * @return Returns the data.
		 */
		public byte[] getData() {
			return data;
		}

		/**
		 * @return Returns the column.
		 */
		public String getColumn() {
			return column;
		}

		/**
		 * @return Returns the value.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param data The data to set.
		 */
		public void setData(byte[] data) {
			this.data = data;
		}

		/**
		 * @return Returns the columnInfo.
		 */
		public ColumnInfo getColumnInfo() {
			return columnInfo;
		}

		/**
		 * @param columnInfo The columnInfo to set.
		 */
		public void setColumnInfo(ColumnInfo columnInfo) {
			this.columnInfo = columnInfo;
		}
	}

	/**
	 * Casts every value to ConditionClause, so it only fits lists that hold clauses, as columnList
	 * does.
	 */
	class ColumnListRenderer extends DefaultListCellRenderer {
		public ColumnListRenderer() {
			super();
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			ConditionClause cc = (ConditionClause) value;
			JLabel l = (JLabel) c;
			l.setToolTipText(cc.toString());
			return l;
		}
	}

	/**
	 * Toggles the file label. A "keepPressed" property that is not null means a file is in use and
	 * the label stays lowered. The first press opens a chooser. A later press clears the file and
	 * restores typing.
	 */
	class LabelMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			JLabel source = (JLabel) e.getSource();
			source.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// The flag is set before the chooser opens, so mouseReleased, which runs after the
			// modal chooser closes, keeps the border lowered.
			if (source == fileSelector && fileSelector.getClientProperty("keepPressed") == null) {
				fileSelector.putClientProperty("keepPressed", " ");
				CustomChooser chooser = new CustomChooser();

				int returnVal = chooser.showOpenDialog(Goat.getMainWindow());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					try {
						FileInputStream fr = new FileInputStream(file);
						ByteArrayOutputStream bo = new ByteArrayOutputStream();
						int read = 0;
						// Copies the whole file, byte by byte, into memory; the bytes become the
						// value bound when the column is added.
						while ((read = fr.read()) != -1)
							bo.write(read);
						fr.close();
						bo.close();
						valueText.putClientProperty("data", bo.toByteArray());
						// The field shows the file path but cannot be edited; addColumnButton
						// checks this state to decide whether to use the stored bytes.
						valueText.setEditable(false);
						valueText.setText(file.getAbsolutePath());
						valueText.setToolTipText(file.getAbsolutePath());
						generateUpdateQuery();

					} catch (Exception io) {
						new ErrorDialog("Error occurred while opening file", io).setVisible(true);
					}
				} else {
					// When the chooser is cancelled, the label goes back to raised and unflagged.
					fileSelector.putClientProperty("keepPressed", null);
					source.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				}
			} else if (source == fileSelector && fileSelector.getClientProperty("keepPressed") != null) {
				// Leaves file mode. The stored bytes stay in the "data" property, but they are
				// only read while the field is read-only.
				fileSelector.putClientProperty("keepPressed", null);
				valueText.setEditable(true);
				valueText.setText("");
				valueText.setToolTipText(null);
				generateUpdateQuery();
			}
		}

		/**
		 * Raises the border on release unless the source is flagged as pressed.
		 */
		public void mouseReleased(MouseEvent e) {
			JComponent source = (JComponent) e.getSource();
			if (source.getClientProperty("keepPressed") == null)
				source.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		}
	}

	/**
	 * Binds one value through DatabaseConnectSupport.fillPreparedStatement, which is given the
	 * column info. It returns false after showing an error, and the caller then stops the update.
	 */
	private boolean updateParameter(PreparedStatement ps, ColumnInfo info, int parameterIndex, byte[] data) {
		// Missing or empty data, such as an empty file, is refused before any bind is attempted.
		if (data == null || data.length == 0) {
			new ErrorDialog("No data available in the file", new Exception()).setVisible(true);
			return false;
		}
		try {
			DatabaseConnectSupport.fillPreparedStatement(data, parameterIndex, info, ps);
		} catch (Exception e) {
			new ErrorDialog("Error Updating parameter.", e).setVisible(true);
			return false;
		}
		return true;
	}

	/**
	 * Returns the fixed help topic key for this dialog.
	 */
	public String getHelpIndex( ) {
		return "dialogs.update_data";
	}
}
