package goat.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer FindDialog puts on the column of a found value: the cell holding that value is
 * highlighted, the others look as usual.
 */
public class FoundCellRenderer extends DefaultTableCellRenderer {

    private Object found;

    public FoundCellRenderer(Object found) {
        this.found = found;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value == found) {
            setBackground(Color.YELLOW);
            setForeground(Color.BLACK);
        } else if (!isSelected) {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }
        return this;
    }
}
