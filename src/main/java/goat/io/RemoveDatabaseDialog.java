/*
 * Shows the given database names in a drop-down and lets the user remove one of them or cancel. On
 * Remove, the chosen name goes to the parent import-mappings dialog's removeDatabase and this
 * dialog hides itself. On Cancel, it only hides. The constructor builds the combo box from the
 * names before laying out the components and sizing the window.
 */
package goat.io;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import util.dialogs.DefaultDialog;

/**
 * Dialog to remove database 
 */
public class RemoveDatabaseDialog extends DefaultDialog implements ActionListener{
    
    private JButton removeButton = new JButton("Remove");
    private JButton cancelButton = new JButton("Cancel");

    /**
     * This empty box is replaced in the constructor before initialize adds it to the panel.
     */
    private JComboBox nameBox = new JComboBox();
    private ImportMappingsDialog parentDialog;
    public RemoveDatabaseDialog(ImportMappingsDialog parent, String title, String[] dbNames, boolean modal) throws HeadlessException {
        super(parent, title, modal);
        this.parentDialog = parent;
        // This must run before initialize(), because initialize places whatever box nameBox refers
        // to at that moment.
        nameBox  = new JComboBox(dbNames);        
        initialize();
        // The window is sized only after initialize has added every component.
        pack();
    }
    
    private void initialize(){
        JLabel instructions = new JLabel("Remove a database mapping from the list");
        Border border = BorderFactory.createEmptyBorder(5,5,5,5);
        instructions.setBorder(border);
        
        border = BorderFactory.createEmptyBorder(5,5,5,5);
        
        JPanel panel = new JPanel();
        panel.add(nameBox);
        
        panel.setBorder(border );
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(removeButton);
        buttonPanel.add(cancelButton);
        
        this.getContentPane().add(instructions, BorderLayout.NORTH);
        this.getContentPane().add(panel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        removeButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
    }

    public void closeAction() {
        this.setVisible(false);
    }

    /**
     * Handle button click event 
     * @param e Action Event
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton){
            this.closeAction();
        }else if (e.getSource() == removeButton){
            // The parent receives the selected entry's string form, which is one of the dbNames
            // passed in.
            parentDialog.removeDatabase(nameBox.getSelectedItem().toString());
            this.setVisible(false);
        }
        
    }

    public String getHelpIndex() {
        return null;
    }
    
}
