/*
 * Runs a modal import dialog around an ImportTargetContainer. The user maps columns of a source
 * file onto a target table inside that container. The File menu opens the file or schema chooser
 * dialogs, and the Options menu toggles two flags that other code reads through isGuessMappings
 * and isIgnoreImportErrors. Import first checks that a file exists and at least one mapping is
 * defined. It then configures the container's DefaultImportHandler to write all rows to the
 * database and runs it inside a ProgressBarDialog.
 */
package goat.io;

import goat.Goat;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;
import goat.util.dialogs.ProgressHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.dialogs.DefaultDialog;
import util.drawing.shapes.models.DefaultShapeContainerModel;

/**
 * <p>Title: ImportDialog</p>
 * <p>Description: The main GUI for goat Import functionality. Enables for quick
 * and easy import of data into a table using standard drag and drop.</p>
 * <p>The general sequence of events is:<br>
 * <ol><li>Select a file from the File menu.</li>
 * <li>Drag matching columns from the source panel to the target table</li>
 * <li>Right click on the source columns to set the datatypes for each column.
 * </li>
 * <li>Press import to import the data.</li>
 * </ol>
 * </p>
 */

public class ImportDialog extends DefaultDialog implements ActionListener
{
  /**
   * Each constant is both a menu label and the action command that MenuActionHandler matches, so
   * changing the text changes both.
   */
  private static final String IMPORT_FILE = "Import File";
  private static final String IMPORT_SCHEMA = "Import Schema";
  private static final String GUESS_FILE_TABLE_MAPPINGS = "Guess file -> table mappings";
  private static final String IGNORE_IMPORT_ERRORS = "Ignore Import Errors";
  private static final String CLOSE_ACTION = "Close";

  private JButton importButton = new JButton("Import");
  private JButton cancelButton = new JButton("Cancel");

  private ImportTargetContainer importTargetContainer = null;

  private boolean ignoreImportErrors = false;
  private boolean guessMappings      = false;
  private String dbname              = null;

