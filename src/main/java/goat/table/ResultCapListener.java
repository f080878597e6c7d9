package goat.table;

import goat.beans.DatabaseConnectSupport;
import goat.sql.ColumnInfo;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Add pagination to results.
 */
public class ResultCapListener implements ActionListener {

	public static final String ALL = "ALL"; //default returns all results
	private JPopupMenu resultCapPopup = new JPopupMenu("Results");
	JCheckBoxMenuItem allItems = new JCheckBoxMenuItem(ALL, true);
	JCheckBoxMenuItem cap10 = new JCheckBoxMenuItem("10");
	JCheckBoxMenuItem cap50 = new JCheckBoxMenuItem("50");
	JCheckBoxMenuItem cap100 = new JCheckBoxMenuItem("100");
	JCheckBoxMenuItem cap500 = new JCheckBoxMenuItem("500");
	JMenuItem next = new JMenuItem("Next");
	JMenuItem prev = new JMenuItem("Prev");
	private DataTab dataTab = null;
	
	public ResultCapListener(DataTab tab) {
		this.dataTab = tab;
		resultCapPopup.add(allItems);
		allItems.addActionListener(this);
		resultCapPopup.add(cap10);
		cap10.addActionListener(this);
		resultCapPopup.add(cap50);
		cap50.addActionListener(this);
		resultCapPopup.add(cap100);
		cap100.addActionListener(this);
		resultCapPopup.add(cap500);
		cap500.addActionListener(this);
		resultCapPopup.addSeparator();
		resultCapPopup.add(next);
		next.addActionListener(this);
		resultCapPopup.add(prev);
		prev.addActionListener(this);
		prev.setEnabled(false); //start disabled
		next.setEnabled(false); //start disabled
		// Syncs the checks and Next/Prev with the tab's current cap, replacing the disabled states
		// set just above.
		handleButtonTextState();
	} 

	/**
	 * Handles the clicking of the menu items in the popup menu. 
	 */
	public void actionPerformed(ActionEvent e) {
		JComponent source = (JComponent) e.getSource();
		if (source instanceof JButton) { //fixed location accounting for shifting due to button names changing
			resultCapPopup.show(source, (int) source.getLocation().getX() + source.getWidth(), 0);
		} else
		if (source instanceof JCheckBoxMenuItem) {	// we clicked in the menu!
			dataTab.setResultCapButtonText(((JCheckBoxMenuItem) source).getText());
			handleButtonTextState(); //handles the next/prev state
		} else 
		if (source == next || source == prev) { //next or prev
			
			//fetch the next page of rows from the open resultset
			if (dataTab.getDataTable() == null || dataTab.getDataTable().getModel() == null) {
				return;
			}
			GoatTableModel model = ((GoatTableModel)dataTab.getDataTable().getModel());
			// Prev needs a scrollable result set, because a forward-only one makes relative throw
			// SQLException, which ends up in the error dialog.
			ResultSet rs = model.getResultSet();
			List<ColumnInfo> columnInfo = model.getColumnInfos();
			try {
				if (source == prev) { //step back over the current and the previous page
					int back = model.getRowCount() + dataTab.getResultCapValue();
					Helper.debug("Moving back : " + (-back));
			        // After a full page is read, the cursor sits on that page's last row; a short
			        // last page leaves it after the last row, so last() puts it on that row. Stepping
			        // back over the rows shown plus one cap lands just before the previous page.
			        // With a cap of 10 and rows 21–25 shown, moving back 15 from row 25 puts the
			        // cursor on row 10, and rows 11–20 are read.
			        if (rs.isAfterLast()) rs.last();
			        rs.relative(-back);
				}
		        List<List<Object>> rows = DatabaseConnectSupport.getDataFromResultSet(rs, columnInfo, dataTab.getResultCapValue());
		        Helper.debug("Returned Further : " + rows.size());
				model.setRowData(rows);
			} catch (SQLException e1) {
				new ErrorDialog("Error retrieving result set data : " + e1.getMessage(), e1).setVisible(true);
			}
		}
	}

	/**
	 * Logic to make the caption text change correctly
	 */
	protected void handleButtonTextState() {
		int val = dataTab.getResultCapValue();
		cap10.setSelected(false);
		cap50.setSelected(false);
		cap100.setSelected(false);
		cap500.setSelected(false);
		// -1 is the value for ALL; Next and Prev stay disabled then, so paging never runs with a
		// negative cap.
		if (val == -1) { //all results
			prev.setEnabled(false);
			next.setEnabled(false);	
			allItems.setSelected(true);
		} else {
			allItems.setSelected(false);
			// A cap other than these four leaves no cap item checked but still enables paging.
			if (val == 10) { cap10.setSelected(true); }
			if (val == 50) { cap50.setSelected(true); }
			if (val == 100) { cap100.setSelected(true); }
			if (val == 500) { cap500.setSelected(true); }
			prev.setEnabled(true);
			next.setEnabled(true);
		}		
	}
}
