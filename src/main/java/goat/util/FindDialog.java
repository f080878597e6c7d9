/*
 * Shows a modal search box that scans the query result's table model cell by cell for the typed
 * text and highlights and scrolls to each hit. The last hit's row and column stay in fields
 * between searches, so each press of Find resumes just after the previous hit and wraps once to
 * the top before giving up. Case and partial-match options feed one text comparison, and the CLOB
 * option also fetches large-object column contents from the model. Calling reset clears the saved
 * position so the next search starts at the first cell.
 */
package goat.util;

import goat.Goat;
import goat.table.GoatTableModel;
import goat.table.SQLDataTable;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import util.dialogs.DefaultDialog;

/**
 * Dialog that allows user to search for some occurence within the Result Set.
 * Options allows to search within CLOB fields too. But it might be a slow
 * process.
 *
 */
public class FindDialog extends DefaultDialog implements ActionListener, ItemListener {

      private JButton findButton = new JButton("Find");
      private JButton cancelButton = new JButton("Cancel");
      private JCheckBox matchCase = new JCheckBox("Match case");
      private JCheckBox partialSearch = new JCheckBox("Partial Search (match within a field)");
      private JCheckBox clobSearch = new JCheckBox("Search within CLOB fields");
      private JTextField searchField = new JTextField();
      /**
       * Row and column of the last hit in model coordinates; -1 in both means no hit yet, so the
       * next search starts at cell 0,0.
       */
      private int foundRow = -1;
      private int foundCol = -1;
      private Goat goatFrame;
      /**
       * Model column that currently carries the highlight renderer, or -1 when none has been set,
       * so the next hit can hand that column back to the default renderer.
       */
      private int oldSearchColumn = -1;

      /** Creates a new FindDialog to allow user to search in the DataTable. */
      public FindDialog(Goat parent) {
            // Passing true makes the dialog modal on the main frame.
            super(parent, "Find", true);
            goatFrame = parent;
            this.initialize();
            this.pack();
            // Applied after pack, so the fixed 450 by 135 size replaces the packed size.
            this.setSize(450, 135);
            searchField.requestFocus();
      }

      /** Initialize the UI components. */
      private void initialize() {

            JPanel mainPanel = new JPanel(new BorderLayout(5, 0));
            JPanel leftPanel = new JPanel(new GridBagLayout());
            JPanel rightPanel = new JPanel(new GridLayout(3, 1, 0, 5));

            mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            //Add components onto leftPanel.
            GridBagConstraints c = new GridBagConstraints();

            // The label keeps its natural size with no extra width, while the text field beside it
            // takes all extra width through weightx 1.
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.weightx = 0;
            c.gridheight = 1;
            c.gridy = 0;
            c.weighty = 0;
            c.gridwidth = 1;

            leftPanel.add(new JLabel("Find : "), c);

            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 1;
            c.weightx = 1;
            c.gridheight = 1;
            c.gridy = 0;
            c.weighty = 0;
            c.gridwidth = 1;

            leftPanel.add(searchField, c);

            // The checkboxes span both grid columns, starting under the label; the top inset
            // separates the first one from the text field.
            c.insets = new Insets(5, 0, 0, 0);
            c.gridx = 0;
            c.weightx = 1;
            c.gridheight = 1;
            c.gridy = 1;
            c.weighty = 0;
            c.gridwidth = 2;

            leftPanel.add(matchCase, c);

            c.insets = new Insets(0, 0, 0, 0);
            c.gridx = 0;
            c.weightx = 1;
            c.gridheight = 1;
            c.gridy = 2;
            c.weighty = 0;
            c.gridwidth = 2;

            leftPanel.add(partialSearch, c);

            c.gridx = 0;
            c.weightx = 1;
            c.gridheight = 1;
            c.gridy = 3;
            // Only the last checkbox row has weighty 1, so any extra height collects below it and
            // the rows above stay packed at the top.
            c.weighty = 1;
            c.gridwidth = 2;

            leftPanel.add(clobSearch, c);

            rightPanel.add(findButton);
            rightPanel.add(cancelButton);
            mainPanel.add(leftPanel, BorderLayout.CENTER);
            mainPanel.add(rightPanel, BorderLayout.EAST);
            getContentPane().add(mainPanel, BorderLayout.CENTER);

            // Pressing Enter anywhere in the dialog acts as a click on Find.
            getRootPane().setDefaultButton(findButton);

            findButton.setMnemonic('f');
            cancelButton.setMnemonic('c');
            matchCase.setMnemonic('m');
            partialSearch.setMnemonic('p');
            clobSearch.setMnemonic('s');

            SelectFocusListener listener = new SelectFocusListener();

            searchField.addFocusListener(listener);
            findButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // Only the CLOB checkbox needs an item listener, because its state decides the
            // partial-search checkbox.
            clobSearch.addItemListener(this);
      }

      /**
       * Clears the saved hit so the next search starts again at row 0, column 0.
       */
      public void reset() {
            foundRow = -1;
            foundCol = -1;
      }

