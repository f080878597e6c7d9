package goat.table;

import goat.Goat;
import goat.editors.EditorContext;
import goat.editors.EditorInfo;
import goat.editors.GeneralEditor;
import goat.sessions.SessionManager;
import goat.sql.ColumnInfo;
import goat.util.Helper;
import goat.util.PluginHelper;
import goat.util.dialogs.ErrorDialog;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This class is a mouse listener for a SQLDataTable. It
 * responds with the right-click menu.
 */
public class SQLTableMouseListener extends MouseAdapter implements ActionListener {

	// table row and column of the selected cell
	private int row,column;

	// the SQLDataTable
	private SQLDataTable table;

	/**
	 * Constructs this mouse listener for the table.
	 * @param table JTable this mouse listener is attached to.
	 */
	public SQLTableMouseListener(SQLDataTable table) {
		this.table = table;
	}

	/**
	 * Listens to the mouse press events. 
	 * @param e MouseEvent.
	 */
	public void mousePressed(MouseEvent e){
		// The cell under each press is kept. Copy and the editor items later act on this cell, not
		// on the current selection. The double-click test compares the modifiers for equality, so
		// it only fires with no modifier keys held.
		row = table.rowAtPoint(e.getPoint());
		column = table.columnAtPoint(e.getPoint());
		// if double clicked with the left button
		if (e.getClickCount() == 2 && (e.getModifiers() == MouseEvent.BUTTON1_MASK)) {
			// get the default plugin for display and render the plugin specific editor
			invokeEditor(PluginHelper.getDefaultEditorInfo());
		} else if (SwingUtilities.isRightMouseButton(e)) {
			// pop the right-click menu
			JPopupMenu popup = new JPopupMenu("Right-click menu");
			// Copy carries no "editor" client property. actionPerformed tells it apart by its
			// action command text.
			popup.add("Copy").addActionListener(this);
			popup.addSeparator();
			List<EditorInfo> editors = PluginHelper.retrieveEditorInfos();
			for (int i=0;i<editors.size();i++){
				EditorInfo pEditor = editors.get(i);
				JMenuItem item = popup.add(pEditor.getDisplayText());
				item.addActionListener(this);
				// actionPerformed reads this editor info back from the item that was chosen.
				item.putClientProperty("editor", pEditor);
			}
			popup.show(table,e.getX(),e.getY());
		}
	}

	/**
	 * Handles all popup menu actions.
	 * @param e ActionEvent.
	 */
	public void actionPerformed(ActionEvent e){
		JMenuItem item = (JMenuItem)e.getSource();
		EditorInfo editorInfo = (EditorInfo)item.getClientProperty("editor");
		if (item.getActionCommand().equals("Copy")){
			// we have clicked the copy option, copy the cell value
			// to clipboard
			Object value = table.getModel().getValueAt(row,column);
			String data = value.toString();
			Clipboard clipboard = table.getToolkit().getSystemClipboard();
			StringSelection ss = new StringSelection(data);
			clipboard.setContents(ss, null);			
		} else if (editorInfo != null) {
			// we have clicked some other editor display
			table.changeSelection(row, column, false, false);
			// get the plugin for display and render the plugin specific editor
			invokeEditor(editorInfo);
		}
	}

	/**
	 * Invoke the editor. To invoke the plugin for editing we instantiate it passing it 
	 * everything it needs - the editor info and information of the cell being edited.
	 */
	private void invokeEditor(EditorInfo editorInfo) {
		GoatTableModel model = (GoatTableModel) table.getModel(); 
		ColumnInfo info = model.getColumnInfoAt(column);
		// retrieveData is given row and column plus one, while the context keeps the zero-based
		// row and column.
		try {
			// fill the meta with information about the cell being edited. 
			EditorContext meta = new EditorContext(Goat.getMainWindow(),editorInfo,model.retrieveData(row + 1, column + 1),row,column,info,table.getCellRect(row,column,true));

			// instantiate the plugin (editor)
			Class editorClass = Class.forName(editorInfo.getClassName());

			// does the class inherit from GeneralEditor?
			if (!GeneralEditor.class.isAssignableFrom(editorClass)) {
				// Caught by the general handler below and shown as "Cannot instantiate editor."
				throw new Exception("Not a general Editor as expected.");
			}

			// instantiate the editor with the edit info
			boolean foundConstructor = false;
			Constructor[] constructors =  editorClass.getConstructors();
			for (int i=0;i<constructors.length;i++){
				Constructor constructor = constructors[i];
				// Matches by class name. An editor must have a public constructor taking exactly
				// one EditorContext. Every matching constructor opens its own editor window.
				if ((constructor.getParameterTypes().length == 1) && constructor.getParameterTypes()[0].getName().equals("goat.editors.EditorContext")){
					GeneralEditor editor = (GeneralEditor) constructor.newInstance(new Object[]{meta});
					foundConstructor = true;
					editor.pack();
					editor.setSize(SessionManager.DEFAULT_EDITOR_SIZE);
					Helper.center(Goat.getMainWindow(),editor);
					editor.setVisible(true);
				}
			}
			if (!foundConstructor){
				throw new Exception("Did not find the required constructor which takes in the EditorContext as argument.");
			}
		} catch (SQLException sqe) {
			// Failures are reported in a dialog and not passed to the caller.
			new ErrorDialog("SQL Exception while retrieving data. Please see details.",sqe).setVisible(true);
		} catch (IOException io) {
			new ErrorDialog("Exception while retrieving data. Please see details.",io).setVisible(true);
		} catch (ClassNotFoundException cnfe) {
			new ErrorDialog("Editor Class Not Found.",cnfe).setVisible(true);
		} catch (Exception e) {
			new ErrorDialog("Cannot instantiate editor.",e).setVisible(true);
		}
	}
}
