package goat.beans;

import goat.database.DatabaseInfo;

import java.util.EventListener;

/**
 * This Listener interface is used to get the user changed the Database.
 */
public interface DatabaseConnectListener extends EventListener {
    /**
     * Called after a database is connected.
     */
    public void databaseConnect(DatabaseInfo connectInfo) ;
    /**
     * Called after that database is closed.
     */
    public void databaseClosed(DatabaseInfo disconnectInfo) ;
}
