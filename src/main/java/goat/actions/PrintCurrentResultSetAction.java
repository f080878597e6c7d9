package goat.actions;

import goat.Goat;
import goat.GoatMenuBar;
import goat.beans.DatabaseConnectSupport;
import goat.table.DataTab;
import goat.table.SQLDataTable;
import goat.util.dialogs.ErrorDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * Print an SQL result set.
 */
public class PrintCurrentResultSetAction extends AbstractAction {
    /**
     * The action is labelled "Current Result Set" in menus and buttons.
     */
    public PrintCurrentResultSetAction() {
        super("Current Result Set");
    }

    public void actionPerformed(ActionEvent e) {
        DataTab dt = Goat.getMainWindow().getDataDisplayer().getDataPanel()
            .getDataTab();

        // Nothing to print when no data tab or no result table is showing.
        if (dt == null || dt.getDataTable() == null) {
            return;
        }
        // Remember the smart query state so it is switched back on only if it was on before
        // printing.
        boolean origSmartQueryMode =
            DatabaseConnectSupport.isSmartQueryMode();

        // Switch off the smart query mode
        if (origSmartQueryMode) {
            GoatMenuBar mBar =
                (GoatMenuBar) Goat.getMainWindow().getJMenuBar();
            // Menu TOOLS_MENU, item SMART_QUERY_MODE_ACTION must be the smart query check box; the
            // casts fail if the menu layout changes.
            JMenu menu = mBar.getMenu(GoatMenuBar.TOOLS_MENU);
            JCheckBoxMenuItem item = (JCheckBoxMenuItem)menu
                    .getItem(GoatMenuBar.SMART_QUERY_MODE_ACTION);
            // doClick toggles the check box and fires its listeners, as a user click would.
            item.doClick();
        }

        SQLDataTable table = dt.getDataTable();


        // Initialize Java2D printing stuff
        PrinterJob prnJob = PrinterJob.getPrinterJob();
        // The result table renders its own pages.
        prnJob.setPrintable(table);

        // Print only if the user did not cancel the print dialog.
        if (prnJob.printDialog()) {
            try {
                // Set the cursor to the wait cursor for printing
                Goat.getMainWindow().setCursor(Cursor.getPredefinedCursor(
                        Cursor.WAIT_CURSOR));

                // Begin printing of the data set
                prnJob.print();

                // Set the cursor back to the default cursor
                Goat.getMainWindow().setCursor(Cursor.getPredefinedCursor(
                        Cursor.DEFAULT_CURSOR));

                // Tell the user about a successful print.
                JOptionPane.showMessageDialog(Goat.getMainWindow(),
                    "Page is now printed correctly.", "Printed Successfully",
                    JOptionPane.INFORMATION_MESSAGE);
            } catch (PrinterException pe) {
                new ErrorDialog("Cannot Print document.", pe).setVisible(true);
            }
        }

        // Switch on the smart query mode
        if (origSmartQueryMode) {
            // Runs whether the print dialog was cancelled, printing succeeded or a
            // PrinterException was caught.
            GoatMenuBar mBar =
                (GoatMenuBar) Goat.getMainWindow().getJMenuBar();
            JMenu menu = mBar.getMenu(GoatMenuBar.TOOLS_MENU);
            JCheckBoxMenuItem item = (JCheckBoxMenuItem)menu
                    .getItem(GoatMenuBar.SMART_QUERY_MODE_ACTION);
            item.doClick();
        }
    }
}
