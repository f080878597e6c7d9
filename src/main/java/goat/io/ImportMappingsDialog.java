/*
 * Modal dialog for editing per-database import type mappings in a table backed by
 * ImportMappingTableModel. Add and Remove open sub-dialogs owned by this dialog, while the public
 * addDatabase and removeDatabase reshape the model's columns. Every cell edit, addition or removal
 * sets the dirty flag, which relabels Close as Cancel. Save turns every database column into a
 * fresh dictionary, hands the whole list to the session manager and clears the flag. Closing while
 * dirty asks for confirmation first.
 */
package goat.io;

import goat.Goat;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.io.ImportMappingTableModel.DataRenderer;
import goat.print.AlignmentRenderer;
import goat.sessions.SessionManager;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import util.dialogs.DefaultDialog;

public class ImportMappingsDialog extends DefaultDialog implements ActionListener
{
  private JButton addDbButton = new JButton("Add Database");
  private JButton removeDbButton = new JButton("Remove Database");
  private JButton saveButton = new JButton("Save");
  private JButton closeButton = new JButton("Close");
  private String dbname = null;
  private boolean dirty;
  private JTable mappingTable;
  
  public ImportMappingsDialog(String dbname)
  {
    super(Goat.getMainWindow(), "Import Mappings", true);
    this.dbname = dbname;
    initialize();
    pack();
    
  }
  
  public String getDbname()
  {
    return dbname;
  }
  
