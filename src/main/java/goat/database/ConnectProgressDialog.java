/*
 * Runs every auto-connect entry from the session manager through a connection attempt while a
 * modal dialog shows which database is being tried and how many have reported.
 * startConnectionThread starts a worker thread that walks the list and runs one ConnectThread at a
 * time inline; results come back on the event dispatch thread through callbackSuccess or
 * callbackError, which count them. Once the count reaches the list size read at initialization,
 * the dialog clears the auto-connecting flag and disposes itself. Stop interrupts the worker,
 * removes the entry being tried from the auto-connect list and closes the dialog.
 */
package goat.database;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.sessions.SessionManager;
import goat.util.CallbackHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ConnectProgressDialog extends JDialog implements CallbackHandler {

	private JProgressBar connectBar = null;

	private JLabel connectTextLabel;

	/**
	 * Number of entries that have reported; it changes only inside callbacks and queued runnables,
	 * so only on the event dispatch thread.
	 */
	private int current = 0;

	/**
	 * Size of the auto-connect list at initialization; the worker re-reads the list, and the
	 * dialog closes only when the count equals this value.
	 */
	private int disposeOnTarget = 0;

	private Thread connectingThread = null;

	// The database currently being auto-connected
	private DatabaseInfo autoConnectInfo = null;

	private ConnectDialog cdialog;

	public ConnectProgressDialog(ConnectDialog cdialog) {
		super(Goat.getMainWindow(), "Auto-connecting......", true);
		
		this.cdialog = cdialog;
		initialize();
	}

	private void initialize() {
		List infoList = SessionManager.getInstance().getAutoConnectInfos();

		// The label starts as a run of X characters as long as the longest name plus the prefix,
		// so pack sizes the dialog before any real text appears; names of 5 and 9 characters give
		// 9 + 15 = 24 X's.
		int maxSize = 0;
		for (int i = 0; i < infoList.size(); i++) {
			String name = ((DatabaseInfo) infoList.get(i)).databaseName;
			maxSize = Math.max(maxSize, name.length());
		}

		// Room for the "Connecting to :" prefix.
		maxSize = maxSize + 15;

		String s = "";
		for (int i = 0; i < maxSize; i++) {
			s = s + "X";
		}

		connectTextLabel = new JLabel(s);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each ConnectThread is run inline on this thread; the loop ends at the next entry
				// once the interrupt flag is set.
				connectingThread.interrupt();
				
				// Keeps every entry except those named like the one being tried, so duplicate
				// names are all dropped.
				List<DatabaseInfo> l = SessionManager.getInstance().getAutoConnectInfos();
				List<DatabaseInfo> newL = new ArrayList<DatabaseInfo>();
				for (int i = 0; i < l.size(); i++) {
					if (!(l.get(i).databaseName.equals(autoConnectInfo.databaseName))) {
						newL.add(l.get(i));
					}
				}
				SessionManager.getInstance().setAutoConnectInfos(newL);
				JOptionPane.showMessageDialog(ConnectProgressDialog.this, "Removed database '" +
						autoConnectInfo.databaseName + "' from the autoconnect list." ,
						"Aborted Connection",
						JOptionPane.INFORMATION_MESSAGE);
				dispose();
			}
		});

		connectBar = new JProgressBar(0, infoList.size());
		buttonPanel.add(stopButton);

		disposeOnTarget = infoList.size();

		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		Border lineBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
		Border emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
		Border compoundBorder = BorderFactory.createCompoundBorder(lineBorder,
				emptyBorder);

		mainPanel.setBorder(compoundBorder);

		mainPanel.add(connectTextLabel, BorderLayout.NORTH);
		mainPanel.add(connectBar, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	public void startConnectionThread() {

		// Cleared in checkForDispose once every entry has reported, or after the loop ends on Stop.
		DatabaseConnectSupport.setAutoConnecting(true);

		connectingThread = new Thread() {
			public void run() {

				// Entries run strictly one after another, because each ConnectThread runs on this
				// worker rather than starting its own thread.
				List infoList = SessionManager.getInstance().getAutoConnectInfos();
				for (int i = 0; i < infoList.size() && !isInterrupted(); i++) {
					ConnectProgressDialog.this.autoConnectInfo = (DatabaseInfo) infoList.get(i);

					connectTextLabel.setText("Connecting to :" +
							ConnectProgressDialog.this.autoConnectInfo.databaseName);

					DatabaseInfo storedInfo = SessionManager.getInstance().getConnectionInfo(ConnectProgressDialog.this.autoConnectInfo.databaseName);
					if (storedInfo != null) {
						// The auto-connect entry supplies catalog and schema; driver, URL and
						// credentials come from the stored connection.
						storedInfo.catalog = ConnectProgressDialog.this.autoConnectInfo.catalog;
						storedInfo.schema = ConnectProgressDialog.this.autoConnectInfo.schema;
						ConnectThread connectThread = new ConnectThread(ConnectProgressDialog.this, storedInfo);
						connectThread.run();
					} else {
						// An entry without a stored connection counts as reported, so the dialog
						// still closes.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								current++;
								checkForDispose();
							}
						});
					}
				}
				// Cleared once the loop ends, also after Stop; queued behind the entries' results,
				// which still see the flag set and so leave the auto-connect list as Stop wrote it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						DatabaseConnectSupport.setAutoConnecting(false);
					}
				});
			}
		};
		connectingThread.start();
	}

	public void callbackSuccess(Object o) {
		cdialog.dbConnect((DatabaseInfo)o);
		current++;
		connectBar.setValue(current);
		checkForDispose();
	}

	/**
	 * Failures advance the count but not the progress bar; ConnectDialog shows the error dialog
	 * for the failure.
	 */
	public void callbackError(Object o) {
		current++;
		cdialog.callbackError(o);
		checkForDispose();
	}

	private void checkForDispose() {
		if (current == disposeOnTarget) {
			DatabaseConnectSupport.setAutoConnecting(false);
			dispose();
		}
	}
}
