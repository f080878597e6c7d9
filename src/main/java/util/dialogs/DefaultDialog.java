package util.dialogs;

import goat.Goat;
import goat.util.dialogs.ErrorDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Provides a default base class for dialogs. This dialog ensures the following :
 * <ul>
 * <li>When the escape key is pressed, it automatically calls the closeAction()
 * abstract method where the code for closing the dialog needs to be written.</li>
 * <li>Provides a { @link #getHelpButton() Help button } that is commonly used by most
 * dialogs.</li>
 * <li>If the dialog supports a help index, implement the { @link #getHelpIndex()
 * getHelpIndex } method. When the user clicks on the help button, the help browser
 * shows up and shows the info listed in the help index.</li>
 * </ul>
 * <b>Help index string specified by the user uses JavaHelp's identification</b>
 * 
 */
public abstract class DefaultDialog
    extends JDialog
{
    /**
     * Created as a field initializer, so it exists before either constructor's body calls _init()
     * and the help listener is attached to it. The icon is resolved relative to the Goat class.
     */
    private JButton helpButton
        = new JButton("Help",
                new ImageIcon(Goat.class.getResource("resources/Help16.gif")));

    /**
     * Initializes the dialog. Use this method if the java.awt.Dialog object is the
     * parent. Establishes closing ability by the escape key, and by the close icon.
     * 
     * @param owner Parent Dialog
     * @param title Title of the dialog
     * @param modal Flag that sets the modal-ability of the dialog
     * @throws HeadlessException Thrown if the environment does not support a
     *             display, keyboard and mouse.
     * @see javax.swing.JDialog#JDialog(Dialog, String, boolean)
     */
    public DefaultDialog(Dialog owner, String title, boolean modal)
        throws HeadlessException
    {
        super(owner, title, modal);
        // Runs after super(...) so the root pane exists, and after field initializers so
        // helpButton is not null.
        _init();
    }

    /**
     * Initializes the dialog. Use this method if the java.awt.Frame object is the
     * parent. Establishes closing ability by the escape key, and by the close icon.
     * 
     * @param owner Parent Frame
     * @param title Title of the dialog
     * @param modal Flag that sets the modal-ability of the dialog
     * @throws HeadlessException Thrown if the environment does not support a
     *             display, keyboard and mouse.
     * @see javax.swing.JDialog#JDialog(Frame, String, boolean)
     */
    public DefaultDialog(Frame owner, String title, boolean modal)
        throws HeadlessException
    {
        super(owner, title, modal);
        _init();
    }

    /**
     * The action code to close the dialog. This is automatically called when the
     * escape key is pressed.
     */
    public abstract void closeAction();

    /**
     * Returns a handle to the "Help" button.
     * 
     * @return Help button
     */
    public JButton getHelpButton()
    {
        return helpButton;
    }

    /**
     * Private initialization method to initialize closing / help operations.
     */
    private void _init()
    {
        closeByEscapeKey();
        helpByF1Key();
    }

    /**
     * The method used by the help listener to get the help index of this dialog.
     * 
     * @return Index of the help for this dialog
     */
    public abstract String getHelpIndex();

    /**
     * Establishes the "Help" button action. The action code called is the showHelp
     * method.
     */
    private void helpByF1Key()
    {
        // The same string must be used as the key in both the input map and the action map, or F1
        // would find no action.
        final String HELP_KEY = "__HELP";
        final int noModifiers = 0;
        //
        // Action Listener for help button
        //
        AbstractAction helpAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A null help index makes both the button and F1 do nothing, so dialogs without
                // help can return null.
                if (getHelpIndex() != null) showHelp(getHelpIndex(), e);
            }
        };
        //
        // Handles the activation of F1 key to bring in help window
        //
        helpButton.addActionListener(helpAction);
        // The last argument false binds the key press, not the release.
        KeyStroke helpKey
            = KeyStroke.getKeyStroke(KeyEvent.VK_F1, noModifiers, false);
        JRootPane r = getRootPane();
        // This map applies while any component inside the dialog has focus, not only when the root
        // pane itself has focus.
        r.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(helpKey,
                HELP_KEY);
        r.getActionMap().put(HELP_KEY, helpAction);
    }

    /**
     * Establishes the window closing:
     * <ul>
     * <li>
     * pressing escape key calls {@link #closeAction() closeAction}</li>
     * <li>clicking on the close button of the JDialog disposes the dialog</li>
     * </ul>
     */
    private void closeByEscapeKey()
    {
        final String CANCEL_KEY = "__CANCEL_KEY";
        final int noModifiers = 0;
        //
        // Action Listener for cancel
        //
        AbstractAction cancelAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Escape only delegates; the dialog stays open unless closeAction() hides or
                // disposes it.
                closeAction();
            }
        };
        //
        // Handles the activation of Escape key to close the window
        //
        KeyStroke escapeKey
            = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
        JRootPane r = getRootPane();
        r.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKey,
                CANCEL_KEY);
        r.getActionMap().put(CANCEL_KEY, cancelAction);
        //
        // Handles closing by clicking on the window's close button.
        //
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    }

    /**
     * Loaded on the first help request and shared by every dialog. Each stage is cached
     * separately, so after a failure the next call retries only from the first field that is still
     * null.
     */
    private static URL hsURL = null;
    private static HelpSet mainHS = null;
    private static HelpBroker mainHB = null;

    /**
     * Brings up the relevant java help linked to an event's source with a given
     * tutorial ID. This uses JavaHelp and looks up the help set "GoatHelp.hs". The
     * help file must be in the format that can be processed by the JavaHelp API.
     * 
     * @param index Index of the help
     * @param event Event object to track back the help link
     */
    public static void showHelp(String index, ActionEvent event)
    {
        try
        {
            //
            // Retrieve help file
            //
            if (hsURL == null) hsURL = HelpSet.findHelpSet(null, "GoatHelp.hs");
            if (mainHS == null) mainHS = new HelpSet(null, hsURL);
            if (mainHB == null) mainHB = mainHS.createHelpBroker();
            // Shown from the event's source (so a modal dialog's help window is not blocked) on
            // the home page, then moved to the topic. An ID that is not in the help set's map
            // throws, which is caught below and shown in the error dialog.
            new CSH.DisplayHelpFromSource(mainHB).actionPerformed(event);
            mainHB.setCurrentID(index);
        }
        catch (Exception ex)
        {
            // Any failure while loading or showing help is reported here instead of escaping from
            // the button or key handler.
            new ErrorDialog("Error occurred while loading help", ex).setVisible(true);
        }
    }

}
