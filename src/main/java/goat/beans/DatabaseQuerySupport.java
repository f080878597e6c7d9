/*
 * Gives each named database one shared helper that reads JDBC metadata (tables, views, keys,
 * indexes, columns, procedure parameters), runs SQL and keeps a navigable history of executed
 * queries. Metadata calls go through DatabaseConnectSupport for the same database name, use its
 * current catalog and schema, and turn the rows into lists, maps or table shape models for
 * diagrams. getTableShapeModel builds column models with primary-key flags, and
 * getEntireTableShapeModel adds foreign-key links to other tables' models built the same way. The
 * query history is loaded lazily from the SessionManager on first use; each executeSQL call
 * appends to it and moves the cursor to the newest entry. Editing and file actions are forwarded
 * to a registered SQLFileListener.
 */
package goat.beans;

import goat.Goat;
import goat.relation.SQLColumnShapeModel;
import goat.relation.SQLTableShapeModel;
import goat.relation.TableIndexData;
import goat.relation.TableKeyData;
import goat.sessions.SessionManager;
import goat.sql.ColumnInfo;
import goat.sql.QueryStats;
import goat.sql.SQLFileListener;
import goat.table.DataTab;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import util.drawing.shapes.models.ColumnShapeModel;

public class DatabaseQuerySupport {

  /**
   * Codes for generateQueryMode; this class only stores the chosen code and hands it back.
   */
  public static final int GENERATE_SELECT_QUERY = 1;
  public static final int GENERATE_UPDATE_QUERY = 2;
  public static final int GENERATE_INSERT_QUERY = 3;
  public static final int GENERATE_DELETE_QUERY = 4;

  /**
   * Values for the tableKeyMode argument of getEntireTableShapeModel; any other value returns the
   * model without key links.
   */
  public static final int RETRIEVE_EXPORTED_KEYS = 1;
  public static final int RETRIEVE_IMPORTED_KEYS = 2;

  public static final int FETCH_SIZE = 100;

  /**
   * Update count of the last executeSQL call that produced no result set; calls that return rows
   * leave it unchanged.
   */
  private int updateCount;
  private SQLFileListener fileListener = null;

  /**
   * Loaded from the SessionManager on first history access or addQuery, so it stays null until
   * then.
   */
  private List<QueryStats> executedQueries = null;
  /**
   * Cursor used by getPreviousQuery and getNextQuery; -1 means the history is empty or not yet
   * loaded.
   */
  private int currentQueryIndex = -1;
  private int generateQueryMode = GENERATE_SELECT_QUERY;
  /**
   * Keyed by database name; getInstance fills it on the first request for a name, and no method
   * here removes entries.
   */
  private static Map<String, DatabaseQuerySupport> instances = new Hashtable<>();
  private String dbname = null;
  /**
   * Holds the statement while executeSQL runs its execute call and is reset to null once execute
   * returns normally.
   */
  private Statement currentlyExecutingStatement;


  private DatabaseQuerySupport(String dbname) {
    this.dbname = dbname;
  }

  /**
   * Returns the shared instance for dbname, creating it on first request; a null name gives null
   * instead of an instance.
   */
  public static DatabaseQuerySupport getInstance(String dbname) {

    if (dbname == null) return null;

    if (instances.get(dbname) == null) {
      instances.put(dbname, new DatabaseQuerySupport(dbname));
    }

    return instances.get(dbname);
  }


  public void setSQLFileListener(SQLFileListener listener) {
    this.fileListener = listener;
  }

  /**
   * Looks up the data tab shown for this database in the main window and asks its code-assist
   * model to list tables; the next two methods do the same for data types and functions.
   */
  public void codeAssistDisplayTables() {
    if (this.dbname == null) return;
    DataTab t = Goat.getMainWindow().getDataDisplayer(this.dbname).getDataPanel().getDataTab();
    t.getCodeAssistModel().displayTables();
  }

  public void codeAssistDisplayDataTypes() {
    if (this.dbname == null) return;
    DataTab t = Goat.getMainWindow().getDataDisplayer(this.dbname).getDataPanel().getDataTab();
    t.getCodeAssistModel().displayDataTypes();
  }

