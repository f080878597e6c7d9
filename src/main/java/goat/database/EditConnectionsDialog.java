/*
 * Modal dialog for editing named database connections. Each connection gets its own field panel
 * from createFieldPanel, added as a card in cardPanel under its name, which is also the key in the
 * connections map and the entry in the list; selecting a name shows that card. A disabled
 * placeholder card, added first, is shown at startup and after a delete. Field edits, New and
 * Delete set a dirty flag through setDirty, which also relabels Close as Cancel. Save reads every
 * panel back into DatabaseInfo objects, rejects the save if any entry lacks a name, driver or URL,
 * and otherwise passes the list to the SessionManager.
 */
package goat.database;

import goat.Goat;
import goat.sessions.SessionManager;
import goat.util.SelectFocusListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import util.dialogs.DefaultDialog;

/**
 * 
 * Options dialog for saving and retrieving database properties
 */

public class EditConnectionsDialog extends DefaultDialog implements
    ActionListener, ListSelectionListener, DocumentListener {

  /**
   * Card key of the disabled placeholder panel; it is shown when no connection is selected.
   */
  private static final String DEFAULT_NAME = "__DEFAULT__";

  private JButton newButton, deleteButton, saveButton, cancelButton ;
  private DefaultListModel model;
  private CardLayout cLayout ;
  private JPanel cardPanel ;
  private JList dbList;
  /**
   * Changed only through setDirty. It gates Save and the close confirmation.
   */
  private boolean isValueChanged = false;

  /**
   * Maps each connection name to its field panel. Because it is a TreeMap, Save walks the entries
   * in sorted name order, and getUniqueName and the New check look names up here.
   */
  private TreeMap<String, JPanel> connections;

  /**
   * Creates the modal connections dialog and loads the stored connections.
   */
  public EditConnectionsDialog() {
    super(Goat.getMainWindow(), "Edit Connections", true);
    this.newButton = new JButton("New");
    this.deleteButton = new JButton("Delete");
    this.saveButton = new JButton("Save");
    this.cancelButton = new JButton("Close");

    model = new DefaultListModel();
    cLayout = new CardLayout();
    cardPanel = new JPanel(cLayout);

    this.dbList = new JList(model);

    this.connections = new TreeMap<String, JPanel>();

    initialize();
    pack();
  }

  /**
   * The placeholder card is added before any connection card, so CardLayout shows it first. The
   * stored connections are loaded last, after the controls are built.
   */
  private void initialize() {
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JLabel titleLabel = new JLabel(
        "This list represents database connections defined in the application");
    topPanel.add(titleLabel, BorderLayout.CENTER);
    dbList.setPrototypeCellValue("This is maximum value.");
    // Single selection means valueChanged and Delete always deal with just one name.
    dbList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JPanel listPanel = new JPanel(new BorderLayout());
    listPanel.add(new JLabel("Available Connections:"), BorderLayout.NORTH);
    listPanel.add(new JScrollPane(dbList), BorderLayout.CENTER);
    // A null info gives a panel whose fields are all disabled.
    cardPanel.add(createFieldPanel(null), DEFAULT_NAME);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    bottomPanel.add(getHelpButton());
    bottomPanel.add(newButton);
    newButton.setMnemonic('n');
    bottomPanel.add(deleteButton);
    deleteButton.setMnemonic('d');
    bottomPanel.add(saveButton);
    saveButton.setMnemonic('s');
    bottomPanel.add(cancelButton);
    cancelButton.setMnemonic('c');

    newButton.addActionListener(this);
    deleteButton.addActionListener(this);
    saveButton.addActionListener(this);
    cancelButton.addActionListener(this);
    dbList.addListSelectionListener(this);

    getContentPane().add(topPanel, BorderLayout.NORTH);
    getContentPane().add(listPanel, BorderLayout.WEST);
    getContentPane().add(cardPanel, BorderLayout.CENTER);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    // Pressing Enter triggers Save.
    getRootPane().setDefaultButton(saveButton);
    retrieveData();
  }

  /**
   * creates the field panel for all the database properties
   * 
   * @param info a database info. If null, the fields are disabled.
   * @return returns the field panel
   */
  private JPanel createFieldPanel(DatabaseInfo info) {

    // Each field starts with the matching value from info, or empty text when info or that value
    // is null.
    JTextField name = new JTextField(info != null
        && info.databaseName != null ? info.databaseName : "");
    JTextField desc = new JTextField(info != null
        && info.databaseDesc != null ? info.databaseDesc : "");
    JTextField driver = new JTextField(info != null
        && info.databaseDriver != null ? info.databaseDriver : "");
    JTextField url = new JTextField(info != null && info.databaseUrl != null
        ? info.databaseUrl
        : "");
    JTextField user = new JTextField(info != null && info.user != null
        ? info.user
        : "");
    JTextField system = new JTextField(info != null
        && info.systemProperties != null ? info.systemProperties : "");
    JPasswordField pass = new JPasswordField(info != null
        && info.password != null ? info.password : "");

    // The name field is disabled on every panel, so a connection's name stays equal to its card
    // key, its map key and its list entry.
    name.setEnabled(false);
    // One SelectFocusListener instance is shared by all seven fields.
    SelectFocusListener listener = new SelectFocusListener();
    desc.addFocusListener(listener);
    driver.addFocusListener(listener);
    name.addFocusListener(listener);
    pass.addFocusListener(listener);
    system.addFocusListener(listener);
    url.addFocusListener(listener);
    user.addFocusListener(listener);

    JPanel fieldPanel = new JPanel(new GridBagLayout());
    fieldPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    // Labels sit in column 0 and fields span columns 1 to 3. Row 4 splits into user (column 1),
    // the password label (column 2) and password (column 3), with the two fields sharing the extra
    // width at 0.5 each.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2, 0, 2, 5);
    c.gridx = 0;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(new JLabel("Name   :"), c);
    c.gridx = 1;
    c.weightx = 1.0;
    c.gridheight = 1;
    c.gridy = 0;
    c.weighty = 0.0;
    c.gridwidth = 3;
    fieldPanel.add(name, c);

    c.gridx = 0;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 1;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(new JLabel("Description   :"), c);
    desc.setColumns(40);
    c.gridx = 1;
    c.weightx = 1.0;
    c.gridheight = 1;
    c.gridy = 1;
    c.weighty = 0.0;
    c.gridwidth = 3;
    fieldPanel.add(desc, c);

    c.gridx = 0;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 2;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(new JLabel("Driver :"), c);
    c.gridx = 1;
    c.weightx = 1.0;
    c.gridheight = 1;
    c.gridy = 2;
    c.weighty = 0.0;
    c.gridwidth = 3;
    fieldPanel.add(driver, c);

    c.gridx = 0;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 3;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(new JLabel("URL    :"), c);
    c.gridx = 1;
    c.weightx = 1.0;
    c.gridheight = 1;
    c.gridy = 3;
    c.weighty = 0.0;
    c.gridwidth = 3;
    fieldPanel.add(url, c);

    c.gridx = 0;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 4;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(new JLabel("User   :"), c);
    c.gridx = 1;
    c.weightx = 0.5;
    c.gridheight = 1;
    c.gridy = 4;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(user, c);
    c.gridx = 2;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 4;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(new JLabel("Password :"), c);
    c.gridx = 3;
    c.weightx = 0.5;
    c.gridheight = 1;
    c.gridy = 4;
    c.weighty = 0.0;
    c.gridwidth = 1;
    fieldPanel.add(pass, c);

    c.gridx = 0;
    c.weightx = 0.0;
    c.gridheight = 1;
    c.gridy = 5;
    c.weighty = 0.0;
    c.gridwidth = 4;
    fieldPanel.add(new JLabel("Other Properties (comma separated) :"), c);

    // The free-form properties field spans all four columns and has weighty 1.0, so it takes any
    // extra vertical space; its bottom inset is larger.
    c.insets = new Insets(2, 0, 5, 5);
    c.gridx = 0;
    c.weightx = 1.0;
    c.gridheight = 1;
    c.gridy = 6;
    c.weighty = 1.0;
    c.gridwidth = 4;
    fieldPanel.add(system, c);

    // The listeners are attached after the constructors set the initial text, so building panels
    // while loading does not mark the dialog dirty. Any later edit in any field does.
    name.getDocument().addDocumentListener(this);
    desc.getDocument().addDocumentListener(this);
    driver.getDocument().addDocumentListener(this);
    url.getDocument().addDocumentListener(this);
    user.getDocument().addDocumentListener(this);
    pass.getDocument().addDocumentListener(this);
    system.getDocument().addDocumentListener(this);

    // A null info disables every field, which makes this the read-only placeholder.
    if (info == null) {
      name.setEnabled(false);
      desc.setEnabled(false);
      driver.setEnabled(false);
      url.setEnabled(false);
      user.setEnabled(false);
      pass.setEnabled(false);
      system.setEnabled(false);
    }

    // getInfoFromPanel reads the fields back by these exact keys, so the two sets of keys must
    // match.
    fieldPanel.putClientProperty("f_name", name);
    fieldPanel.putClientProperty("f_description", desc);
    fieldPanel.putClientProperty("f_driver", driver);
    fieldPanel.putClientProperty("f_url", url);
    fieldPanel.putClientProperty("f_user", user);
    fieldPanel.putClientProperty("f_pass", pass);
    fieldPanel.putClientProperty("f_system", system);

    return fieldPanel;
  }

  /**
   * reads data from value of field panel and returns the DatabaseInfo class
   * 
   * @param fieldPanel the fieldpanel with filled in fields.
   * @return the new DatabaseInfo filled with the field panel values
   */
  private DatabaseInfo getInfoFromPanel(JPanel fieldPanel) {
    // Each client property is cast back to the field type that createFieldPanel stored under that
    // key.
    JTextField name = (JTextField)fieldPanel.getClientProperty("f_name");
    JTextField desc = (JTextField)fieldPanel
        .getClientProperty("f_description");
    JTextField driver = (JTextField)fieldPanel.getClientProperty("f_driver");
    JTextField url = (JTextField)fieldPanel.getClientProperty("f_url");
    JTextField user = (JTextField)fieldPanel.getClientProperty("f_user");
    JTextField system = (JTextField)fieldPanel.getClientProperty("f_system");
    JPasswordField pass = (JPasswordField)fieldPanel
        .getClientProperty("f_pass");

    DatabaseInfo info = new DatabaseInfo();
    info.databaseName = name.getText();
    info.databaseDesc = desc.getText();
    info.databaseDriver = driver.getText();
    info.databaseUrl = url.getText();
    info.user = user.getText();
    info.systemProperties = system.getText();
    // The password is read as a char array and turned into a String for DatabaseInfo.
    info.password = new String(pass.getPassword());

    return info;
  }

  /**
   * Each stored entry is cast to DatabaseInfo and added in stored order. The list shows that
   * order, while the map sorts by name.
   */
  private void retrieveData() {
    List connectionInfoList = SessionManager.getInstance().getConnectionInfos();
    for (int i = 0; i < connectionInfoList.size(); i++) {
      DatabaseInfo info = (DatabaseInfo)connectionInfoList.get(i);
      addDatabaseInfo(info);
    }
  }

  /**
   * creates a panel for the Databaseinfo and adds it to the current connections
   * 
   * @param info the database info
   */
  private void addDatabaseInfo(DatabaseInfo info) {
    // The same name serves as card key, list element and map key, which keeps the three in step.
    JPanel panel = createFieldPanel(info);
    cardPanel.add(panel, info.databaseName);
    model.addElement(info.databaseName);
    connections.put(info.databaseName, panel);
  }

  /**
   * removes the database from the current connections
   * 
   * @param name the database to remove.
   */
  private void removeDatabaseInfo(String name) {
    JPanel panel = connections.get(name);
    // An unknown name changes nothing.
    if (panel == null) { return; }
    connections.remove(name);
    cardPanel.remove(panel);
    model.removeElement(name);
  }

  /**
   * generates a new name for database
   * 
   * @return unique name
   */
  public String getUniqueName() {
    // Tries NewName, then NewName1, NewName2 and so on; if NewName and NewName1 exist, the result
    // is NewName2.
    String prefix = "NewName";
    String n = prefix;
    int i = 0;
    while (connections.get(n) != null) {
      n = prefix + ++i;
    }
    return n;
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == newButton) {
      String n = JOptionPane.showInputDialog(this, "Database Name",
          getUniqueName());
      // A null result means the user cancelled the input dialog.
      if (n == null) return;
      // Names already in use are rejected before anything is added.
      if (connections.get(n) != null) {
        JOptionPane.showMessageDialog(this,
            "Database Name in use, please choose different name.",
            "Name Exists", JOptionPane.WARNING_MESSAGE);
        return;
      }
      DatabaseInfo info = new DatabaseInfo();
      info.databaseName = n;
      addDatabaseInfo(info);
      // Selecting the new name fires valueChanged, which shows its freshly built card.
      dbList.setSelectedValue(n, true);
      setDirty(true);
    }
    if (source == deleteButton) {
      if (dbList.getSelectedIndex() == -1) { return; }
      // Only an explicit No stops the delete; closing the prompt lets it go ahead.
      if (JOptionPane.showConfirmDialog(this,
          "Are you sure you want to delete " + dbList.getSelectedValue()
              + " ?", "Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) { return; }
      String item = (String)dbList.getSelectedValue();
      removeDatabaseInfo(item);
      dbList.clearSelection();
      // valueChanged ignores an empty selection, so the placeholder card has to be shown here
      // explicitly.
      cLayout.show(cardPanel, DEFAULT_NAME);
      setDirty(true);
    }
    if (source == cancelButton) {
      closeAction();
    }
    if (source == saveButton) {
      // Save does nothing unless something has changed.
      if (!isValueChanged) return;
      List<DatabaseInfo> connectionInfoList = new ArrayList<DatabaseInfo>();
      // Walking the TreeMap's key set produces the list in sorted name order, not in list display
      // order.
      for (Iterator<String> it = connections.keySet().iterator(); it.hasNext();) {
        String name = it.next();
        JPanel panel = connections.get(name);
        DatabaseInfo info = getInfoFromPanel(panel);
        connectionInfoList.add(info);
      }

      // check if all the values are proper
      for (int i = 0; i < connectionInfoList.size(); i++) {
        DatabaseInfo info = connectionInfoList.get(i);
        if (info.databaseName == null || info.databaseName.length() == 0
            || info.databaseDriver == null || info.databaseDriver.length() == 0
            || info.databaseUrl == null || info.databaseUrl.length() == 0) {
          JOptionPane
              .showMessageDialog(
                  this,
                  "Please Enter valid values for name, driver and url for Database : "
                      + info.databaseName);
          return;
        }
      }

      // Replaces the full stored connection list, then marks the dialog clean.
      SessionManager.getInstance().setConnectionInfos(connectionInfoList);
      setDirty(false);
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    // Intermediate selection events are skipped, and the card is shown only for the settled
    // selection.
    if (e.getValueIsAdjusting()) return;
    if (dbList.isSelectionEmpty()) return;
    String name = (String)dbList.getSelectedValue();
    // The selected list value is the card key, because addDatabaseInfo registered both under the
    // same name.
    cLayout.show(cardPanel, name);
  }

  private boolean confirmExit() {
    // Asks only when something changed; any answer other than an explicit No, including closing
    // the prompt, allows the close.
    if (!isValueChanged) { return true; }
    int result = JOptionPane.showConfirmDialog(this,
        "Changes will be lost, do you want to continue ?", "Warning",
        JOptionPane.YES_NO_OPTION);
    if (result == JOptionPane.NO_OPTION) { return false; }
    return true;
  }

  /**
   * Any inserted, removed or attribute-changed text in any field of any panel marks the dialog
   * dirty.
   */
  public void insertUpdate(DocumentEvent arg0) {
    setDirty(true);
  }

  public void removeUpdate(DocumentEvent arg0) {
    setDirty(true);
  }

  public void changedUpdate(DocumentEvent arg0) {
    setDirty(true);
  }

  /**
   * The close button reads Cancel while there are unsaved changes and Close otherwise.
   */
  private void setDirty(boolean dirty) {
    this.isValueChanged = dirty;
    if (dirty)
      cancelButton.setText("Cancel");
    else
      cancelButton.setText("Close");
  }

  /**
   * Disposes at once when clean; otherwise only after confirmExit agrees.
   */
  public void closeAction() {
    if (isValueChanged) {
      if (!confirmExit()) { return; }
    }
    dispose();
  }

  /**
   * Returns the help key for this dialog.
   */
  public String getHelpIndex() {
    return "dialogs.edit_connections";
  }
}
