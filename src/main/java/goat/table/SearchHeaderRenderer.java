package goat.table;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.sql.ColumnInfo;
import goat.sql.QueryGenerator;
import goat.util.FieldCaret;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * This class is used to render the header of the select SQL 
 * table. The header contains a search field and check box. There
 * is special handling for the header mode being smart query or
 * not.
 */
public class SearchHeaderRenderer implements TableCellRenderer {

	// search fields and check boxes of the smart query mode
	private Vector<JTextField> queryFields = new Vector<JTextField>();
	private Vector<JCheckBox>  checkBoxes = new Vector<JCheckBox>();

	// table model
	private GoatTableModel model = null;

	// query generator
	private QueryGenerator queryGenerator = null;

	// database name
	private String dbname;

	// Display only mode of header
	private Vector<JPanel> displayPanels = new Vector<JPanel>();

	// icons for sort order indicators
	protected static ImageIcon upArrow = new ImageIcon(Goat.class.getResource("resources/up.gif"));
	/**
	 * Loaded once per class from resources next to Goat and shared by every header.
	 */
	protected static ImageIcon downArrow = new ImageIcon(Goat.class.getResource("resources/down.gif"));

	private JTableHeader tableHeader;

	// handles mouse and tab key events of the header
	private MouseKeyBoardEventHandler headerMouseTabListener;

	/**
	 * Public constructor. 
	 * @param dbname Database name.
	 * @param tableHeader Table header
	 */
	public SearchHeaderRenderer(String dbname,JTableHeader tableHeader) {
		this.dbname = dbname;
		this.tableHeader = tableHeader;
		// The header must already belong to a table whose model is a GoatTableModel, or this cast
		// fails.
		model = (GoatTableModel)tableHeader.getTable().getModel();
		// Created before createEditPanels, which clears this listener and registers it for tab
		// keys.
		headerMouseTabListener = new MouseKeyBoardEventHandler(this);
		tableHeader.addMouseListener(headerMouseTabListener);
		createEditPanels();
	}


	/**
	 * Returns the JPanel that contains the search field.
	 * @param column
	 * @return
	 */
	public JPanel getEditPanel(int column) {
		JPanel panel = displayPanels.elementAt(column);
		// In smart query mode the panel holds check box, field and label at indexes 0, 1 and 2.
		// Otherwise the label is at 0. The panels must be rebuilt whenever the mode flag changes,
		// or this index picks the wrong component.
		JLabel label = (JLabel)panel.getComponent(DatabaseConnectSupport.isSmartQueryMode() ? 2 : 0);
		setLabelIcon(label,column);
		return panel;
	}

	/**
	 * Returns the query field at an index. If the index parameter
	 * is greater than the number of fields presently in the 
	 * table header then null value is returned.
	 */
	public JTextField getQueryField(int index) {
		// An index at or past the end gives null. A negative index still throws.
		if (queryFields.size() <= index) {
			return null;
		}
		return queryFields.elementAt(index);
	}

	/**
	 * Returns the checkbox at an index. If the index parameter
	 * is greater than the number of fields presently in the 
	 * table header then null value is returned.
	 */
	public JCheckBox getCheckBox(int index) {
		if (checkBoxes.size() <= index) {
			return null;
		}
		return checkBoxes.elementAt(index);
	}

	/**
	 * Returns the query generator of the header.
	 */
	public QueryGenerator getQueryGenerator() {
		return queryGenerator;
	}


	// set icon for sort order
	private void setLabelIcon(JLabel label,int column){
		// ASCENDING shows the down arrow and DESCENDING the up arrow. Any other order leaves the icon as
		// it was.
		if (column == model.getSortColumn()) {
			if (model.getSortOrder() == GoatTableModel.ASCENDING) {
				label.setIcon(downArrow);
			}
			else if (model.getSortOrder() == GoatTableModel.DESCENDING) {
				label.setIcon(upArrow);
			}
		} else {
			label.setIcon(null);
		}
	}

