package goat.relation.listeners;

/**
 * Receives filter mode changes. The mode is one of the FILTER_ constants below, compared by value
 * elsewhere.
 */
public interface ShapeModelListener {
    /** Constant indicating viewing the relations model isn't filtered */
    public static final int FILTER_NONE = 0;
    
    /** Constant indicating the relations model should filter highlight
     * selected tables */
    public static final int FILTER_SELECTED_TABLE = 1;
    
    /** Constant indicating the relations model displays only certain tables */
    public static final int FILTER_GROUP = 2;
    
    /**
     * Called when the filtering mode changes on the table.  
     * 
     * @param mode The new mode of filtering
     */
    public void filterModeChanged(int mode);
}
