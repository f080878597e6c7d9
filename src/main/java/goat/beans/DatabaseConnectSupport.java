/*
 * Keeps one DatabaseConnectSupport per open database name in a static map, each holding that
 * database's JDBC connection, metadata and DatabaseInfo, and passes connect, close, catalog,
 * schema, table and procedure events to the listeners registered on it. The listener lists for the
 * status bar and for database switching are static, so every instance shares them. Catalog and
 * schema changes are written into the DatabaseInfo, and when auto-connect is on, the list of
 * connected databases is handed to SessionManager. Static helpers move single column values
 * between JDBC and text or bytes: getResultSetData reads a value out, and fillPreparedStatement
 * parses such a value back into a typed parameter, so both must agree on formats such as
 * millisecond times and Base64 binaries. getInstance only finds a name after addInstance has
 * registered it.
 */
package goat.beans;

import goat.DataPanel;
import goat.Goat;
import goat.GoatMenuBar;
import goat.database.DatabaseInfo;
import goat.sessions.SessionManager;
import goat.sql.ColumnInfo;
import goat.table.DataTab;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;


public class DatabaseConnectSupport 
{
	/**
	 * Sorted list of the driver's function names, built on the first getFunctions call and dropped
	 * again by resetData.
	 */
	private List<String> functions = null;
	private Connection connection = null;
	private DatabaseMetaData connectionMetadata = null;
    private DataPanel currentDataPanel = null;
	private List<DatabaseConnectListener> databaseConnectListeners = new ArrayList<DatabaseConnectListener>();
	private List<CatalogSelectListener> catalogSelectListeners = new ArrayList<CatalogSelectListener>();
	private List<TableSelectListener> tableSelectListeners = new ArrayList<TableSelectListener>();
	private List<SchemaSelectListener> schemaSelectListeners = new ArrayList<SchemaSelectListener>();
	private DatabaseInfo connectionInfo = null;
	
	private static List<DatabaseSwitchListener> databaseSwitchListeners = new ArrayList<DatabaseSwitchListener>();
	private static List<StatusBarListener> statusBarListeners = new ArrayList<StatusBarListener>();
	/**
	 * Shared by all instances; while it is true, close, catalog and schema events leave
	 * SessionManager's saved auto-connect list unchanged.
	 */
	private static boolean autoConnecting = false;
	private static boolean smartQueryMode = true;
	/**
	 * One entry per database name, put in by addInstance and taken out by a close event. Hashtable
	 * rejects null keys, which is why getInstance checks for null first.
	 */
	private static Map<String, DatabaseConnectSupport> instances = new Hashtable<String, DatabaseConnectSupport>();
	
	private String dbname = null;
	
	/**
	 * These counts are only stored and returned here; nothing in this class computes them.
	 */
	private int schemasForCatalogCount;
	private int catalogCount;
	
	private DatabaseConnectSupport(String dbname)
	{
		this.dbname = dbname;
	}
	
	public static DatabaseConnectSupport getInstance(String dbname)
	{
		// Hashtable.get throws on a null key, so a null name yields null here instead.
		if(dbname == null)
			return null;
		
		return instances.get(dbname);
	}
	
	public static DatabaseConnectSupport addInstance(String dbname)
	{
		DatabaseConnectSupport sup = null;
		
		if(dbname != null)
		{
			sup = new DatabaseConnectSupport(dbname);
			// A second call with the same name replaces the earlier instance, and with it that
			// instance's listeners and connection reference.
			instances.put(dbname, sup);
		}
		
		return sup;
	}
	
	public static boolean hasInstance(String dbname)
	{
		return instances.get(dbname) != null;
	}
	
