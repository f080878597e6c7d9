package goat.util.dialogs;

import goat.Goat;
import goat.util.Helper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import util.dialogs.DefaultDialog;

/**
 * This class is used to display generic error information in the
 * form of a dialog box. If an exception instance is provided when
 * this instance is created then it will also provide an option to
 * show stack trace information associated with the exception instance.
 */
public final class ErrorDialog extends DefaultDialog implements ActionListener
{
    private String errorText = null;
    private Throwable exception = null;
    private JButton detailsButton = new JButton("Show Details");
    private JButton okButton = new JButton("Close");
    private JTextArea area = new JTextArea(10, 50);
    private JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
    private JScrollPane pane = new JScrollPane(area);
    /**
     * Starts concise. The stack trace pane is added only when details are requested.
     */
    private int mode = CONCISE_MODE;
    public static final int CONCISE_MODE = 1;
    public static final int DETAILS_MODE = 2;

    /**
     * Creates an instance of this class and displays the specified
     * error string in a dialog box. Owner of this dialog is
     * Goat.getMainWindow();
     * @param errorText error string to be shown in the dialog box.
     */
    public ErrorDialog(String errorText)
    {
        this(errorText, null);
    }

    /**
     * Creates an instance of this class and displays the specified
     * error string in a dialog box. Owner of this dialog is
     * Goat.getMainWindow();
     * @param errorText error string to be shown in the dialog box.
     * @param exception throwable instance that can be used to show
     * exception specific information.
     */
    public ErrorDialog(String errorText, Throwable exception)
    {
        // Modal and owned by the main window. It is centered after pack, so its final size is
        // known.
        super(Goat.getMainWindow(), "Error", true);
        this.errorText = errorText;
        this.exception = exception;
        initialize();
        pack();
        Helper.center(Goat.getMainWindow(), this);
    }

    private void initialize()
    {
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // A non-editable, wrapping text area made to look like a label, so long messages wrap
        // across lines.
        JTextArea errorLabel = new JTextArea(errorText, 2, 50);
        errorLabel.setFont(new JLabel().getFont());
        errorLabel.setBackground(new JLabel().getBackground());
        errorLabel.setEditable(false);
        errorLabel.setWrapStyleWord(true);
        errorLabel.setLineWrap(true);
        mainPanel.add(errorLabel, BorderLayout.NORTH);
        // Stack traces are written to memory, with the cause's trace following the exception's
        // own. With no exception the text stays empty.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bo, true);
        if (exception != null)
        {
            exception.printStackTrace(ps);
        }
        if (exception != null && exception.getCause() != null)
        {
            exception.getCause().printStackTrace(ps);
        }
        try
        {
            bo.close();
            ps.close();
        }
        catch (Exception e)
        {
        }
        area.setText(bo.toString());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The details button is shown only when there is an exception whose trace can be
        // displayed.
        if(exception != null)
        {
            buttonPanel.add(detailsButton);
        }
        buttonPanel.add(okButton);
        detailsButton.addActionListener(this);
        okButton.addActionListener(this);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Enter closes the dialog.
        getRootPane().setDefaultButton(okButton);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            closeAction();
        }
        else if (e.getSource() == detailsButton)
        {
            // Each press toggles the mode, and pack resizes the dialog to fit the pane being added
            // or removed.
            mode = (mode == CONCISE_MODE) ? DETAILS_MODE : CONCISE_MODE;
            if (mode == DETAILS_MODE)
            {
                detailsButton.setText("Hide Details");
                mainPanel.add(pane, BorderLayout.CENTER);
                pack();
            }
            else
            {
                detailsButton.setText("Show Details");
                mainPanel.remove(pane);
                pack();
            }
        }
    }

    /**
     * Closes this dialog box - this will be called automatically when
     * Close Button is pressed.
     */
    @Override
    public void closeAction()
    {
        dispose();
    }

    /**
     * Gets the help index to use for this application. ErrorDialog
     * does not show a help button at all.
     */
    @Override
    public String getHelpIndex()
    {
        // Null means no help index is offered for this dialog.
        return null;
    }
}
