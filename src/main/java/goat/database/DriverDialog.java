/*
 * Modal dialog for keeping an ordered list of driver archive paths, which it loads from the
 * SessionManager when built and writes back on Save. Every button reports to actionPerformed,
 * which picks its branch by comparing the event source against the button fields. Add opens a
 * chooser limited by JarFileFilter, Delete removes the selected entries, and Move Up or Move Down
 * shifts one selected entry by one place. Each edit sets isModified and Save clears it;
 * closeAction reads the flag through confirmExit before disposing.
 */
package goat.database;

import goat.Goat;
import goat.sessions.SessionManager;
import goat.util.CustomChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.dialogs.DefaultDialog;

/**
 * 
 * An Options dialog for storing and loading Drivers
 */

public class DriverDialog extends DefaultDialog implements
    ActionListener {

  private JButton browseButton, deleteButton, saveButton;
  private JButton closeButton, upButton, downButton;
  private JList driverList;
  /**
   * Set by Add, Delete and the two move actions, and cleared by Save or by a confirmed close; it
   * decides whether closing asks the user first.
   */
  private boolean isModified = false;

  /**
   * Creates the modal driver dialog and loads the stored driver list.
   */
  public DriverDialog() {
    super(Goat.getMainWindow(), "Database Drivers", true);
    browseButton = new JButton("Add...");
    deleteButton = new JButton("Delete");
    upButton = new JButton("Move Up");
    downButton = new JButton("Move Down");
    saveButton = new JButton("Save ");
    closeButton = new JButton("Close");
    // Every handler casts getModel() to DefaultListModel, so the list must keep a model of that
    // type.
    driverList = new JList(new DefaultListModel());
    initialize();
    pack();
  }

  private void initialize() {
    JPanel northPanel = new JPanel(new BorderLayout());
    northPanel.add(new JLabel(
        "Indicate the drivers you want in the classpath when connecting to a database."),
        BorderLayout.CENTER);
    JPanel southPanel = new JPanel();
    southPanel.add(getHelpButton());
    southPanel.add(saveButton);
    southPanel.add(closeButton);
    JPanel centerPanel = new JPanel(new BorderLayout());
    // The list's preferred width comes from this long sample path rather than from measuring each
    // entry.
    driverList
        .setPrototypeCellValue("d:/home/someone/goat/src/goat/database/DriverDialog.class");
    centerPanel.add(new JScrollPane(driverList), BorderLayout.CENTER);
    JPanel eastPanel = new JPanel();
    eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
    eastPanel.add(browseButton);
    eastPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    eastPanel.add(deleteButton);
    eastPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    eastPanel.add(upButton);
    eastPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    eastPanel.add(downButton);

    pack();
    // All four side buttons get the Delete button's preferred height and an unbounded width, so
    // the vertical BoxLayout stretches them to one common width.
    Dimension size = new Dimension(Short.MAX_VALUE, (int)deleteButton.getPreferredSize().getHeight());
    browseButton.setMaximumSize(size);
    deleteButton.setMaximumSize(size);
    upButton.setMaximumSize(size);
    downButton.setMaximumSize(size);

    JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    mainPanel.add(northPanel, BorderLayout.NORTH);
    mainPanel.add(southPanel, BorderLayout.SOUTH);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    mainPanel.add(eastPanel, BorderLayout.EAST);
    getContentPane().add(mainPanel);
    // Pressing Enter in the dialog triggers Add.
    getRootPane().setDefaultButton(browseButton);

    saveButton.addActionListener(this);
    saveButton.setMnemonic('s');
    closeButton.addActionListener(this);
    closeButton.setMnemonic('c');
    browseButton.addActionListener(this);
    browseButton.setMnemonic('b');
    deleteButton.addActionListener(this);
    deleteButton.setMnemonic('d');
    upButton.addActionListener(this);
    upButton.setMnemonic('u');
    downButton.addActionListener(this);
    downButton.setMnemonic('o');
    // retrieve values
    List drivers = SessionManager.getInstance().getDriverList();
    for (int i = 0; i < drivers.size(); i++) {
      ((DefaultListModel)driverList.getModel()).addElement((String)drivers.get(i));
    }

  }

  /**
   * Asks only when something changed; any answer other than an explicit No, including closing the
   * prompt, allows the close.
   */
  private boolean confirmExit() {
    if (!isModified) { return true; }
    int result = JOptionPane.showConfirmDialog(this, "Values have changed, do you want to close ?", "Warning", JOptionPane.YES_NO_OPTION);
    if (result == JOptionPane.NO_OPTION) { return false; }
    return true;
  }

  /**
   * The branches are independent if-blocks, and a click runs at most one of them because the
   * source matches a single button.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == browseButton) {
      CustomChooser chooser = new CustomChooser();
      chooser.setFileFilter(new JarFileFilter());
      int returnVal = chooser.showOpenDialog(Goat.getMainWindow());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        DefaultListModel model = (DefaultListModel)driverList.getModel();
        // Stores the absolute path of the chosen file; the same file can be added more than once.
        model.addElement(chooser.getSelectedFile().getAbsolutePath());
        isModified = true;
      }
    }
    if (source == deleteButton) {
      Object values[] = driverList.getSelectedValues();
      if (values == null) { return; }
      for (int i = 0; i < values.length; i++) {
        ((DefaultListModel)driverList.getModel()).removeElement(values[i]);
      }
      isModified = true;
    }
    if (source == upButton) {
      Object values[] = driverList.getSelectedValues();
      if (values == null || values.length == 0) { return; }
      // Moving only acts on exactly one selected entry; a multiple selection is ignored.
      if (values.length > 1) { return; }
      int index = driverList.getSelectedIndex();
      Object value = driverList.getSelectedValue();
      // The top entry stays where it is; otherwise the target is one row up. For example, an entry
      // at 2 is removed and reinserted at 1, which swaps it with the entry that was at 1.
      if (index == 0) {
        index = 0;
      }
      else {
        index--;
      }
      ((DefaultListModel)driverList.getModel()).removeElement(value);
      ((DefaultListModel)driverList.getModel()).add(index, value);
      // Reselecting the moved entry lets repeated clicks keep moving it.
      driverList.setSelectedIndex(index);
      isModified = true;
    }
    if (source == downButton) {
      Object values[] = driverList.getSelectedValues();
      if (values == null || values.length == 0) { return; }
      if (values.length > 1) { return; }
      int index = driverList.getSelectedIndex();
      Object value = driverList.getSelectedValue();
      DefaultListModel model = (DefaultListModel)driverList.getModel();
      // The last entry stays in place. For example, in a list of 5 an entry at 3 moves to 4: after
      // removal 4 entries remain, and inserting at 4 appends it after the old last entry.
      if (index == model.getSize() - 1) {
        index = index;
      }
      else {
        index++;
      }
      model.removeElement(value);
      model.add(index, value);
      driverList.setSelectedIndex(index);
      isModified = true;
    }
    if (source == closeButton) {
      closeAction();
    }
    if (source == saveButton) {
      DefaultListModel model = (DefaultListModel)driverList.getModel();
      // This local list shadows the driverList field for the rest of the block.
      List<String> driverList = new ArrayList<String>();
      for (int i = 0; i < model.size(); i++) {
        driverList.add(model.elementAt(i).toString());
      }
      // Replaces the stored driver list with the model's entries in their displayed order.
      SessionManager.getInstance().setDriverList(driverList);
      JOptionPane.showMessageDialog(this, "Saved driver settings. Click ok to return.");
      isModified = false;
      // Clears the flag and then only hides the dialog; it does not go through closeAction.
      setVisible(false);
    }
  }

  /**
   * Disposes at once when nothing changed; otherwise it disposes only after confirmExit agrees,
   * and resets the flag first.
   */
  public void closeAction() {
    if (isModified) {
      if (!confirmExit()) { return; }
      isModified = false;
    }
    dispose();
  }

  /**
   * Returns the help key for this dialog.
   */
  public String getHelpIndex() {
    return "dialogs.load_drivers";
  }
}
