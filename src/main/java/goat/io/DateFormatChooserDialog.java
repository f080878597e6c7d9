/*
 * Modal dialog that edits the date format stored under the user-data key "type" on one column
 * shape's model. The text field starts with that stored string, or DEFAULT_DATE_FORMAT when none
 * is stored. Ok saves non-blank text, rebuilds the column's parent shape, retitles each relation
 * shape of the column with the format and re-lays out the parent ImportDialog's import container;
 * Cancel just hides.
 */
package goat.io;

import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.RelationShape;

public class DateFormatChooserDialog extends DefaultDialog
{
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    
    private JButton okButton = new JButton("Ok");
    private JButton cancelButton = new JButton("Cancel");
    
    private JTextField format = new JTextField(DEFAULT_DATE_FORMAT, 30);
    
    private ColumnShape shape;
    
    public DateFormatChooserDialog(ImportDialog parent, ColumnShape shape)
    {
        super(parent, "Select DateFormat For Column \"" + shape.getName() + "\"", true);
        
        this.shape = shape;
        
        initialize();
        pack();
    }

    private void initialize()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        // Enter in the text field acts as Ok.
        getRootPane().setDefaultButton(okButton);
        
        Object udata = shape.getModel().getUserData("type");
        
        // Any non-String value, including null, leaves the default in the field.
        if (udata instanceof String)
        {
            format.setText(udata.toString());
        }
        
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(format, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (format.getText().trim().length() == 0)
                {
                    new ErrorDialog("Please select a valid date format.").setVisible(true);
                    return;
                }
                
                // The untrimmed text is stored and used as title; trim is used only for the blank
                // check.
                shape.getModel().setUserData("type", format.getText());
                shape.getParentShape().setup();
                for (RelationShape rs : shape.getRelationShapesList())
                {
                    rs.getModel().setTitle(format.getText());
                    rs.setModel(rs.getModel());
                }
                
                // The cast holds since the constructor's parent is always an ImportDialog.
                ImportTargetContainer it = ((ImportDialog)getParent()).getImportContainer();
                it.getLayout().layoutContainer(it);
                
                closeAction();
            }
        });
        
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeAction();
            }
        });
    }
    
    public void closeAction()
    {
        // Hides the dialog; Cancel leaves the stored format unchanged.
        setVisible(false);
    }
    
    public String getHelpIndex()
    {
        return "dialogs.date_format";
    }
}
