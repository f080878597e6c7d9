/*
 * Modal picker for a foreign-key target. It has a table combo filled from the database's table
 * list, a column combo refilled from the chosen table's column metadata, and a label showing the
 * picked column's type. Select and Clear only hide the dialog and record the mode (SELECT 1, CLEAR
 * 0, -1 before either). The owner reads the mode after the modal setVisible returns, together with
 * the "table::column" string. Because the dialog is hidden rather than disposed, its selections
 * and mode carry over to the next showing.
 */
package goat.sql;

import goat.beans.DatabaseQuerySupport;
import goat.sql.models.ColumnComboModel;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import util.dialogs.DefaultDialog;

public class ForeignKeyDialog extends DefaultDialog implements ActionListener
{
	private JButton selectButton,cancelButton;
	private JComboBox tableBox,columnBox;
	private JLabel columnType;
	public static final int SELECT=1;
	public static final int CLEAR=0;
	/**
	 * Stays -1 until Select or Clear is first pressed; the owner treats -1 as neither.
	 */
	private int mode=-1;
	private String dbname=null;
	public ForeignKeyDialog(JDialog parent,String dbname)
	{
		super(parent,"Foreign Key Selector",true);
		this.dbname=dbname;
		selectButton=new JButton("Select");
		cancelButton=new JButton("Clear");
		columnBox=new JComboBox();
		columnType=new JLabel();
		initialize();
		pack();
	}
	private void initialize()
	{
		try
		{
			// The table list is read once, at construction; on failure an error is shown and the
			// combo stays empty.
			tableBox=new JComboBox(DatabaseQuerySupport.getInstance(dbname).getTables());
		}
		catch(SQLException e)
		{
			new ErrorDialog("Cannot retrieve table list",e).setVisible(true);
			tableBox=new JComboBox();
		}
		tableBox.addActionListener(this);
		columnBox.addActionListener(this);
		cancelButton.addActionListener(this);
		selectButton.addActionListener(this);
		// Listeners are attached first, so this selection fires actionPerformed and fills the
		// column combo for the first table.
		if(tableBox.getModel().getSize() > 0)
			tableBox.setSelectedIndex(0);
		selectButton.setMnemonic('s');
		cancelButton.setMnemonic('c');
		JPanel mainPanel=new JPanel(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		columnType.setBorder(BorderFactory.createLineBorder(Color.black));
		{
			c.fill=GridBagConstraints.HORIZONTAL;
			c.insets=new Insets(5,0,0,0);
			c.gridx=0;
			c.weightx=0.0;
			c.gridheight=1;
			c.gridy=0;
			c.weighty=0;
			c.gridwidth=1;
			mainPanel.add(new JLabel("Table  :"),c);
		}
		{
			c.gridx=1;
			c.weightx=1.0;
			c.gridheight=1;
			c.gridy=0;
			c.weighty=0;
			c.gridwidth=1;
			mainPanel.add(tableBox,c);
		}
		{
			c.gridx=0;
			c.weightx=0.0;
			c.gridheight=1;
			c.gridy=1;
			c.weighty=0;
			c.gridwidth=1;
			mainPanel.add(new JLabel("Column :"),c);
		}
		{
			c.gridx=1;
			c.weightx=1.0;
			c.gridheight=1;
			c.gridy=1;
			c.weighty=0;
			c.gridwidth=1;
			mainPanel.add(columnBox,c);
		}
		{
			c.gridx=0;
			c.weightx=0.0;
			c.gridheight=1;
			c.gridy=2;
			c.weighty=0;
			c.gridwidth=1;
			mainPanel.add(new JLabel("Type   :"),c);
		}
		{
			c.gridx=1;
			c.weightx=1.0;
			c.gridheight=1;
			c.gridy=2;
			c.weighty=0;
			c.gridwidth=1;
			mainPanel.add(columnType,c);
		}
		{
			c.gridx=1;
			c.weightx=1.0;
			c.gridheight=1;
			c.gridy=3;
			c.weighty=0;
			c.gridwidth=2;
			mainPanel.add(buttonPanel(new JButton[]{selectButton,cancelButton}),c);
		}		
		getContentPane().add(mainPanel,BorderLayout.CENTER);
	}
	private JPanel buttonPanel(JButton[] buttonArray)
	{
		JPanel panel=new JPanel();
		for (int i = 0; i < buttonArray.length; i++) {
			JButton jButton = buttonArray[i];
			panel.add(jButton);
		}
		return panel;
	}
	public String getForeignKeyInfo()
	{
		// Needs a selected item in both combos, since toString is called on each; the result is
		// the table, then "::", then the column item's string form.
		return tableBox.getSelectedItem().toString() + "::" + columnBox.getSelectedItem().toString();
	}
	public int getMode()
	{
		return mode;
	}
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==tableBox)
		{
			// Items of the table combo are cast to String, as listed by getTables.
			String name=(String)tableBox.getSelectedItem();
			try
			{
				List<ColumnInfo> columnInfo=DatabaseQuerySupport.getInstance(dbname).getColumnInfos(name);
				columnBox.setModel(new ColumnComboModel(columnInfo.toArray()));
			}
			catch(Exception ed)
			{
				new ErrorDialog("Error retrieving information",ed).setVisible(true);
			}
		}
		if(e.getSource()==columnBox)
		{
			ColumnComboModel model=(ColumnComboModel)columnBox.getModel();
			ColumnInfo info=model.getColumnInfo(columnBox.getSelectedIndex());
			// A null result leaves the previous type text in the label.
			if(info != null)
				columnType.setText(info.getType());
		}
		// The button labelled Clear goes through closeAction, so it records CLEAR rather than
		// cancelling.
		if(e.getSource()==cancelButton)
		{
			closeAction();
		}
		if(e.getSource()==selectButton)
		{
			mode=ForeignKeyDialog.SELECT;
			setVisible(false);
		}
	}
	public void closeAction()
	{
		// The dialog is only hidden, never disposed here, so the same instance and its combo
		// selections are reused.
		mode=ForeignKeyDialog.CLEAR;
		setVisible(false);
	}
	public String getHelpIndex() {
		return null;
	}
}
