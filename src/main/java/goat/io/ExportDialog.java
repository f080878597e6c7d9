/*
 * Runs a modal dialog that exports either the rows of a typed select query, all rows of one table,
 * or the schemas of chosen tables to a file the user picks. The constructor stores the database
 * name and then loads the table list into both the table combo box and the schema list. The source
 * radio buttons switch which inputs are enabled, and the format radio buttons switch the delimiter
 * box. Export opens a save chooser, creates the file, and passes it to exportSchemas or
 * exportData. Each builds a callback handler that does the writing inside a ProgressBarDialog.
 */
package goat.io;

import goat.Goat;
import goat.beans.DatabaseQuerySupport;
import goat.util.CustomChooser;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.HtmlFileFilter;
import goat.util.SchemaFileFilter;
import goat.util.TextFileFilter;
import goat.util.XmlFileFilter;
import goat.util.dialogs.ErrorDialog;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import util.dialogs.DefaultDialog;

/** 
 * <p>Title: ExportDialog</p>
 * <p>Description: GUI class for exporting query results, exporting table data
 * and schemas as delimetered text/xml/html/schemas</p>
 */

public class ExportDialog extends DefaultDialog implements ActionListener
{
  private JButton exportButton = new JButton("Export");
  private JButton cancelButton = new JButton("Cancel");

  private JRadioButton exportSQL     = new JRadioButton("Query :");
  private JRadioButton exportTable   = new JRadioButton("Table Data :",true);
  private JRadioButton exportSchemas = new JRadioButton("Table Schema :");
  private JTextField  exportSQLText  = new JTextField(30);
  private JComboBox   exportTableBox = null;
  private JList       exportSchemaList = null;
  private JCheckBox   exportTableData = new JCheckBox("Export Table Data");

  private JRadioButton saveAsText    = new JRadioButton("Save as delimeted text",true);
  private JRadioButton saveAsXML     = new JRadioButton("Save as XML. [Allows Blob/Clob Data Export");
  private JRadioButton saveAsHTML    = new JRadioButton("Save as HTML.");

  private JComboBox    delimeters = new JComboBox(Helper.IMPORT_EXPORT_DELIMETERS);

  private File outputFile = null;
  private String dbname   = null;
  private JPanel targetPanel;
  private JPanel sourcePanel;

  /** standard constructor */
  public ExportDialog(String dbname)
  {
    super (Goat.getMainWindow(), "Export Data",true);
    // Must be assigned before initComponents, which uses dbname to fetch the table list.
    this.dbname = dbname;
    initComponents();
    pack();
  }