	public static void closeAllConnections()
		throws SQLException
	{
		Set<String> keys = instances.keySet();
		
		if(keys == null)
			return;
		
		// The names are copied first because each close event removes its own entry from
		// instances, which would disturb an iteration over the live key set.
		Iterator<String> it = keys.iterator();
		List<String> dbnames = new ArrayList<String>();
		
		while(it.hasNext())
		{
			String key = it.next();
			dbnames.add(key);
		}
		
		for(int i = 0; i < dbnames.size(); i++)
		{
			String databaseName = dbnames.get(i);
			DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(databaseName);
			
			// Passing true keeps a failing close from showing an error dialog, so closing many
			// connections at once raises no dialogs for that.
			sup.fireDatabaseCloseEvent(sup.getConnectionInfo(), true);
		}
	}

	public void addDatabaseConnectListener(DatabaseConnectListener dcl)
	{
		databaseConnectListeners.add(dcl);
	}
	
	public void addSchemaSelectListener(SchemaSelectListener ssl)
	{
		schemaSelectListeners.add(ssl);
	}
	
	public void addCatalogSelectListener(CatalogSelectListener csl)
	{
		catalogSelectListeners.add(csl);
	}
	
	public void addTableSelectListener(TableSelectListener tsl)
	{
		tableSelectListeners.add(tsl);
	}
	
	public static void addStatusBarListener(StatusBarListener sbl)
	{
		statusBarListeners.add(sbl);
	}
	
	public static void addDatabaseSwitchListener(DatabaseSwitchListener dsl)
	{
		databaseSwitchListeners.add(dsl);
	}

    public static boolean isAutoConnecting() {
		return autoConnecting;
	}

	public static void setAutoConnecting(boolean autoConnecting) {
		DatabaseConnectSupport.autoConnecting = autoConnecting;
	}

	public void resetAll()
	{
		resetData();
		
		databaseConnectListeners.clear();
		catalogSelectListeners.clear();
		tableSelectListeners.clear();
		// statusBarListeners is static, so this empties the status-bar listeners for every
		// database, not only for this one.
		statusBarListeners.clear();
		schemaSelectListeners.clear();
	}
	
	public void resetData()
	{
		functions = null;
	}
	
	/**
	 * Joins the driver's numeric, string, system and time/date function lists into one sorted list
	 * and caches it, so later calls return the cached list until resetData clears it. On an
	 * SQLException an error dialog is shown and null is returned. connectionMetadata must have
	 * been set first.
	 */
	public List<String> getFunctions() 
	{
		if(functions != null)
			return functions;
		
		functions = new ArrayList<String>();
		
		try
		{
			functions.addAll(Helper.getAsList(connectionMetadata.getNumericFunctions()));
			functions.addAll(Helper.getAsList(connectionMetadata.getStringFunctions()));
			functions.addAll(Helper.getAsList(connectionMetadata.getSystemFunctions()));
			functions.addAll(Helper.getAsList(connectionMetadata.getTimeDateFunctions()));
			
			Collections.sort(functions);
		}
		catch(SQLException sq)
		{
			new ErrorDialog("Error Retrieving Functions", sq).setVisible(true);
			return null;
		}
		
		return functions;
	}

