package goat.sessions;

import goat.database.DatabaseInfo;
import goat.database.dictionary.Dictionary;
import goat.relation.group.TableGroup;
import goat.sql.QueryStats;
import goat.util.Helper;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import util.drawing.shapes.models.TableShapeModel;

/**
 * SessionManager class used to store and retrieve session related
 * information
 */
public class SessionManager
{  
	public static final Dimension DEFAULT_SIZE = new Dimension(850, 700);
	public static final Dimension DEFAULT_EDITOR_SIZE = new Dimension(550, 400);
	private static final int DEFAULT_QUERY_PANE_SIZE = 150;
	public static final int MAX_STORED_QUERIES = 100;
    
    private static Dimension appSize = null;
    private static int queryPaneSize = -1;
    private static int itemPaneSize = -1;
    private List<DatabaseInfo> connectionInfoList = null;
    private List<DatabaseInfo> autoConnectInfoList = null;
    private static SessionManager instance = null;
    private Document settingsDom;
    protected boolean isDirty = false;
    private List<String> driverList;
    private Map<String, List<TableGroup>> tableGroupMap = new HashMap<String, List<TableGroup>>();
    private String location = null;
    /**
     * Seconds in 30 days: 30 * 24 * 60 * 60 = 2592000.
     */
    private static final long REGISTRATION_LIMIT = 2592000;
    private boolean queryListChanged = false;
    private HashMap<String, List<QueryStats>> queryChangeDb = new HashMap<String, List<QueryStats>>();
    private Point appLocation;
    
    /**
     * To use a singleton thing.
     */
    private SessionManager()
    {        
    }
    
    /**
     * Creates a new instance of a SessionManager if one does not 
     * exist
     */
    public static SessionManager getInstance()
    {
		// Created on the first call; every caller shares this instance and its cached values.
		if(instance == null) 
			instance = new SessionManager();
		return instance;
    }
    
    /**
     * Loads the contents of the settings object back in from the file
     */
	public void loadUserSettings() {
		// Must run before the getters, which fill their caches from settingsDom on first access.
		settingsDom = DomHelper.getUserSettings();
		DomHelper.getAccessTime(settingsDom);
	}
	
	/**
	 * Lets the user use the app for 30 days
	 * @return true if the user has the app for more than 30 days, false otherwise
	 */
    public boolean isRegistrationExpired() {
	    // When a data file is present, the time limit is never applied.
	    if (Helper.getDataFile() != null)
	        return false;
	    
	    Calendar time = DomHelper.getAccessTime(settingsDom);	    
	    Calendar curr = Calendar.getInstance();
	    
        // Milliseconds are divided down to seconds. 31 days gives 2678400, which is over the
        // limit; exactly 30 days is not expired.
        long diff = (curr.getTimeInMillis() - time.getTimeInMillis())/1000;

        if (diff > REGISTRATION_LIMIT) {
            return true;
        }
        
        return false;
	}
    
    /**
     * Saves all the app's user-specific settings out to a file
     */
    public void saveUserSettings(){
        //Nothing to change
    	if(!isDirty) {
    		return;
    	}
    	
    	//If any query lists changed, write them to the settings object
    	if(queryListChanged && !queryChangeDb.isEmpty()){    		
    		// Pending query lists are folded into the DOM before the write, because
    		// setQueryListChanged only records them in memory.
    		Iterator<String> it=queryChangeDb.keySet().iterator();
    		
    		while(it.hasNext()){
    			String database=it.next();
    			
    			List queryList=queryChangeDb.get(database);
    			setQueryList(database, queryList);
    		}
    	}
    	
    	DomHelper.writeSettingsToFile(settingsDom);
    }

    /**
     * Gets the size of the main app
     * 
     * @return The proper size for the app
     */
    public Dimension getAppSize(){		
		// Lookup order is the cache, then the DOM, then DEFAULT_SIZE when the DOM yields null.
		// appSize is static, so it is shared across instances.
		if(appSize == null) {
			appSize = DomHelper.getAppSize(settingsDom);
		}
		if(appSize == null) {
			appSize = DEFAULT_SIZE;
		}		
		return appSize;
    }
    
