package goat;

import goat.sessions.SessionManager;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Splits the view horizontally, with an item list on the left and a data panel on the right, for
 * one database name that may be null. Both children are created lazily by their getters and are
 * handed this displayer, so they can read the name back. The divider position is restored from the
 * session, and every later move is written back to it.
 */
public class DataDisplayer extends JSplitPane implements PropertyChangeListener {
    
    private ItemLister itemLister;
    
    private DataPanel dataPanel;
    
    private String dbname = null;
    
    public DataDisplayer(String dbname) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        // The name has to be set before the getters run, because DataPanel reads getDatabaseName
        // while it is being constructed.
        this.dbname = dbname;
        setLeftComponent(getItemLister());
        setRightComponent(getDataPanel());
        int location = SessionManager.getInstance().getItemPaneSize();
        // -1 means no size was saved, so the divider is placed at the item lister's total tab
        // width.
        if (location == -1) {
            setDividerLocation(getItemLister().getTotalTabWidth());
        }
        else {
            setDividerLocation(location);
        }
        setDividerSize(5);
        // The listener is registered only after the initial setDividerLocation, so the starting
        // position is not written back as if the user had moved it.
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, this);
    }
    
    public ItemLister getItemLister() {
        if (itemLister == null) {
            itemLister = new ItemLister(this);
            itemLister.setMinimumSize(new Dimension(5, 5));
        }
        return itemLister;
    }
    
    public DataPanel getDataPanel() {
        if (dataPanel == null) {
            dataPanel = new DataPanel(this);
            dataPanel.setMinimumSize(new Dimension(5, 5));
        }
        return dataPanel;
    }

    public String getDatabaseName() {
        return dbname;
    }
    

    public void propertyChange(PropertyChangeEvent evt) {
        // The new value is parsed from its string form.
        SessionManager.getInstance().
            setItemPaneSize(Integer.parseInt(evt.getNewValue().toString()));
    }
    
    
}
