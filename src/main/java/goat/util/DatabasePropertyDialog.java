/*
 * Modal dialog that reads JDBC DatabaseMetaData for one named database and shows it in five tabs:
 * product and driver info, table and SQL type lists with keywords, built-in functions, numeric
 * limits, and yes/no feature support. initialize loads the metadata into meta before any tab is
 * built, because every builder except the features tab reads it. Most SQLExceptions are shown in
 * an ErrorDialog and the tab is still added, partly filled or with only its title. The features
 * and functions tabs use local table models that set arrays of different lengths side by side as
 * columns and show an empty string where a column runs out. Ok, which is also the default button,
 * disposes the dialog.
 */
package goat.util;

import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import util.dialogs.DefaultDialog;

/**
 * This dialog shows the information about the database.
 */
public class DatabasePropertyDialog extends DefaultDialog {
    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Set by initialize from the connect support; it is null until then, so the tab builders must
     * not run earlier.
     */
    private DatabaseMetaData meta = null;

    private JButton okButton = new JButton("Ok");
    
    /**
     * Key used to look up the connect and query support instances for this database.
     */
    private String dbname = null;
    
    /**
     * Constructor that creates a database property window
     */
    public DatabasePropertyDialog(JFrame parent, String dbname) {
        // The final true makes the dialog modal.
        super(parent, "Database Properties", true);
        this.dbname = dbname;
        // initialize runs before pack, so the packed size includes all the tabs and the button
        // row.
        initialize();
        pack();
    }

    /**
     * This method initializes the database property window and creates
     * the various property tables
     */
    public void initialize() {
        // This must come first, because the tab builders called below read meta.
        meta = DatabaseConnectSupport.getInstance(dbname).getMetaData();
        // Pressing Enter anywhere in the dialog triggers Ok.
        getRootPane().setDefaultButton(okButton);

        // The tabs appear in the order of these calls.
        tabbedPane.addTab("Info", createInfoComponent());
        tabbedPane.addTab("Features", createFeatureComponent());
        tabbedPane.addTab("Functions", createFunctionComponent());
        tabbedPane.addTab("Limits", createLimitComponent());
        tabbedPane.addTab("Support", createSupportComponent());
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(okButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Create the information component
     */
    private JComponent createInfoComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));

        // Each value keeps this default if a metadata call throws before reaching it; the calls
        // run in order, so a failure in getUserName leaves the user and both versions as "Not
        // Supported".
        String database = "Not Supported";
        String driver = "Not Supported";
        String user = "Not Supported";
        String dbversion = "Not Supported";
        String drversion = "Not Supported";
        String readOnly = "Not Supported";

        try {
            database = meta.getDatabaseProductName();
            driver = meta.getDriverName();
            user = meta.getUserName();
            dbversion = meta.getDatabaseProductVersion();
            drversion = meta.getDriverVersion();
            // The primitive result is wrapped so it shows as "true" or "false".
            readOnly = new Boolean(meta.isReadOnly()).toString();

            // Driver name and both versions are cut to their first 30 characters; product name and
            // user name are shown in full.
            if (driver.length() > 30) {
                driver = driver.substring(0, 30);
            }

            if (dbversion.length() > 30) {
                dbversion = dbversion.substring(0, 30);
            }

            if (drversion.length() > 30) {
                drversion = drversion.substring(0, 30);
            }

        } catch (SQLException sqe) {
            // After reporting the error, the panel is still built, using whatever values were read
            // before the failure.
            new ErrorDialog(
                "Error occurred while retrieving database information", sqe)
                .setVisible(true);
        }

        JLabel title = new JLabel("Database Information :");
        panel.add(title, BorderLayout.NORTH);
        JPanel middle = new JPanel();
        middle.setLayout(new BorderLayout(7, 7));

        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
        
