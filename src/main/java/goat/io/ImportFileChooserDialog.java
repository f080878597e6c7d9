/*
 * Lets the user pick a file to import and a delimiter, then hands both to the import container of
 * the owning ImportDialog. The browse button fills the path field from a file chooser. Ok checks
 * that the path is a readable file and validates names ending in xml against a schema. It then
 * asks the container to create a file shape with the chosen delimiter and lays the container out
 * again before hiding the dialog. Cancel only hides the dialog.
 */
package goat.io;

import goat.util.CustomChooser;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;

public class ImportFileChooserDialog extends DefaultDialog {
	private JButton okButton = new JButton("Ok");
	private JButton cancelButton = new JButton("Cancel");
	private JButton browse = new JButton("...");
	private JTextField importFile = new JTextField(30);
	/**
	 * The chosen item becomes a delimiter through getImportDelimeter, which keeps only the first
	 * character of the item's text.
	 */
	private JComboBox delimeters = new JComboBox(Helper.IMPORT_EXPORT_DELIMETERS);

	/**
	 * The owner must be an ImportDialog, because the Ok handler casts getParent() back to
	 * ImportDialog to reach its import container.
	 */
	public ImportFileChooserDialog(ImportDialog parent) {
		super(parent, "Select File to Import", true);
		initialize();
		pack();
	}

	private void initialize() {
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(createImportFilePanel(), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CustomChooser chooser = new CustomChooser();
				int result = chooser.showOpenDialog(ImportFileChooserDialog.this);
				// Cancelling the chooser leaves the current path untouched.
				if (result == JFileChooser.APPROVE_OPTION) {
					File inputFile = chooser.getSelectedFile();
					importFile.setText(inputFile.getAbsolutePath());
				}
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				File inputFile = new File(importFile.getText());
				// The path is checked here because the text field can also be typed into by hand.
				// A failed check shows an error and keeps the dialog open.
				if (!inputFile.exists() || !inputFile.canRead()) {
					new ErrorDialog("Please select valid file to import").setVisible(true);
					return;
				}
				// The name test is case-insensitive, so both a.xml and a.XML are validated against
				// the schema. Other files skip validation.
				if (inputFile.getName().toLowerCase().endsWith("xml")) {
					// try-with-resources closes the stream whether validation passes or throws.
					// Any exception shows its message and returns, so no file shape is created.
					try (FileInputStream fin = new FileInputStream(inputFile)) {
						Helper.validateXML(fin, "export-data-schema.xsd");
					} catch (Exception e) {
						new ErrorDialog("Schema Validation Error:\n" + e.getMessage(), e).setVisible(true);
						return;
					}
				}
				ImportTargetContainer container = ((ImportDialog) getParent()).getImportContainer();
				container.createFileShape(inputFile, getImportDelimeter());
				// The container's layout is run directly so the new file shape is placed at once.
				container.getLayout().layoutContainer(container);
				closeAction();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeAction();
			}
		});
	}

	private JPanel createImportFilePanel() {
		JPanel sourcePanel;
		GridBagConstraints c = new GridBagConstraints();
		sourcePanel = new JPanel(new GridBagLayout());
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridy = 0;
		c.weighty = 0;
		c.gridheight = 1;
		sourcePanel.add(new JLabel("Import From File :"), c);
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 1;
		// Only the path field has horizontal weight, so it takes all extra width while the label
		// and the browse button keep their cells.
		c.weightx = 1;
		c.gridwidth = 2;
		c.gridy = 0;
		c.weighty = 0;
		c.gridheight = 1;
		sourcePanel.add(importFile, c);
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 3;
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridy = 0;
		c.weighty = 0;
		c.gridheight = 1;
		sourcePanel.add(browse, c);
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridy = 1;
		c.weighty = 0;
		c.gridheight = 1;
		sourcePanel.add(new JLabel("Delimeters :"), c);
		c.gridx = 1;
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridy = 1;
		c.weighty = 0;
		c.gridheight = 1;
		sourcePanel.add(delimeters, c);
		return sourcePanel;
	}

	public String getImportDelimeter() {
		// Takes the first character of the selected item's text. For example, an item whose text
		// begins with ';' yields ";".
		return new String(new char[] { delimeters.getSelectedItem().toString().charAt(0) });
	}

	public void closeAction() {
		// This only hides the dialog; the entered path and delimiter stay in their fields.
		setVisible(false);
	}

	public String getHelpIndex() {
		return "dialogs.import_chooser";
	}
}