  /** standard constructor */
  public ImportDialog(String dbname)
  {
    super (Goat.getMainWindow(),"Import Data",true);
    // Set before initialize so that components built there can already read the database name
    // through getDbname.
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
    // The container receives this dialog so it can call back into it, for example for the database
    // name and the option flags.
    importTargetContainer = new ImportTargetContainer(this);

    MenuActionHandler menuHandler = new MenuActionHandler();
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic('f');
    JMenuItem imp = new JMenuItem(IMPORT_FILE);
    imp.setMnemonic('i');
    imp.addActionListener(menuHandler);
    JMenuItem is = new JMenuItem(IMPORT_SCHEMA);
    is.setMnemonic('s');
    is.addActionListener(menuHandler);
    JMenuItem close = new JMenuItem(CLOSE_ACTION);
    close.setMnemonic('c');
    close.addActionListener(menuHandler);
    fileMenu.add(imp);
    fileMenu.add(is);
    fileMenu.add(close);

    JMenu optionsMenu = new JMenu("Options");
    optionsMenu.setMnemonic('o');

    JCheckBoxMenuItem ignoreErrors = new JCheckBoxMenuItem(IGNORE_IMPORT_ERRORS);
    ignoreErrors.addActionListener(menuHandler);
    optionsMenu.add(ignoreErrors);

    // This local variable shadows the field of the same name. The field is updated only by
    // MenuActionHandler when the item is clicked.
    JCheckBoxMenuItem guessMappings = new JCheckBoxMenuItem(GUESS_FILE_TABLE_MAPPINGS);
    guessMappings.addActionListener(menuHandler);
    optionsMenu.add(guessMappings);

    menuBar.add(fileMenu);
    menuBar.add(optionsMenu);

    setJMenuBar(menuBar);
    JPanel buttonPanel = new JPanel();

    buttonPanel.add(getHelpButton());
    buttonPanel.add(importButton);
    buttonPanel.add(cancelButton);

    JLabel l = new JLabel("<html><body>Select a file [any txt/xml/csv] as the source for import data. Drag matching columns from the source<br>"+
                                      "to the target table to create an import mapping. Right-Click on the source columns to change data type.<br>"+
                                      "Finally, press 'Import' to import the data into the target table.");

    l.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    getContentPane().setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
    getContentPane().add(l,BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(importTargetContainer),BorderLayout.CENTER);
    getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    // Revalidating the container on every resize makes it lay out its contents again for the new
    // size.
    getContentPane().addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
          importTargetContainer.revalidate();
      }
    });

    cancelButton.addActionListener(this);
    importButton.addActionListener(this);
  }

  public boolean isGuessMappings()
  {
    return guessMappings;
  }

  public boolean isIgnoreImportErrors()
  {
    return ignoreImportErrors;
  }

  protected ImportTargetContainer getImportContainer()
  {
    return importTargetContainer;
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == cancelButton)
    {
      closeAction();
    }
    else if(e.getSource() == importButton)
    {
      // Covers both the case where no file was chosen yet and a file that has since been removed
      // from disk.
      if (getImportContainer().getImportFile() == null ||
          !getImportContainer().getImportFile().exists()
         )
      {
        JOptionPane.showMessageDialog(this,"Please specify a valid file to continue","Warning",JOptionPane.INFORMATION_MESSAGE);
      }
      else if (getImportContainer().getImportMappingHandler().getImportMappings().size() == 0)
      {
        JOptionPane.showMessageDialog(this,"Please create at least one mapping from file column to table column to start import.","Warning",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      else
      {
        importData();
      }
    }
  }

  private void importData()
  {
    String sqlTable = getImportContainer().getTableName();
    try{
      DefaultImportHandler importHandler = getImportContainer().getFileModel().getImportHandler();
      importHandler.setIgnoreErrors(ignoreImportErrors);
      importHandler.setRowsTobeParsed(DefaultImportHandler.ALL_ROWS); //all rows to be imported
      // All handler settings must be in place before the progress dialog starts running the
      // handler.
      importHandler.setDbPersistenceMode(getDbname(), sqlTable, getImportContainer().getImportMappingHandler());
      ProgressBarDialog pd = null;
      // The handler is run through whichever progress interface it implements. If it implements
      // neither, the cast throws and the catch below reports the error.
      if (importHandler instanceof ProgressHandler)
        pd  = new ProgressBarDialog(this, "Importing Data...", (ProgressHandler) importHandler);
      else
        pd  = new ProgressBarDialog(this, "Importing Data...", (ProgressCallbackHandler)importHandler);
      pd.showProgressDialog();
    }
    catch(Exception e)
    {
      // Setup failures are shown to the user, and the dialog stays open.
      new ErrorDialog("Error while trying to import data",e).setVisible(true);
      return;
    }
  }

  /**
  * X button press action handler
  */
  public void closeAction()
  {
    // Used by both the Cancel button and the File > Close menu item; the dialog is only hidden,
    // not disposed.
    setVisible(false);
  }

  public void showImportFileChooser()
  {
    ImportFileChooserDialog d = new ImportFileChooserDialog(this);
    // Both chooser dialogs receive this dialog as their owner and are centred over it before being
    // shown.
    Helper.center(this,d);
    d.setVisible(true);
  }

  public void showImportSchemaChooser()
  {
    ImportSchemaChooserDialog d = new ImportSchemaChooserDialog(this);
    Helper.center(this,d);
    d.setVisible(true);
  }

  public String getHelpIndex()
  {
    return "dialogs.import_data";
  }

  class MenuActionHandler implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // These are separate ifs rather than else-ifs. Because the five commands are distinct
      // strings, each event still matches at most one branch.
      if(e.getActionCommand().equals(ImportDialog.CLOSE_ACTION))
      {
        closeAction();
      }
      if(e.getActionCommand().equals(ImportDialog.IMPORT_FILE))
      {
        showImportFileChooser();
      }
      if(e.getActionCommand().equals(ImportDialog.IMPORT_SCHEMA))
      {
        showImportSchemaChooser();
      }
      if(e.getActionCommand().equals(ImportDialog.GUESS_FILE_TABLE_MAPPINGS))
      {
        // Swing has already toggled the check box by the time this runs, so isSelected gives the
        // new state.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
        guessMappings = item.isSelected();
      }
      if(e.getActionCommand().equals(ImportDialog.IGNORE_IMPORT_ERRORS))
      {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
        ignoreImportErrors = item.isSelected();
      }
    }
  }
}