	/**
	 * Creates the search edit panels. The search panel compositon
	 * is <br> Top : Checkbox - if checked search is enabled for this
	 * column<br> Middle : Text box - enter search string here<br>
	 * Bottom : Column label.
	 */
	protected void createEditPanels() {
		displayPanels.removeAllElements();
		queryFields.removeAllElements();
		checkBoxes.removeAllElements();
		// Drops the components registered by the previous build before new ones are created.
		headerMouseTabListener.removeAddedComp();

		// create the query generator for the model
		queryGenerator = new QueryGenerator(model,dbname);

		// add key handlers for tab and shift tab traversal
		Keymap parent = new JTextField().getKeymap();
		// Only tab and shift-tab are bound here; they go to the header listener. All other keys
		// fall through to the default text field keymap.
		Keymap map = JTextComponent.addKeymap("HeaderTabs",parent);
		// add forward traversal
		KeyStroke tabStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0);
		KeyStroke shTabStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_MASK);
		map.addActionForKeyStroke(shTabStroke,headerMouseTabListener);
		map.addActionForKeyStroke(tabStroke,headerMouseTabListener);

		// add the text and check box for each column
		for (int i=0;i<model.getColumns().size();i++) {
			ColumnInfo info = model.getColumns().get(i);
			JPanel panel = null;

			// the label which stores the column name
			JLabel label = new JLabel(info.getColumnName());
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

			// get and set the editor according to the header display
			// mode - smart query mode or not
			if (DatabaseConnectSupport.isSmartQueryMode()) {
				// if we are in the smart query mode!
				panel = new JPanel(new GridLayout(3,1));

				// the check box which is present in the smart query mode
				JCheckBox checkBox = new JCheckBox();
				checkBox.setHorizontalAlignment(JCheckBox.CENTER);
				// The column info under "key" tells the query generator which column the event
				// belongs to.
				checkBox.putClientProperty("key",info); // this is the column info for the column
				// add the query generator action listener for updating the query with the check box
				checkBox.addActionListener(queryGenerator);
				checkBoxes.add(checkBox);

				// add the search text field for the column
				JTextField searchField = new JTextField();

				// tab keys go to the header keymap instead of focus traversal
				searchField.setFocusTraversalKeysEnabled(false);
				searchField.putClientProperty("key",info); // column info for the column
				// FieldCaret replaces the default caret of the search field.
				searchField.setCaret(new FieldCaret()); 

				// add key listener that updates the query on key input
				searchField.addKeyListener(queryGenerator);

				searchField.setKeymap(map);
				// add focus highlighter to the text
				searchField.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e){
						e.getComponent().setBackground(new Color(142,234,208));
					}
					public void focusLost(FocusEvent e){
						e.getComponent().setBackground(Color.WHITE);
					}
				});

				queryFields.add(searchField);

				// add the check box and the text to the display panel
				panel.add(checkBox);
				panel.add(searchField);
				panel.add(label);

			} else {
				panel = new JPanel(new BorderLayout());
				panel.add(label,BorderLayout.CENTER);
			}

			// we always add the label to the panel ..this might
			// again add a label to the display but this is 
			// easier !
			panel.add(label);
			// Re-adding the label moves it within the same panel, so it appears once. It comes
			// last in smart mode and sits in the centre otherwise, which is the index getEditPanel
			// relies on.
			panel.setToolTipText(getToolTipText(info));

			// add the panel to the display vector
			displayPanels.add(panel);

			// add a sorter that sorts the rows on clicking the header
			label.addMouseListener(new SortListener(i));
		}
	}


	/**
	 * Constructs the tool tip text for the column. This displays
	 * the type, size and nullable status for the column.
	 */
	private String getToolTipText(ColumnInfo info) {
		String toolTipText = "<html><body>";
		toolTipText += info.getType() + "(" + info.getSize();
		// For example, size 10 with precision 2 gives "(10,2)". A precision of 0 or less gives
		// just "(10)".
		if (info.getPrecision() > 0) { 
			toolTipText += "," + info.getPrecision() + ")";
		} else {
			toolTipText += ")";
		}
		
		toolTipText += "<br>Nullable:" + info.isNullable();
		toolTipText += "</body></html>";

		return toolTipText;
	}

	/**
	 * This class implements a mouse listener that model sorts on 
	 * a col when it is clicked.  
	 *
	 */
	class SortListener extends MouseAdapter {
		int column = 0;
		public SortListener(int column) {
			this.column = column;
		}
		public void mouseClicked(MouseEvent e){
			// The equality test ignores clicks made with modifier keys held.
			JLabel label = (JLabel) e.getSource();
			// check if it is the left button that was clicked!
			if (e.getModifiers() != MouseEvent.BUTTON1_MASK) {
				return;
			}
			// only left button click is allowed 
			model.sortByColumn(column);
			// Only the clicked label is updated here. Other labels get their icon the next time
			// getEditPanel is called.
			setLabelIcon(label,column);
		}
	}

	/**
	 * Returns the search header component for the selected table column.
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param column
	 */
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {

		// cast the default table model to the goat table model
		// for extraction of column information
		GoatTableModel model = (GoatTableModel)table.getModel();

		// retrieve the column information for the column.
		ColumnInfo info = model.getColumns().get(column);
		// A fresh panel is built on every call. It only mirrors the state of the edit panel at the
		// same column index in displayPanels.
		JPanel panel = null;

		// create the column label and set the text value
		JLabel label = new JLabel(value.toString());
		label.setHorizontalAlignment(JLabel.CENTER);
		Border inside = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		label.setBorder(inside);

		// set the sort order icon for the column
		if (column == model.getSortColumn()) {
			if (model.getSortOrder() == GoatTableModel.ASCENDING) {
				label.setIcon(downArrow);
			}
			else if (model.getSortOrder() == GoatTableModel.DESCENDING) {
				label.setIcon(upArrow);
			}
		}

		if (DatabaseConnectSupport.isSmartQueryMode()) {
			// if we are in the smart query mode!
			panel = new JPanel(new GridLayout(3,1));

			// the check box which is present in the smart query mode
			JCheckBox checkBox = new JCheckBox();
			checkBox.setHorizontalAlignment(JCheckBox.CENTER);
			checkBox.setBorder(BorderFactory.createLineBorder(Color.black));

			// set the check box value from whatever we have from the parent
			JCheckBox editCheck = (JCheckBox)displayPanels.elementAt(column).getComponent(0);
			// The edit panel holds the check box at index 0 and the field at 1, so this needs
			// smart query mode panels to have been built.
			checkBox.setSelected(editCheck.isSelected());

			// add the search text field for the column
			JTextField searchField = new JTextField();

			// get and set the text from whatever we have from the parent
			JTextField editText = (JTextField)displayPanels.elementAt(column).getComponent(1);
			searchField.setText(editText.getText());

			// add the check box and the text to the display panel
			panel.add(checkBox);
			panel.add(searchField);
			panel.add(label);

		} else {
			panel = new JPanel(new BorderLayout());
			panel.add(label,BorderLayout.CENTER);
		}

		// we always add the label to the panel ..this might
		// again add a label to the display but this is 
		// easier !
		panel.add(label);
		panel.setToolTipText(getToolTipText(info));

		return panel;
	}

	public JTableHeader getTableHeader() {
		return tableHeader;
	}

}