  private void initComponents()
  {
    try{
      // One Vector backs both the combo box and the schema list, so both offer the same table
      // names in the same order.
      Vector tables = DatabaseQuerySupport.getInstance(dbname).getTables();
      exportTableBox = new JComboBox(tables);
      exportSchemaList = new JList(tables);
    }
    catch(SQLException e){
      new ErrorDialog("Cannot retrieve table list",e).setVisible(true);
      // Empty lists keep the dialog usable, for a query export.
      exportTableBox = new JComboBox();
      exportSchemaList = new JList();
    }
    // This starting state matches the default "Table Data" choice: only the table combo box is
    // active.
    exportSchemaList.setVisibleRowCount(4);
    exportSchemaList.setEnabled(false);
    exportTableData.setEnabled(false);
    exportSQLText.setEnabled(false);

    JPanel buttonPanel,mainPanel,centerPanel;
    GridBagConstraints c = new GridBagConstraints();
    TitledBorder b1 = new TitledBorder(new LineBorder(Color.black),"Source");
    TitledBorder b2 = new TitledBorder(new LineBorder(Color.black),"Target");

    buttonPanel = new JPanel();
    buttonPanel.add(getHelpButton());
    buttonPanel.add(exportButton);
    buttonPanel.add(cancelButton);

    sourcePanel = new JPanel(new GridBagLayout());
    sourcePanel.setBorder(b1);

    // g1 makes the three source choices exclusive, and g2 does the same for the three output
    // formats.
    ButtonGroup g1 = new ButtonGroup();
    ButtonGroup g2 = new ButtonGroup();

    g1.add(exportSQL);
    g1.add(exportTable);
    g1.add(exportSchemas);

    g2.add(saveAsText);
    g2.add(saveAsXML);
    g2.add(saveAsHTML);

    // One GridBagConstraints object is reused for every cell. GridBagLayout copies it on each add,
    // so every field is set again before each add to avoid carrying over values from the previous
    // cell.
    c.anchor    = GridBagConstraints.NORTHWEST;
    c.fill      = GridBagConstraints.HORIZONTAL;
    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 0;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 0;
    c.weighty   = 0.0;
    c.gridheight= 1;
    sourcePanel.add(exportSQL,c);

    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 1;
    c.weightx   = 1.0;
    // The query field spans grid columns 1 to 3 with weightx 1.0, so it takes the extra width when
    // the dialog widens.
    c.gridwidth = 3;
    c.gridy     = 0;
    c.weighty   = 0.0;
    c.gridheight= 1;
    sourcePanel.add(exportSQLText,c);

    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 0;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 1;
    c.weighty   = 0.0;
    c.gridheight= 1;
    sourcePanel.add(exportTable,c);

    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 1;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 1;
    c.weighty   = 0.0;
    c.gridheight= 1;
    sourcePanel.add(exportTableBox,c);

    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 0;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 2;
    c.weighty   = 0.0;
    c.gridheight= 1;
    sourcePanel.add(exportSchemas,c);

    JLabel comment = new JLabel("(Select table(s) whose schema should be exported. Ctrl+A selects all tables)");
    c.insets    = new Insets(10,5,0,5);
    c.gridx     = 1;
    c.weightx   = 0.0;
    c.gridwidth = 2;
    c.gridy     = 2;
    c.weighty   = 0.0;
    c.gridheight= 1;
    sourcePanel.add(comment,c);

    c.insets    = new Insets(0,5,5,5);
    c.gridx     = 1;
    c.weightx   = 0.0;
    c.gridwidth = 2;
    c.gridy     = 3;
    c.weighty   = 0.0;
    // The schema list spans rows 3 and 4 in columns 1 and 2. The "Export Table Data" checkbox sits
    // beside it in column 3 over the same two rows.
    c.gridheight= 2;
    sourcePanel.add(new JScrollPane(exportSchemaList),c);

    c.insets    = new Insets(0,5,5,5);
    c.gridx     = 3;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 3;
    c.weighty   = 0.0;
    c.gridheight= 2;
    sourcePanel.add(exportTableData,c);

    targetPanel = new JPanel(new GridBagLayout());
    targetPanel.setBorder(b2);

    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 0;
    c.weightx   = 1.0;
    c.gridwidth = 1;
    c.gridy     = 0;
    c.weighty   = 0.0;
    c.gridheight= 1;
    targetPanel.add(saveAsText,c);

    // The delimiter label alone is centred. The anchor goes back to NORTHWEST before the delimiter
    // combo box is added.
    c.anchor    = GridBagConstraints.CENTER;
    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 1;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 0;
    c.weighty   = 0.0;
    c.gridheight= 1;
    targetPanel.add(new JLabel("Delimeters:"),c);

    c.anchor    = GridBagConstraints.NORTHWEST;
    c.insets    = new Insets(5,0,5,5);
    c.gridx     = 2;
    c.weightx   = 0.0;
    c.gridwidth = 1;
    c.gridy     = 0;
    c.weighty   = 0.0;
    c.gridheight= 1;
    targetPanel.add(delimeters,c);

    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 0;
    c.weightx   = 1.0;
    c.gridwidth = 1;
    c.gridy     = 1;
    c.weighty   = 0.0;
    c.gridheight= 1;
    targetPanel.add(saveAsXML,c);


    c.insets    = new Insets(5,5,5,5);
    c.gridx     = 0;
    c.weightx   = 1.0;
    c.gridwidth = 1;
    c.gridy     = 2;
    c.weighty   = 0.0;
    c.gridheight= 1;
    targetPanel.add(saveAsHTML,c);

    centerPanel = new JPanel(new BorderLayout(0,10));
    centerPanel.add(sourcePanel,"North");
    centerPanel.add(targetPanel,"South");

    mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(new EmptyBorder(10,10,10,10));
    mainPanel.add(centerPanel,"Center");
    mainPanel.add(buttonPanel,"South");

    getContentPane().add(mainPanel,"Center");

    // Every listed control reports to this dialog, and actionPerformed tells them apart by event
    // source.
    cancelButton.addActionListener(this);
    exportButton.addActionListener(this);
    exportSQL.addActionListener(this);
    exportTable.addActionListener(this);
    exportSchemas.addActionListener(this);
    saveAsText.addActionListener(this);
    saveAsXML.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == cancelButton)
    {
      closeAction();
    }
    else if(e.getSource() == exportButton)
    {
      CustomChooser chooser = new CustomChooser();
      FileFilter    filter  = null;
      // Schema mode picks the schema filter whatever format button is selected, because the format
      // panel is hidden in that mode.
      if(exportSchemas.isSelected())
        filter = new SchemaFileFilter();
      else if(saveAsHTML.isSelected())
        filter = new HtmlFileFilter();
      else if(saveAsXML.isSelected())
        filter = new XmlFileFilter();
      else
        filter = new TextFileFilter();
      chooser.setFileFilter(filter);
      int result = chooser.showSaveDialog(this);
      if(result == JFileChooser.APPROVE_OPTION)
      {
        try{
          outputFile = chooser.getSelectedFile();
          // createNewFile returns false without throwing when the file already exists, so an
          // existing file is not refused here.
          outputFile.createNewFile();
          if(exportSchemas.isSelected())
            exportSchemas(outputFile);
          else
            exportData(outputFile);
        }
        catch(Exception io)
        {
          // Any failure ends up here, including a GoatException from getExecuteQuery or an
          // SQLException from running the query. The dialog stays open so the user can correct the
          // input.
          new ErrorDialog("Error uring export.",io).setVisible(true);
        }
      }
    }
    else if(e.getSource() == exportTable)
    {
      // Table-data mode: only the table combo box is active, and the format panel is shown again
      // in case schema mode hid it.
      exportSQLText.setEnabled(false);
      exportSchemaList.setEnabled(false);
      exportTableData.setEnabled(false);
      exportTableBox.setEnabled(true);
      targetPanel.setVisible(true);
    }
    else if(e.getSource() == exportSQL)
    {
      exportSQLText.setEnabled(true);
      exportSchemaList.setEnabled(false);
      exportTableData.setEnabled(false);
      exportTableBox.setEnabled(false);
      targetPanel.setVisible(true);
    }
    else if(e.getSource() == exportSchemas)
    {
      exportSchemaList.setEnabled(true);
      exportTableData.setEnabled(true);
      exportTableBox.setEnabled(false);
      exportSQLText.setEnabled(false);
      // Schema export does not use the text/XML/HTML choice, so the whole target panel is hidden.
      targetPanel.setVisible(false);
    }
    else if(e.getSource() == saveAsText)
    {
      // The delimiter only applies to text output, so it is enabled for text and disabled for XML.
      delimeters.setEnabled(true);
    }
    else if(e.getSource() == saveAsXML)
    {
      delimeters.setEnabled(false);
    }
  }

  private void exportData(File output)throws Exception
  {
    // The query is built first. A GoatException for a bad query or an empty table list propagates
    // to the catch in actionPerformed.
    String query = getExecuteQuery();
    ResultSet rs = DatabaseQuerySupport.getInstance(dbname).executeSQL(query);
    // A null result set ends the export quietly. The only thing left on disk is the file that
    // createNewFile made.
    if(rs == null)
      return;
    // export mode: 0 = text, 1 = xml, 2 = html
    int mode = -1;
    String title = "";
    if(saveAsText.isSelected()){
      mode = ResultSetExportCallbackHandler.EXPORT_TO_TEXT;
      title = "Exporting as Text....";
    }
    else if(saveAsXML.isSelected()){
      mode = ResultSetExportCallbackHandler.EXPORT_TO_XML;
      title = "Exporting as XML....";
    }
    else if(saveAsHTML.isSelected()){
      mode = ResultSetExportCallbackHandler.EXPORT_TO_HTML;
      title = "Exporting as HTML....";
    }
    // The delimiter is the first character of the selected combo item's text; an item "," gives
    // ','. It is passed for every mode, even though only text output uses it.
    ProgressCallbackHandler handler = new ResultSetExportCallbackHandler(query,rs,output,
                                                          delimeters.getSelectedItem().toString().charAt(0),
                                                          mode);
    ProgressBarDialog dialog = new ProgressBarDialog(this,title,handler);
    // Indeterminate because the number of rows in the result set is not known in advance.
    dialog.setIndeterminate(true);
    dialog.showProgressDialog();
  }

  private void exportSchemas(File output)throws Exception
  {
    // Only the highlighted tables are exported. With nothing selected, a zero-length array is
    // passed to the handler.
    Object[] selections = exportSchemaList.getSelectedValues();
    String[] selectedTables = new String[selections.length];
    for(int i=0;i<selectedTables.length;i++)
    {
      // The cast relies on the list holding the String table names loaded in initComponents.
      selectedTables[i] = (String)selections[i];
    }
    // The checkbox decides whether the handler also writes each table's rows along with its
    // schema.
    ProgressCallbackHandler handler = new SchemaExportCallbackHandler(selectedTables,output,dbname,exportTableData.isSelected());
    ProgressBarDialog dialog = new ProgressBarDialog(this,"Exporting Schemas....",handler);
    dialog.showProgressDialog();
  }

  private String getExecuteQuery() throws GoatException
  {
    String query = null;
    if(exportSQL.isSelected())
    {
      query = exportSQLText.getText().trim();
      // The trimmed text must be at least 7 characters long and start with "select" in any case.
      // For example, "SELECT * FROM t" passes, while "select" alone (6 characters) is rejected.
      if(!(query.length() < 7) && query.toLowerCase().startsWith("select") )
      {
      }
      else
      {
        throw new GoatException("Please type a valid 'select' query");
      }
    }
    else
    {
      // An empty model occurs when the table list could not be loaded or the database has no
      // tables.
      if(exportTableBox.getModel().getSize() == 0)
      {
        throw new GoatException("No tables present in the database");
      }
      else
      {
        String prefix = Helper.getPrefix(dbname);
        // The query is built as "Select * from " + prefix + name, where the prefix comes from
        // Helper.getPrefix for this database.
        query = "Select * from " + prefix + exportTableBox.getSelectedItem().toString();
      }
    }
    return query;
  }


  public void closeAction()
  {
    // The dialog is only hidden, not disposed.
    setVisible(false);
  }

  public String getHelpIndex()
  {
    return "dialogs.export_data";
  }
}