        // The left column holds product, driver and user. The right column holds the matching
        // versions in the same order, so the first "Version" is the database's and the second is
        // the driver's.
        left.add(new JLabel("Product Name : " + database));
        left.add(new JLabel("Driver : " + driver));
        left.add(new JLabel("Username : " + user));
        right.add(new JLabel("Version : " + dbversion));
        right.add(new JLabel("Version : " + drversion));
        right.add(new JLabel("ReadOnly : " + readOnly));

        middle.add(left, BorderLayout.WEST);
        middle.add(right, BorderLayout.EAST);
        panel.add(middle, BorderLayout.CENTER);
        return panel;
    }

    /**
    * Creates the features component
    */
    private JComponent createFeatureComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));

        JLabel title = new JLabel("Database Features :");
        panel.add(title, BorderLayout.NORTH);

        // Builds three columns from three independent arrays. The row count is set by the longest
        // array, and getValueAt reads the arrays directly instead of the model's stored cells.
        class CustomTableModel extends DefaultTableModel {
            String[] columns = {
                "Table Types","SQL Types","Non Standard SQL Keywords"
            };

            Object[] tableTypeArray;
            Object[] keywordArray;
            /**
             * sqlTypeArray starts empty, so a failed dictionary lookup leaves an empty column
             * instead of a null array.
             */
            Object[] sqlTypeArray = new Object[0];
            List<String> sqlTypeInfo = new ArrayList<String>();
            
            public CustomTableModel() {
                DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(dbname);
                DatabaseQuerySupport dqs = DatabaseQuerySupport.getInstance(dbname);
                // Table types and keywords come from the query support, not from meta.
                tableTypeArray = dqs.getTableTypes();
                keywordArray = dqs.getSQLKeywords();
                try {
                    Dictionary dict = null;
                    // A dictionary registered for the product name is used when one exists;
                    // otherwise the default dictionary supplies the type names.
                    if (DictionaryFactory.hasDictionary(dcs.getDatabaseProductName())) {
                        dict = DictionaryFactory.getDictionary(dcs.getDatabaseProductName());
                    }
                    else {
                        dict = DictionaryFactory.getDefaultDictionary();
                    }
                    // A GoatException or SQLException here is caught and ignored, leaving the SQL
                    // Types column empty.
                    sqlTypeInfo = dict.getAllTypeNamesAndDataTypes(dcs.getMetaData());
                    sqlTypeArray = sqlTypeInfo.toArray();
                } catch (GoatException e) {
                } catch (SQLException e) {
                }
                
                
                // For example, 3 table types, 40 SQL types and 12 keywords give 40 rows, and the
                // shorter columns show blanks below their last entry.
                int maxLen = 0;
                maxLen = Math.max(tableTypeArray.length, sqlTypeArray.length);
                maxLen = Math.max(maxLen, keywordArray.length);

                // The identifiers give the model its three columns before setRowCount sizes the
                // rows.
                setColumnIdentifiers(columns);
                setRowCount(maxLen);
            }

            /**
             * A row past the end of a column's array raises ArrayIndexOutOfBoundsException, which
             * is caught to return an empty cell; any column index above 2 also yields an empty
             * string.
             */
            public Object getValueAt(int row, int column) {
                try {
                    if (column == 0) {
                        return tableTypeArray[row];
                    }
                    else if (column == 1) {
                        return sqlTypeArray[row];
                    }
                    else if (column == 2) {
                        return keywordArray[row];
                    }
                    else {
                        return "";
                    }
                } catch (ArrayIndexOutOfBoundsException ae) {
                    return "";
                }
            }
        }

        JTable table = new JTable(new CustomTableModel());
        // A small preferred viewport stops this table's rows from driving the packed dialog size;
        // the scroll pane fills the centre of the panel.
        table.setPreferredScrollableViewportSize(new Dimension(50, 50));
        // The widths grow from left to right, matching the usual length of the entries in each
        // column.
        table.getColumnModel().getColumn(0).setPreferredWidth(75);
        table.getColumnModel().getColumn(1).setPreferredWidth(125);
        table.getColumnModel().getColumn(2).setPreferredWidth(150);

        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    /**
    * Creates the limits component
    */
    private JComponent createLimitComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));

        JLabel title = new JLabel("Database Limitations :");
        panel.add(title, BorderLayout.NORTH);
        String[] columns = { "Item", "Limits" };

        try {
            // All limits are read while the array is built, so one SQLException abandons the whole
            // table and the tab shows only its title. In JDBC, a limit of 0 means there is no
            // limit or it is unknown, and it is shown as "0".
            String[][] data = {
                {
                    "Maximum Catalog name length",
                    "" + meta.getMaxCatalogNameLength()
                },
                {
                    "Maximum character literal length",
                    "" + meta.getMaxCharLiteralLength()
                },
                {
                    "Maximum Column Name Length",
                    "" + meta.getMaxColumnNameLength()
                },
                {
                    "Maximum Columns in GroupBy Clause",
                    "" + meta.getMaxColumnsInGroupBy()
                },
                {
                    "Maximum Columns allowed in an index",
                    "" + meta.getMaxColumnsInIndex()
                },
                {
                    "Maximum Columns allowed in Select Clause",
                    "" + meta.getMaxColumnsInSelect()
                },
                {
                    "Maximum Columns allowed in a table",
                    "" + meta.getMaxColumnsInTable()
                },
                {
                    "Maximum Allowable database connections",
                    "" + meta.getMaxConnections()
                },
                {
                    "Maximum bytes for an index",
                    "" + meta.getMaxIndexLength()
                },
                {
                    "Maximum Procedure Name length",
                    "" + meta.getMaxProcedureNameLength()
                },
                {
                    "Maximum Length of a Row",
                    "" + meta.getMaxRowSize()
                },
                {
                    "Maximum Length of a schema name",
                    "" + meta.getMaxSchemaNameLength()
                },
                {
                    "Maximum Statement length",
                    "" + meta.getMaxStatementLength()
                },
                {
                    "Maximum active statements that could be open",
                    "" + meta.getMaxStatements()
                },
                {
                    "Maximum Table Name length",
                    "" + meta.getMaxTableNameLength()
                },
                {
                    "Maximum Tables that can be included in a Select clause",
                    "" + meta.getMaxTablesInSelect()
                },
                {
                    "Maximum Length of a user name",
                    "" + meta.getMaxUserNameLength()
                }
            };
            // JTable(Object[][], Object[]) wraps the arrays in a default model whose cells are
            // editable; edits only change the displayed strings.
            JTable table = new JTable(data, columns);
            table.setPreferredScrollableViewportSize(new Dimension(50, 50));
            // The wide first column leaves room for the long item descriptions.
            table.getColumnModel().getColumn(0).setPreferredWidth(450);
            JScrollPane scrollPane = new JScrollPane(table);
            panel.add(scrollPane, BorderLayout.CENTER);
        } catch (SQLException sqe) {
            new ErrorDialog(
                "Error occurred while retrieving database information", sqe)
                .setVisible(true);
        }

        return panel;
    }

    /**
    * Creates the Feature Support component - display ANSI92 Support, Batch
    * Updates and other features
    */
    private JComponent createSupportComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));

        JLabel title = new JLabel("Supported Features :");
        panel.add(title, BorderLayout.NORTH);
        String[] columns = { "Item", "Value" };

        try {
            // Concatenating with "" turns each boolean into "true" or "false"; a single
            // SQLException leaves the tab with only its title.
            String[][] data = {
                {
                    "Supports Ansi92 SQL Grammer",
                    "" + meta.supportsANSI92FullSQL()
                },
                { "Supports Batch Updates", "" + meta.supportsBatchUpdates() },
                { "Supports Column Aliasing", "" + meta.supportsColumnAliasing() },
                {
                    "Supports Expressions in Order By Clause",
                    "" + meta.supportsExpressionsInOrderBy()
                },
                { "Supports Outer Joins", "" + meta.supportsOuterJoins() },
                {
                    "Supports Full nested outer joins",
                    "" + meta.supportsFullOuterJoins()
                },
                { "Supports Group By Clause", "" + meta.supportsGroupBy() },
                {
                    "Supports Multiple Resultsets from a single execute",
                    "" + meta.supportsMultipleResultSets()
                },
                {
                    "Supports Multiple Transactions",
                    "" + meta.supportsMultipleTransactions()
                }
            };
            JTable table = new JTable(data, columns);
            table.setPreferredScrollableViewportSize(new Dimension(50, 50));
            table.getColumnModel().getColumn(0).setPreferredWidth(400);
            JScrollPane scrollPane = new JScrollPane(table);
            panel.add(scrollPane, BorderLayout.CENTER);
        } catch (SQLException sqe) {
            new ErrorDialog(
                "Error occurred while retrieving database information", sqe)
                .setVisible(true);
        }

        return panel;
    }

    /**
    * Creates the utility functions component - display numeric, string, system
    * date/time
    */
    private JComponent createFunctionComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 10));

        JLabel title = new JLabel("Built In Functions Supported :");
        panel.add(title, BorderLayout.NORTH);

        // Same column layout as the features model, with four function columns read from meta.
        class CustomTableModel extends DefaultTableModel {
            String[] columns = { "Numeric", "String", "System", "Date/Time" };
            /**
             * Each array starts empty, so an array whose call was not reached after a failure
             * shows as an empty column.
             */
            Object[] numericArray = new Object[0];
            Object[] stringArray = new Object[0];
            Object[] systemArray = new Object[0];
            Object[] dateArray = new Object[0];

            public CustomTableModel() {
                try {
                    // Each JDBC call returns a list of function names, which Helper.getAsArray
                    // converts into the array for its column; the calls run in this order until
                    // one throws.
                    numericArray = Helper.getAsArray(meta.getNumericFunctions());
                    stringArray = Helper.getAsArray(meta.getStringFunctions());
                    systemArray = Helper.getAsArray(meta.getSystemFunctions());
                    dateArray = Helper.getAsArray(meta.getTimeDateFunctions());
                } catch (SQLException sq) {
                    new ErrorDialog("Error occurred while retrieving database information", sq).setVisible(true);
                }

                // The row count is the length of the longest of the four arrays.
                int maxLen = 0;
                maxLen = Math.max(numericArray.length, stringArray.length);
                maxLen = Math.max(maxLen, systemArray.length);
                maxLen = Math.max(maxLen, dateArray.length);

                setColumnIdentifiers(columns);
                setRowCount(maxLen);
            }

            /**
             * Out-of-range rows in shorter columns, and any column index above 3, return an empty
             * string.
             */
            public Object getValueAt(int row, int column) {
                try {
                    if (column == 0) {
                        return numericArray[row];
                    } else if (column == 1) {
                        return stringArray[row];
                    } else if (column == 2) {
                        return systemArray[row];
                    } else if (column == 3) {
                        return dateArray[row];
                    } else {
                        return "";
                    }
                } catch (ArrayIndexOutOfBoundsException ae) {
                    return "";
                }
            }
        }

        JTable table = new JTable(new CustomTableModel());
        table.setPreferredScrollableViewportSize(new Dimension(50, 50));

        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    private JPanel okButtonPanel() {
        JPanel panel = new JPanel();
        // okButtonPanel is called only once, from initialize, so exactly one listener is attached.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DatabasePropertyDialog.this.closeAction();
            }
        });
        panel.add(okButton);
        return panel;
    }

    /**
     * Disposes the window.
     */
    public void closeAction() {
        dispose();
    }

	public String getHelpIndex() {
		// Key returned for this dialog's help topic.
		return "dialogs.database_props";
	} 
    
}