    public void setAppLocation(Point loc) {
        appLocation = loc;
        DomHelper.setAppLocation(settingsDom, loc);
        setDirty(true);
    }
    
    public Point getAppLocation() {
        if(appLocation == null) {
            appLocation = DomHelper.getAppLocation(settingsDom);
        }
        return appLocation;
    }
    
    /**
     * Sets the size of the main app
     * 
     * @param dimension The new size for the main app
     */
    public void setAppSize(Dimension dimension){
    	appSize = dimension;
        DomHelper.setAppSize(settingsDom, dimension);
        
        setDirty(true);
    }
    
    /**
     * Indicates that the query list has changed
     */
    public void setQueryListChanged(String database, List<QueryStats> query){
    	queryListChanged = true; 
    	queryChangeDb.put(database,query);
    	setDirty(true);
    }
    
    /**
     * Gets what the user last set the query panel's size.
     * 
     * @return How big the user wants the query panel to be
     */
    public int getQueryPaneSize() {
    	// -1 means not yet loaded. If the DOM also returns -1, the default of 150 is used.
    	if(queryPaneSize == -1) {
    		queryPaneSize = DomHelper.getQueryPaneSize(settingsDom);
    	}
    	if(queryPaneSize == -1) {
    		queryPaneSize = DEFAULT_QUERY_PANE_SIZE;
    	}
        return queryPaneSize;
    }
    
    /**
     * Sets the query panel's size on the settings object
     * 
     * @param size How big the query panel should be
     */
    public void setQueryPaneSize(int size) {
    	queryPaneSize = size;
    	DomHelper.setQueryPaneSize(settingsDom, size);
    	
    	setDirty(true);
    }
    
    /**
     * Returns the size of the item display panel
     */
    public int getItemPaneSize() {
        // Unlike the query pane, no default is applied here; a -1 from the DOM is returned as is.
        if(itemPaneSize == -1) {
    		itemPaneSize = DomHelper.getItemPaneSize(settingsDom);
    	}
        return itemPaneSize;
    }
    
    /**
     * Updates the item display panel's size
     * 
     * @param size The new size of the panel
     */
    public void setItemPaneSize(int size) {
    	itemPaneSize = size;
    	DomHelper.setItemPaneSize(settingsDom, size);
    	
    	setDirty(true);
    }
    
    /**
     * Gets the result cap value
     * 
     * @return The result cap as a string
     */
    public String getResultCapValue() {
    	return DomHelper.getResultCapValue(settingsDom);
    }
    
    /**
     * Updates the value of the result cap
     * 
     * @param value The new result cap value
     */
    public void setResultCapValue(String value) {
    	DomHelper.setResultCapValue(settingsDom, value);
    	
    	setDirty(true);
    }
    
    /**
     * DbConnection information gathering.
     * 
     * @return A list of DatabaseInfo objects
     */
    @SuppressWarnings("unchecked")
    public List<DatabaseInfo> getConnectionInfos() {
        // Read from the DOM once and cached. setConnectionInfos replaces both the cache and the
        // DOM.
        if(connectionInfoList == null) {
        	connectionInfoList = DomHelper.getConnectionInfos(settingsDom);
        }
        return connectionInfoList;
    }
    
    /**
     * Returns a DatabaseInfo object defined by the given name
     * @param name The name of the database connection desired
     * @return The DatabaseInfo object if found, null if it doesn't exist.
     */
    public DatabaseInfo getConnectionInfo(String name) {
        // A null name returns null. Entries with a null databaseName are skipped, and the first
        // match wins.
        if (name == null)
            return null;
        
        List connectionInfoList = getConnectionInfos();
        for(int i = 0; i < connectionInfoList.size(); i++) {
            DatabaseInfo info = (DatabaseInfo)connectionInfoList.get(i);
            if(info.databaseName != null && info.databaseName.equals(name)) {
                return info;
            }
        }
        return null;
    }
    
