/*
 * Provides a database tab with an SQL editor on top and query results below, in a vertical split
 * pane. The setup method works in two ways. In query mode, set by executeQuery, it runs each
 * semicolon-separated statement from the editor and shows each result in the bottom pane.
 * Otherwise it shows the column layout of the tab's table. Results go either into one panel or, in
 * tabbed mode, into numbered tabs of queryPane; each tab's tool tip holds its SQL so that "Refresh
 * Query" can rerun it into the same tab. While a statement runs, the main window's glass pane
 * blocks input, and a click on the run button or Escape cancels the statement. Fields such as
 * tableColumns, affectedRows, sqlDataTable and the mode flags are shared between setup and the
 * Swing work it posts with invokeLater.
 */
package goat.table;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.sessions.SessionManager;
import goat.sql.ColumnInfo;
import goat.sql.QueryListDialog;
import goat.sql.QueryStats;
import goat.sql.SQLFileListener;
import goat.util.AbstractTab;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.SQLStyledDocument;
import goat.util.dialogs.ErrorDialog;
import goat.widgets.GoatTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

import util.codeassist.AssistableTextPane;

/**
 * Each data tab displayed in the Goat Data window will
 * be represented as DataTab. DataTab extends AbstractTab
 * and implements SQLFileListener, ActionListener and ChangeListener.
 *
 */
public class DataTab extends AbstractTab implements SQLFileListener, ActionListener, ChangeListener {

        /**
         * Styled document behind the editor; initialize attaches undoManager to it so that the
         * right-click Undo and Redo act on edits to this document.
         */
        private SQLStyledDocument   sd = new SQLStyledDocument(new StyleContext());
        /**
         * Built in the constructor before initialize runs, because initialize and createSQLPane
         * both configure and lay out this pane.
         */
        private AssistableTextPane  area = null;

        /**
         * The three history buttons are created in createSQLPane. The Alt+Up and Alt+Down key
         * listener calls doClick on them, which works because initialize builds the SQL pane
         * before it adds that listener.
         */
        private javax.swing.JButton     upButton = null;
        private javax.swing.JButton     downButton = null;
        private javax.swing.JButton     listButton = null;
        /**
         * Table shown most recently: set by createDataPane when a result is built and by
         * stateChanged when another result tab is selected. actionPerformed reads its header
         * renderer for the query-type buttons.
         */
        private SQLDataTable            sqlDataTable = null;
        /**
         * Holds one tab per result in tabbed mode. Tab titles are counts ("1", "2", ...), and each
         * tool tip stores the statement that produced the tab.
         */
        private GoatTabbedPane          queryPane = new GoatTabbedPane();
        /**
         * Set by executeQuery and cleared by the table-browse branch of setup; createDataPane and
         * the result Runnable use it to choose between the tab set and a single panel.
         */
        private boolean                 isTabbedQueryPresent = false;
        /**
         * Refresh state: refreshTabMode is set by "Refresh Query" together with refreshTabIndex,
         * and it is cleared once createDataPane has replaced that tab or when the statement fails.
         */
        private boolean                 refreshTabMode = false;
        private int                     refreshTabIndex = -1;

        private UndoManager             undoManager = new UndoManager();

