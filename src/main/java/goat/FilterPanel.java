/*
 * Holds a text field whose every key release refilters the item lister's active list by the
 * field's current text. The label's mnemonic and the field's focus accelerator both use 'r', so
 * that key jumps to the field.
 */
package goat;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *Panel holding the text field used to filter the active item list
 */
public class FilterPanel extends JPanel implements KeyListener {
    
    JTextField filterField = new JTextField();
    
    ItemLister lister = null;
    /**
     *Creates a new instance of FilterPanel
     */
    public FilterPanel(ItemLister lister) {
        this.lister = lister;
        initialize();
    }
    
    private void initialize() {
        JLabel label = new JLabel("Filter ");
        label.setDisplayedMnemonic('r');
        filterField.setFocusAccelerator('r');
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        add(label, BorderLayout.WEST);
        filterField.addKeyListener(this);
        add(filterField, BorderLayout.CENTER);
    }
    
    public void keyTyped(KeyEvent e) {
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    /**
     * The filter runs on release because by then the field's text already includes the change,
     * deletions included.
     */
    public void keyReleased(KeyEvent e) {
        applyFilter();
    }
    
    public boolean isFilterTextPresent() {
        // This is true only for non-empty text.
        return filterField.getText() != null && filterField.getText().length() > 0;
    }
    
    public void applyFilter() {
        String filterText = filterField.getText();
        FilteredJList list = lister.getActiveList();
        // When the lister has no active list, nothing is filtered.
        if (list != null) {
            list.applyFilter(filterText);
        }
    }
}
