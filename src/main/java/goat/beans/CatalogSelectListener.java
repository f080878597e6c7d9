package goat.beans;

import java.util.EventListener;

/**
 * This Listener interface is used to get the user changed the Catalog.
 */
public interface CatalogSelectListener extends EventListener {
    /**
     * Called with the name of the catalog the user selected.
     */
    public void catalogSelected(String catalogName) ;
}
