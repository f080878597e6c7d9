/*
 * Asks for a database product name and hands it to the owning ImportMappingsDialog. The field
 * starts with the lower-cased product name reported by the connection for the parent's database
 * name. Add passes the trimmed text to addDatabase and hides only when that returns true; Cancel
 * hides, and Help opens the page under getHelpIndex.
 */
package goat.io;

import goat.beans.DatabaseConnectSupport;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import util.dialogs.DefaultDialog;

public class AddDatabaseDialog extends DefaultDialog implements ActionListener
{
    private JButton addButton = new JButton("Add");
    private JButton cancelButton = new JButton("Cancel");

    private JTextField nameField = new JTextField(25);
    
    /**
     * Owner that supplies the database name for the prefill and receives the added name.
     */
    private ImportMappingsDialog parentDialog;
    
    //construct
    public AddDatabaseDialog(ImportMappingsDialog parent, String title, boolean modal) throws HeadlessException
    {
        super(parent, title, modal);
        
        parentDialog = parent;
        
        // Runs after parentDialog is set, because initialize reads the database name from it.
        initialize();

        pack();
    }

    private void initialize()
    {
        //title info
        JLabel instructions = new JLabel("Database Product Name (Same as in Database -> Database Properties)");
        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        instructions.setBorder(border);

        //panel with name field for the database product
        border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        JPanel panel = new JPanel();
        panel.add(nameField);
        panel.setBorder(border);

        try
        {
            // On SQLException the field stays empty and the user types the name.
            nameField.setText(DatabaseConnectSupport.getInstance(parentDialog.getDbname()).getMetaData().getDatabaseProductName().toLowerCase());
        }
        catch (SQLException e) {}
        
        //buttons
        JPanel buttonPanel = new JPanel();
        
        buttonPanel.add(getHelpButton());
        buttonPanel.add(addButton);
        buttonPanel.add(cancelButton);
        
        //add panels
        getContentPane().add(instructions, BorderLayout.NORTH);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // All three buttons share this listener; actionPerformed tells them apart by source.
        getHelpButton().addActionListener(this);
    }
    
    public void closeAction()
    {
        // Hides without disposing, so the dialog can be shown again.
        setVisible(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == cancelButton)
        {
            closeAction();
        }
        else if (e.getSource() == addButton)
        {
            // Whitespace-only input counts as empty; the dialog stays open.
            if (nameField.getText().trim().length() == 0)
            {
                new ErrorDialog("Cannot add empty databases.").setVisible(true);
                return;
            }
            
            // When addDatabase returns false the dialog stays open so the name can be changed.
            if (parentDialog.addDatabase(nameField.getText().trim()))
            {
                setVisible(false);
            }
        }
        else if (e.getSource() == getHelpButton())
        {
            showHelp(getHelpIndex(), e);
        }
    }

    public String getHelpIndex()
    {
        return "dialogs.add_database";
    }
}