  public void codeAssistDisplayFunctions() {
    if (this.dbname == null) return;
    DataTab t = Goat.getMainWindow().getDataDisplayer(this.dbname).getDataPanel().getDataTab();
    t.getCodeAssistModel().displayFunctions();
  }

  /**
   * setSQLFileListener must be called first, since unlike cut, copy and paste this and
   * fireSaveSQLEvent do not check for a missing listener.
   */
  public void fireOpenSQLEvent(File file) {
    fileListener.openSQLFile(file);
  }

  public void fireSaveSQLEvent(File file) {
    fileListener.saveSQLFile(file);
  }

  /**
   * Lists only plain tables (type "TABLE") in the connection's current catalog and schema; the
   * null name pattern matches every table name.
   */
  public Vector<String> getTables() throws SQLException {
    if (this.dbname == null) return null;
    ResultSet rs = DatabaseConnectSupport
        .getInstance(this.dbname)
        .getMetaData()
        .getTables(DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog(),
          DatabaseConnectSupport.getInstance(this.dbname).getCurrentSchema(),
          null,
          new String[]{"TABLE"});
    Vector<String> tableData = new Vector<>();
    if (rs != null) {
      while (rs.next()) {
        tableData.add(rs.getString("TABLE_NAME"));
      }
      rs.close();
    }

    return tableData;
  }


  /**
   * Like getTables but for the given schema and including views; an SQLException is wrapped in a
   * GoatException.
   */
  public List<String> getSchemaTableViews(String schema) throws GoatException {
    List<String> list = new ArrayList<>();
    try {
      ResultSet rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getTables(
              DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog(),
              schema,
              null,
              new String[]{"TABLE", "VIEW"});
      if (rs != null) {
        while (rs.next()) {
          list.add(rs.getString("TABLE_NAME"));
        }
      }

      rs.close();
      return list;
    }catch (SQLException sqe){
      throw new GoatException(sqe);
    }
  }


  /**
   * Joins the type names with trailing commas, e.g. "TABLE,VIEW," and hands that string to
   * Helper.getAsArray; after an error dialog the types collected so far are still converted.
   */
  public Object[] getTableTypes() {

    String s = "";
    try {
      ResultSet rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getTableTypes();
      while (rs.next()) {
        s += rs.getString("TABLE_TYPE") + ",";
      }
      rs.close();
    } catch (SQLException sq) {
      new ErrorDialog("Error occurred while retrieving table types", sq).setVisible(true);
    }


    return Helper.getAsArray(s);
  }

  /**
   * A metadata error is swallowed, so null is then passed to Helper.getAsArray.
   */
  public Object[] getSQLKeywords() {
    String s = null;
    try {
      s = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getSQLKeywords();
    } catch (SQLException sq) {
    }


    return Helper.getAsArray(s);

  }

  /**
   * Runs sql on a new statement from getStatement, records it in the query history and returns its
   * result set, or null when the statement produced an update count. Only the execute call is
   * timed, not reading rows. Example: an UPDATE touching 3 rows sets updateCount to 3 and stores a
   * QueryStats with 3 rows, while a SELECT is stored with 0 rows.
   */
  public ResultSet executeSQL(String sql, int maxRows) throws SQLException {
    currentlyExecutingStatement = getStatement();
    try {
      long beginTime = System.currentTimeMillis();
      currentlyExecutingStatement.execute(sql);
      long timeTaken = System.currentTimeMillis() - beginTime;
      ResultSet rs = currentlyExecutingStatement.getResultSet();
      // maxRows only sets the fetch size hint on the result set; -1 skips it.
      if (maxRows != -1 && rs != null) {
        rs.setFetchSize(maxRows);
      }

      int rows = 0;
      // With no result set the statement's output is only the update count, so the statement can
      // be closed here.
      if (rs == null) {
        updateCount = currentlyExecutingStatement.getUpdateCount();
        rows = updateCount;
        currentlyExecutingStatement.close();
      }

      QueryStats qStat = new QueryStats(sql, Calendar.getInstance(), rows, timeTaken);

      addQuery(qStat);
      // A statement with a result set is left open because closing it would also close the
      // returned ResultSet.
      currentlyExecutingStatement = null;
      return rs;

    } catch (SQLException e) {
      // On failure the statement is closed and the original exception rethrown; a close error is
      // only printed.
      try {
        currentlyExecutingStatement.close();
      } catch (Throwable e1) {
        System.err.println("!!! Warning ! Error closing statement : " + e1.getMessage());
      }
      throw e;
    }
  }

