/*
 * Progress callback that drops named tables or views. Each handle call drops at most one object
 * and returns the percent completed so far. After a drop, the pending list is cut down to names
 * that database metadata still reports, so objects that disappear as a side effect also count as
 * processed. If a call drops nothing while items remain, handle throws a GoatException carrying
 * the last SQLException. Both finished and interrupt refire the schema-selected event for the
 * current schema.
 */
package goat.util;

import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Callback handler class for drop action that drops one or more
 * tables or views.
 */
public class DropActionCallbackHandler implements
        ProgressCallbackHandler {
    
    /**
     * The pending names. After each drop this is replaced by a filtered copy, so the list passed
     * to the constructor is not modified here.
     */
    private List<String> items = null;
    private String dbname = null;
    private int totalProcessed = 0;
    /**
     * The starting count that progress is measured against; it stays 0 when the list is null or
     * empty.
     */
    private int totalItems = 0;
    
    public static final int TYPE_TABLE = 1;
    public static final int TYPE_VIEW = 2;
    
    /**
     * TYPE_TABLE produces DROP TABLE and a metadata query for "TABLE"; any other value is treated
     * as a view.
     */
    private int type = DropActionCallbackHandler.TYPE_TABLE;
    
    public DropActionCallbackHandler(List<String> items,int type, 
            String dbname) {
        this.dbname = dbname;
        this.items = items;
        this.type = type;
        if (items == null || items.size() == 0) {
            return;
        }
        this.totalItems = items.size();
    }

    public double handle(ProgressBarDialog dialog) throws Exception {
        int i = 0;
        int processed = 0;
        Exception exp = null;
        boolean objectDeleted = false;
        // The padding spaces make the statement read "drop  table name" or "drop  view name", with
        // a doubled space after drop.
        String typeKeyword = this.type == DropActionCallbackHandler.TYPE_TABLE ? " table " : " view ";
        // With a null schema, names are left unqualified.
        String schema = DatabaseConnectSupport.getInstance(dbname).getCurrentSchema();
        Object objToRemove = null;
        // Items are tried in order until one drops; a failing item is skipped, its exception kept,
        // and the next one tried.
        while (!objectDeleted && i < items.size()) {
        	objToRemove = items.get(i++);
        	// For example, schema "APP" and item "ORDERS" give "drop  table APP.ORDERS".
        	String query = "drop " + typeKeyword + 
        	((schema != null) ? (schema + ".") : "") + objToRemove;
            try {
                DatabaseQuerySupport.getInstance(dbname).executeSQL(query);
                objectDeleted = true;
                processed ++;
                // After a drop the list keeps only the items that metadata still lists for the
                // current catalog and schema, and the scan restarts at index 0.
                items = new ArrayList<String>(items);
                // retainAll compares names with String.equals, so a name that metadata reports in
                // a different case is removed from the pending list. If getNewItemList throws, the
                // catch below handles it with objectDeleted already true, so the loop still ends
                // and the copy keeps its unfiltered names.
                items.retainAll(getNewItemList());
                i=0;
            } catch (SQLException sq) {
                System.out.println("caught exception :" + sq.getMessage());
                exp = sq;
            }
        }

        // Throws only when this call dropped nothing and names remain, so one failing object among
        // droppable ones does not stop progress.
        if (processed == 0 && items.size() > 0) {
            throw new GoatException(
       		"Cannot delete some objects - could be due to insufficient privileges or external dependencies",exp);   
        }
    	// For example, with 4 items, two drops plus one object removed as a side effect leave 1
    	// pending, so totalProcessed is 3 and the return value is 75.0.
    	totalProcessed = totalItems - items.size();
    	
    	if (objectDeleted)
    		dialog.setDisplayText("Dropped " + (type == DropActionCallbackHandler.TYPE_TABLE ? "TABLE" : "VIEW") + " : " + objToRemove);
        
        // An empty starting list reports completion instead of dividing by zero.
        if (totalItems == 0) 
    		return 100.0;
    	
    	return (100.0 * ((double)totalProcessed / (double)totalItems));
    }
    
    private List<String> getNewItemList() throws SQLException {
    	List<String> newList = new ArrayList<String>();
    	try {
    		DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(dbname);
    		// Lists objects of the handled type in the current catalog and schema, with a null
    		// name pattern so every name is returned.
    		ResultSet rs = sup.getMetaData().getTables(
                    sup.getCurrentCatalog(), sup.getCurrentSchema(), null,
                    new String[]{type == DropActionCallbackHandler.TYPE_TABLE ? "TABLE" : "VIEW"});
    		if (rs != null) {
    			while (rs.next()) {
    				newList.add(rs.getString("TABLE_NAME"));
    			}
    			rs.close();
    		}
    	}
    	catch (SQLException e) {
    		// The exception is rethrown unchanged, so handle's catch around the drop receives it.
    		throw e;
    	}
    	return newList;
    }
    
    public void finished(ProgressBarDialog dialog) {
        if (dbname != null) {
            // Refiring the current schema lets schema listeners react after the drops are done.
            DatabaseConnectSupport.getInstance(dbname).fireSchemaSelectedEvent(
               DatabaseConnectSupport.getInstance(dbname).getCurrentSchema());  
        }
    }

    public void interrupt() {
        if (dbname != null) {
            // An interrupted run also refires the event, because some objects may already have
            // been dropped.
            DatabaseConnectSupport.getInstance(dbname).fireSchemaSelectedEvent(
               DatabaseConnectSupport.getInstance(dbname).getCurrentSchema());  
        }
    }

}