	public DatabaseInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(DatabaseInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	public DatabaseMetaData getMetaData()
	{
		return connectionMetadata;
	}
	
	public String getDatabaseProductName()
		throws SQLException
	{
		return connectionMetadata.getDatabaseProductName();
	}

	public void setConnectionMetaData(DatabaseMetaData connectionMetadata) {
		this.connectionMetadata = connectionMetadata;
	}
	
	public void fireDatabaseConnectEvent(DatabaseInfo dbInfo)
	{
		for(int i = 0; i < databaseConnectListeners.size(); i++)
		{
			DatabaseConnectListener dcl = databaseConnectListeners.get(i);
			dcl.databaseConnect(dbInfo);
		}
	}
	
	/**
	 * The order matters: listeners hear of the close while the instance is still registered, then
	 * the connection is closed, the instance is removed, and the connected list is saved only
	 * after that removal, so the saved list leaves out this database. The finally block removes
	 * the instance even when a listener or the main window throws.
	 */
	public void fireDatabaseCloseEvent(DatabaseInfo dbInfo, boolean ignoreCloseError)
	{
		try
		{
			for(int i = 0; i < databaseConnectListeners.size(); i++)
			{
				DatabaseConnectListener dcl = databaseConnectListeners.get(i);
				dcl.databaseClosed(dbInfo);
			}
			
			try
			{
				// The connection is looked up by dbInfo's name, so dbInfo must name a registered
				// instance.
				Connection con = DatabaseConnectSupport.getInstance(dbInfo.databaseName).getConnection();
				
				if(con != null)
					con.close();
			}
			catch(Throwable e)
			{
				// With ignoreCloseError false the failure is shown in a dialog; either way the
				// close goes on.
				if(ignoreCloseError == false)
					new ErrorDialog("Error occurred while closing connection - " + dbname, e).setVisible(true);
			}
			
			instances.remove(dbInfo.databaseName);
			
			if(DatabaseConnectSupport.isAutoConnecting() == false)
			{
				List<DatabaseInfo> infoList = DatabaseConnectSupport.getConnectedDatabaseInfoList();
				SessionManager.getInstance().setAutoConnectInfos(infoList);
			}
			
			Goat.getMainWindow().closed(dbInfo.databaseName);
		}
		finally
		{
			instances.remove(dbInfo.databaseName);
		}
	}
	
	public void fireTableSelectedEvent(String selectedTable)
	{
		for(int i = 0; i < tableSelectListeners.size(); i++)
		{
			TableSelectListener tbl = tableSelectListeners.get(i);
			tbl.tableSelected(selectedTable);
		}
	}
	
	public void fireProcedureSelectedEvent(String selectedProcedure)
	{
		for(int i = 0; i < tableSelectListeners.size(); i++)
		{
			TableSelectListener tbl = tableSelectListeners.get(i);
			tbl.procedureSelected(selectedProcedure);
		}
	}
	
	/**
	 * The status bar is updated before the catalog is stored and the listeners run. connectionInfo
	 * must be set, or this throws a NullPointerException.
	 */
	public void fireCatalogSelectEvent(String catalog)
	{
		fireStatusChangedEvent("Current Catalog : " + catalog);
		connectionInfo.catalog = catalog;
		
		for(int i = 0; i < catalogSelectListeners.size(); i++)
		{
			CatalogSelectListener csl = catalogSelectListeners.get(i);
			csl.catalogSelected(catalog);
		}
		
		// Only when the menu's auto-connect option is on does the new catalog go into the entry of
		// the connected list with this database's name, and that list is then saved unless
		// auto-connecting.
		if(GoatMenuBar.isAutoConnect())
		{
			List<DatabaseInfo> infoList = DatabaseConnectSupport.getConnectedDatabaseInfoList();

			for(int i = 0; i < infoList.size(); i++)
			{
				DatabaseInfo info = infoList.get(i);
				
				if(info.databaseName.equals(dbname))
				{
					info.catalog = catalog;
					break;
				}
			}
			
			if(DatabaseConnectSupport.isAutoConnecting() == false)
				SessionManager.getInstance().setAutoConnectInfos(infoList);
		}
	}
	
	/**
	 * Works like fireCatalogSelectEvent for the schema, but sends no status bar message.
	 */
	public void fireSchemaSelectedEvent(String schema)
	{
		connectionInfo.schema = schema;
	
		for(int i = 0; i < schemaSelectListeners.size(); i++)
		{
			SchemaSelectListener ssl = schemaSelectListeners.get(i);
			ssl.schemaSelected(schema);
		}
		
		if(GoatMenuBar.isAutoConnect())
		{
			List<DatabaseInfo> infoList = DatabaseConnectSupport.getConnectedDatabaseInfoList();

			for(int i = 0; i < infoList.size(); i++)
			{
				DatabaseInfo info = infoList.get(i);
				
				if(info.databaseName.equals(dbname))
				{
					info.schema = schema;
					break;
				}
			}
			
			if(DatabaseConnectSupport.isAutoConnecting() == false)
				SessionManager.getInstance().setAutoConnectInfos(infoList);
		}	
	}
	
	/**
	 * Static, so it reaches the status-bar listeners registered for all databases.
	 */
	public static void fireStatusChangedEvent(String newStatus)
	{
		for(int i = 0; i < statusBarListeners.size(); i++)
		{
			StatusBarListener sbl = statusBarListeners.get(i);
			sbl.statusChanged(newStatus);
		}
	}
	
	public static void fireDatabaseSwitchEvent(String dbname)
	{
		for(int i = 0; i < databaseSwitchListeners.size(); i++)
		{
			DatabaseSwitchListener dsl = databaseSwitchListeners.get(i);
			dsl.databaseSwitch(dbname);
		}
	}

    public void setDataPanel(DataPanel panel)
    {
        this.currentDataPanel = panel;
    }

	/**
	 * Does nothing until setDataPanel has supplied a panel.
	 */
	public void fireTabSelectionAction(int tab)
	{
        if(currentDataPanel != null)
            currentDataPanel.selectTab(tab);
	}

    /**
     * Returns null while no connection info is set; the setters below need it to be set.
     */
    public String getCurrentSchema() {
		if (connectionInfo == null) {
			return null;
		}
		return connectionInfo.schema;
	}

	public void setCurrentSchema(String currentSchema) {
		connectionInfo.schema = currentSchema;
	}

	public String getCurrentCatalog() {
		if (connectionInfo == null) {
			return null;
		}
		return connectionInfo.catalog;
	}

	public void setCurrentCatalog(String currentCatalog) {
		connectionInfo.catalog = currentCatalog;
	}

	public int getCatalogCount() {
		return catalogCount;
	}

	public void setCatalogCount(int catalogCount) {
		this.catalogCount = catalogCount;
	}

	public int getSchemaCount() {
		return schemasForCatalogCount;
	}

	public void setSchemaCount(int schemaCount) {
		this.schemasForCatalogCount = schemaCount;
	}
	
	/**
	 * Collects the DatabaseInfo of each registered instance in the Hashtable's iteration order,
	 * which need not match the order of adding. The objects themselves go into the list, so
	 * changing an entry changes that instance's info.
	 */
	public static List<DatabaseInfo> getConnectedDatabaseInfoList()
	{
		Iterator<String> it = instances.keySet().iterator();
		List<DatabaseInfo> infoList = new ArrayList<DatabaseInfo>();
		
		while(it.hasNext())
		{
			String s = it.next();
			DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(s);
			
			infoList.add(sup.getConnectionInfo());
		}
		
		return infoList;
	}

    /**
     * Reads one column of the current row as bytes, or returns null for SQL NULL. Binary, BLOB and
     * CLOB types are handled first; with loadBinary false they give the text of the driver's
     * object rather than its contents. Other types give the bytes of their text, except that with
     * longTime a DATE, TIME or TIMESTAMP becomes its milliseconds since the epoch, so a value one
     * second after the epoch gives the text 1000.
     */
    public static byte[] getResultSetData(ColumnInfo info, int position,
		ResultSet rs, boolean longTime, boolean loadBinary,
		boolean base64Encode)
		throws SQLException, IOException
	{	
		boolean evaluated = false;
		byte[] data = null;

		//LONGVARBINARY (-4), BINARY (-2), VARBINARY (-3), BLOB (2004) and CLOB (2005)
		switch(info.getDataType())
		{
			case Types.LONGVARBINARY:
				case Types.BINARY:
				case Types.VARBINARY:
					if(loadBinary)
						data = rs.getBytes(position);
					else
					{
						Object o = rs.getObject(position);
						
                        if(o != null) data = o.toString().getBytes();
                    }
					
					evaluated = true;
					break;
					
				case Types.BLOB:
					java.sql.Blob blob = rs.getBlob(position);
					
					// An empty BLOB or CLOB yields null, just as a null one does.
					if(blob != null && blob.length() > 0)
					{
						if(loadBinary)
							data = Helper.convertInputStream(blob.getBinaryStream());
						else
							data = blob.toString().getBytes();
					}
						
					evaluated = true;
					break;
					
				case Types.CLOB:
					java.sql.Clob clob = rs.getClob(position);
					
					if(clob != null && clob.length() > 0)
					{
						// The whole CLOB is read as one string; getSubString counts from 1, and
						// the length is cast to int.
						if(loadBinary)
							data = clob.getSubString(1, (int)clob.length()).getBytes();
						else
							data = clob.toString().getBytes();
					}
						

					evaluated = true;
					break;
		}

		if(evaluated == true)
		{
			if(data == null)
				return null;

			// Base64 text is what fillPreparedStatement decodes again when it gets a String for a
			// binary or CLOB column.
			if(base64Encode)
			{
				// The MIME encoder breaks the text into lines of at most 76 characters, and the
				// MIME decoder in fillPreparedStatement ignores those line breaks.
				Base64.Encoder encoder = Base64.getMimeEncoder();
				return encoder.encodeToString(data).getBytes();
			}
			else
				return data;
		}
		
		Object o = null;
		
		try
		{
			switch(info.getDataType())
			{
				case Types.DECIMAL:
					case Types.NUMERIC:
						o = rs.getBigDecimal(position);
						break;
							
					case Types.CHAR:
					case Types.LONGVARCHAR:
					case Types.VARCHAR:
						o = rs.getString(position);
						break;

					case Types.DATE:
						o = rs.getDate(position);
						break;
							
					case Types.TIME:
						o = rs.getTime(position);
						break;
							
					case Types.TIMESTAMP:
						o = rs.getTimestamp(position);
							break;

					//TODO:Do we need special care for decimal or numeric
					case Types.BIGINT:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.TINYINT:
					case Types.FLOAT:
					case Types.REAL:
					case Types.BIT:
							o = rs.getObject(position);
							break;
						
					default:
					o = rs.getObject(position);
				}
		}
		catch(SQLException e)
		{
			// If the typed getter fails, the generic getObject is tried for the same column.
			o = rs.getObject(position);
		}

		// fillPreparedStatement parses DATE, TIME and TIMESTAMP only from millisecond text, so a
		// value that is meant to be written back needs longTime true; otherwise its toString text
		// is returned.
		if(o != null)
		{
			if(o instanceof java.sql.Date && longTime)
			{
				long l = ((java.sql.Date)o).getTime();
				o = new Long(l);
			}
			else if(o instanceof java.sql.Time && longTime)
			{
				long l = ((java.sql.Time)o).getTime();
				o = new Long(l);
			}
			else if(o instanceof java.sql.Timestamp && longTime)
			{
				long l = ((java.sql.Timestamp)o).getTime();
				o = new Long(l);
			}
			else
				o = o.toString();
		}

		if(o != null)
			data = o.toString().getBytes();

		return data;
	}	
	
	/**
	 * Reads up to maxRows rows, or all rows when maxRows is -1, as lists of Strings built by
	 * getResultSetData with no binary loading or encoding; SQL NULL stays null. With a null column
	 * list it returns an empty list without touching the result set.
	 */
	public static List<List<Object>> getDataFromResultSet(ResultSet rs, 
		List<ColumnInfo> columnInfo, int maxRows) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		
		if(columnInfo == null)
			return rows;

		int rowsToReturn = (maxRows == -1)?Integer.MAX_VALUE:maxRows;

		// The row count is tested before rs.next, so with maxRows 2 the loop stops after two rows
		// without moving the cursor onto a third, and maxRows 0 reads nothing.
		while(rows.size() < rowsToReturn && rs.next())
		{
			List<Object> row = new ArrayList<Object>();

			for(int i = 0; i < columnInfo.size(); i++)
			{
				Object o = null;
				ColumnInfo info = columnInfo.get(i);
				byte[] data = null;

				try
				{
					// JDBC columns count from 1, hence i + 1. An IOException leaves that cell
					// null, and the row goes on.
					data = DatabaseConnectSupport.getResultSetData(info, i + 1,
						rs, false, false, false);

					if(data != null) o = new String(data);
				}
				catch(java.io.IOException e){}

				row.add(o);
			}

			rows.add(row);
		}

		return rows;
	}

