/*
 * Builds the modal About box: a logo, product name and version, registration details when a data
 * file is present, a notice line, a clickable website label and an OK button, laid out on a grid
 * whose row counter grows per label. Clicking the website label runs an external command chosen by
 * the operating-system name to open the site. OK or Enter disposes the dialog.
 */
package goat.util;

import goat.Goat;
import goat.util.dialogs.ErrorDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import util.dialogs.DefaultDialog;

/**
 * Dialog box shown when <b> Help -> About Goat </b> option is clicked.
 *
 */
public class HelpAboutDialog extends DefaultDialog
		implements ActionListener, MouseListener {

	/** for unregistered version */
	public static final String UNREGISTERED_VERSION = " ";

	private JButton okButton = new JButton(" OK ");

	/**
	 * Creates a new HelpAboutDialog. The default ownerShip of this Dialog is
	 * set to be the main Window of Goat.
	 *
	 * @see Goat#getMainWindow
	 */
	public HelpAboutDialog() {
		// The main window owns the dialog, and true makes it modal.
		super(Goat.getMainWindow(), "About Goat", true);
		initialize();
		pack();
	}

	/**
	 * Initialize GUI components.
	 */
	private void initialize() {

		getContentPane().setLayout(new GridBagLayout());

		// The logo is looked up as a resource relative to the Goat class.
		ImageIcon goatImage = new ImageIcon(
				Goat.class.getResource("resources/goat.gif"));

		GridBagConstraints c = new GridBagConstraints();

		okButton.addActionListener(this);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridy = 0;
		c.weighty = 0;
		// The logo spans two grid rows, beside the name and version labels in column 1.
		c.gridheight = 2;
		getContentPane().add(new JLabel(goatImage), c);

		c.insets = new Insets(10, 0, 5, 0);
		c.gridx = 1;
		c.weightx = 0;
		c.gridwidth = 3;
		c.gridy = 0;
		c.weighty = 0;
		c.gridheight = 1;
		getContentPane().add(new JLabel("Goat Universal JDBC Editor"), c);

		c.insets = new Insets(0, 0, 5, 0);
		c.gridx = 1;
		c.weightx = 0;
		c.gridwidth = 3;
		c.gridy = 1;
		c.weighty = 0;
		c.gridheight = 1;
		getContentPane().add(new JLabel("Version " + Helper.getVersion()), c);

		// Row counter for the following labels. It is raised before each label and once after the
		// registration block, so some rows stay empty; a registered copy puts the notice on row 6,
		// website on 7 and OK on 8, an unregistered one uses 5, 6 and 7.
		int y = 2;
		DataFile df = Helper.getDataFile();

		// Registration lines appear only when a data file is returned; the company part is left
		// out when it is null.
		if (df != null) {
			c.insets = new Insets(5, 0, 0, 0);
			c.gridx = 1;
			c.weightx = 0;
			c.gridwidth = 3;
			y++;
			c.gridy = y;
			c.weighty = 0;
			c.gridheight = 1;
			getContentPane().add(new JLabel("Registered to :" + df.getUser()
					+ (df.getCompany() == null ? "" : ", " + df.getCompany())),
					c);

			c.insets = new Insets(5, 0, 10, 0);
			c.gridx = 1;
			c.weightx = 0;
			c.gridwidth = 3;
			y++;
			c.gridy = y;
			c.weighty = 0;
			c.gridheight = 1;
			getContentPane().add(new JLabel("     Key :" + df.getDataId()), c);
			y++;
		} else {
			c.insets = new Insets(5, 0, 10, 0);
			c.gridx = 1;
			c.weightx = 0;
			c.gridwidth = 3;
			y++;
			c.gridy = y;
			c.weighty = 0;
			c.gridheight = 1;
			getContentPane().add(new JLabel(UNREGISTERED_VERSION), c);
			y++;
		}

		c.insets = new Insets(0, 0, 5, 0);
		c.gridx = 1;
		c.weightx = 0;
		c.gridwidth = 3;
		y++;
		c.gridy = y;
		c.weighty = 0;
		c.gridheight = 1;
		getContentPane().add(new JLabel(
				"(c) Copyright Example Author 2007-2009. All rights reserved."),
				c);

		c.gridx = 1;
		c.weightx = 0;
		c.gridwidth = 3;
		y++;
		c.gridy = y;
		c.weighty = 0;
		c.gridheight = 1;

		JLabel l = new JLabel(
				"<html><body>website : <a href='http://www.goat-editor.example/goat'>http://www.goat-editor.example/goat</a></body></html>");

		// Registers this dialog as the label's mouse listener, so a click on the label runs
		// mouseClicked below.
		l.addMouseListener(this);
		getContentPane().add(l, c);

		JPanel buttonPanel = new JPanel();

		buttonPanel.add(okButton);
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 4;
		y++;
		c.gridy = y;
		c.weighty = 0;
		c.gridheight = 1;
		getContentPane().add(buttonPanel, c);

		// Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
	}

	/** Action Listener */
	public void actionPerformed(ActionEvent e) {
		closeAction();
	}

	/** Mouse Listener */
	public void mouseClicked(MouseEvent e) {
		// Picks the command by platform; both I/O and interrupt failures are shown in an error
		// dialog.
		try {
			boolean windows = isWindowsPlatform();
			String cmd = null;
			String url = "http://www.goat-editor.example/goat";

			if (windows) {
				cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
			} else { // assume Unix or Linux
				cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
				Process p = Runtime.getRuntime().exec(cmd);
				// waitFor blocks until the first command exits so its exit code can decide whether
				// to fall back to launching the program with the address alone.
				int exitCode = p.waitFor();
				if (exitCode != 0) { // if Mozilla is not running
					cmd = UNIX_PATH + " " + url;
					p = Runtime.getRuntime().exec(cmd);
				}
			}
		} catch (IOException e1) {
			new ErrorDialog("Error Opening URL", e1).setVisible(true);
		} catch (InterruptedException e1) {
			new ErrorDialog("Error Opening URL", e1).setVisible(true);
		}
	}

	/** Mouse Listener */
	public void mousePressed(MouseEvent e) {
	}

	/** Mouse Listener */
	public void mouseReleased(MouseEvent e) {
	}

	/** Mouse Listener */
	public void mouseEntered(MouseEvent e) {
	}

	/** Mouse Listener */
	public void mouseExited(MouseEvent e) {
	}

	/** Releases the resources and closes the dialog. */
	public void closeAction() {
		// Disposes rather than hides, because a new About dialog is built each time.
		dispose();
	}

	private static final String WIN_ID = "Windows";

	private static final String WIN_PATH = "rundll32";

	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

	private static final String UNIX_PATH = "mozilla";

	private static final String UNIX_FLAG = "-remote openURL";

	/**
	 * Method checks Goat is executed on Windows platform or not.
	 * 
	 * @return boolean true if Goat is executed on Windows.
	 */

	public static boolean isWindowsPlatform() {
		// Treats any os.name starting with "Windows" as Windows; a missing property counts as not
		// Windows.
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith(WIN_ID))
			return true;
		else
			return false;
	}

	public String getHelpIndex() {
		// Null means this dialog offers no help topic.
		return null;
	}
}
