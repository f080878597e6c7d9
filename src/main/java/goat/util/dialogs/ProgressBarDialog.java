package goat.util.dialogs;

import goat.util.Helper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import util.dialogs.DefaultDialog;

/**
 * This dialog box is used to display a progress bar. The user
 * has the option of stopping the current operation after the
 * dialog has been shown. This class makes use of pluggable
 * handler interfaces to provide support for progress updates.
 */
public class ProgressBarDialog extends DefaultDialog implements ActionListener
{
    private JProgressBar bar = null;
    /**
     * The blank spaces give the label an initial width before any text is set.
     */
    private JLabel progressText = new JLabel("          ");
    private JButton stopButton = new JButton("Stop");
    /**
     * Created by initialize but started only by showProgressDialog.
     */
    private Thread runningThread = null;
    /**
     * Set by Stop and checked by the callback loop alongside the thread's interrupt status, which
     * handler code may clear before the loop sees it.
     */
    private boolean interrupted = false;
    /**
     * Only one of the two handlers is set, depending on the constructor. initialize picks the
     * worker thread by whether callbackHandler is null.
     */
    private ProgressCallbackHandler callbackHandler;
    private ProgressHandler handler;
    /**
     * Written by the worker thread and read on the event thread. Reaching 100 or more ends the
     * callback loop.
     */
    private double progress = 0;
    private String displayText = null;

    /**
     * Creates an instance of this class with the specified parent
     * dialog, title and using the specified callback handler to
     * provide progress information.
     * @param parent Owner of this dialog.
     * @param title Title of this dialog.
     * @param handler Instance of a handler.
     */
    public ProgressBarDialog(Dialog parent, String title,
            ProgressCallbackHandler handler)
    {
        super(parent, title, true);
        this.callbackHandler = handler;
        initialize();
    }

    /**
     * Creates an instance of this class with the specified parent
     * frame, title and using the specified callback handler to
     * provide progress information.
     */
    public ProgressBarDialog(Frame parent, String title,
            ProgressCallbackHandler handler)
    {
        super(parent, title, true);
        this.callbackHandler = handler;
        initialize();
    }

    /**
     * Creates an instance of this class with the specified parent
     * dialog, title and using the specified handler to provide
     * progress information.
     */
    public ProgressBarDialog(Dialog parent, String title, ProgressHandler
            handler)
    {
        super(parent, title, true);
        this.handler = handler;
        initialize();
    }

    private void initialize()
    {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        GridBagConstraints c = new GridBagConstraints();
        // The 0 to 100 range matches the loop's end value. Progress is truncated for display, so
        // 99.9 shows as 99.
        bar = new JProgressBar(0, 100);
        bar.setStringPainted(true);
        stopButton.addActionListener(this);
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 0, 5, 0);
        c.gridx = 0;
        c.weightx = 1.0;
        c.gridwidth = 3;
        c.gridy = 0;
        c.weighty = 0;
        c.gridheight = 1;
        mainPanel.add(bar, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.weightx = 1.0;
        c.gridwidth = 3;
        c.gridy = 1;
        c.weighty = 0;
        c.gridheight = 1;
        mainPanel.add(progressText, c);
        c.insets = new Insets(5, 0, 5, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 2;
        c.weightx = 0;
        c.gridwidth = 1;
        c.gridy = 2;
        c.weighty = 0;
        c.gridheight = 1;
        mainPanel.add(stopButton, c);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
        // Overrides the packed size with a fixed one.
        setSize(275, 125);

        // initalize the running thread
        if (callbackHandler != null)
        {
            initCallbackThread();
        }
        else
        {
            initHandlerThread();
        }
    }

    private void initHandlerThread()
    {
        runningThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {

                        // make the dialog visible
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Helper.center(getParent(),
                                            ProgressBarDialog.this);
                                    setVisible(true);
                                }
                            });

