/*
 * Runs the main frame: it builds the menu, the toolbar, a central displayer and a status bar,
 * restores the frame's size and location from the session, and reacts to status, database-switch
 * and tab-change events. connectionCount decides the central layout. With zero or one connection a
 * single DataDisplayer, dd, sits in the centre; from the second connection on, a bottom tabbed
 * pane holds one displayer per database, titled by its name; when only one is left, that displayer
 * goes back to the centre. The static instance is set at the start of initialize, so the rest of
 * the program can reach the frame through getMainWindow.
 */
package goat;

import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseSwitchListener;
import goat.beans.StatusBarListener;
import goat.database.ConnectDialog;
import goat.database.DatabaseInfo;
import goat.sessions.SessionManager;
import goat.util.DataFile;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;
import goat.widgets.GoatTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *The Goat Database Editor is a tool for managing your databases.<br>
 *It allows you work with tables,views and check their properties.
 */
public class Goat extends JFrame implements StatusBarListener,
DatabaseSwitchListener, ChangeListener, ActionListener {
    
    private JPanel statusBar = null;
    
    private DataDisplayer dd = null;
    
    private GoatTabbedPane dbPane = null;
    
    private GoatMenuBar menuBar = null;
    
    private MainToolBar toolBar = null;
    
    /**
     * This is assigned at the very start of initialize, so any code that runs later during
     * construction already sees the frame.
     */
    private static Goat goatInstance = null;
    
    /**
     * This is the number of open connections; 0 or 1 shows dd directly, and 2 or more shows
     * dbPane.
     */
    private int connectionCount = 0;
    
    /**
     *Creates a Goat DatabaseEditor instance
     */
    public Goat() {
        super("Goat Database Editor");
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exitApplication();
            }
        });
        initialize();
    }
    
    public void exitApplication() {
        try {
            // Settings are saved before the connections are closed. Any Throwable is only printed,
            // so the exit below still happens.
            SessionManager.getInstance().saveUserSettings();
            DatabaseConnectSupport.closeAllConnections();
        }
        catch (Throwable sq) {
            sq.printStackTrace();
        }
        Window w = new Window(this);
        w.setVisible(false);
        w.dispose();
        // If the filePath system property is set, it is echoed to standard output just before
        // exit.
        if (System.getProperty("filePath") != null) {
            System.out.println(System.getProperty("filePath"));
        }
        System.exit(0);
    }
    
    private void initialize() {
        goatInstance = this;
        // The settings are loaded first, because the size, location and auto-connect reads below
        // depend on them.
        SessionManager.getInstance().loadUserSettings();
        ImageIcon goatImage = new ImageIcon(Goat.class.getResource("resources/goat.gif"));
        setIconImage(goatImage.getImage());
        menuBar = new GoatMenuBar(this);
        setJMenuBar(menuBar);
        
        Dimension appSize = SessionManager.getInstance().getAppSize();
        
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        
        // The saved size is clamped to the screen; for example, a saved 1600x1200 on a 1280x1024
        // screen gives 1280x1024.
        int x = (int) (ds.getWidth() < appSize.getWidth() ? ds.getWidth() : appSize.getWidth());
        int y = (int) (ds.getHeight() < appSize.getHeight() ? ds.getHeight() : appSize.getHeight());
        
        setSize(x, y);
        toolBar = new MainToolBar(this);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        // Before any connection, a displayer with a null name acts as a placeholder.
        dd = new DataDisplayer(null);
        getContentPane().add(dd, BorderLayout.CENTER);
        statusBar = createStatusBar();
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        dbPane = new GoatTabbedPane(JTabbedPane.BOTTOM);
        dbPane.addChangeListener(this);
        
        JPopupMenu popup = new JPopupMenu("Tab Actions");
        // Both entries are dispatched in actionPerformed by their text, "Close" or "Select".
        popup.add("Close").addActionListener(this);
        popup.add("Select").addActionListener(this);
        dbPane.setPopup(popup);
        
        DatabaseConnectSupport.addStatusBarListener(this);
        DatabaseConnectSupport.addDatabaseSwitchListener(this);
        
        Point loc = SessionManager.getInstance().getAppLocation();
        
        // (0,0) is treated as no saved location, and the frame is centred. A saved point beyond
        // the screen's width or height is centred too; only the upper bounds are checked.
        if (loc.x == 0 && loc.y == 0) {
            Helper.center(this);
        }
        else if ((loc.y <= getToolkit().getScreenSize().height) &&
                (loc.x <= getToolkit().getScreenSize().width)) {
            setLocation(loc);
        }
        else {
            Helper.center(this);
        }
        
        // Auto-connect starts only after all the components and listeners above exist.
        if (GoatMenuBar.isAutoConnect()) {
            ConnectDialog cd = new ConnectDialog("", this);
            cd.autoConnect();
        }
        
        // Every move or resize is recorded in the session, and saveUserSettings persists it on
        // exit.
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                SessionManager.getInstance().
                        setAppLocation(e.getComponent().getLocation());
            }
            
            public void componentResized(ComponentEvent e) {
                SessionManager.getInstance().
                        setAppSize(e.getComponent().getSize());
            }
        });
    }
    
    /**
     *Returns the singleton instance of this class
     *@return The singleton instance of this class
     */
    public static Goat getMainWindow() {
        return goatInstance;
    }
    
    /**
     *Returns the main toolbar of the application
     *@return The <code>MainToolBar</code> of the application
     */
    public MainToolBar getToolbar() {
        return toolBar;
    }
    
    /**
     *Called when a database connection is made
     *@param info The connection information of the database
     */
    public void connected(DatabaseInfo info) {
        // On the first connection, the placeholder is replaced with a displayer for that database.
        if (connectionCount == 0) {
            getContentPane().remove(dd);
            dd = new DataDisplayer(info.databaseName);
            getContentPane().add(dd, BorderLayout.CENTER);
        }
        else if (connectionCount == 1) {
            // On the second connection, the existing dd becomes the first tab, titled with its own
            // name, and the new database gets a second tab, which is selected. Tab titles are what
            // getMatchingComponent searches.
            getContentPane().remove(dd);
            getContentPane().add(dbPane, BorderLayout.CENTER);
            dbPane.addTab(dd.getDatabaseName(), new ImageIcon(
                    Goat.class.getResource("resources/database.gif")), dd);
            DataDisplayer d = new DataDisplayer(info.databaseName);
            dbPane.addTab(info.databaseName, new ImageIcon(
                    Goat.class.getResource("resources/database.gif")), d);
            dbPane.setSelectedComponent(d);
        }
        else if (connectionCount > 1) {
            DataDisplayer d = new DataDisplayer(info.databaseName);
            dbPane.addTab(info.databaseName, new ImageIcon(
                    Goat.class.getResource("resources/database.gif")), d);
            dbPane.setSelectedComponent(d);
        }
        // The count is raised before the connect event fires, so handlers that call
        // getDataDisplayer already see the new layout.
        connectionCount++;
        DatabaseConnectSupport.getInstance(info.databaseName).addDatabaseConnectListener(menuBar);
        DatabaseConnectSupport.getInstance(info.databaseName).addDatabaseConnectListener(toolBar);
        // This is fired last, after the new displayer exists and the menu and toolbar are
        // registered as listeners for this database.
        DatabaseConnectSupport.getInstance(info.databaseName).fireDatabaseConnectEvent(info);
    }
    
    /**
     *Called when a database connection is closed
     *@param dbname The name of the database
     */
    public void closed(String dbname) {
        // When the last connection closes, the placeholder returns and the menu and toolbar are
        // told that no connections remain.
        if (connectionCount == 1) {
            getContentPane().remove(dd);
            dd = new DataDisplayer(null);
            getContentPane().add(dd, BorderLayout.CENTER);
            menuBar.noConnections();
            toolBar.noConnections();
        } else if(connectionCount >= 2) {
            DataDisplayer paneDD = getMatchingComponent(dbname);
            // If no tab has that title, an error is shown and the method returns before
            // connectionCount is lowered.
            if (paneDD == null) {
                new ErrorDialog("Cannot close database", new Exception()).setVisible(true);
                return;
            }
            
            dbPane.remove(paneDD);
            // With two tabs, removing one leaves one. That survivor becomes dd and the pane is
            // swapped out; for example, closing "b" of "a" and "b" shows "a" directly, and the
            // count goes from 2 to 1.
            if (connectionCount == 2) {
                dd = (DataDisplayer)dbPane.getComponentAt(0);
                dbPane.removeAll();
                getContentPane().remove(dbPane);
                getContentPane().add(dd, BorderLayout.CENTER);
                DatabaseConnectSupport.fireDatabaseSwitchEvent(dd.getDatabaseName());
            }
            else {
                // With three or more tabs, whichever tab is now selected is announced as the
                // current database.
                DataDisplayer pdd = (DataDisplayer)dbPane.getSelectedComponent();
                DatabaseConnectSupport.fireDatabaseSwitchEvent(pdd.getDatabaseName());
            }
        }
        // The layout is redone because the content pane's children may have changed.
        invalidate();
        validate();
        connectionCount--;
        DatabaseConnectSupport.fireStatusChangedEvent("Closed database - " + dbname);
    }
    
    /**
     *Returns the <code>DataDisplayer</code> instance connected to a database
     *@param dbname The name of the database
     *@return The <code>DataDisplayer</code> component connected to the database
     */
    public DataDisplayer getMatchingComponent(String dbname) {
        // The first tab whose title equals the name exactly wins. The result is null when nothing
        // matches, including while the pane is unused with one connection or none.
        for (int i = 0; i < dbPane.getTabCount(); i++) {
            if (dbPane.getTitleAt(i).equals(dbname)) {
                return (DataDisplayer) dbPane.getComponentAt(i);
            }
        }
        return null;
    }
    
    /**
     *Returns the active instance of <code>DataDisplayer</code>
     *@return The active instance of <code>DAtaDisplayer</code>
     */
    public DataDisplayer getDataDisplayer() {
        // With zero or one connection, the displayer shown directly is the active one.
        if (connectionCount <= 1) {
            return this.dd;
        }
        else {
            return (DataDisplayer) dbPane.getSelectedComponent();
        }
    }
    
    public DataDisplayer getDataDisplayer(String dbname) {
        // dd still refers to the first database's displayer after it moves into a tab, so it is
        // checked before the tabs. dbname must not be null.
        if (dd != null && dbname.equals(dd.getDatabaseName())) {
            return dd;
        }
        return getMatchingComponent(dbname);
    }
    
    private JPanel createStatusBar() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JLabel message = new JLabel(" ");
        panel.add(message, BorderLayout.WEST);
        JLabel license = new JLabel("", SwingConstants.RIGHT);
        // When a data file exists, the right-hand label shows its user and company in blue;
        // otherwise it is blank and red.
        DataFile df = Helper.getDataFile();
        if (df != null) {
            license.setText("Licensed To : " + df.getUser() + " [" + df.getCompany() + "]");
            license.setForeground(Color.blue);
        }
        else {
            license.setText(" ");
            license.setForeground(Color.red);
        }
        panel.add(license, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }
    
    public void statusChanged(String newStatus) {
        ((JLabel) statusBar.getComponent(0)).setText(newStatus);
    }
    
    public void databaseSwitch(String newName) {
        DataDisplayer d = getMatchingComponent(newName);
        if (d != null) {
            // Selecting a different tab triggers stateChanged, which fires a switch event for the
            // same name. The second pass finds that tab already selected, so no further change
            // event follows.
            dbPane.setSelectedComponent(d);
        }
    }
    
    public void stateChanged(ChangeEvent e) {
        // This is null when the pane is empty, for example while removeAll runs.
        DataDisplayer d = (DataDisplayer)dbPane.getSelectedComponent();
        if (d != null) {
            DatabaseConnectSupport.fireDatabaseSwitchEvent(d.getDatabaseName());
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Close")) {
            // This is the displayer whose tab the popup was opened on; if there is none, nothing
            // happens.
            DataDisplayer d = (DataDisplayer) dbPane.getComponentAtPopup();
            if (d != null) {
                DatabaseConnectSupport sup = 
                        DatabaseConnectSupport.getInstance(d.getDatabaseName());
                sup.fireDatabaseCloseEvent(sup.getConnectionInfo(), false);
            }
        }
        else if (e.getActionCommand().equals("Select")) {
            DataDisplayer d = (DataDisplayer) dbPane.getComponentAtPopup();
            if (d != null) {
                DatabaseConnectSupport.fireDatabaseSwitchEvent(d.getDatabaseName());
            }
        }
    }
    
    public static void main(String[] args) {
        // Debug mode is on only when the first argument is "-debug", in any letter case.
        if (args.length > 0 && args[0].toLowerCase().equals("-debug")) {
            Helper.setDebug(true);
        }
        Helper.setSystemLookAndFeel();
        Helper.setDefaultFonts();
        
        // Built on the event dispatch thread: there the modal auto-connect dialog is shown before
        // any result of its connecting thread runs, so the dialog's dispose cannot come first.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Goat().setVisible(true);
            }
        });
    }
}
