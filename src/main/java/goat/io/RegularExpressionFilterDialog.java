/*
 * Modal dialog that edits a list of source and replacement pairs for one column shape. It loads
 * the pairs from the column model's "expressions" user data and shows one row per pair, with plus
 * and minus buttons to add or remove rows. On Ok it stores them back as a list of one-entry
 * Properties, retitles each of the column's relations with a summary and lays out the import
 * container again. removeFilter clears the stored pairs and also works when the dialog is never
 * shown.
 */
package goat.io;

import goat.Goat;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.dialogs.DefaultDialog;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.RelationShape;

public class RegularExpressionFilterDialog extends DefaultDialog {
    private JButton okButton = new JButton("Ok");
    private JButton removeButton = new JButton("Remove");
    private JButton cancelButton = new JButton("Cancel");
    /**
     * One column, with the row count kept equal to expList's size whenever a row is added or
     * removed.
     */
    private GridLayout centerLayout = new GridLayout(1, 0);
    private JPanel centerPanel = new JPanel(centerLayout);
    /**
     * Holds the rows in display order; each entry owns the fields and buttons of one row panel.
     */
    private List<SourceReplacementContainer> expList = new ArrayList<SourceReplacementContainer>();
    private ColumnShape shape;

    public RegularExpressionFilterDialog(ImportDialog parent, ColumnShape shape) {
        super(parent, "Select Regular Expression Filter For Column \"" + shape.getName() + "\"", true);
        this.shape = shape;
        initialize();
        pack();
    }

    private void initialize() {
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(cancelButton);
        getRootPane().setDefaultButton(okButton);
        // Expects the List of Properties written by getAsProperties; null means the column has no
        // filter yet.
        List<Properties> udata = (List<Properties>) shape.getModel().getUserData("expressions");
        if (udata != null) {
            for (Properties p : udata) {
                expList.add(new SourceReplacementContainer(p));
            }
        }
        // Guarantees at least one row, and the minus button refuses to remove the last one.
        if (expList.size() == 0) {
            expList.add(new SourceReplacementContainer());
        }
        centerLayout.setRows(expList.size());
        for (SourceReplacementContainer s : expList) {
            centerPanel.add(createExpressionPanel(s));
        }
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                boolean valid = true;
                for (SourceReplacementContainer s : expList) {
                    // Only an empty source blocks saving; an empty replacement is accepted, and
                    // the expression text is not checked here.
                    if (s.source.getText().length() == 0) {
                        valid = false;
                    }
                }
                if (!valid) {
                    new ErrorDialog("All source criteria must be valid and have length greater than 0.").setVisible(true);
                    return;
                }
                shape.getModel().setUserData("expressions", getAsProperties(expList));
                for (RelationShape rs : shape.getRelationShapesList()) {
                    // Every relation of the column gets the same summary title, e.g. "a->b,c->d".
                    // Passing the same model back to setModel refreshes the shape.
                    rs.getModel().setTitle(getAsString(expList));
                    rs.setModel(rs.getModel());
                }
                // The cast holds because the constructor only accepts an ImportDialog as parent.
                ImportTargetContainer it = ((ImportDialog) getParent()).getImportContainer();
                it.getLayout().layoutContainer(it);
                closeAction();
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                closeAction();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeFilter();
            }
        });
    }

    /**
     * Clears the stored pairs and hides the dialog.
     */
    public void removeFilter() {
        shape.getModel().setUserData("expressions", null);
        closeAction();
    }

    /**
     * Lays out one row as a two-line grid: the Source and Replacement labels on top, then the two
     * fields and the plus and minus buttons below.
     */
    private JPanel createExpressionPanel(final SourceReplacementContainer s) {
        GridBagConstraints c = new GridBagConstraints();
        final JPanel sourcePanel = new JPanel(new GridBagLayout());
        c.anchor = GridBagConstraints.NORTHWEST;

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridy = 0;
        c.weighty = 0.0;
        c.gridheight = 1;
        sourcePanel.add(new JLabel("Source"), c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 1;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridy = 0;
        c.weighty = 0.0;
        c.gridheight = 1;
        sourcePanel.add(new JLabel("Replacement"), c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridy = 1;
        c.weighty = 0.0;
        c.gridheight = 1;
        sourcePanel.add(s.source, c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 1;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridy = 1;
        c.weighty = 0.0;
        c.gridheight = 1;
        sourcePanel.add(s.replacement, c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 2;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridy = 1;
        c.weighty = 0.0;
        c.gridheight = 1;
        sourcePanel.add(s.plusButton, c);

        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 3;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridy = 1;
        c.weighty = 0.0;
        c.gridheight = 1;
        sourcePanel.add(s.minusButton, c);
        // Plus always appends a new empty row at the end, not after the clicked row.
        s.plusButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SourceReplacementContainer sr = new SourceReplacementContainer();
                expList.add(sr);
                centerLayout.setRows(expList.size());
                centerPanel.add(createExpressionPanel(sr));
                pack();
            }
        });
        s.minusButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (expList.size() == 1) {
                    return;
                }
                // Removes this row's entry and the panel captured for it, leaving the other rows
                // in order.
                expList.remove(s);
                centerLayout.setRows(expList.size());
                centerPanel.remove(sourcePanel);
                pack();
            }
        });
        return sourcePanel;
    }


    /**
     * Only hides the dialog; it is not disposed.
     */
    public void closeAction() {
        setVisible(false);
    }

    public String getHelpIndex() {
        return "dialogs.date_format";
    }

    /**
     * Each row becomes its own Properties with the source text as key. This keeps the rows in
     * order and lets two rows share a source.
     */
    private List<Properties> getAsProperties(List<SourceReplacementContainer> list) {
        List<Properties> plist = new ArrayList<Properties>();
        for (SourceReplacementContainer s : list) {
            Properties p = new Properties();
            p.setProperty(s.source.getText(), s.replacement.getText());
            plist.add(p);
        }
        return plist;
    }

    /**
     * Joins the rows as source->replacement pairs separated by commas, with no comma before the
     * first: rows (a,b) and (c,d) give "a->b,c->d".
     */
    private String getAsString(List<SourceReplacementContainer> list) {
        String retVal = "";
        for (SourceReplacementContainer s : list) {
            retVal += ((retVal.length() == 0) ? "" : ",") + s.source.getText() + "->" + s.replacement.getText();
        }
        return retVal;
    }

    private class SourceReplacementContainer {
        JTextField source = new JTextField("", 20);
        JTextField replacement = new JTextField("", 20);
        JButton plusButton = new JButton(new ImageIcon(Goat.class.getResource("resources/plus.gif")));
        JButton minusButton = new JButton(new ImageIcon(Goat.class.getResource("resources/minus.gif")));

        public SourceReplacementContainer() {
        }

        /**
         * Expects a one-entry Properties as written by getAsProperties. The loop leaves key at the
         * last key it meets, which for such input is the only one.
         */
        public SourceReplacementContainer(Properties prop) {
            String key = null;
            for (Object k : prop.keySet()) {
                key = (String) k;
            }
            source.setText(key);
            replacement.setText(prop.getProperty(key));
        }
    }
}