	/**
	 * Binds one parameter from the text or bytes that getResultSetData produces, parsed according
	 * to the column's JDBC type. Text that does not parse raises the parser's
	 * NumberFormatException, which is unchecked and passes to the caller.
	 */
	public static void fillPreparedStatement(Object data, int position, ColumnInfo info,
		PreparedStatement insertStmt)
		throws SQLException, IOException, GoatException
	{
		if(data == null)
		{
			insertStmt.setNull(position, info.getDataType());
			
			switch(info.getDataType())
			{	
				case Types.LONGVARBINARY:
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.BLOB:
						// For binary types a null stream of length 0 is bound after setNull, and
						// this later setter is the binding that counts.
						insertStmt.setBinaryStream(position, null, 0);
						break;
			}
			
			return;
		}
		
		// Anything other than String or byte[] is rejected here, once null has been handled above.
		if((data instanceof byte[]) == false && (data instanceof String) == false)
			throw new GoatException("Data can be only of String or byte[].");
		
		// some drivers can support instances of String to be used as others can use only byte[]
		// so we check with the instance of data and convert it accordingly
		
		boolean isStr = data instanceof String;
		
		switch(info.getDataType())
		{
			case Types.DECIMAL:
				case Types.NUMERIC:
					// Both forms go through a String, with byte[] decoded by the platform's
					// default charset; for example, the bytes of 12.50 give BigDecimal 12.50.
					BigDecimal b = new BigDecimal(isStr?(String)data:new String((byte[])data));
					insertStmt.setBigDecimal(position, b);
					break;

				case Types.INTEGER:
					Integer i = new Integer(isStr?(String)data:new String((byte[])data));
					insertStmt.setInt(position, i);
					break;

				case Types.CHAR:
					case Types.VARCHAR:
						insertStmt.setString(position, isStr?(String)data:new String((byte[])data));
						break;

					case Types.DATE:						
						// The text must be milliseconds since the epoch, as getResultSetData gives
						// with longTime true; 1000 binds one second after the epoch.
						java.sql.Date d = new java.sql.Date(
							new Long(isStr?(String)data:new String((byte[])data)).longValue());
						insertStmt.setDate(position, d);
						break;

					case Types.TIME:
						java.sql.Time t = new java.sql.Time(
							new Long(isStr?(String)data:new String((byte[])data)).longValue());
						insertStmt.setTime(position, t);
						break;

					case Types.TIMESTAMP:
						java.sql.Timestamp ts = new java.sql.Timestamp(
							new Long(isStr?(String)data:new String((byte[])data)).longValue());
						insertStmt.setTimestamp(position, ts);
						break;

					case Types.BIT:
					case Types.BOOLEAN:
						// new Boolean(String) is true only for "true" in any letter case, so the
						// text 1 binds false.
						Boolean bo = new Boolean(isStr?(String)data:new String((byte[])data));
						insertStmt.setBoolean(position, bo);
						break;
						
					case Types.BIGINT:
						Long l = new Long(isStr?(String)data:new String((byte[])data));
						insertStmt.setLong(position, l);
						break;
							
					case Types.REAL:
						Float s = new Float(isStr?(String)data:new String((byte[])data));
						insertStmt.setFloat(position, s);
						break;
							
					case Types.FLOAT:
					case Types.DOUBLE:
						Double dd = new Double(isStr?(String)data:new String((byte[])data));
						insertStmt.setDouble(position, dd);
						break;
							
					// TINYINT text is the number, as getResultSetData gives it; a short also
					// holds the unsigned 0 to 255 of some databases.
					case Types.SMALLINT:
					case Types.TINYINT:
						Short ss = new Short(isStr?(String)data:new String((byte[])data));
						insertStmt.setShort(position, ss);
						break;

					//LONGVARBINARY (-4), BINARY (-2), VARBINARY (-3), BLOB (2004) and CLOB (2005)
					case Types.LONGVARBINARY:
						case Types.BINARY:
						case Types.VARBINARY:
						case Types.BLOB:
							Base64.Decoder decoder = null;
							byte[] ins = null;
							
							// A String is treated as Base64 text, so AAE= decodes to the two bytes
							// 0 and 1; a byte[] is bound as it is.
							if(data instanceof String)
							{
								decoder = Base64.getMimeDecoder();
								ins = decoder.decode((String)data);
							}
							else
								ins = (byte[])data;
							
							insertStmt.setBinaryStream(position, new ByteArrayInputStream(ins), ins.length);
							break;
					
						case Types.LONGVARCHAR:
						case Types.CLOB:
							byte[] ins1 = null;
							String text;
							
							// A String for a CLOB column is Base64-decoded too, as getResultSetData
							// encodes it. LONGVARCHAR text comes as plain text and is bound as it is.
							if(data instanceof String && info.getDataType() == Types.CLOB)
							{
								Base64.Decoder decoder1 = Base64.getMimeDecoder();
								ins1 = decoder1.decode((String)data);
								text = new String(ins1);
							}
							else
								text = isStr?(String)data:new String((byte[])data);
							
							// The length is in characters, not bytes.
							StringReader reader = new StringReader(text);
							insertStmt.setCharacterStream(position, reader, text.length());
							break;
							
					default:
								// Any other type hands the String or byte[] unchanged to setObject
								// and leaves the conversion to the driver.
								insertStmt.setObject(position, data);
		}
	}

