/*
 * Inserts each parsed row into one database table, using the handler's import mappings to decide
 * which file column feeds which target column. The constructor builds and prepares one
 * parameterized INSERT. Each persist call rebinds that statement in the same mapping order,
 * rewriting text values through per-column regex expressions or turning date values into epoch
 * milliseconds, then executes it and counts the row. The mapping list must not change between
 * construction and persist calls, because placeholder positions follow its order.
 */
package goat.io.persist;

import goat.beans.DatabaseConnectSupport;
import goat.io.ImportColumnMetaData;
import goat.io.ImportMappingHandler;
import goat.relation.SQLColumnShapeModel;
import goat.util.GoatException;
import goat.util.Helper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.RelationShapeModel;

public class MappedRowDbPersister  implements Persister {
    private String dbname = null;
    private String tableName = null;
    private ImportMappingHandler handler;
    private DatabaseConnectSupport dcs;
    private PreparedStatement statement;
    /**
     * Incremented only after a row's insert succeeds, so a row that throws is not counted.
     */
    private int rowsImported = 0;

    public MappedRowDbPersister(String dbname, String tableName,
        ImportMappingHandler handler)
        throws SQLException {
        this.dbname = dbname;
        this.tableName = tableName;
        this.handler = handler;
        dcs = DatabaseConnectSupport.getInstance(dbname);
        initialize();
    }

    /**
     * Builds "INSERT into <prefix><table> (c1, c2)  values (?, ?) " with one target column and one
     * placeholder per mapping. Each target column is the one the handler pairs with the mapping's
     * origin column title. With an empty mapping list neither parenthesis is closed.
     */
    private void initialize() throws SQLException {
        String query = "INSERT into " + Helper.getPrefix(dbname) + tableName +
            " (";
        String values = " values (";
        List mappings = this.handler.getImportMappings();
        for (int i = 0; i < mappings.size(); i++) {
            RelationShapeModel rmodel = (RelationShapeModel) mappings.get(i);
            String fromColumnName = rmodel.getOriginColumnShapeModel().
                getTitle();
            SQLColumnShapeModel column = this.handler.getTargetTableColumnModel(fromColumnName);
            query = query + column.getTitle();
            values = values + "?";
            // The last mapping closes both lists; every earlier one adds a comma separator
            // instead.
            if (i == (mappings.size() - 1)) {
                query = query + ") ";
                values = values + ") ";
            } else {
                query = query + ", ";
                values = values + ", ";
            }
        }
        query = query + values;
        this.statement = dcs.getConnection().prepareStatement(query);
    }

    /**
     * data must be a List of ImportColumnMetaData. Each cell is picked by the file position stored
     * in the origin column's "column" user data. Any failure, whether a cast, a date parse or SQL,
     * is wrapped in a GoatException.
     */
    public void persist(Object data) throws GoatException {
        List tokens = (List) data;
        int position = 1;
        List mappings = this.handler.getImportMappings();
        try {
            // The one prepared statement is reused for every row, so the previous row's bindings
            // are cleared first.
            statement.clearParameters();
            for (int i = 0; i < mappings.size(); i++) {
                RelationShapeModel rmodel = (RelationShapeModel) mappings.get(i);
                ColumnShapeModel fileColumn = rmodel.getOriginColumnShapeModel();
                // The token index comes from user data, not from the mapping index, so file
                // columns can be mapped in any order.
                Integer pos = (Integer)fileColumn.getUserData("column");
                SQLColumnShapeModel column = this.handler.getTargetTableColumnModel(fileColumn.getTitle());
                ImportColumnMetaData ic = (ImportColumnMetaData)tokens.get(pos.intValue());
                String val = ic.getValue();
                //if it was a varchar intervene to check expressions
            switch (column.getColumnInfo().getDataType()) {
            case Types.VARCHAR: {
                // Each Properties entry holds one regex and its replacement, and only the key its
                // enumeration returns first is used. For example, "\\s+" mapped to " " turns "a
                // b" into "a b". The rewrite is skipped when there is no expression list or the
                // value is null.
                List<Properties> propList = (List)fileColumn.getUserData("expressions");
                if(propList!=null&&val!=null){
                    for(Properties p:propList){
                        String src = (String)p.keys().nextElement();
                        String repl = p.getProperty(src);
                        val = val.replaceAll(src,repl);
                    }
                }
                break;   
            }
            case Types.DATE :
            case Types.TIME :
            case Types.TIMESTAMP :{
                //Data type for format massaging
                if(!fileColumn.getType().equals("Date")){
                    throw new GoatException("Date type expected for column - " + fileColumn.getTitle());
                }
                SimpleDateFormat f = new SimpleDateFormat(fileColumn.getUserData("type").toString());
                Date d = f.parse(val);
                // The parsed date is replaced by its epoch-millisecond count as text, and that
                // text is what fillPreparedStatement receives for the column. For example, a value
                // one second after the epoch becomes "1000".
                val = String.valueOf(d.getTime());
            }   
            }
                // Placeholders are filled from 1 in mapping order, matching the column order built
                // in initialize.
                DatabaseConnectSupport.fillPreparedStatement(val, position++, column.getColumnInfo(),statement);
            }
            statement.executeUpdate();
        } catch (Exception e) {
        	throw new GoatException(e);
        }
        this.rowsImported++;
    }

    /**
     * Closes the prepared statement when the object is finalized; no other method here closes it.
     */
    protected void finalize() throws Throwable {
        if (statement != null) {
            statement.close();
            statement = null;
        }        
    }

	public int getRowsImported() {
		return rowsImported;
	}   
    

}