                        // execute the handler
                        handler.handle(ProgressBarDialog.this);
                    }
                    catch (final Exception ee)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    stopButton.setText("Close");
                                    new ErrorDialog(ee.getMessage(), ee).
                                            setVisible(true);
                                }
                            });
                    }
                    // Runs whether the job finished or threw. finished is called on the event
                    // thread, after the dialog is disposed.
                    SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dispose();
                                handler.finished(ProgressBarDialog.this);
                            }
                        });
                }
            }, "Running Thread");
    }

    private void initCallbackThread()
    {
        runningThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {

                        // make the dialog visible
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Helper.center(getParent(),
                                            ProgressBarDialog.this);
                                    setVisible(true);
                                }
                            });
                        // Calls the handler repeatedly, using its return value as progress.
                        // Returns of 25, 50 and 100 mean three calls, and a handler that never
                        // reaches 100 loops until stopped.
                        do
                        {
                            if (Thread.interrupted() || interrupted)
                            {
                                callbackHandler.interrupt();
                                // Returns without queuing dispose or finished, leaving the dialog
                                // open with its Close button.
                                return;
                            }
                            progress = callbackHandler.handle(
                                    ProgressBarDialog.this);
                            showProgressStatus();
                        }
                        while (progress < 100);
                    }
                    catch (final Exception ee)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    stopButton.setText("Close");
                                    new ErrorDialog(ee.getMessage(), ee).
                                            setVisible(true);
                                }
                            });
                    }
                    SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dispose();
                                callbackHandler.finished(ProgressBarDialog.this);
                            }
                        });
                }
            }, "Running Thread");
    }

    /**
     * Shows this progress bar dialog. Calling this is necessary
     * for automatic updates to take place. This should be called
     * by users of this class.
     */
    public void showProgressDialog()
    {
        // A Thread can be started only once, so a second call throws IllegalThreadStateException.
        runningThread.start();
    }

    /**
     * Returns the text that will be shown to the user in context
     * with the currently executing process.
     */
    public String getDisplayText()
    {
        return displayText;
    }

    /**
     * Sets the text displayed to the user in context with the
     * currently executing process. This method makes no changes
     * to the user interface in this process.
     * @param displayText the text to be displayed to the user.
     */
    public void setDisplayText(String displayText)
    {
        // Call updateDisplayText or showProgressStatus afterwards to show the change.
        this.displayText = displayText;
    }

    /**
     * Returns the pluggable handler associated with this dialog.
     */
    public ProgressCallbackHandler getHandler()
    {
        // Null when the dialog was built with a ProgressHandler.
        return this.callbackHandler;
    }

    /**
     * Returns the running thread associated with this class.
     */
    public Thread getProgressThread()
    {
        return runningThread;
    }

    /**
     * Refresh the progress status information. This includes
     * both the text and the amount of progress. Use this
     * method to change the state of the progress bar.
     */
    public void showProgressStatus()
    {
        // Callers are on the worker thread, so the update is queued to the event thread. It reads
        // progress and the text when it runs, not when queued.
        SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getDisplayText() != null)
                    {
                        progressText.setText(getDisplayText());
                    }
                    bar.setValue((int) progress);
                }
            });
    }

    /**
     * Update the progressText to the value of displayText. This
     * method should primarily be called in the context of a
     * callback handler. It should only be used when there is a
     * change to be made to progress text and does not imply any
     * change in progress.
     */
    public void updateDisplayText()
    {
        SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getDisplayText() != null)
                    {
                        progressText.setText(getDisplayText());
                    }
                }
            });
    }

    /**
     * Handles action events fired off by this progress dialog,
     * and closes or stops the job based on the current state.
     * @param e action event object for this dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == stopButton)
        {
            // The button label doubles as state: "Stop" while running, "Close" after a stop or an
            // error. Changing either label breaks this check.
            if (stopButton.getText().equals("Close"))
            {
                closeAction();
            }
            else if (stopButton.getText().equals("Stop"))
            {
                // The flag is set as well as the interrupt, so the loop sees the stop even if the
                // interrupt status has been cleared.
                interrupted = true;
                runningThread.interrupt();
                stopButton.setText("Close");
            }
        }
    }

    /**
     * Closes this dialog.
     */
    @Override
    public void closeAction()
    {
        dispose();
    }

    /**
     * Sets the progress bar to be in indeterminate mode or doesn't
     * set it if status is false.
     * @param status indetermination status.
     */
    public void setIndeterminate(boolean status)
    {
        bar.setIndeterminate(status);
        // The percentage text is hidden while the bar is indeterminate.
        bar.setStringPainted(!status);
    }

    public Thread getRunningThread()
    {
        return this.runningThread;
    }

    /**
     *Returns null, as no help is associated with this
     * dialog.
     */
    @Override
    public String getHelpIndex()
    {
        return null;
    }
}
