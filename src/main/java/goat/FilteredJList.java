package goat;

import goat.util.Helper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class FilteredJList extends JList {
    
    /**
     * The full unfiltered list. Each filter starts from it, so a shorter filter text widens the
     * result again.
     */
    List<String> originalData = new ArrayList<String>();
    
    public FilteredJList() {
        super(new DefaultListModel());
    }
    
    /**
     *Sets the items that are to be displayed in this <code>FilteredJList</code>
     *@param data The <code>List</code> of items to be displayed
     */
    public void setOriginalData(List<String> data) {
        // Keeps the caller's list itself as the source for every later filter.
        originalData = data;
        setListData(data.toArray());
    }
    
    /**
     *Returns the original data displayed by the <code>FilteredJList</code>
     *@return A <code>List</code> instance of objects displayed in this component
     */
    public List<String> getOriginalData() {
        return this.originalData;
    }
    
    /**
     *Applies a filter retrieves the items displayed by this component
     *@param filter The <code>String</code> value that will be applied to filter the list
     */
    public void applyFilter(String filter) {
        // Filters the original data, never the items shown at the moment.
        setListData(Helper.filterListData(getOriginalData(), filter ).toArray());
    }
    
}