    /**
     * Sets the DbConnection info on the settings object
     * 
     * @param connectionInfoList The new list of connection infos
     */
    public void setConnectionInfos(List<DatabaseInfo> connectionInfoList) {
    	this.connectionInfoList = connectionInfoList;
    	DomHelper.setConnectionInfos(settingsDom, connectionInfoList);
    	
    	setDirty(true);
    }
    
    /**
     * Returns the list of DatabaseInfo objects which we should be automatically
     * connecting to.  
     * @return The list of DatabaseInfo objects for those connections
     */
    @SuppressWarnings("unchecked")
    public List<DatabaseInfo> getAutoConnectInfos() {
        if (autoConnectInfoList == null) {
            autoConnectInfoList = DomHelper.getAutoConnectList(settingsDom);
        }
        
        return autoConnectInfoList;
    }
    
    /**
     * Gets the connection information for the database with the given name, but
     * only if the user elects to automatically connect at startup
     * @param name The name of the database to retrieve
     * @return The DatabaseInfo object for that connection, null if not found.
     */
    public DatabaseInfo getAutoConnectInfo(String name) {
        if (name == null)
            return null;
        
        List autoConnectInfoList = getAutoConnectInfos();
        for(int i = 0; i < autoConnectInfoList.size(); i++) {
            DatabaseInfo info = (DatabaseInfo) autoConnectInfoList.get(i);
            if(info.databaseName != null && info.databaseName.equals(name)) {
                return info;
            }
        }
        return null;
    }
        
    public void setAutoConnectInfos(List<DatabaseInfo> autoConnectInfoList) {
        this.autoConnectInfoList = autoConnectInfoList;
        DomHelper.setAutoConnectList(settingsDom, autoConnectInfoList);
        
        setDirty(true);
    }
    
    /**
     * Fetches the last directory which data was saved to/loaded from.
     * 
     * @return The directory
     */
    public String getLastDirectory() {  
    	if(location == null) {
    		location = DomHelper.getLastDirectory(settingsDom);
    	}
    	
        return location;
    }
    
    /**
     * Sets the last directory to which data was saved to/loaded from.
     * 
     * @param location The retrieved last directory
     */
    public void setLastDirectory(String location) {            
        this.location = location;
        DomHelper.setLastDirectory(settingsDom, location);
        
        setDirty(true);
    }
    
    public List<String> getDriverList()
    {
    	if(driverList == null) {
    		driverList = DomHelper.getDriverList(settingsDom);
    	}
    	
    	return driverList;
    }
    
    public void setDriverList(List<String> driverList)
    {
    	this.driverList = driverList;
    	DomHelper.setDriverList(settingsDom, driverList);
    	// The loader is rebuilt so that later getDriverLoader calls see the new driver files.
    	jdbcLoader = getLoader();
    	
    	setDirty(true);
    }
        
    /**
     * Sets the given table group for the schema
     * 
     * @param database
     * @param catalog
     * @param schema
     * @param tableGroups
     */
    public void setTableGroups(String database, String catalog, String schema, List<TableGroup> tableGroups)
    {
    	// Null catalog and schema become "", so the cache key and DOM lookups agree. The key joins
    	// the three names with a NUL character, so "ab"+""+"c" and "a"+"b"+"c" stay apart.
    	catalog = catalog == null ? "" : catalog;
    	schema = schema == null ? "" : schema;
        DomHelper.setTableGroups(settingsDom, database, catalog, schema, tableGroups);
        tableGroupMap.put(database+'\0'+catalog+'\0'+schema, tableGroups);
        
        setDirty(true);
    }
    