      public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            if(source == cancelButton) {
                  closeAction();
            }
            if(source == findButton) {
                  // Guards against searching before any query has produced a table, which
                  // performSearch would otherwise dereference.
                  if(goatFrame.getDataDisplayer().getDataPanel().getDataTab().getDataTable() == null) {
                        JOptionPane.showMessageDialog(this, "No data available. Please execute a query first");
                        return;
                  }
                  try {
                        performSearch();
                  } catch(Exception sq) {
                        new ErrorDialog("Error occurred while performing search.", sq).setVisible(true);
                  }
            }
      }

      public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();

            // CLOB search forces partial matching on and locks it; clearing CLOB search unlocks
            // partial matching and also unchecks it.
            if(source == clobSearch && e.getStateChange() == ItemEvent.SELECTED) {
                  partialSearch.setEnabled(false);
                  partialSearch.setSelected(true);
            } else if(source == clobSearch && e.getStateChange() == ItemEvent.DESELECTED) {
                  partialSearch.setEnabled(true);
                  partialSearch.setSelected(false);
            }
      }

      private void performSearch() throws SQLException, IOException {

            SQLDataTable table = goatFrame.getDataDisplayer().getDataPanel().getDataTab().getDataTable();
            GoatTableModel model = (GoatTableModel)table.getModel();

            boolean found = false;

            int rows = model.getRowCount();
            int cols = model.getColumnCount();
            int i = 0;
            int j = 0;
            // True only when no hit is saved; a search resumed mid-table starts with false so it
            // may wrap once past the last row.
            boolean searchFromBeginning = foundRow == -1 && foundCol == -1;
            int startRow = foundRow == -1 ? 0 : foundRow;
            // The scan resumes one column right of the last hit. After a hit at row 2, column 3 of
            // a four-column table, the first row's inner loop is skipped, because 4 is not below
            // 4, and the scan moves on to row 3, column 0.
            int startCol = foundCol + 1;

            for(i = startRow; i < rows && !found; i++) {
                  for(j = startCol; j < cols; j++) {
                        Object dataObject = model.getValueAt(i, j);

                        if(dataObject != null) {
                              String data = dataObject.toString();

                              // Null cells are skipped; for others the displayed string is tested
                              // first.
                              found = checkMatchPartialCombination(data);

                              // For a CLOB column with CLOB search on, the fetched content is
                              // tested and its result replaces the test on the displayed string.
                              if(clobSearch.isSelected() && model.getColumnInfoAt(j).getDataType() == Types.CLOB) {
                                    // Row and column are each passed plus one, so the model
                                    // receives one-based positions here while getValueAt uses
                                    // zero-based ones.
                                    byte[] clobData = model.retrieveData(i + 1, j + 1);
                                    String s = new String(clobData);

                                    found = checkMatchPartialCombination(s);
                              }
                              if(found) {
                                    foundRow = i;
                                    foundCol = j;
                                    // Only one column carries the highlight renderer; null returns
                                    // the previous column to the table's default renderer. A
                                    // column kept from a wider earlier result is passed over.
                                    if(oldSearchColumn != -1 && oldSearchColumn < cols)
                                          table.getColumn(table.getColumnName(oldSearchColumn)).setCellRenderer(null);
                                    // The renderer is built from the matched cell's displayed
                                    // value and placed on the whole column.
                                    FoundCellRenderer fc = new FoundCellRenderer(dataObject);
                                    TableColumn tc = table.getColumn(table.getColumnName(foundCol));

                                    tc.setCellRenderer(fc);
                                    // Including the cell spacing, the hit cell's rectangle is
                                    // scrolled into view.
                                    Rectangle rect = table.getCellRect(foundRow, foundCol, true);
                                    table.scrollRectToVisible(rect);
                                    table.repaint();
                                    // Leaves the inner loop with j still on the hit column; the
                                    // outer loop then stops because found is true.
                                    break;
                              }
                        }
                  }
                  // Rows after the first scanned row always start at column 0.
                  startCol = 0;
                  if(!searchFromBeginning) {
                        if(i == rows - 1) {
                              // On a resumed search, reaching the last row sets i to -1 so the
                              // loop's increment restarts at row 0 for one full second pass;
                              // searchFromBeginning then stops any further wrap.
                              i = -1;
                              searchFromBeginning = true;
                        }
                  }
            }
            if(!found) {
                  JOptionPane.showMessageDialog(this, "Search string \'" + searchField.getText() + "\' not found");
                  return;
            }
            // j still holds the hit column because the break skipped the loop increment.
            oldSearchColumn = j;
      }

      /**
       * Compares the given text with the search field under the four combinations of case and
       * partial options: substring or whole-value equality, each either case-sensitive or with
       * both sides lowered. Null input never matches.
       */
      private boolean checkMatchPartialCombination(String data) {
            boolean found = false;

            if(data == null) {
                  return found;
            }
            if(matchCase.isSelected() && partialSearch.isSelected()) {
                  found = data.indexOf(searchField.getText()) != -1;
            }
            if(matchCase.isSelected() && !partialSearch.isSelected()) {
                  found = data.equals(searchField.getText());
            }
            if(!matchCase.isSelected() && partialSearch.isSelected()) {
                  found = data.toLowerCase().indexOf(searchField.getText().toLowerCase()) != -1;
            }
            if(!matchCase.isSelected() && !partialSearch.isSelected()) {
                  found = data.equalsIgnoreCase(searchField.getText());
            }
            return found;
      }

      /**
       * Hides the dialog instead of disposing it, so the saved hit position survives for the next
       * search.
       */
      public void closeAction() {
            setVisible(false);
      }

      public String getHelpIndex() {
            return "dialogs.find";
      }
}
