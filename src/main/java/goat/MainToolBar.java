package goat;

import goat.actions.PrintORPreviewAction;
import goat.beans.DatabaseConnectListener;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.beans.DatabaseSwitchListener;
import goat.database.ConnectDialog;
import goat.database.DatabaseInfo;
import goat.sql.SQLFileFilter;
import goat.util.CustomChooser;
import goat.util.FindDialog;
import goat.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JToolBar;
import javax.swing.undo.UndoManager;

/**
 * <p>
 * MainToolBar adds the main toolbar which holds among other things the query
 * execution button.
 * </p>
 */
public class MainToolBar extends JToolBar implements DatabaseConnectListener,
		DatabaseSwitchListener, ActionListener {

	protected JButton connectButton = null;

	protected JButton openButton = null;

	protected JButton saveButton = null;

	protected JButton copyButton = null;

	protected JButton pasteButton = null;

	protected JButton cutButton = null;

	protected JButton findButton = null;

	protected FindDialog fd = null;

	protected JButton runButton = null;

	protected JButton printButton = null;

	protected JButton printPreviewButton = null;

	protected JButton undoButton = null;

	protected JButton redoButton = null;

	private ImageIcon runIcon, stopIcon;

	private Goat goatFrame;

	/**
	 * Null means no database is active.
	 */
	private String dbname = null;

	/**
	 * <p>
	 * Constructs the toolbar for the given frame
	 * </p>
	 * 
	 * @param goatFrame
	 *            the goat frame
	 */
	public MainToolBar(Goat goatFrame) {
		super();
		this.goatFrame = goatFrame;
		initialize();
	}

	/**
	 * <p>
	 * This method initializes this toolbar and adds all of its components
	 */
	private void initialize() {
		// Keeps the toolbar docked in the frame.
		setFloatable(false);
		setRollover(true);
		// beginning of new connect button & icon

		ImageIcon connectIcon = new ImageIcon(Goat.class
				.getResource("resources/Connect24.gif"));
		connectButton = new JButton(connectIcon);
		connectButton.setToolTipText("Connect to a database");
		connectButton.addActionListener(this);
		connectButton.setFocusPainted(false);
		add(connectButton);

		// end of new connect button & icon
		addSeparator();

		// Beginning of the open button
		ImageIcon openIcon = new ImageIcon(Goat.class
				.getResource("resources/Open24.gif"));
		openButton = new JButton(openIcon);
		openButton.setToolTipText("Open a SQL File");
		openButton.addActionListener(this);
		openButton.setFocusPainted(false);
		add(openButton);

		// Beginning of the save button
		ImageIcon saveIcon = new ImageIcon(Goat.class
				.getResource("resources/Save24.gif"));
		saveButton = new JButton(saveIcon);
		saveButton.setToolTipText("Save current query");
		saveButton.addActionListener(this);
		saveButton.setFocusPainted(false);
		add(saveButton);
		addSeparator();

		//Beginning of undo and redo button
		ImageIcon undoIcon = new ImageIcon(Goat.class
				.getResource("resources/Undo24.gif"));
		undoButton = new JButton(undoIcon);
		undoButton.setToolTipText("Undo Text");
		undoButton.addActionListener(this);
		undoButton.setFocusPainted(false);
		add(undoButton);
		
		ImageIcon redoIcon = new ImageIcon(Goat.class
				.getResource("resources/Redo24.gif"));
		redoButton = new JButton(redoIcon);
		redoButton.setToolTipText("Redo Text");
		redoButton.addActionListener(this);
		redoButton.setFocusPainted(false);
		add(redoButton);
		
		addSeparator();
		
		//Beginning of the copy button
		ImageIcon copyIcon = new ImageIcon(Goat.class
				.getResource("resources/Copy24.gif"));
		copyButton = new JButton(copyIcon);
		copyButton.setToolTipText("Copy");
		copyButton.addActionListener(this);
		copyButton.setFocusPainted(false);
		add(copyButton);

		//Beginning of the paste button
		ImageIcon pasteIcon = new ImageIcon(Goat.class
				.getResource("resources/Paste24.gif"));
		pasteButton = new JButton(pasteIcon);
		pasteButton.setToolTipText("Paste");
		pasteButton.addActionListener(this);
		pasteButton.setFocusPainted(false);
		add(pasteButton);

		// Beginning of the cut button
		ImageIcon cutIcon = new ImageIcon(Goat.class
				.getResource("resources/Cut24.gif"));
		cutButton = new JButton(cutIcon);
		cutButton.setToolTipText("Cut");
		cutButton.addActionListener(this);
		cutButton.setFocusPainted(false);
		add(cutButton);

		//Beginning of the find button
		ImageIcon findIcon = new ImageIcon(Goat.class
				.getResource("resources/Find24.gif"));
		findButton = new JButton(findIcon);
		findButton.setToolTipText("Find data in query results");
		findButton.addActionListener(this);
		findButton.setFocusPainted(false);
		add(findButton);
		addSeparator();

		//Beginning of the print button
		ImageIcon printIcon = new ImageIcon(Goat.class
				.getResource("resources/Print24.gif"));
		printButton = new JButton(printIcon);
		printButton.setToolTipText("Print Table Structures or query results");
		printButton.addActionListener(this);
		printButton.setFocusPainted(false);
		add(printButton);

		//Beginning of the print preview button
		ImageIcon printPreviewIcon = new ImageIcon(Goat.class
				.getResource("resources/PrintPreview24.gif"));
		printPreviewButton = new JButton(printPreviewIcon);
		printPreviewButton
				.setToolTipText("Print Preview Table Structures or query results");
		printPreviewButton.addActionListener(this);
		printPreviewButton.setFocusPainted(false);
		add(printPreviewButton);
		addSeparator();

		//Beginning of the run button
		stopIcon = new ImageIcon(Goat.class.getResource("resources/Stop24.gif"));

		// The run button starts with runIcon. stopIcon is only handed out through getStopIcon.
		runIcon = new ImageIcon(Goat.class.getResource("resources/Play24.gif"));

		runButton = new JButton(runIcon);
		runButton.setToolTipText("Execute Query");
		runButton.addActionListener(this);
		runButton.setFocusPainted(false);
		add(runButton);

		// Registering for switch events keeps dbname on the active database. It also changes
		// through databaseConnect and noConnections, and every guarded action below reads it at
		// click time.
		DatabaseConnectSupport.addDatabaseSwitchListener(this);
	}

	public String getDbname() {
		return dbname;
	}

	/**
	 * <p>
	 * ActionListener for the JButtons which are held in the main toolbar
	 * window.
	 * </p>
	 * 
	 * @param e
	 *            the action event.
	 */
	public void actionPerformed(ActionEvent e) {
		// The cast relies on this listener being added to JButtons only. All such registrations
		// are in initialize().
		JButton source = (JButton) e.getSource();
		if (source == connectButton) {
			connectButton.putClientProperty("keepPressed", " ");
			ConnectDialog cd = new ConnectDialog("Connect to Database", goatFrame);
			Helper.center(Goat.getMainWindow(), cd);
			cd.setVisible(true);
			// Releases the dialog's resources once setVisible has returned.
			cd.dispose();
		}
		if (source == findButton) {
			// While no database name is known (dbname null), find, copy, cut, paste, open, save,
			// run, preview and print do nothing. Undo and redo have no such check.
			if (dbname == null)
				return;
			Helper.showFindDialog(goatFrame);
		}

		if (source == undoButton) {
			// The undo manager is looked up on every click, so it always belongs to the current
			// data tab. canUndo is checked first because UndoManager.undo throws
			// CannotUndoException when there is nothing to undo.
			UndoManager undoManager = goatFrame.getDataDisplayer().getDataPanel().getDataTab().getUndoManager();
			if (undoManager.canUndo()) {
				undoManager.undo();
			}
		}
		if (source == redoButton) {
			UndoManager undoManager = goatFrame.getDataDisplayer().getDataPanel().getDataTab().getUndoManager();
			// canRedo is checked for the same reason, since redo throws CannotRedoException.
			if (undoManager.canRedo()) {
				undoManager.redo();
			}
		}
		if (source == copyButton) {
			if (dbname == null)
				return;
			DatabaseQuerySupport.getInstance(dbname).copy();
		}
		if (source == cutButton) {
			if (dbname == null)
				return;
			DatabaseQuerySupport.getInstance(dbname).cut();
		}
		if (source == pasteButton) {
			if (dbname == null)
				return;
			DatabaseQuerySupport.getInstance(dbname).paste();
		}
		if (source == openButton) {
			if (dbname == null)
				return;
			CustomChooser chooser = new CustomChooser();
			chooser.setFileFilter(new SQLFileFilter());
			int returnVal = chooser.showOpenDialog(Goat.getMainWindow());
			// Cancel or an error in the chooser leaves the query untouched.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				DatabaseQuerySupport.getInstance(dbname).fireOpenSQLEvent(
						chooser.getSelectedFile());
			}
		}
		if (source == saveButton) {
			if (dbname == null)
				return;
			CustomChooser chooser = new CustomChooser();
			chooser.setFileFilter(new SQLFileFilter());
			int returnVal = chooser.showSaveDialog(Goat.getMainWindow());
			// The save event fires only for an approved file.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				DatabaseQuerySupport.getInstance(dbname).fireSaveSQLEvent(
						chooser.getSelectedFile());
			}
		}
		if (source == runButton) {
			if (dbname == null)
				return;
			Goat.getMainWindow().getDataDisplayer().getDataPanel().getDataTab()
					.executeQuery(false);
		}
		if (source == printPreviewButton) {
			if (dbname == null)
				return;
			// A new action is made on each click so it uses the current dbname. The second
			// argument is false here and true for the print button.
			new PrintORPreviewAction(dbname, false).actionPerformed(e);
		}

		if (source == printButton) {
			if (dbname == null)
				return;
			new PrintORPreviewAction(dbname, true).actionPerformed(e);
		}

	}

	/**
	 * It returns <B>runButton</B> field.
	 * 
	 * @return the run button.
	 */
	public JButton getRunButton() {
		return runButton;
	}

	/**
	 * Returns the run button icon.
	 * 
	 * @return the icon for the Run Button
	 */
	public ImageIcon getRunIcon() {
		return runIcon;
	}

	/**
	 * Returns the stop icon.
	 * 
	 * @return the icon for stopping a running query
	 */

	public ImageIcon getStopIcon() {
		return stopIcon;
	}

	/**
	 * Clearing the name turns every guarded toolbar action into a no-op.
	 */
	public void noConnections() {
		dbname = null;
	}

	/**
	 * <p>
	 * Does nothing when a database is closed.
	 * </p>
	 */
	public void databaseClosed(DatabaseInfo dbInfo) {

	}

	/**
	 * <p>
	 * Remembers the name of the newly connected database.
	 * </p>
	 * 
	 * @param dbInfo the information of the database creating this event
	 */
	public void databaseConnect(DatabaseInfo dbInfo) {
		dbname = dbInfo.databaseName;
	}

	/**
	 * Switches the database this panel works with
	 * 
	 * @param newName
	 *            the newName of the database <code>String</code>
	 */
	public void databaseSwitch(String newName) {
		dbname = newName;
	}
}
