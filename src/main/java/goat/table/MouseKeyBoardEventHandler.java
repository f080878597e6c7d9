/*
 * Puts a live edit panel over a table header column so that the search controls drawn by
 * SearchHeaderRenderer can be used. A plain left click lays the column's edit panel over that
 * header cell and forwards the click to the control beneath it. As an action fired from a panel's
 * text field, it moves the panel to the next column, or to the previous one with Shift, wrapping
 * at both ends. addedComp holds the panel being shown, and mousePressed takes it off before
 * mouseClicked adds a new one.
 */
package goat.table;

import goat.sql.ColumnInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class MouseKeyBoardEventHandler extends AbstractAction implements
														MouseListener {

	private JTableHeader header = null;
	private SearchHeaderRenderer headerRenderer = null;
	private JComponent addedComp = null;

	public MouseKeyBoardEventHandler(SearchHeaderRenderer headerRenderer) {
		this.headerRenderer = headerRenderer;
		this.header = headerRenderer.getTableHeader();
	}

	public void mousePressed(MouseEvent e) {
		removeAddedComp();
	}

	/**
	 * Takes the current panel off the header and repaints only the area it covered.
	 */
	protected void removeAddedComp() {
		if (addedComp != null) {
			header.remove(addedComp);
			header.repaint(addedComp.getBounds());
		}
	}

	public void mouseClicked(MouseEvent e) {
		// Modifiers must equal the left button alone, so clicks with Shift, Ctrl or another button
		// do nothing.
		if (e.getModifiers() != InputEvent.BUTTON1_MASK) return;

		int column = header.getTable().getColumnModel().getColumnIndexAtX(e.getX());
		if (column < 0) return;

		Rectangle rect = header.getHeaderRect(column);
		JComponent comp = headerRenderer.getEditPanel(column);
		comp.setBounds(rect);
		header.add(comp);
		comp.validate();

		// The click point is converted into panel coordinates to find the innermost control under
		// it, which then gets the forwarded click.
		Point p = SwingUtilities.convertPoint(header, e.getPoint(), comp);
		Component c = SwingUtilities.getDeepestComponentAt(comp, (int) p.getX(),
																	(int) p.getY());

		addedComp = comp;

		if (c instanceof JCheckBox) {
			((JCheckBox) c).doClick();
		}
		if (c instanceof JTextField) {
			((JTextField) c).requestFocus();
		}

		MouseEvent e2 = SwingUtilities.convertMouseEvent(header, e, c);
		c.dispatchEvent(e2);

		header.resizeAndRepaint();
	}

	public void actionPerformed(ActionEvent e) {
		JTextField field = (JTextField)e.getSource();
		ColumnInfo info = (ColumnInfo) field.getClientProperty("key");
		GoatTableModel model = (GoatTableModel) header.getTable().getModel();
		int increment = 0; //we want to jump +1 or -1 columns
		removeAddedComp();//remove the previous but do it here or will happen too early
		
		if (e.getModifiers() == ActionEvent.SHIFT_MASK) { //shift pushed
			increment = -1;
		} else { //not pushed
			increment = 1;
		}
		// Column indexes are 1 based. With 5 columns, Enter on column 5 gives 6, which wraps to 1;
		// Shift+Enter on column 1 gives 0, which wraps to 5.
		int nextColumn = info.getColumnIndex() + increment;
		if ((nextColumn) > model.getColumns().size()) { //out of columns at the end then bring us to the first
			nextColumn = 1;
		} 
		if ((nextColumn) < 1) { //out of columns at the beginning then bring us to the last
			nextColumn = model.getColumns().size();
		}
		//column indexes are 1 based, header rects are 0 based
		Rectangle rect = header.getHeaderRect(nextColumn-1);
		addedComp = headerRenderer.getEditPanel(nextColumn-1);
		addedComp.setBounds(rect);
		header.add(addedComp);
		addedComp.validate();
		
		addedComp.getComponent(1).requestFocus();
		
		header.scrollRectToVisible(rect);
		header.resizeAndRepaint();	// needed!
	}
	
	// do nothing
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
}
