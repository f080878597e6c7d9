/*
 * Modal dialog that asks for a schema file, either typed as a path or picked by browsing with a
 * schema-file filter, and then starts processing it. Import and Generate DDL share one path. The
 * file must exist, a SchemaXMLImportHandler is built for the parent ImportDialog with a mode
 * chosen by the button, and it runs under an indeterminate progress dialog also owned by that
 * parent. The parent must be an ImportDialog, since getParent() is cast back to it. Cancel only
 * hides the dialog.
 */
package goat.io;

import goat.util.CustomChooser;
import goat.util.GoatException;
import goat.util.SchemaFileFilter;
import goat.util.dialogs.ErrorDialog;
import goat.util.dialogs.ProgressBarDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;

public class ImportSchemaChooserDialog extends DefaultDialog implements ActionListener
{
  private JButton importButton = new JButton("Import");
  private JButton ddlButton = new JButton("Generate DDL");
  private JButton cancelButton = new JButton("Cancel");
  private JButton browse = new JButton("...");
  /**
   * Holds the chosen path. The Import and DDL buttons read it directly, so a typed path works
   * without browsing.
   */
  private JTextField importFile = new JTextField(30);
  
  public ImportSchemaChooserDialog(ImportDialog parent)
  {
    super(parent, "Select Schema to Import", true);
    initialize();
    pack();
  }
  
  private void initialize()
  {
    JPanel buttonPanel = new JPanel(new FlowLayout());
    buttonPanel.add(importButton);
    buttonPanel.add(ddlButton);
    buttonPanel.add(cancelButton);
    getContentPane().add(createImportFilePanel(), BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    browse.addActionListener(this);
    importButton.addActionListener(this);
    ddlButton.addActionListener(this);
    cancelButton.addActionListener(this);
  }
  
  private JPanel createImportFilePanel()
  {
    // One constraints object is reused for all three components. GridBagLayout copies the
    // constraints when a component is added, so later changes don't affect earlier components.
    GridBagConstraints constraints = new GridBagConstraints();
    JPanel sourcePanel = new JPanel(new GridBagLayout());
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(5,5,5,5);
    constraints.gridx = 0;
    constraints.weightx = 0.0;
    constraints.gridwidth = 1;
    constraints.gridy = 0;
    constraints.weighty = 0.0;
    constraints.gridheight = 1;
    sourcePanel.add(new JLabel("Import From File :"), constraints);
    constraints.insets = new Insets(5,5,5,5);
    constraints.gridx = 1;
    // Only the text field has weightx 1, so it takes any extra width while the label and browse
    // button keep their preferred size.
    constraints.weightx = 1.0;
    constraints.gridwidth = 2;
    constraints.gridy = 0;
    constraints.weighty = 0.0;
    constraints.gridheight = 1;
    sourcePanel.add(this.importFile, constraints);
    constraints.insets = new Insets(5,5,5,5);
    constraints.gridx = 3;
    constraints.weightx = 0.0;
    constraints.gridwidth = 1;
    constraints.gridy = 0;
    constraints.weighty = 0.0;
    constraints.gridheight = 1;
    sourcePanel.add(this.browse, constraints);
    return sourcePanel;
  }
  

  @Override
  public void closeAction()
  {
    setVisible(false);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == browse)
    {
      CustomChooser chooser = new CustomChooser();
      chooser.setFileFilter(new SchemaFileFilter());
      int result = chooser.showOpenDialog(this);
      if(result == JFileChooser.APPROVE_OPTION)
      {
        File inputFile = chooser.getSelectedFile();
        // Only an approved choice replaces the text; cancelling the chooser leaves the field as it
        // was.
        importFile.setText(inputFile.getAbsolutePath());
      }
    }
    
    // The source checks are separate ifs, but each event has one source, so only one branch runs.
    if(e.getSource() == ddlButton || e.getSource() == importButton)
    {
      File inputFile = new File(importFile.getText());
      // An empty field gives new File(""), which does not exist, so that case also shows this
      // error.
      if(!inputFile.exists())
      {
        new ErrorDialog("Please select valid file to import").setVisible(true);
        return;
      }
      SchemaXMLImportHandler handler = null;
      try
      {
        // mode 1 for the DDL button, 2 for the import button
        handler = new SchemaXMLImportHandler((ImportDialog)getParent(), inputFile, e.getSource() == ddlButton? 1 : 2); 
      }
      catch(GoatException ge)
      {
        // A failed handler setup is reported and nothing is started; the chooser stays open.
        new ErrorDialog(ge.getMessage()).setVisible(true);
        return;
      }
      
      ProgressBarDialog progressDialog = new ProgressBarDialog(
          (ImportDialog)getParent(),
          "Analyzing...",
          handler);
      // No progress steps are known in advance, so the bar only animates.
      progressDialog.setIndeterminate(true);
      progressDialog.showProgressDialog();
    }
    if(e.getSource() == cancelButton)
    {
      closeAction();
    }
  }

  @Override
  public String getHelpIndex()
  {
    return null;
  }
  
}