    /**
     * Gets the table group which pertains to the specified schema
     * 
     * @param database
     * @param catalog
     * @param schema
     * @return The table groups of the schema
     */
    public List<TableGroup> getTableGroups(String database, String catalog, String schema)
    {
    	catalog = catalog == null ? "" : catalog;
    	schema = schema == null ? "" : schema;
    	
    	String key = database+'\0'+catalog+'\0'+schema;
    	// The cache is filled from the DOM on first request. A null from the DOM is cached as null
    	// and read again on the next call.
    	if(tableGroupMap.get(key) == null) {
    		List<TableGroup> tableGroups = DomHelper.getTableGroups(settingsDom, database, catalog, schema);
    		tableGroupMap.put(key, tableGroups);
    	}
    	
    	return tableGroupMap.get(key);
    }
    
    /**
     * Sets the given tables location in the group.  This is also saved out to file.
     * 
     * @param database
     * @param catalog
     * @param schema
     * @param groupName 
     * @param tableName
     * @param location
     */
    public void setTableLocationInGroup(String database, String catalog, String schema, String groupName,
    		String tableName, Point location)
    {
    	catalog = catalog == null ? "" : catalog;
    	schema = schema == null ? "" : schema;
        // The DOM is updated first, then the cached models, so both agree. Every table with this
        // title in the named group gets the new location.
        DomHelper.setTableLocationInGroup(settingsDom, database, catalog, schema, groupName, tableName, location);
        //Find the table and set the location in the map
        List<TableGroup> tableGroups = getTableGroups(database, catalog, schema);
        for(int i=0; i<tableGroups.size(); i++) {
        	TableGroup group = tableGroups.get(i);
        	
        	if(group.getName().equals(groupName)) {
        		for(int j=0; j<group.getTables().size(); j++) {
        			TableShapeModel tInfo = group.getTables().get(j);
        			if(tInfo.getTitle().equals(tableName)){ 	        			
        				tInfo.setLocation(location);
        			}
        		}
        	}
        }
        
        
        setDirty(true);
    }
    
    /**
     * Returns the list of queries stored in the settings object
     * 
     * @return A list of the stored queries for the database
     */
    @SuppressWarnings("unchecked")
	public List<QueryStats> getQueryList(String database) {
        // Not cached; the list is read from the DOM on every call. Lists passed to
        // setQueryListChanged reach the DOM only in saveUserSettings.
        return DomHelper.getQueryList(settingsDom,database);
    }
    
    /**
     * Stores the query list of a database in the settings object
     * 
     * @param database The database the queries belong to
     * @param queryList The queries to store
     */
    public void setQueryList(String database,List queryList) {
    	DomHelper.setQueryList(settingsDom, database, queryList);
        setDirty(true);
    }
    
    public List<Dictionary> getDictionaries() {
        // Not cached; the list is read from the DOM on every call.
        return DomHelper.getDictionaries(settingsDom);
    }
    
    public void setDictionaries(List<Dictionary> dictionaryList) {
        DomHelper.setDictionaries(settingsDom, dictionaryList);
        setDirty(true);
    }
    
    /**
     * Static, so one driver loader is shared by the whole application.
     */
    private static ClassLoader jdbcLoader = null;
    
    public ClassLoader getDriverLoader() {
    	
    	if (jdbcLoader == null) {
        	jdbcLoader = getLoader();
    	}
    	return jdbcLoader;
    }
    
    private ClassLoader getLoader() {
    	List<String> drivers = getDriverList();
    	// With no driver files configured, the system class loader is used.
    	if(drivers == null || drivers.size() == 0) {
    		return ClassLoader.getSystemClassLoader();
    	}
    	
    	URL[] driverArray = new URL[drivers.size()];
    	for(int i=0; i<driverArray.length; i++) {
    		try {
    			// Each entry is treated as a file path and turned into a file URL.
    			driverArray[i] = new File(drivers.get(i)).toURI().toURL();
    		} catch(MalformedURLException e) {
    			//Hopefully, this will never happen
    		}
    	}
    	
    	// Uses the default parent delegation, so classes already visible to the parent loader are
    	// found there before the driver files.
    	return URLClassLoader.newInstance(driverArray);
    }
    
    /**
     * Ensures that changes will be saved out.
     * 
     * @param dirty true if changes are made and should be saved
     */
    private void setDirty(boolean dirty) {
    	isDirty = dirty;
    }
}
