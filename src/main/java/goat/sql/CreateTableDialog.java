/*
 * Modal dialog in which the user builds a CREATE TABLE statement row by row and runs it against
 * the named database. The table model is given the table-name field and the query pane. Each key
 * released in the name field or in a cell editor pushes the editing cell's uncommitted value into
 * the model and asks it to regenerate the query, so the SQL follows typing without waiting for a
 * commit. The type column suggests type names from a dictionary chosen by the database product
 * name, falling back to a default dictionary. Create runs the text currently in the query pane,
 * then fires a schema-selected event for the current schema.
 */
package goat.sql;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.sql.models.CreateTableModel;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.SQLStyledDocument;
import goat.util.SelectFocusListener;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.text.StyleContext;

import util.codeassist.AssistableTextPane;
import util.codeassist.CodeAssistEvent;
import util.codeassist.CodeAssistModel;
import util.dialogs.DefaultDialog;

public class CreateTableDialog extends DefaultDialog implements ActionListener, KeyListener, CodeAssistModel
{
	private JButton addButton,removeButton,createButton,cancelButton;
	private SQLStyledDocument sd;
	private AssistableTextPane queryArea;
	private JTextField tableName;
	private JTable table;
	/**
	 * Connection name used for every DatabaseConnectSupport and DatabaseQuerySupport lookup, and
	 * passed to the model and the foreign-key dialog.
	 */
	private String dbname=null;
	public CreateTableDialog(String dbname)
	{
		super(Goat.getMainWindow(),"Create Table Dialog", true);
		this.dbname=dbname;
		addButton=new JButton("Add");
		removeButton=new JButton("Remove");
		createButton=new JButton("Create");
		cancelButton=new JButton("Cancel");
		sd=new SQLStyledDocument(new StyleContext());
		queryArea=new AssistableTextPane(sd,this);
		tableName=new JTextField();
		// The model gets the name field and the query pane itself; keyReleased only tells it when
		// to regenerate.
		table = new JTable( new CreateTableModel(tableName, queryArea, dbname));
		// Must run after the table exists, because initializeTableProperties installs editors on
		// its columns.
		initialize();
        // Runs after the pack inside initialize, so the fixed 650 by 450 size replaces the packed
        // size.
        setSize(650,450);
	}
    private void initialize()
    {
        // Grid rows: 0 to 1 description, 2 name, 3 label, 4 to 8 column table, 9 Add and Remove,
        // 10 label, 11 to 14 query pane, 15 Help, Create and Cancel. The table and the query pane
        // each have weighty 0.5, so they split any extra height equally.
        JPanel mainPanel=new JPanel(new GridBagLayout());
		GridBagConstraints c=new GridBagConstraints();
		tableName.addFocusListener(new SelectFocusListener());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		table.setPreferredScrollableViewportSize(new Dimension(50,200));
		tableName.addKeyListener(this);
		// Four blank lines give the empty query pane a few lines of preferred height when pack
		// runs.
		queryArea.setText("\n\n\n\n");
		initializeTableProperties();
		addButton.setMnemonic('a');
		cancelButton.setMnemonic('c');
		createButton.setMnemonic('e');
		removeButton.setMnemonic('r');
		addButton.addActionListener(this);
		cancelButton.addActionListener(this);
		createButton.addActionListener(this);
		removeButton.addActionListener(this);
		JTextArea area=new JTextArea("Create a table interactively in the database. You can also specify foreign keys, primary keys and unique constraints in this dialog. Click on the create button to create the table in the database.",2,40);
		Helper.setJLabelCharacteristics(area);
		{
			c.fill=GridBagConstraints.BOTH;
			c.gridx=0;
			c.weightx=1.0;
			c.gridwidth=4;
			c.gridy=0;
			c.weighty=0;
			c.gridheight=2;
			mainPanel.add(area,c);
		}
		{
			c.insets=new Insets(10,0,0,0);
			c.gridx=0;
			c.weightx=0.0;
			c.gridwidth=1;
			c.gridy=2;
			c.weighty=0;
			c.gridheight=1;
			mainPanel.add(new JLabel("Table Name:  "),c);
			c.gridx=1;
			c.weightx=0.0;
			c.gridwidth=3;
			c.gridy=2;
			c.weighty=0;
			c.gridheight=1;
			mainPanel.add(tableName,c);
		}
		c.insets=new Insets(10,0,0,0);
		{
			c.gridx=0;
			c.weightx=1.0;
			c.gridwidth=4;
			c.gridy=3;
			c.weighty=0;
			c.gridheight=1;
			mainPanel.add(new JLabel("Table Columns:"),c);
		}
		{
			c.fill=GridBagConstraints.BOTH;
			// Zero insets put the table directly under its label, unlike the 10-pixel gap above
			// the label rows.
			c.insets=new Insets(0,0,0,0);
			c.gridx=0;
			c.weightx=1;
			c.gridwidth=4;
			c.gridy=4;
			c.weighty=0.5;
			c.gridheight=5;
			mainPanel.add(new JScrollPane(table),c);
		}
        {
			c.fill=GridBagConstraints.HORIZONTAL;
			c.gridx=0;
			c.weightx=0.0;
			c.gridwidth=4;
			c.gridy=9;
			c.weighty=0;
			c.gridheight=1;
			mainPanel.add(buttonPanel(new JButton[]{addButton,removeButton}),c);
        }
		{
			c.gridx=0;
			c.weightx=1.0;
			c.gridwidth=4;
			c.gridy=10;
			c.weighty=0;
			c.gridheight=1;
			mainPanel.add(new JLabel("Create Table Query:"),c);
		}
		{
			c.insets=new Insets(0,0,0,0);
			c.fill=GridBagConstraints.BOTH;
			c.gridx=0;
			c.weightx=1;
			c.gridwidth=4;
			c.gridy=11;
			c.weighty=0.5;
			c.gridheight=4;
			mainPanel.add(new JScrollPane(queryArea),c);
		}
        {
			c.fill=GridBagConstraints.HORIZONTAL;
			c.gridx=0;
			c.weightx=0.0;
			c.gridwidth=4;
			c.gridy=15;
			c.weighty=0;
			c.gridheight=1;
			mainPanel.add(buttonPanel(new JButton[]{getHelpButton(),createButton,cancelButton}),c);
        }
		getContentPane().add(mainPanel,BorderLayout.CENTER);
        pack();
    }