  /**
   * Same as executeSQL(sql, maxRows) without a fetch size hint.
   */
  public ResultSet executeSQL(String sql) throws SQLException {
    return executeSQL(sql, -1);
  }

  public int getUpdateCount() {
    return updateCount;
  }

  // Tries an updatable scrollable statement first, then read-only scrollable, then the driver default.
  private Statement getStatement() {

    // Returned as null when all three creation attempts fail, after the error dialog has been
    // shown.
    Statement statement = null;

    DatabaseConnectSupport sup = DatabaseConnectSupport.getInstance(this.dbname);

    try {
      statement = sup.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
    } catch (SQLException e) {
      try {
        System.out.println("a) Warning !!! : " + e.getMessage());
        statement = sup.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      } catch (SQLException sq) {
        try {
          System.out.println("b) Warning !!! : " + sq.getMessage());
          statement = sup.getConnection().createStatement();
        } catch (SQLException sq2) {
          new ErrorDialog("Error creating statment.", e).setVisible(true);
        }
      }
    }


    return statement;

  }


  /**
   * Primary-key column names of the table become map keys with a placeholder value " ", so callers
   * only test presence, as getTableShapeModel does.
   */
  public Map<String, String> getPrimaryKeys(String table) throws GoatException {
    Map<String, String> keyMap = new HashMap<>();
    try {
      ResultSet rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getPrimaryKeys(
              DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog(),
              DatabaseConnectSupport.getInstance(this.dbname).getCurrentSchema(),
              table);

      while (rs.next()) {
        String pkey = rs.getString("COLUMN_NAME");
        keyMap.put(pkey, " ");
      }
      rs.close();
      return keyMap;
    }catch (SQLException sq){
      throw new GoatException(sq);
    }
  }