	/**
	 * Builds a ColumnInfo for each result column, numbered from 1 as JDBC does, and returns null
	 * for a null result set. A NumberFormatException from the size or scale call leaves those
	 * fields unset but still keeps the column; the precision field receives getScale's value.
	 */
	public static List<ColumnInfo> getColumnInfoFromResultSet(ResultSet rs) throws SQLException
	{
		if(rs == null)
			return null;
	
		ResultSetMetaData meta = rs.getMetaData();
		List<ColumnInfo> columnInfo = new ArrayList<ColumnInfo>(meta.getColumnCount());
	
		for(int i = 1; i <= meta.getColumnCount(); i++) //one is based here
		{
			ColumnInfo info = new ColumnInfo();
		
			info.setColumnIndex(i);
			info.setColumnName(meta.getColumnName(i));
			info.setTableName(meta.getTableName(i));
			info.setType(meta.getColumnTypeName(i));
			info.setDataType(meta.getColumnType(i));	
		
			try
			{
				info.setSize(meta.getColumnDisplaySize(i));
				info.setPrecision(meta.getScale(i));
			}
			catch(NumberFormatException nfe){}
		
			columnInfo.add(info);
		}
	
		return columnInfo;
	}
	
	public static File getFile(String fileName)
	{
		// The name is resolved against the directory that Helper.getFilePath gives for Goat.class,
		// and it is not checked here.
		File file = new File(Helper.getFilePath("Goat.class"), fileName);
        Helper.debug("getFile Returning:" + file.getAbsolutePath());
        return file;
	}

	public static boolean isSmartQueryMode() {
		return smartQueryMode;
	}
	
	/**
	 * Stores the flag for all databases, then tells the data tab of each registered database,
	 * where one exists, that the mode changed.
	 */
	public static void setSmartQueryMode(boolean smartQueryMode) {
		DatabaseConnectSupport.smartQueryMode = smartQueryMode;
		
		Iterator<String> it = instances.keySet().iterator();
		
		while(it.hasNext())
		{
			String name = it.next();
			DataTab t = Goat.getMainWindow().getDataDisplayer(name).getDataPanel().getDataTab();
			
			if(t != null)
				t.smartQueryModeChanged();
		}
	}
}
