package goat;

import goat.beans.DatabaseConnectListener;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.database.DatabaseInfo;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *This class represents the Panel that will be used
 *to hold catalog combo box allowing the user to to choose a catalog
 */
public class CatalogPanel extends JPanel implements ActionListener, DatabaseConnectListener {
    
    /**
     * Always item 0 in the box; index 0 means no catalog is selected, and it is subtracted from
     * the catalog count.
     */
    public static final String SELECT_CATALOG = "-- Select Catalog --";
    
    JComboBox catalogBox = new JComboBox();
    
    ItemLister parent = null;
    
    String dbname = null;
    
    Map<String, String> catalogItems = new HashMap<String, String>();
    
    /**
     **************************************************************************
     *Creates a new <code>CatalogPanel<code> instance
     *@param parent  The <code>ItemLister</code> to which this <code>CatalogPanel</code> belongs
     **************************************************************************
     */
    public CatalogPanel(ItemLister parent) {
        this.parent = parent;
        initialize();
    }
    
    private void initialize() {
        JLabel label = new JLabel("Catalog ");
        label.setDisplayedMnemonic('c');
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(label, BorderLayout.WEST);
        catalogBox.addItem(SELECT_CATALOG);
        add(catalogBox, BorderLayout.CENTER);
                
        // Listens for connect events only when the owner already has a database name; otherwise
        // dbname stays null.
        if (parent.getDatabaseName() != null) {
            dbname = parent.getDatabaseName();
            DatabaseConnectSupport.getInstance(dbname).addDatabaseConnectListener(this);
        }
    }
    
    /**
     *Returns a <code>Map</code> of catalogs. The key of the <code>Map</code> is in all uppercase format
     *@return A <code>Map</code> of catalogs available in the connection
     */
    public Map getCatalogs() {
        // Returns the live map, which each connect replaces. Keys are uppercase and values keep
        // the database's case, e.g. "SALES" -> "Sales".
        return catalogItems;
    }
    
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        
        if (source == catalogBox) {
            String catalog = (String) catalogBox.getSelectedItem();
            // The prompt is sent on as a null catalog.
            if (catalog.equals(SELECT_CATALOG)) {
                catalog = null;
            }
            DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(dbname);
            dcs.fireCatalogSelectEvent(catalog);
            try {
                // MySQL only, with the product name compared in lowercase: a "use" statement makes
                // the chosen catalog the current database. It is skipped for the prompt.
                if (catalog != null && dcs.getDatabaseProductName().toLowerCase().equals("mysql")) {
                    DatabaseQuerySupport.getInstance(dbname).executeSQL("use " + catalog);
                }
            }
            catch (SQLException e) {
                new ErrorDialog("Error occurred while retrieving tables for the database", e).setVisible(true);
            }
        }
    }
    
    public void databaseClosed(DatabaseInfo dbInfo) {
        dbname = null;
    }
    
    public void databaseConnect(DatabaseInfo dbInfo) {
        dbname = dbInfo.databaseName;
        catalogItems = new HashMap<String, String>();
        // Detached while the box is rebuilt so that clearing and refilling it fires no catalog
        // select events.
        catalogBox.removeActionListener(this);
        try (ResultSet rs = DatabaseConnectSupport.getInstance(dbname).getMetaData().getCatalogs()) {
            catalogBox.removeAllItems();
            catalogBox.addItem(CatalogPanel.SELECT_CATALOG);
            if (rs != null) {
                while (rs.next()) {
                    String cat = rs.getString("TABLE_CAT");
                    // Null catalog names are skipped and never reach the box or the map.
                    if (cat == null) {
                        continue;
                    }
                    catalogBox.addItem(cat);
                    // The uppercase key lets a catalog be looked up without regard to case.
                    catalogItems.put(cat.toUpperCase(),  cat);
                }
            }
            if (catalogBox.getItemCount() > 0) {
                // Reattached before the selection below, so selecting the saved catalog fires a
                // catalog select event.
                catalogBox.addActionListener(this);
                if (dbInfo.catalog != null && catalogItems.get(dbInfo.catalog.toUpperCase()) != null) {
                    catalogBox.setSelectedItem(catalogItems.get(dbInfo.catalog.toUpperCase()));
                    // This early return skips the catalog count update below.
                    return;
                }
            }
        }
        catch (SQLException sqe) {
            catalogBox.addActionListener(this);
            new ErrorDialog("Error occurred while retrieving catalogs", sqe).setVisible(true);
            return;
        }
        // The count leaves out the prompt, e.g. 4 items gives 3 catalogs.
        DatabaseConnectSupport.getInstance(dbname).setCatalogCount(catalogBox.getItemCount() - 1);
    }
    
    /**
     *Returns the number of items in the catalog combo box
     *@return The number of items in the catalog combo box, including the selection prompt
     */
    public int getCatalogCount() {
        return catalogBox.getItemCount();
    }
    
    /**
     *This <code>String</code> returned will conform to the case of catalog retrieved from the
     *database
     *@return the selected item in the combo box
     */
    public String getSelectedCatalog() {
        // Null both when nothing is selected and when the prompt at index 0 is selected.
        if (catalogBox.getSelectedItem() == null || catalogBox.getSelectedIndex() == 0) {
            return null;
        }
        return (String) catalogBox.getSelectedItem();
    }
}