  /**
   * Builds the table's column model, then for each foreign-key row adds a TableKeyData linking a
   * column of this table to a column of another table's model. With exported keys this table is
   * the primary side: asking for customers where orders.customer_id references customers.id gives
   * an export link from customers.id to orders.customer_id. Imported keys swap the roles. Any
   * exception shows a dialog and returns null.
   */
  public SQLTableShapeModel getEntireTableShapeModel(String table, int tableKeyMode) {
    Helper.debug("Returning Entire Table Model:" + table + ", mode:" + tableKeyMode);
    try {
      String currentCatalog = DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog();
      String currentSchema = DatabaseConnectSupport.getInstance(this.dbname).getCurrentSchema();

      SQLTableShapeModel tableShapeModel = getTableShapeModel(table);
      if (tableShapeModel == null) return null;

      ResultSet rs = null;
      if (tableKeyMode == RETRIEVE_EXPORTED_KEYS)
        rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getExportedKeys(currentCatalog,
                currentSchema,
                table);
      else if (tableKeyMode == RETRIEVE_IMPORTED_KEYS) {
        rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getImportedKeys(currentCatalog,
                currentSchema,
                table);
      }

      // A mode other than the two constants leaves rs null, so only the columns are returned.
      if (rs == null) return tableShapeModel;

      while (rs.next()) {
        String fkName = rs.getString("FK_NAME");
        String fkTable = rs.getString("FKTABLE_NAME");
        String fkColumn = rs.getString("FKCOLUMN_NAME");
        String fkSchema = rs.getString("FKTABLE_SCHEM");

        String pkTable = rs.getString("PKTABLE_NAME");
        String pkColumn = rs.getString("PKCOLUMN_NAME");
        String pkSchema = rs.getString("PKTABLE_SCHEM");


        Helper.debug("PkTable:" + pkTable + ", fkTable:" + fkTable + ", FkName: " + fkName + ", FkColumn_Name:" + fkColumn + ", pkColumn:" + pkColumn);
        // Skip keys that reference tables outside the current schema
        if (fkSchema != null) {
          // Rows whose FKTABLE_SCHEM is null skip this check and are kept.
          if ((!fkSchema.equals(currentSchema)) || (!pkSchema.equals(currentSchema)))
            continue;
        }

        SQLTableShapeModel relatedTableShapeModel = null;
        SQLColumnShapeModel source = null;
        SQLColumnShapeModel target = null;
        TableKeyData tkd = null;
        if (tableKeyMode == RETRIEVE_EXPORTED_KEYS) {
          // The related table's model is rebuilt from metadata for each key row, so two keys to
          // the same table yield two separate model objects.
          relatedTableShapeModel = getTableShapeModel(fkTable);
          source = tableShapeModel.getColumnModel(pkColumn);
          target = relatedTableShapeModel.getColumnModel(fkColumn);
          tkd = new TableKeyData(
                  TableKeyData.TYPE_EXPORT,
                  fkName,
                  tableShapeModel, source,
                  relatedTableShapeModel, target);
          tableShapeModel.getTableKeyData().add(tkd);
        } else if (tableKeyMode == RETRIEVE_IMPORTED_KEYS) {
          relatedTableShapeModel = getTableShapeModel(pkTable);
          source = relatedTableShapeModel.getColumnModel(pkColumn);
          target = tableShapeModel.getColumnModel(fkColumn);
          tkd = new TableKeyData(
                  TableKeyData.TYPE_IMPORT,
                  fkName,
                  relatedTableShapeModel, source,
                  tableShapeModel, target);
          tableShapeModel.getTableKeyData().add(tkd);

        }



      }

      rs.close();
      return tableShapeModel;
    } catch (Exception sq) {

      new ErrorDialog("Error occurred while loading table information", sq).setVisible(true);
    }

    return null;
  }

  /**
   * Groups index metadata rows by index name, adding columns in the order the driver returns them;
   * uniqueness and sort direction come from the first row of each index. The two false arguments
   * request all indexes, not only unique ones, with exact data. An error shows a dialog and
   * returns the indexes gathered so far.
   */
  public List<TableIndexData> getIndexInfo(String tableName) {
    List<TableIndexData> indexList = new ArrayList<>();
    try {
      Helper.debug("Returning Indexes for Table : " + tableName);
      DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(this.dbname);
      ResultSet rs = dcs.getMetaData().getIndexInfo(dcs.getCurrentCatalog(),
              dcs.getCurrentSchema(),
              tableName,
              false,
              false);

      Map<String, TableIndexData> indexColumnMap = new HashMap<>();
      while (rs.next()) {
        String idxName = rs.getString("INDEX_NAME");
        String column = rs.getString("COLUMN_NAME");
        String ascending = rs.getString("ASC_OR_DESC");
        // Rows without an index name, such as JDBC table statistic rows, belong to no index.
        if (idxName == null || idxName.trim().length() == 0) {
          continue;
        }
        TableIndexData tid = indexColumnMap.get(idxName);
        if (tid == null) {
          tid = new TableIndexData(idxName,
                  rs.getString("TABLE_NAME"),
                  !rs.getBoolean("NON_UNIQUE"),
                  ascending == null ? false : ascending.equals("A"));
          indexColumnMap.put(idxName, tid);
          indexList.add(tid);
        }

        tid.addColumn(column);

      }
      rs.close();
    } catch (Exception e) {
      new ErrorDialog("Error occurred while loading table information", e).setVisible(true);
    }
    Helper.debug("Returning Indexes Data Size : " + indexList.size());

    return indexList;
  }