        /**
         * A null name disables the editor, skips the SQL file listener registration and makes the
         * history buttons do nothing.
         */
        private String                  dbname = null;
        private javax.swing.JSplitPane  splitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);
        /**
         * Saved just before the bottom component is replaced and restored right after, so that a
         * new result keeps the divider where the user left it.
         */
        private int                     dividerLocation = 0;
        private java.util.List<ColumnInfo>   tableColumns = null;
        /**
         * Rows loaded from a result set, or the driver's update count when a statement returns no
         * result set; it is shown in the status message.
         */
        private int                     affectedRows = 0;
        /**
         * Set by executeQuery and reset at the start of setup, so each run of the editor text
         * needs its own executeQuery call.
         */
        private boolean                 queryMode = false;

        private DataTabCodeAssistModel  dataTabCodeAssistModel;

        /**
         * Built once in initialize; enableGlassPane adds them and disableGlassPane removes them,
         * so each run adds and removes them as a pair.
         */
        private GlassPaneMouseListener  gpml = null;
        private GlassPaneKeyListener    gpkl = null;
        /**
         * The button's text is the result cap. getResultCapValue parses it for every query, and
         * setResultCapButtonText stores new text back into the session.
         */
        private JButton                  resultCapButton = new JButton(SessionManager.getInstance().getResultCapValue());

        /**
         * Create a DataTab along with its builtin StyledDocument.
         */
        public DataTab(String dbname) {
                super(dbname);
                this.dbname = dbname;
                // The code-assist model gets this tab before the text pane is built, and the pane
                // is created with both the document and the model.
                dataTabCodeAssistModel = new DataTabCodeAssistModel(this);
                area = new AssistableTextPane(sd, dataTabCodeAssistModel);
                // Must come after the pane exists, because initialize lays it out and attaches
                // listeners to it.
                initialize();
        }

        /**
         * Setup the GUI components and initialize the values.
         */
        private void initialize() {
                // The split pane fills the center of the panel that AbstractTab provides.
                getComponentPanel().add(splitPane, "Center");

                // The starting divider position comes from the session, and the listener below
                // writes every later move back to it, including the moves that setup makes when it
                // restores the divider.
                dividerLocation = SessionManager.getInstance().getQueryPaneSize();
                splitPane.setTopComponent(createSQLPane());
                // An empty panel fills the bottom until the first result or table layout is shown.
                splitPane.setBottomComponent(new JPanel());
                splitPane.setDividerLocation(dividerLocation);
                splitPane.setDividerSize(5);
                
                splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						SessionManager.getInstance().setQueryPaneSize(splitPane.getDividerLocation());						
					}
                	
                });

                sd.setUndoManager(undoManager);
                area.addMouseListener(new RightButtonListener());
                // createSQLPane set the foreground to blue above, but this line runs afterwards,
                // so black is the color that stays.
                area.setForeground(Color.BLACK);
                area.setWrap(false);
                // Without a database name the editor can neither be focused nor edited.
                area.setEnabled(dbname != null);
                area.setEditable(dbname != null);

                // Selecting another result tab calls stateChanged, which points sqlDataTable at
                // the table in that tab.
                queryPane.addChangeListener(this);
                // The item labels become the action commands that actionPerformed compares
                // against, so "Close" and "Refresh Query" must match exactly.
                JPopupMenu popup = new JPopupMenu("Query Actions");
                popup.add("Close").addActionListener(this);
                popup.add("Refresh Query").addActionListener(this);
                queryPane.setPopup(popup);

                showWorkPanel = false;

                area.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent e) {
                                // getModifiersEx must equal ALT_DOWN_MASK exactly, so Alt+Up
                                // triggers the previous-query button but Alt+Shift+Up does not.
                                if( e.getKeyCode() == KeyEvent.VK_UP && e.getModifiersEx() == KeyEvent.ALT_DOWN_MASK) {
                                        upButton.doClick();
                                }
                                if( e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiersEx() == KeyEvent.ALT_DOWN_MASK) {
                                        downButton.doClick();
                                }
                        }
                });

                // With a database, this tab registers itself as the SQL file listener of that
                // database's query support.
                if(dbname != null) {
                        DatabaseQuerySupport.getInstance(dbname).setSQLFileListener(this);
                }

                // Both glass-pane listeners are built once here, and the glass pane is cast to
                // JPanel as in enableGlassPane.
                gpml = new GlassPaneMouseListener((javax.swing.JPanel)Goat.getMainWindow().getRootPane().getGlassPane());
                gpkl = new GlassPaneKeyListener();
        }

        /**
         * Returns AssistableTextPane to get the text of the SQL statements
         */
        public AssistableTextPane getTextPane() {
                return area;
        }

        /**
         * DataTab has the context of the database and run the query.
         * It returns the results to the JTable. JTable can modify
         * the table.
         */
        public synchronized void setup() throws GoatException {
                // Query-mode branch: the flag is cleared first, so a later setup call without
                // executeQuery falls through to the table-browse branch.
                if(isQueryMode()) {
                        setQueryMode(false);
                        String queryText = getSQL();

                        // Empty editor text returns before anything is run or any result is
                        // replaced.
                        if(queryText == null || queryText.length() == 0) {
                                return; // if the query is empty do nothing
                        }

                        // Every semicolon ends a statement. "select 1; select 2" runs as two
                        // statements, in order, each with its own result or status message.
                        // StringTokenizer returns no empty token for ";;".
                        StringTokenizer st = new StringTokenizer(queryText, ";");
                        while(st.hasMoreTokens()) {
                                // Trimmed here, so a token made only of spaces or line breaks is
                                // empty and is skipped below.
                                String query = st.nextToken().trim();
                                // if the token is empty continue to the next one
                                if(query != null && query.trim().length() == 0) {
                                        continue;
                                }

                                ResultSet rs = null;
                                String queryL = null;
                                try {
                                        // The lower-case copy is used only to classify the
                                        // statement; the original text is what gets executed.
                                        queryL = query.toLowerCase();
                                        // The glass pane is shown for each statement, and the
                                        // finally block below hides it again whether the statement
                                        // succeeds or fails.
                                        enableGlassPane();

                                        // A null result set means the statement returned an update
                                        // count instead of rows; the else branch below handles
                                        // that case.
                                        rs = DatabaseQuerySupport.getInstance(dbname).executeSQL(query);                                                
                                        // Classification by substring. Text containing "create
                                        // table" or "drop table" refreshes the current schema.
                                        // "create schema" or "drop schema" fires a connect event.
                                        // Any other statement that starts with none of select,
                                        // update, delete or insert also refreshes the schema. For
                                        // example, "alter table t add c int" takes the last
                                        // branch, while "select * from t" triggers no refresh.
                                        if((queryL.indexOf("create table") >= 0 || queryL.indexOf("drop table") >= 0)) {
                                                // If it is a DDL, refresh the schema tree
                                                SwingUtilities.invokeLater(new Runnable() {
                                                        public void run() {
                                                                // Re-announcing the current schema lets the schema
                                                                // tree pick up the table that was just created or
                                                                // dropped; this runs later on the event thread.
                                                                DatabaseConnectSupport.getInstance(dbname).fireSchemaSelectedEvent(
                                                                                                DatabaseConnectSupport.getInstance(dbname).getCurrentSchema());
                                                        }
                                                });
                                        } else if((queryL.indexOf("create schema") >= 0 || queryL.indexOf("drop schema") >= 0)) {
                                                SwingUtilities.invokeLater(new Runnable() {
                                                        public void run() {
                                                                // A schema was added or removed, so the connect
                                                                // event is fired again with the same connection
                                                                // info, instead of only re-selecting the current
                                                                // schema.
                                                                DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(dbname);
                                                                sup.fireDatabaseConnectEvent(sup.getConnectionInfo());
                                                        }
                                                });
                                        } else if(!queryL.startsWith("select") && !queryL.startsWith("update") && !queryL.startsWith("delete") && !queryL.startsWith("insert")) {
                                                // for any other statement, refresh the schema tree
                                        		SwingUtilities.invokeLater(new Runnable() {
                                        			public void run() {
                                        				// Same refresh as for table DDL, used for statements
                                        				// that are not plain data queries or changes.
                                        				DatabaseConnectSupport.getInstance(dbname).fireSchemaSelectedEvent(
                                        						DatabaseConnectSupport.getInstance(dbname).getCurrentSchema());
                                        			}
                                        		});
                                        }

                                        // Final so that the result Runnable below can capture it.
                                        final GoatTableModel model;
                                        // build the GoatTableModel
                                        if(rs != null) {
                                                // The column info is read first and then passed in
                                                // when the rows are read. The row limit comes from
                                                // getResultCapValue, which is -1 when the cap text
                                                // is not a number.
                                                tableColumns = DatabaseConnectSupport.getColumnInfoFromResultSet(rs);
                                                java.util.List<java.util.List<Object>> rows = DatabaseConnectSupport.getDataFromResultSet(rs, tableColumns, getResultCapValue());
                                                // The count of rows actually loaded into the model.
                                                affectedRows = rows.size();
                                                model = new GoatTableModel(tableColumns, rows);
                                                // The status message below checks whether this
                                                // result set is null to tell a query from an update.
                                                model.setResultSet(rs);
                                                model.setSqlquery(query);
                                        } else {
                                                tableColumns = null;
                                                // No result set, so the reported count is the
                                                // driver's update count for this statement.
                                                affectedRows = DatabaseQuerySupport.getInstance(dbname).getUpdateCount();
                                                // A model with null columns; since columns is null,
                                                // the Runnable never passes it to createDataPane.
                                                model = new GoatTableModel((java.util.List<ColumnInfo>)null);
                                                model.setSqlquery(query);
                                        }

                                        // This statement's columns, row count and stats, kept for
                                        // the Runnable: the next statement overwrites the fields
                                        // before it runs.
                                        final java.util.List<ColumnInfo> columns = tableColumns;
                                        final int rowCount = affectedRows;
                                        // The execution stats of this statement; the Runnable
                                        // stores the row count in them and reads the execution
                                        // time for the status bar.
                                        final QueryStats qs = DatabaseQuerySupport.getInstance(dbname).getLastQuery();
                                        // display the data in the user table
                                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                                                public void run() {
                                                        // Taken at run time, just before the swap, so a
                                                        // divider the user moved in the meantime is kept.
                                                        dividerLocation = splitPane.getDividerLocation();
                                                        // A statement without a result set leaves the result
                                                        // tabs in view.
                                                        JComponent comp = columns==null? (isTabbedQueryPresent? queryPane : new JPanel()) :createDataPane(model);
                                                        // In tabbed mode createDataPane returns the whole
                                                        // queryPane, so the bottom always shows the full tab
                                                        // set, not one tab.
                                                        splitPane.setBottomComponent(comp);
                                                        splitPane.setDividerLocation(dividerLocation);

                                                        // display the message in the status bar
                                                        qs.setRows(rowCount);
                                                        // For example, 5 rows in 12 ms gives "5 rows
                                                        // returned from query. (12 ms)", and an update of 3
                                                        // rows gives "3 rows updated by query. (12 ms)".
                                                        if(model.getResultSet() == null) {
                                                                DatabaseConnectSupport.fireStatusChangedEvent(rowCount+" rows updated by query. ("+qs.getExecuteTime()+" ms)");
                                                        } else {
                                                                DatabaseConnectSupport.fireStatusChangedEvent(rowCount+" rows returned from query. ("+qs.getExecuteTime()+" ms)");
                                                        }
                                                }
                                        });
                                } catch(java.sql.SQLException e) {
                                        // The message gets the failing statement appended. Because
                                        // the exception leaves the loop, any statements after it
                                        // are not run. A failed refresh ends refresh mode, and the
                                        // tab keeps its old result.
                                        refreshTabMode = false;
                                        // Wraps the driver's message so the dialog or caller sees
                                        // both the error text and the statement that caused it.
                                        throw new GoatException(e.getMessage()+"\nQuery : "+query, e);
                                } finally {
                                        disableGlassPane(false);
                                }
                        }
                } else {
                        // Table-browse branch: the layout is always shown in a single panel, not
                        // in a tab.
                        isTabbedQueryPresent = false;
                        if(getTableName() != null) {
                                // The column infos of the tab's table come from the query support,
                                // so the pane shows the columns with no rows.
                                tableColumns = DatabaseQuerySupport.getInstance(dbname).getColumnInfos(getTableName());
                        } else  {
                                tableColumns = null;
                        }
                        // Unlike the query branch, this Runnable reads the tableColumns field when
                        // it runs, not a captured copy.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                        dividerLocation = splitPane.getDividerLocation();
                                        // A model made only from the column list; with no table
                                        // name the bottom becomes an empty panel.
                                        JComponent comp = tableColumns==null? new JPanel() : createDataPane(new GoatTableModel(tableColumns));
                                        splitPane.setBottomComponent(comp);
                                        splitPane.setDividerLocation(dividerLocation);
                                }
                        });
                }
        }

        /**
         * This method is redundant since the UI components are not initialized here.
         */
        public void layoutUIComponents() {
        }

        public boolean isQueryMode() {
                return queryMode;
        }

        public void setQueryMode(boolean queryMode) {
                this.queryMode = queryMode;
        }

        public String getSQL() {
                return area.getText();
        }

        public void setSQL(String sql) {
                area.setText(sql);
        }

        public UndoManager getUndoManager() {
                return undoManager;
        }

        public SQLDataTable getDataTable() {
                return sqlDataTable;
        }
        
        public void setResultCapButtonText(String text){
        	// The same text is stored in the session, and getResultCapValue parses the button text
        	// for the next query.
        	resultCapButton.setText(text);
        	SessionManager.getInstance().setResultCapValue(text);
        }

        /**
         * Save the query in the SQL file.
         */
        public void saveSQLFile(File file) {
                try {
                        // The whole editor text is written as it is. Any failure while opening or
                        // writing is shown in an ErrorDialog instead of being thrown to the
                        // caller.
                        String query = area.getText();
                        FileWriter fw = new FileWriter(file);
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(query);
                        bw.flush();
                        bw.close();
                } catch(Exception e) {
                        new ErrorDialog("Error occurred while saving file : "+file.getName(), e).setVisible(true);
                }
        }

        /**
         * Open the SQL file and display the text in the text pane.
         */
        public void openSQLFile(File file) {
                try {
                        // Each line read is joined back with "\n", so "a\r\nb" becomes "a\nb\n":
                        // line endings become plain newlines and the text always ends with one.
                        String query = "";
                        FileReader fr = new FileReader(file);
                        BufferedReader br = new BufferedReader(fr);
                        String line = null;
                        while((line = br.readLine()) != null) {
                                query += line + "\n";
                        }
                        // Replaces the whole editor content; any reading error is shown in a
                        // dialog and leaves the editor unchanged.
                        setSQL(query);
                        br.close();
                } catch(Exception e) {
                        new ErrorDialog("Error occurred while reading file : "+file.getAbsolutePath(), e).setVisible(true);
                }
        }

        /**
         * Paste the clipboard to the text pane.
         */
        public void pasteText() {
                area.paste();
        }

        /**
         * Cut the selected text from the text pane.
         */
        public void cutText() {
                area.cut();
        }

        /**
         * copy the selected text from the text pane.
         */
        public void copyText() {
                area.copy();
        }

        public DataTabCodeAssistModel getCodeAssistModel() {
                return dataTabCodeAssistModel;
        }

        // If isTabbed is true, the query result is displayed
        // in a tabbed pane. Otherwise it is shown in the same
        // tab as the query.
        public void executeQuery(boolean isTabbed) {
                // Stored for createDataPane and for the result Runnable in setup, which use it to
                // put the result in the tab set instead of a single panel.
                isTabbedQueryPresent = isTabbed;

                // clear the result tabs unless a tab is being refreshed
                if(!refreshTabMode) {
                        // A normal run drops all earlier result tabs. A refresh keeps them so that
                        // the tab at refreshTabIndex can be replaced in place.
                        queryPane.removeAll();
                }

                // The next setup call runs the editor text instead of showing the table layout.
                setQueryMode(true);
                setDirty(true);
                handleTabDisplay();
        }

        // glass pane is used to disable query execution in the window
        // so that double execution of same query is prohibited.
        private void enableGlassPane() {
                Goat g = Goat.getMainWindow();
                // The glass pane covers the whole window and catches mouse and key input while a
                // statement runs, which blocks a second run from starting.
                javax.swing.JPanel glassPane = (javax.swing.JPanel)g.getRootPane().getGlassPane();
                glassPane.setVisible(true);
                // Focus goes to the glass pane so that its key listener receives Escape.
                glassPane.requestFocus();
                // The run button shows the stop icon; the mouse listener treats a click on that
                // button as a cancel.
                g.getToolbar().getRunButton().setIcon(g.getToolbar().getStopIcon());
                // Added on each enable; disableGlassPane removes the same listener objects, so
                // they do not pile up across statements.
                glassPane.addMouseListener(gpml);
                glassPane.addKeyListener(gpkl);
        }

        private void disableGlassPane(boolean stopThread) {
                Goat g = Goat.getMainWindow();
                javax.swing.JPanel glassPane = (javax.swing.JPanel)g.getRootPane().getGlassPane();
                glassPane.setVisible(false);
                // Focus goes back to the editor and the run button gets its run icon back.
                area.requestFocus();
                g.getToolbar().getRunButton().setIcon(g.getToolbar().getRunIcon());
                glassPane.removeMouseListener(gpml);
                glassPane.removeKeyListener(gpkl);
                // Only a cancel (stopThread true) while the work thread is still alive cancels the
                // statement that is executing; the work thread then reads the driver's reply and
                // ends. Errors from that cancel are ignored so the glass pane is still cleared.
                if(getWorkThread().isAlive() && stopThread) {
                        System.out.println("Stopping the SQL : "+getSQL());
                        // The statement the query support reports as running right now; when none
                        // is running, nothing is cancelled.
                        Statement st = DatabaseQuerySupport.getInstance(dbname).getCurrentlyExecutingStatement();
                        if(st != null) {
                                try {st.cancel(); }catch(Throwable e) {}
                        }
                }
        }


        /**
         * Creates GUI to display text pane and other buttons.
         */
        private JComponent createSQLPane() {
                // The editor sits in the center inside a scroll pane, and a vertical toolbar with
                // the history and cap buttons sits on the east side.
                JPanel topPane = new JPanel(new BorderLayout());
                JToolBar buttonPane = new JToolBar(JToolBar.VERTICAL);
                area.setForeground(Color.blue);
                area.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "SQL Statements"));
                JScrollPane sp = new JScrollPane(area);
                topPane.add(sp, "Center");
                QueryActionListener qa = new QueryActionListener();

                buttonPane.setRollover(true);
                buttonPane.setFloatable(false);
                // The icons are loaded as resources relative to the Goat class.
                upButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Up16.gif")));
                downButton = new JButton(new ImageIcon(Goat.class.getResource("resources/Down16.gif")));
                listButton = new JButton(new ImageIcon(Goat.class.getResource("resources/History16.gif")));

                upButton.setMargin(new Insets(4,4,4,4));
                downButton.setMargin(new Insets(4,4,4,4));
                listButton.setMargin(new Insets(4,4,4,4));

                upButton.addActionListener(qa);
                downButton.addActionListener(qa);
                listButton.addActionListener(qa);

                upButton.setToolTipText("Get the previous query [Alt+UP]");
                downButton.setToolTipText("Get the next query [Alt+DOWN]");
                listButton.setToolTipText("List of all executed queries");

                buttonPane.add(upButton);
                buttonPane.add(downButton);
                buttonPane.add(listButton);
                
                resultCapButton.setMargin(new Insets(10,10,10,10));
                resultCapButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),BorderFactory.createEmptyBorder(2, 3, 2, 3)));                
                resultCapButton.setToolTipText("Set the maximum rows returned by the query. Default is All rows.");
                // The listener is given this tab, which offers setResultCapButtonText to change
                // the cap.
                resultCapButton.addActionListener(new ResultCapListener(this));
                // The filler can grow to any size, so it pushes the cap button to the bottom of
                // the toolbar, below the history buttons.
                buttonPane.add(new Box.Filler(new Dimension(5,5),new Dimension(5,5),new Dimension(Short.MAX_VALUE,Short.MAX_VALUE)));
                buttonPane.add(resultCapButton);
                topPane.add(buttonPane, "East");


                return topPane;
        }

        /**
         * Create a JTable to display the query result or
         * metadata of the table.
         */
        private JComponent createDataPane(GoatTableModel model) {
                JPanel mainPanel = new JPanel(new BorderLayout());
                // Only a model with column info gets a table. Without it mainPanel stays empty but
                // is still used, and in tabbed mode it still becomes or replaces a tab.
                if(model != null && model.getColumnInfos() != null) {
                        // Each radio button's label is its action command, which actionPerformed
                        // checks to choose the query generation mode.
                        SQLDataTable st = new SQLDataTable(model, dbname);
                        JPanel topPanel = new JPanel(new BorderLayout());
                        JPanel queryTypePanel = new JPanel(new GridLayout(1, 4));
                        JRadioButton selectType = new JRadioButton("Select", true);
                        JRadioButton updateType = new JRadioButton("Update");
                        JRadioButton insertType = new JRadioButton("Insert");
                        JRadioButton deleteType = new JRadioButton("Delete");
                        ButtonGroup group = new ButtonGroup();
                        group.add(selectType);
                        selectType.addActionListener(this);
                        selectType.setHorizontalAlignment(SwingConstants.CENTER);
                        group.add(updateType);
                        updateType.addActionListener(this);
                        updateType.setHorizontalAlignment(SwingConstants.CENTER);
                        group.add(insertType);
                        insertType.addActionListener(this);
                        insertType.setHorizontalAlignment(SwingConstants.CENTER);
                        group.add(deleteType);
                        deleteType.addActionListener(this);
                        deleteType.setHorizontalAlignment(SwingConstants.CENTER);
                        queryTypePanel.add(selectType);
                        queryTypePanel.add(updateType);
                        queryTypePanel.add(insertType);
                        queryTypePanel.add(deleteType);
                        topPanel.add(queryTypePanel, BorderLayout.CENTER);
                        // The query-type row is shown only in smart query mode. It is also stored
                        // on the table as its query menu, so smartQueryModeChanged can add or
                        // remove it later.
                        if(DatabaseConnectSupport.isSmartQueryMode()) {
                                mainPanel.add(topPanel, BorderLayout.NORTH);
                        }
                        mainPanel.add(new JScrollPane(st), BorderLayout.CENTER);
                        // The "table" client property lets stateChanged and smartQueryModeChanged
                        // find the table from a tab's component.
                        mainPanel.putClientProperty("table", st);
                        st.setQueryMenu(topPanel);
                        // The newest table becomes the current one, which actionPerformed uses for
                        // the query-type buttons.
                        sqlDataTable = st;
                }
                if(isTabbedQueryPresent) {
                        // A refresh puts the new panel at the saved index and ends refresh mode;
                        // other tabs keep their place.
                        if(refreshTabMode) {
                                queryPane.setComponentAt(refreshTabIndex, mainPanel);
                                refreshTabMode = false;
                        } else {
                                // The title is the component count plus one, so with two result
                                // tabs open the new tab is titled "3".
                                queryPane.addTab(String.valueOf(queryPane.getComponentCount()+1), mainPanel);
                                // The statement is stored as the tool tip of the last tab, which
                                // is where "Refresh Query" reads it back from.
                                queryPane.setToolTipTextAt(queryPane.getTabCount()-1, model.getSqlquery());
                        }
                        return queryPane;
                }
                return mainPanel;
        }

        /**
         * ActionListener for the query type buttons and the result tab popup.
         */
        public void actionPerformed(ActionEvent e) {
                // The current table's header renderer supplies the query generator used by the
                // four query-type commands.
                SearchHeaderRenderer r = (SearchHeaderRenderer) sqlDataTable.getTableHeader().getDefaultRenderer();
                if(e.getActionCommand().equals("Select")) {
                        // Each query-type command first sets the query support's generation mode
                        // and then asks the header's generator to build a query of that kind.
                        DatabaseQuerySupport.getInstance(dbname).setGenerateQueryMode(DatabaseQuerySupport.GENERATE_SELECT_QUERY);
                        r.getQueryGenerator().generateQuery();
                } else if(e.getActionCommand().equals("Update")) {
                        DatabaseQuerySupport.getInstance(dbname).setGenerateQueryMode(DatabaseQuerySupport.GENERATE_UPDATE_QUERY);
                        r.getQueryGenerator().generateQuery();
                } else if(e.getActionCommand().equals("Insert")) {
                        DatabaseQuerySupport.getInstance(dbname).setGenerateQueryMode(DatabaseQuerySupport.GENERATE_INSERT_QUERY);
                        r.getQueryGenerator().generateQuery();
                } else if(e.getActionCommand().equals("Delete")) {
                        DatabaseQuerySupport.getInstance(dbname).setGenerateQueryMode(DatabaseQuerySupport.GENERATE_DELETE_QUERY);
                        r.getQueryGenerator().generateQuery();
                } else if(e.getActionCommand().equals("Close")) {
                        // The component of the tab the popup was opened on; removing it closes
                        // that tab.
                        JComponent c = (JComponent)queryPane.getComponentAtPopup();
                        queryPane.remove(c);
                } else if(e.getActionCommand().equals("Refresh Query")) {
                        JComponent c = (JComponent)queryPane.getComponentAtPopup();
                        // The index is found before anything changes, and the tab's tool tip (its
                        // original statement) is put back into the editor to run again.
                        refreshTabIndex = queryPane.indexOfComponent(c);
                        setSQL(queryPane.getToolTipTextAt(refreshTabIndex));
                        // execute the SQL in the same tab index.
                        refreshTabMode = true;
                        // With refreshTabMode set, executeQuery keeps the other tabs, and
                        // createDataPane puts the new result at refreshTabIndex.
                        executeQuery(true);
                }
        }

        /**
         * MouseAdapter for the textpane so that it enables right-clicking
         * the text pane.
         */
        class RightButtonListener extends MouseAdapter implements ActionListener {
                public void mousePressed(MouseEvent e) {
                        if(SwingUtilities.isRightMouseButton(e)) {
                                // A new popup is built on each right press; its item labels are
                                // the commands checked in actionPerformed below.
                                JPopupMenu popup = new JPopupMenu("Right-click menu");
                                popup.add("Undo").addActionListener(this);
                                popup.add("Redo").addActionListener(this);
                                popup.addSeparator();
                                popup.add("Cut").addActionListener(this);
                                popup.add("Copy").addActionListener(this);
                                popup.add("Paste").addActionListener(this);
                                popup.addSeparator();
                                popup.add("Select All").addActionListener(this);
                                popup.show(area, e.getX(), e.getY());
                        }
                }

                // actionlistener for the text pane actions
                public void actionPerformed(ActionEvent e) {
                        // Undo and redo run only when the manager allows them, so a command with
                        // nothing to undo or redo does nothing.
                        if(e.getActionCommand().equals("Undo") && undoManager.canUndo()) {
                                undoManager.undo();
                        } else if(e.getActionCommand().equals("Redo") && undoManager.canRedo()) {
                                undoManager.redo();
                        } else if(e.getActionCommand().equals("Cut")) {
                                area.cut();
                        } else if(e.getActionCommand().equals("Copy")) {
                                area.copy();
                        } else if(e.getActionCommand().equals("Paste")) {
                                area.paste();
                        } else if(e.getActionCommand().equals("Select All")) {
                                area.selectAll();
                        }
                }
        }

        /**
         * ActionListener for the buttons located beside the text pane.
         */
        class QueryActionListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                        // One listener serves all three toolbar buttons and tells them apart by
                        // the event source.
                        JButton source = (JButton) e.getSource();
                        if(source == upButton && dbname != null) {
                                // Moves back one step in the database's query history; at the end
                                // of the history null comes back and the editor stays unchanged.
                                QueryStats qs = DatabaseQuerySupport.getInstance(dbname).getPreviousQuery();
                                if(qs != null) {
                                        setSQL(qs.getQuery());
                                }
                        }
                        if(source == downButton && dbname != null) {
                                QueryStats qs = DatabaseQuerySupport.getInstance(dbname).getNextQuery();
                                if(qs != null) {
                                        setSQL(qs.getQuery());
                                }
                        }
                        if(source == listButton) {
                                // Without a database the dialog opens with an empty list, and any
                                // choice is ignored below.
                                java.util.List l = new ArrayList();
                                if(dbname != null) {
                                        l = DatabaseQuerySupport.getInstance(dbname).getAllQueries();
                                }
                                QueryListDialog qld = new QueryListDialog(l);
                                Helper.center(Goat.getMainWindow(), qld);
                                qld.setVisible(true);
                                String query = null;
                                // Only SELECT applies a query, so a cancelled dialog leaves the text unchanged.
                                if(qld.getChoice() == QueryListDialog.SELECT) { // if OK is clicked
                                        // The query chosen in the dialog replaces the editor text
                                        // only when a database is set.
                                        query = qld.getSelectedQuery();
                                }
                                if(query != null && dbname != null) {
                                        setSQL(query);
                                }
                        }
                }
        }

        public void smartQueryModeChanged() {
                // In tabbed mode each result tab is updated: its query-type row is added or
                // removed to match smart query mode, the tab is laid out again, and the table is
                // told that the mode changed.
                if(queryPane.getComponentCount() > 0) {
                        for(int i=0; i<queryPane.getComponentCount(); i++) {
                                JComponent c = (JComponent)queryPane.getComponentAt(i);
                                // Read from the client property that createDataPane set on each
                                // tab's panel.
                                SQLDataTable st = (SQLDataTable)c.getClientProperty("table");
                                if(st.getQueryMenu() != null) {
                                        if(DatabaseConnectSupport.isSmartQueryMode()) {
                                                ((JPanel)c).add(st.getQueryMenu(), BorderLayout.NORTH);
                                        } else {
                                                c.remove(st.getQueryMenu());
                                        }
                                        // Needed so the panel lays out again after the north
                                        // component is added or removed.
                                        c.revalidate();
                                }
                                if(st != null) {
                                        st.smartQueryModeChanged();
                                }
                        }
                } else {
                        // Only while the bottom panel holds the table: with its result tabs closed the
                        // bottom is the empty tabbed pane.
                        if(sqlDataTable != null && ((JComponent)splitPane.getBottomComponent()).getClientProperty("table") == sqlDataTable) {
                                // A single result panel is updated the same way: the table is
                                // notified and its query-type row is added or removed at the north
                                // of the panel.
                                sqlDataTable.smartQueryModeChanged();
                                JPanel c = (JPanel)splitPane.getBottomComponent();
                                if(sqlDataTable.getQueryMenu() != null) {
                                        if(DatabaseConnectSupport.isSmartQueryMode()) {
                                                c.add(sqlDataTable.getQueryMenu(), BorderLayout.NORTH);
                                        } else {
                                                c.remove(sqlDataTable.getQueryMenu());
                                        }
                                        c.revalidate();
                                }
                        }
                }
        }

        public int getResultCapValue() {
                try {
                        // Surrounding spaces are trimmed, so " 500 " gives 500. Text that is not a
                        // number gives -1, and that value is passed on as the row limit when
                        // results are read.
                        return Integer.parseInt(resultCapButton.getText().trim());
                } catch(NumberFormatException ne) {
                        // do nothing
                }
                return -1;
        }

        // listener notified when the table tab is changed
        public void stateChanged(ChangeEvent e) {
                // With no result tabs left, nothing is selected and sqlDataTable keeps its
                // previous value.
                JComponent c = (JComponent) queryPane.getSelectedComponent();
                if(c != null) {
                        SQLDataTable st = (SQLDataTable)c.getClientProperty("table");
                        sqlDataTable = st;
                }
        }

        // This is the MouseListener added to the glass pane. On a click on the stop icon
        // the executing statement is cancelled.
        class GlassPaneMouseListener extends MouseAdapter {
                private JPanel glassPane;
                public GlassPaneMouseListener(JPanel glassPane) {
                        this.glassPane = glassPane;
                }

                public void mouseClicked(MouseEvent e) {
                        // The click point is converted from glass pane coordinates into the
                        // content pane before it is tested against the run button's bounds.
                        Point p = SwingUtilities.convertPoint(glassPane, e.getPoint(), Goat.getMainWindow().getContentPane());
                        Rectangle runButtonBounds = Goat.getMainWindow().getToolbar().getRunButton().getBounds();
                        if(runButtonBounds.contains(p.x, p.y)) {
                                // A click on the run button while it shows the stop icon hides the
                                // glass pane and cancels the running statement.
                                disableGlassPane(true); // disable the button press. (cancel the statement)
                        }
                }
        }


        // KeyListener added to the glass pane. Currently only
        // handles for cancelling the thread.
        class GlassPaneKeyListener extends KeyAdapter {
                public void keyPressed(KeyEvent e) {
                        // Escape cancels the running statement in the same way as a click on the
                        // stop icon.
                        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                disableGlassPane(true);
                        }
                        // Every key is consumed, so no key press reaches the window while a
                        // statement is running.
                        e.consume();
                }
        }
}