  private void initialize()
  {
    JLabel instructions = new JLabel("<html><body>Import Mappings give users better control when creating tables by importing schema from other databases. Type in the appropriate data type<br>for your database which matches with the corresponding java.sql.Types value and specify whether size/precision are required. For example <b>BLOB</b><br>indicates no size required when creating column of type blob, while <b>NUMBER(n,n)</b> indicates that both size and precision are required");
    Border border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    instructions.setBorder(border);
    // The model takes this dialog so that cell edits can raise the dirty flag and show their
    // warnings over it.
    mappingTable = new JTable(new ImportMappingTableModel(this));
    setTableDisplayAttributes();
    
   
    
    JScrollPane pane = new JScrollPane(mappingTable);
    pane.setBorder(border);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(getHelpButton());
    buttonPanel.add(addDbButton);
    buttonPanel.add(removeDbButton);
    buttonPanel.add(saveButton);
    buttonPanel.add(closeButton);
    getContentPane().add(instructions, BorderLayout.NORTH);
    getContentPane().add(pane, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    addDbButton.addActionListener(this);
    removeDbButton.addActionListener(this);
    saveButton.addActionListener(this);
    closeButton.addActionListener(this);
  }
  
  /**
   * Re-run after every column change: the model's structure events make JTable rebuild its
   * TableColumns, which drops the widths and renderers set here.
   */
  private void setTableDisplayAttributes()
  {
   
    JTableHeader header = mappingTable.getTableHeader();
    Border line = BorderFactory.createLineBorder(Color.BLACK);
    mappingTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    mappingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mappingTable.setRowSelectionAllowed(false);
    mappingTable.setColumnSelectionAllowed(false);
    mappingTable.setCellSelectionEnabled(true);
    mappingTable.setBorder(line);
   
    // Reordering stays off so that view column indexes equal model indexes, which addDatabase,
    // removeDatabase and saveAction rely on when they mix table and model calls.
    header.setReorderingAllowed(false);
    header.setResizingAllowed(true);
    header.setBorder(line);
    header.getColumnModel().getColumn(0).setCellRenderer(new AlignmentRenderer(SwingConstants.CENTER));
    mappingTable.getColumnModel().getColumn(0).setPreferredWidth(150);
    mappingTable.getColumnModel().getColumn(0).setCellRenderer(new AlignmentRenderer(SwingConstants.LEFT));
    
    header.getColumnModel().getColumn(0).setHeaderRenderer(new AlignmentRenderer(SwingConstants.CENTER));
    
    
    // Every database column, starting after the Types column, gets the same width and a centered
    // header.
    for(int i = 1;i<mappingTable.getColumnModel().getColumnCount();i++)
    {
      mappingTable.getColumnModel().getColumn(i).setPreferredWidth(100);
      header.getColumnModel().getColumn(i).setHeaderRenderer(new AlignmentRenderer(SwingConstants.CENTER));
    }
  }
  
  
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == closeButton)
    {
      closeAction();
    }
    else if(e.getSource() == saveButton)
    {
      saveAction();
    }
    else if(e.getSource() == addDbButton)
    {
     
      AddDatabaseDialog addDialog = new AddDatabaseDialog(this, "Add Database Mapping", true);
      Helper.center(this, addDialog);
      addDialog.setVisible(true);
    }
    else if(e.getSource() == removeDbButton)
    {
      
      // Names start at column 2, because column 0 is the Types labels and column 1, the first
      // database, is never offered for removal. Column 1 is also the column addDatabase copies
      // from.
      String[] dbNames = new String[mappingTable.getColumnCount()-2];
      for(int i = 2;i<mappingTable.getColumnCount();i++)
      {
        dbNames[i-2] = mappingTable.getColumnName(i);
      }
      RemoveDatabaseDialog removeDialog = new RemoveDatabaseDialog(this, "Remove Database Mapping", dbNames, true);
      
      Helper.center(this, removeDialog);
      removeDialog.setVisible(true);
    }
  }
  
  public boolean addDatabase(String database)
  {
    // The duplicate check lower-cases only the requested name. Adding MyDb when a column mydb
    // exists shows an error and returns false.
    for(int i = 1;i<mappingTable.getColumnCount();i++)
    {
      String productName = mappingTable.getColumnName(i);
      if(productName.equals(database.toLowerCase()))
      {
        new ErrorDialog("Database Mapping already exists. Cannot add").setVisible(true);
        return false;
      }
    }
    ImportMappingTableModel model = (ImportMappingTableModel)mappingTable.getModel();
    // Each row of the new column starts as a copy of column 1's mapping, so the first database's
    // types serve as defaults. The clones keep the two columns independent.
    DataRenderer[] data = new DataRenderer[mappingTable.getRowCount()];
    for(int i = 0;i<data.length;i++)
    {
      data[i] = ((DataRenderer)model.getValueAt(i, 1)).clone();
    }
    // Lower-cased like the saved dictionary names, so the check above finds it again.
    model.addColumn(database.toLowerCase(), data);
    setTableDisplayAttributes();
    setDirty(true);
    return true;
  }
  
  public void removeDatabase(String database)
  {
    ImportMappingTableModel model =(ImportMappingTableModel)mappingTable.getModel();
    // JTable.getColumn looks the column up by identifier and throws IllegalArgumentException when
    // no column has that name.
    TableColumn removedColumn = mappingTable.getColumn(database);
    mappingTable.getColumnModel().removeColumn(removedColumn);
    // The model index is read from the TableColumn before the model is rebuilt, and that same
    // index is then cut out of every row vector.
    int removedColumnIndex = removedColumn.getModelIndex();
    Object identifier = removedColumn.getIdentifier();
    System.out.println("Index: "+removedColumnIndex+", identifier : "+identifier);
    Vector identifiers = model.getColumnIdentifiers();
    // Removes the first identifier equal to the name. Identifiers and rows are both edited in
    // place, then setDataVector resets the model to these same vectors.
    identifiers.remove(identifier);
    Vector dataVector = model.getDataVector();
    for(Object r : model.getDataVector())
    {
      Vector row = (Vector)r;
      row.removeElementAt(removedColumnIndex);
    }
    model.setDataVector(dataVector,identifiers);
    model.fireTableStructureChanged();
    setDirty(true);
    setTableDisplayAttributes();
  }
  
  private void saveAction()
  {
    List<Dictionary> dictionaries = new ArrayList<Dictionary>();
    // Columns from 1 on are databases. Each becomes a new dictionary named by its header, with one
    // mapping per row in the header array's order.
    for(int i = 1;i<mappingTable.getColumnCount();i++)
    {
      String productName = mappingTable.getColumnName(i);
      Dictionary dict = DictionaryFactory.createNewDictionary(productName);
      for(int j =0 ;j<mappingTable.getRowCount();j++)
      {
        // Takes the mapping object that setValueAt updated in place, so every accepted edit is
        // included.
        DataRenderer data = (DataRenderer)mappingTable.getModel().getValueAt(j, i);
        dict.getTypeMappings().add(data.getSQLTypeMapping());
      }
      dictionaries.add(dict);
    }
    // Dictionaries are rebuilt from the table alone, so a removed column has no dictionary in the
    // list passed on.
    SessionManager.getInstance().setDictionaries(dictionaries);
    setDirty(false);
  }
  
  @Override
  public void closeAction()
  {
    // Only No keeps the dialog open; Yes, or dismissing the prompt, hides it with the edits
    // unsaved.
    if(isDirty())
    {
      int result = JOptionPane.showConfirmDialog(this, "Changes will be lost, do you want to continue ?", "Warning", JOptionPane.YES_NO_OPTION);
      if(result == JOptionPane.NO_OPTION)
      {
        return;
      }
    }
    setVisible(false);
  }
  
  /**
   * The button text tracks the flag: Cancel while unsaved changes exist, Close otherwise.
   */
  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
    if(dirty)
    {
      closeButton.setText("Cancel");
    }
    else
    {
      closeButton.setText("Close");
    }
  }
  
  public boolean isDirty()
  {
    return dirty;
  }

  @Override
  public String getHelpIndex()
  {
    return "dialogs.import_mappings";
  }

}