  /**
   * Builds one column model per column metadata row, marking a column primary when its name is
   * among getPrimaryKeys' keys. Any error, including one from getPrimaryKeys, shows a dialog and
   * returns null.
   */
  public SQLTableShapeModel getTableShapeModel(String table) {

    SQLTableShapeModel tableModel = new SQLTableShapeModel(table);


    List<ColumnShapeModel> columnModelList = new ArrayList<>();

    String currentCatalog = DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog();
    String currentSchema = DatabaseConnectSupport.getInstance(this.dbname).getCurrentSchema();
    try {
      Map primKeys = getPrimaryKeys(table);


      Helper.debug("Returning columns for Table : " + table);
      ResultSet rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getColumns(currentCatalog,
              currentSchema,
              table,
              null);
      // Columns get a 1-based position in the order the driver lists them.
      int i = 0;
      while (rs.next()) {
        ColumnInfo info = new ColumnInfo();
        i++;
        info.setColumnIndex(i);
        info.setTableName(rs.getString("TABLE_NAME"));
        info.setColumnName(rs.getString("COLUMN_NAME"));
        info.setType(rs.getString("TYPE_NAME"));

        // COLUMN_SIZE is read as a string so that a null size leaves the size unset instead of
        // becoming 0.
        if (rs.getString("COLUMN_SIZE") != null)
          info.setSize(new Integer(rs.getString("COLUMN_SIZE")));
        // Only "NO" marks a column non-nullable; any other reported value counts as nullable.
        if (rs.getString("IS_NULLABLE") != null)
          info.setNullable(!rs.getString("IS_NULLABLE").equals("NO"));
        info.setPrecision(rs.getInt("DECIMAL_DIGITS"));
        info.setDataType(rs.getShort("DATA_TYPE"));
        SQLColumnShapeModel model = new SQLColumnShapeModel(info.getColumnName(), tableModel);

        if (primKeys.get(info.getColumnName()) != null) {
          info.setPrimary(true);
          model.setPrimary(true);
        }
        model.setColumnInfo(info);
        columnModelList.add(model);
      }

      rs.close();
      tableModel.setColumnModelList(columnModelList);
      Helper.debug("Returning TableModel : " + tableModel.getTitle());
      return tableModel;
    } catch (Exception sq) {

      new ErrorDialog("Error occurred while loading table information", sq).setVisible(true);
    }

    return null;
  }

  /**
   * Reads columns the same way as getTableShapeModel but without models or primary-key flags; an
   * SQLException is wrapped in a GoatException.
   */
  public List<ColumnInfo> getColumnInfos(String table) throws GoatException {
    List<ColumnInfo> columnInfo = new ArrayList<>();
    String currentCatalog = DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog();
    String currentSchema = DatabaseConnectSupport.getInstance(this.dbname).getCurrentSchema();

    try {
      ResultSet rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getColumns(currentCatalog,
              currentSchema,
              table,
              null);
      int i = 0;
      while (rs.next()) {
        ColumnInfo info = new ColumnInfo();
        i++;
        info.setColumnIndex(i);
        info.setTableName(rs.getString("TABLE_NAME"));
        info.setColumnName(rs.getString("COLUMN_NAME"));
        info.setType(rs.getString("TYPE_NAME"));

        if (rs.getString("COLUMN_SIZE") != null)
          info.setSize(new Integer(rs.getString("COLUMN_SIZE")));
        if (rs.getString("IS_NULLABLE") != null)
          info.setNullable(!rs.getString("IS_NULLABLE").equals("NO"));
        info.setPrecision(rs.getInt("DECIMAL_DIGITS"));
        info.setDataType(rs.getShort("DATA_TYPE"));
        columnInfo.add(info);
      }
      rs.close();

      return columnInfo;
    }catch (SQLException e){
      throw new GoatException(e);
    }
  }


