package goat.database;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.sessions.SessionManager;
import goat.util.CallbackHandler;
import goat.util.Helper;
import goat.util.SelectFocusListener;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;

/**
 * The database connection dialog.
 * The user has the option of listing/editing existing database
 * connections. 
 */

public class ConnectDialog extends DefaultDialog implements
ActionListener, CallbackHandler {

	/** The name combo box for the database name. */
	private JComboBox nameCombo = null;

	/** The driver text box for the database driver. */
	private JTextField driverText = new JTextField(25);

	/** The URL text box for the database URL. */
	private JTextField urlText = new JTextField();

	/** The user name text box for the database user. */
	private JTextField userText = new JTextField();

	/** The password for the database. */
	private JPasswordField password = new JPasswordField();

	/** This button for beginning connection */
	private JButton connectButton = new JButton("Connect");

	/** This button closes the dialog, or stops a running connection attempt. */
	private JButton cancelButton = new JButton("Cancel");

	/**
	 * This button calls the DriverDialog dialog which allows the maintenance of
	 * database drivers.
	 */
	private JButton driversButton = new JButton("Load Drivers");

	/**
	 * This button opens the dialog for editing the stored database
	 * connections.
	 */
	private JButton connectionsButton = new JButton("Edit Connections");    
	/** The DatabaseInfo class encapsulates all connection properties*/
	private DatabaseInfo currentConnectInfo = null;

	/** The main application which initializes the dialog */
	private Goat mainApp = null;

	/** The thread responsible for attempting to make a database connection */
	private ConnectThread connectThread;

	/**
	 * Constructor for the ConnectDialog class.
	 * 
	 * @param sTitle the title of the ConnectDialog.
	 * @param mainApp the main application which initializes the dialog.
	 */
	public ConnectDialog(String sTitle, Goat mainApp) {
		// Modal on the main window, so the caller blocks until this dialog is disposed.
		super(Goat.getMainWindow(), sTitle, true);
		// An error while building the dialog is shown in an ErrorDialog instead of being thrown,
		// so the dialog is still created, possibly half built.
		try {
			this.mainApp = mainApp;
			initialize();
			pack();
		} catch (Exception g) {
			ErrorDialog d = new ErrorDialog(
					"Error initializing connect dialog.", g);
			d.setVisible(true);
		}
	}

	/**
	 * Initializes the Connect Dialog by retrieving the DatabaseInfo objects and
	 * setting the layout.
	 */
	public void initialize() throws Exception {
		SelectFocusListener listener = new SelectFocusListener();
		userText.addFocusListener(listener);
		password.addFocusListener(listener);

		nameCombo = new JComboBox();

		// retrieveData already selects the first entry; the check below selects it again, which
		// fires another action event and refills the fields.
		retrieveData();

		// If connection info objects are stored, select the first element.
		if (nameCombo.getModel().getSize() > 0) {
			nameCombo.setSelectedIndex(0);
		}

		getContentPane().setLayout(new BorderLayout(0, 20));
		JPanel contentPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		JLabel lblName = new JLabel("Name");
		JLabel lblDriver = new JLabel("Driver");
		JLabel lblUrl = new JLabel("URL");
		JLabel lblUser = new JLabel("User");
		JLabel lblPassword = new JLabel("Password");

		JLabel eastLabel = new JLabel("          ");
		JLabel westLabel = new JLabel("           ");
		JLabel northLabel = new JLabel(" ");

		// Layout for Name.
		contentPanel.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 5, 15));

		// Layout for Name Combo box.
		contentPanel.add(nameCombo, new GridBagConstraints(1, 0, 4, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// Layout for driver.
		contentPanel.add(lblDriver, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 15));

		// Layout for Driver text.
		contentPanel.add(driverText, new GridBagConstraints(1, 1, 4, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// Layout for Url
		contentPanel.add(lblUrl, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 15));

		// Layout for URL text.
		contentPanel.add(urlText, new GridBagConstraints(1, 2, 4, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// Layout for User.
		contentPanel.add(lblUser, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 15));

		// Layout for User Text
		contentPanel.add(userText, new GridBagConstraints(1, 3, 1, 1, .5, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// Layout for Password.
		contentPanel.add(lblPassword, new GridBagConstraints(2, 3, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
						20, 0, 0), 5, 0));

		// Layout for Password field
		contentPanel.add(password, new GridBagConstraints(3, 3, 1, 1, .5, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		// Layout for Buttons.
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(connectButton);
		buttonPanel.add(driversButton);
		buttonPanel.add(connectionsButton);
		buttonPanel.add(cancelButton);

		// Listeners for the buttons.
		driversButton.addActionListener(this);
		connectionsButton.addActionListener(this);
		connectButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Layout for the dialog.
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(eastLabel, BorderLayout.EAST);
		getContentPane().add(westLabel, BorderLayout.WEST);
		getContentPane().add(northLabel, BorderLayout.NORTH);
		// Pressing Enter anywhere in the dialog starts a connection.
		getRootPane().setDefaultButton(connectButton);
		
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent we) {
				// Closing the window resets the main window's cursor, which may still show a wait
				// cursor.
				Goat.getMainWindow().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});

	}

	/** Retrieve all DatabaseInfo objects which are stored in the session manager */
	private void retrieveData() {
		List<DatabaseInfo> connectionInfoList = SessionManager.getInstance().getConnectionInfos();

		// Remove the "this" as the listener for the Combo box.
		nameCombo.removeActionListener(this);
		nameCombo.removeAllItems();

		for (int i = 0; i < connectionInfoList.size(); i++) {
			// The combo holds names only; the full connection is looked up by name in the
			// SessionManager.
			nameCombo.addItem(connectionInfoList.get(i).
					databaseName);
		}
		// Add "this" as the listener for the Combo box.
		nameCombo.addActionListener(this);

		// Selecting an item fires an action event with the listener attached, so the fields are
		// filled from the first stored connection.
		if (nameCombo.getModel().getSize() > 0) {
			nameCombo.setSelectedIndex(0);
		}
	}

	/** Handles all button and list clicks. */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == nameCombo) {
			// Get existing connection info if available
			currentConnectInfo = SessionManager.getInstance().getConnectionInfo((String) nameCombo.getSelectedItem());
			// A name with no stored connection leaves the fields as they were.
			if (currentConnectInfo != null) {
				driverText.setText(currentConnectInfo.databaseDriver);
				urlText.setText(currentConnectInfo.databaseUrl);
				userText.setText(currentConnectInfo.user);
				password.setText(currentConnectInfo.password);
			}
		}

		if (source == connectionsButton) {
			EditConnectionsDialog listDialog = new EditConnectionsDialog();
			Helper.center(Goat.getMainWindow(), listDialog);
			listDialog.setVisible(true);
			
			// Reload the stored connections into the combo box.
			nameCombo.removeActionListener(this);
			// Runs once setVisible returns, so the combo shows whatever the edit dialog left
			// stored.
			retrieveData();
		}

		// Displays the driver dialog.
		if (source == driversButton) {
			DriverDialog dl = new DriverDialog();
			Helper.center(Goat.getMainWindow(), dl);
			dl.setVisible(true);
		}

		if (source == cancelButton) {
			// The button label doubles as state: "Cancel" means no attempt is running and closes
			// the dialog; "Stop" means an attempt is running.
			if (cancelButton.getText().equals("Cancel")) {
				dispose();
			} else {
				cancelButton.setText("Cancel");
				enableComponents();
				// ConnectThread.run never checks the interrupt flag, so the attempt goes on and
				// its callback still arrives later.
				connectThread.interrupt();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}

		if (source == connectButton) {
			// The name comes from the combo and the other fields from the text boxes. The
			// description and system properties are taken from the stored entry below, if one
			// exists.
			DatabaseInfo info = new DatabaseInfo(
					(String) nameCombo.getSelectedItem(),
					"",
					driverText.getText(),
					urlText.getText(),
					userText.getText(),
					new String(password.getPassword()));

			DatabaseInfo storedInfo = SessionManager.getInstance().getConnectionInfo((String) nameCombo.getSelectedItem());
			if (storedInfo != null) {
				info.systemProperties = storedInfo.systemProperties;
				info.databaseDesc = storedInfo.databaseDesc;
			}
			
			connect(info);
		}
	}

	/** Disable functionality from interface components */
	private void disableComponents() {
		connectButton.setEnabled(false);
		connectionsButton.setEnabled(false);
		driversButton.setEnabled(false);
		driverText.setEnabled(false);
		nameCombo.setEnabled(false);
		password.setEnabled(false);
		urlText.setEnabled(false);
		userText.setEnabled(false);
	}

	/** Enable functionality for interface components */
	private void enableComponents() {
		connectButton.setEnabled(true);
		connectionsButton.setEnabled(true);
		driversButton.setEnabled(true);
		driverText.setEnabled(true);
		nameCombo.setEnabled(true);
		password.setEnabled(true);
		urlText.setEnabled(true);
		userText.setEnabled(true);
	}
	
	/**
	 * The progress dialog is modal, so its thread is started before setVisible, which blocks until
	 * the dialog is disposed.
	 */
	public void autoConnect() {
		ConnectProgressDialog connectProgressWindow = new ConnectProgressDialog(this);
		connectProgressWindow.pack();
		Helper.center(connectProgressWindow);
		connectProgressWindow.startConnectionThread();
		connectProgressWindow.setVisible(true);
	}

	/**
	 * Starts a connection thread for the given connection information.
	 * 
	 * @param info information specific to the current connection
	 */
	public void connect(DatabaseInfo info) {
		// Only one open connection per name is allowed; the name is what ConnectThread registers
		// with DatabaseConnectSupport.
		if (info != null && DatabaseConnectSupport.hasInstance(info.databaseName)) {
			JOptionPane.showMessageDialog(this, "The database '" +
					info.databaseName + "' is already connected. Please close it first before re-connecting", "Already Connected", JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// A new thread is made for every attempt; the field always refers to the latest one.
		connectThread = new ConnectThread(this, info);
		disableComponents();
		// Switches the cancel handler into its stop branch while the attempt runs.
		cancelButton.setText("Stop");

		connectThread.start();
	}

	/** This method is called by the connectThread on successful connection */
	public void callbackSuccess(Object o) {
		dbConnect((DatabaseInfo)o);
		// Setting the label back first makes the click take the dispose branch, so a successful
		// connect closes the dialog.
		cancelButton.setText("Cancel");
		cancelButton.doClick();
	}

	/** Called when a connection is successful */
	public void dbConnect(DatabaseInfo info) {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		mainApp.connected(info);

		mainApp.invalidate();
		mainApp.validate();
	}

	/** This method is called by the connectThread when a connection is unsuccessful */
	@Override
	public void callbackError(Object o) {
		
		// connectThread is null when the error comes from the auto-connect path, which never calls
		// connect().
		if (connectThread != null) {
			if (connectThread.isInterrupted()) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} 
		}
		
		ConnectThread.ConnectionError error = (ConnectThread.ConnectionError)o;
		DatabaseInfo info = error.info;
		Exception e = error.e;
		
		e.printStackTrace();

		// Class.forName throws this for a driver class name that cannot be found.
		if (e instanceof ClassNotFoundException) {
			ErrorDialog d = new ErrorDialog("Class not found : " +
					info.databaseDriver, e);
			d.setVisible(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (e instanceof SQLException) {
			ErrorDialog d = new ErrorDialog(
					"Exception while trying to connect to database :" +
							info.databaseName, e);
			d.setVisible(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (e instanceof ClassCastException) {
			ErrorDialog d = new ErrorDialog(
					"Driver is not of type 'java.sql.Driver'. Please specify the correct driver", 
					e);
			d.setVisible(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else {
			ErrorDialog d = new ErrorDialog(
					"Connection error for database :" + info.databaseName, e);
			d.setVisible(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// While the label is "Stop", this resets the label and re-enables the fields, leaving the
		// dialog open. Otherwise, as on the auto-connect path, it disposes the dialog.
		cancelButton.doClick();
	}

	@Override
	public void closeAction() {
		// Closing goes through the cancel button, so closing during an attempt stops it instead of
		// disposing the dialog.
		cancelButton.doClick();
	}

	@Override
	public String getHelpIndex() {
		return "dialogs.connect";
	}
}
