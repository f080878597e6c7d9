package goat.database;

import java.io.Serializable;

/**
 * Contains the connection information for a database, including
 * the catalog and schema.
 */
public class DatabaseInfo implements Serializable {
    /** The name for the database connection. */
    public String databaseName;

    /** The short description for the database. */
    public String databaseDesc;

    /** The JDBC driver for the database. */
    public String databaseDriver;

    /** The URL for the database. */
    public String databaseUrl;

    /** The user of the database. */
    public String user;

    /** The password for the database. */
    public String password;

    /** The system properties that can be passed into the connection. */
    public String systemProperties;
    
    /**
     * Neither constructor sets catalog or schema; auto-connect copies them from its entry.
     */
    public String catalog = null;
    
    public String schema = null;

    /** Constructor for the DatabaseInfo object, does nothing. */
    public DatabaseInfo() {
    }

    /**
     * Constructor for the DatabaseInfo object, sets the instance
     * variables with the parameters.
     *
     * @param n the name of the database connection. 
     * @param d the description of the database connection.
     * @param dd the driver of the database connection.
     * @param url the url of the database connection.
     */
    public DatabaseInfo(String n, String d, String dd, String url) {
        // The user and password stay null, so ConnectThread passes no user or password property.
        databaseName = n;
        databaseDesc = d;
        databaseDriver = dd;
        databaseUrl = url;
    }

    /**
     * Constructor for the DatabaseInfo object, sets the instance
     * variables with the parameters.
     *
     * @param n the name of the database connection. 
     * @param d the description of the database connection.
     * @param dd the driver of the database connection.
     * @param url the url of the database connection.
     * @param u the user of the database connection.
     * @param p the password of the database connection.
     */
    public DatabaseInfo(String n, String d, String dd, String url, String u, 
        String p) {   
        // systemProperties is not set here; while it stays null, ConnectThread adds no extra
        // properties.
        databaseName = n;
        databaseDesc = d;
        databaseDriver = dd;
        databaseUrl = url;
        user = u;
        password = p;
    }

    /**
     * Returns a String representation of the database properties.
     *
     * @return a String representation of the database properties. 
     */
    public String toString() {
        // The password and system properties are left out of this text.
        return("name = " + databaseName + ", desc = " + databaseDesc + 
            ", driver = " + databaseDriver + ", url = " + databaseUrl +
            ", user = " + user + ", catalog = " + catalog + ", schema = " + 
            schema);
    }
}