  /**
   * Lists a stored procedure's parameter and result columns, with each column kind turned into a
   * label by getColumnType; an error shows a dialog and returns the columns read so far.
   */
  public Vector<ColumnInfo> getProcedureColumns(String procedureName) {
    String currentCatalog = DatabaseConnectSupport.getInstance(this.dbname).getCurrentCatalog();
    String currentSchema = DatabaseConnectSupport.getInstance(this.dbname).getCurrentSchema();
    Vector<ColumnInfo> columns = new Vector<>();
    try {
      ResultSet rs = DatabaseConnectSupport.getInstance(this.dbname).getMetaData().getProcedureColumns(currentCatalog, currentSchema, procedureName, null);
      if (rs != null) {
        while (rs.next()) {
          ColumnInfo info = new ColumnInfo();
          info.setColumnName(rs.getString("COLUMN_NAME"));
          info.setType(getColumnType(rs.getShort("COLUMN_TYPE")));
          info.setProcedureTypeName(rs.getString("TYPE_NAME"));
          info.setSize(rs.getInt("LENGTH"));
          info.setProcedureRemarks(rs.getString("REMARKS"));
          columns.add(info);
        }
      }

      rs.close();
    } catch (SQLException sq) {
      new ErrorDialog("Error retrieving procedure information", sq).setVisible(true);
    }


    return columns;
  }

  /**
   * Maps JDBC procedure column kind codes to display labels; unrecognised codes fall back to
   * "UNKNOWN".
   */
  private String getColumnType(short s) {
    switch (s) {
      case DatabaseMetaData.procedureColumnUnknown:
        return "UNKNOWN";
      case DatabaseMetaData.procedureColumnIn:
        return "IN";
      case DatabaseMetaData.procedureColumnInOut:
        return "IN OUT";
      case DatabaseMetaData.procedureColumnResult:
        return "Results";
      case DatabaseMetaData.procedureColumnOut:
        return "OUT";
      case DatabaseMetaData.procedureColumnReturn:
        return "Return Value";
    }
    return "UNKNOWN";
  }


  /**
   * Steps the cursor back and returns that entry; at the oldest entry or on an empty history it
   * returns null and leaves the cursor. Example: with 3 queries and the cursor at 2, calls return
   * entries 1 and 0, then null.
   */
  public QueryStats getPreviousQuery() {
    if (executedQueries == null) {
      getAllQueries();
    }

    if (currentQueryIndex <= 0) return null;
    return getAllQueries().get(--currentQueryIndex);

  }

  /**
   * Steps the cursor forward; returns null when the cursor is already on the newest entry or the
   * history is empty (-1).
   */
  public QueryStats getNextQuery() {
    if (executedQueries == null) {
      getAllQueries();
    }

    if (currentQueryIndex == getAllQueries().size() - 1
            || currentQueryIndex == -1) return null;

    return getAllQueries().get(++currentQueryIndex);

  }

  /**
   * Newest entry regardless of the cursor position; null on an empty history.
   */
  public QueryStats getLastQuery() {
    if (executedQueries == null) {
      getAllQueries();
    }
    if (executedQueries.size() == 0) return null;
    return executedQueries.get(executedQueries.size() - 1);

  }

  /**
   * On first call loads this database's list from the SessionManager and puts the cursor on its
   * last entry, which is -1 for an empty list.
   */
  public List<QueryStats> getAllQueries() {

    if (executedQueries == null) {
      executedQueries = SessionManager.getInstance().getQueryList(this.dbname);
      currentQueryIndex = executedQueries.size() - 1;
    }
    return executedQueries;

  }

  /**
   * Appends the query, moves the cursor to it and passes the whole list back to the SessionManager
   * so the stored session is updated.
   */
  public void addQuery(QueryStats qs) {
    if (executedQueries == null)
      executedQueries = SessionManager.getInstance().getQueryList(this.dbname);
    executedQueries.add(qs);
    currentQueryIndex = executedQueries.size() - 1;
    SessionManager.getInstance().setQueryListChanged(this.dbname, executedQueries);

  }

  public void setGenerateQueryMode(int generateQueryMode) {
    this.generateQueryMode = generateQueryMode;
  }

  public int getGenerateQueryMode() {
    return generateQueryMode;
  }


  public void cut() {
    if (this.fileListener != null)
      this.fileListener.cutText();
  }

  public void copy() {
    if (this.fileListener != null)
      this.fileListener.copyText();
  }

  public void paste() {
    if (this.fileListener != null)
      this.fileListener.pasteText();
  }


  /**
   * Non-null while executeSQL is inside its execute call, giving other code access to that
   * statement.
   */
  public Statement getCurrentlyExecutingStatement() {
    return currentlyExecutingStatement;
  }


}