	/**
	 * Gives each column of the table its own editor and preferred width. The text and combo
	 * editors start on a single click, and each carries this dialog as a key listener so typing
	 * regenerates the query.
	 */
	private void initializeTableProperties()
	{
		ForeignKeyEditor fkeyEditor=new ForeignKeyEditor();
		TableColumn foreignColumn=table.getColumnModel().getColumn(CreateTableModel.FOREIGN);
		foreignColumn.setCellEditor(fkeyEditor);
		DefaultCellEditor editor=null;
        JTextField nameField = new JTextField();
        editor = new DefaultCellEditor(nameField);
		nameField.addKeyListener(this);
        editor.setClickCountToStart(1);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_NAME).setCellEditor(editor);
		
		DatabaseConnectSupport dcs=DatabaseConnectSupport.getInstance(dbname);
	
		Set<String> types=new TreeSet<String>();
		// If the dictionary or metadata lookup throws, the exception is dropped and types stays an
		// empty set, leaving an editable combo with no suggestions.
		try
		{
			Dictionary dict=null;
			if(DictionaryFactory.hasDictionary(dcs.getDatabaseProductName()))
			{
				dict=DictionaryFactory.getDictionary(dcs.getDatabaseProductName());
			}
			else
			{
				dict=DictionaryFactory.getDefaultDictionary();
			}		
			types=dict.getAllTypeNames(dcs.getMetaData());
			
		}
		catch (GoatException e)
		{}
		catch (SQLException e)
		{}
		
