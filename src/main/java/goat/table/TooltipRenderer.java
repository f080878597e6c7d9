package goat.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The tooltip renderer is used to decide what to display
 * in the table for a particular cell. If there is a value
 * there the cell value text is displayed and also as a 
 * tooltip, where as for null(s) the tooltip is not displayed
 * and the value is shown in green and center aligned. 
 */
public final class TooltipRenderer extends DefaultTableCellRenderer {

	// table model
	private TableModel model = null;

	// color shown for null values
	private static final Color NULL_VALUE_COLOR = new Color(0,150,0);

	/**
	 * Creates a tooltip renderer instance for the table model.
	 */
	public TooltipRenderer(TableModel model) {
		this.model = model;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass returns one shared label for every cell. That is why foreground,
		// alignment and tooltip are reset on each call; otherwise the null styling would carry
		// over to the next cell.
		JComponent comp = (JComponent) super.getTableCellRendererComponent(table,value, isSelected, hasFocus, row, column); 
		// View row and column are used directly as model indexes. This matches the model because
		// sorting happens inside the model and column reordering is disabled.
		Object val = model.getValueAt(row,column);
		comp.setForeground(Color.BLACK);
		((JLabel)comp).setHorizontalAlignment(JLabel.LEFT);
		if (val != null) {
			// we have a value
			comp.setToolTipText(val.toString());
		} else {
			// null, so we set some other text and center align it
			comp.setToolTipText(null);
			((JLabel)comp).setText("(null)");
			((JLabel)comp).setForeground(NULL_VALUE_COLOR);
			((JLabel)comp).setHorizontalAlignment(JLabel.CENTER);
		}
		return comp;
	}
}