		JComboBox typeBox=new JComboBox(types.toArray());
		// Editable so the user can enter a type that is not in the list.
		typeBox.setEditable(true);
		editor=new DefaultCellEditor(typeBox);
		 // The listener goes on the combo's editor text field, because that field, not the combo,
		 // receives the keystrokes.
		 typeBox.getEditor().getEditorComponent().addKeyListener(this);
		editor.setClickCountToStart(1);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_TYPE).setCellEditor(editor);
		// Guarded because selecting index 0 of an empty combo throws IllegalArgumentException.
		if(typeBox.getItemCount() > 0)
			typeBox.setSelectedIndex(0);
		
		 JTextField sizeField = new JTextField();
        editor = new DefaultCellEditor(sizeField);
		sizeField.addKeyListener(this);
        editor.setClickCountToStart(1);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_SIZE).setCellEditor(editor);

        JTextField decimalField = new JTextField();
        editor = new DefaultCellEditor(decimalField);
		decimalField.addKeyListener(this);
        editor.setClickCountToStart(1);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_DECIMALS).setCellEditor(editor);
	
		table.getColumnModel().getColumn(CreateTableModel.PRIMARY).setPreferredWidth(30);
        table.getColumnModel().getColumn(CreateTableModel.FOREIGN).setPreferredWidth(70);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_NAME).setPreferredWidth(70);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_TYPE).setPreferredWidth(70);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_SIZE).setPreferredWidth(30);
        table.getColumnModel().getColumn(CreateTableModel.COLUMN_DECIMALS).setPreferredWidth(30);
        table.getColumnModel().getColumn(CreateTableModel.NULL_ALLOWED).setPreferredWidth(60);
        table.getColumnModel().getColumn(CreateTableModel.UNIQUE).setPreferredWidth(30);
		// Typing on a selected cell moves focus into its editor, so the keystrokes reach the key
		// listeners.
		table.setSurrendersFocusOnKeystroke(true);
		table.setRowSelectionAllowed(false);
		// With cell selection on, getSelectedRows in the Remove handler returns the rows of the
		// selected cells.
		table.setCellSelectionEnabled(true);
	}
	/**
	 * Foreign-key cell editor shown as a borderless white button. A click opens the modal
	 * foreign-key dialog, and after it closes, editing stops and the cell value is taken from the
	 * mode the dialog recorded.
	 */
	class ForeignKeyEditor extends DefaultCellEditor
	{
		/**
		 * Created once per editor, and the editor is built once, so the table list is fetched once
		 * per CreateTableDialog and the dialog's choices carry over between cells.
		 */
		ForeignKeyDialog fkeyDialog=new ForeignKeyDialog(CreateTableDialog.this,dbname);
		public ForeignKeyEditor()
		{
			// The superclass needs a component; the checkbox is replaced by the button assigned
			// below.
			super(new JCheckBox());
			final JButton button = new JButton("");
			button.setBackground(Color.white);
			button.setBorderPainted(false);
			button.setMargin(new Insets(0,0,0,0));
			button.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						fkeyDialog.setLocationRelativeTo(button);
						fkeyDialog.setVisible(true);
						// The modal setVisible blocks until Select or Clear hides the dialog, so
						// editing stops only after a choice.
						fireEditingStopped();
					}
				}
			);
			editorComponent=button;
			this.setClickCountToStart(1);
		}
		/**
		 * SELECT gives "table::column" and also sets it as the button's tooltip; CLEAR gives an
		 * empty string; mode -1 before either button gives the button's text.
		 */
		public Object getCellEditorValue()
		{
			if(fkeyDialog.getMode()==ForeignKeyDialog.SELECT)
			{
				editorComponent.setToolTipText(fkeyDialog.getForeignKeyInfo());
				return fkeyDialog.getForeignKeyInfo();
			}
			else if(fkeyDialog.getMode()==ForeignKeyDialog.CLEAR)
			{
				 return "";
			}
			else
			{
				return ((JButton)editorComponent).getText();
			}
	
		}
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,int row, int column)
		{
			// Ignores the cell's current value, so the button text stays empty whatever the cell
			// holds.
			return editorComponent;
		}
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
	public void actionPerformed(ActionEvent e)
	{
		Object source=e.getSource();
		if(source==cancelButton)
		{
			closeAction();
		}
		if(source==addButton)
		{
			CreateTableModel model=(CreateTableModel)table.getModel();
			// A new blank row only changes the SQL once keyReleased next regenerates it.
			model.addEmptyRow();
		}
		if(source==removeButton)
		{
			int[] rows=table.getSelectedRows();
			if(rows==null || rows.length==0)
				return;
			CreateTableModel model=(CreateTableModel)table.getModel();
			// remove from the bottom up so earlier removals don't shift later indices
			for(int i=rows.length-1;i>=0;i--)
			{
				model.removeRow(rows[i]);
			}
		}
		if(source==createButton)
		{
			// Blank or whitespace-only query text is not sent to the database.
			if(queryArea.getText().trim().length() == 0)
				return;
			try
			{
				DatabaseQuerySupport.getInstance(dbname).executeSQL(queryArea.getText());
				// Notifies listeners of the current schema after the table is created; the dialog
				// stays open afterward.
				DatabaseConnectSupport.getInstance(dbname).fireSchemaSelectedEvent(DatabaseConnectSupport.getInstance(dbname).getCurrentSchema());
				JOptionPane.showMessageDialog(this, "Table '" + tableName.getText() + "' created successfully." ,"", JOptionPane.INFORMATION_MESSAGE);
			}
			catch(SQLException ex)
			{
				// The error dialog shows the full query text together with the SQL exception.
				new ErrorDialog("Error Creating table.\n" + queryArea.getText(), ex).setVisible(true);
			}
			return;
		}
		
	}
	public void keyPressed(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
		
	}
	/**
	 * Runs on release, when the field's text already holds the typed character. The editor value
	 * is written into the model first because the edit is not committed yet; with only the name
	 * field in use there is no cell editor, so the model just regenerates.
	 */
	public void keyReleased(KeyEvent e)
	{
		CreateTableModel model=(CreateTableModel)table.getModel();
        if( table.getCellEditor() != null )
        	model.setValueAt(table.getCellEditor().getCellEditorValue(),table.getEditingRow(),table.getEditingColumn() );
        model.generateQuery();
	}
	public void closeAction()
	{
		dispose();
	}

	public List<String> getAssistData(CodeAssistEvent ce) {
		return null;
	}

	public String getHelpIndex() {
		return "dialogs.create_table";
	}
}
