/*
 * Inserts rows into the table described by a table model, taking the column list from the first
 * row it receives. The INSERT is built and prepared lazily on the first persistRow call and reused
 * after that, so later rows must carry the same columns in the same order. Each value is bound
 * using the column info of the model column with the same name.
 */
package goat.io.persist;

import goat.beans.DatabaseConnectSupport;
import goat.io.ImportColumnMetaData;
import goat.relation.SQLColumnShapeModel;
import goat.relation.SQLTableShapeModel;
import goat.util.GoatException;
import goat.util.Helper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class SimpleRowDbPersister   {
    private String dbname = null;
    private String query = null;
    /**
     * Text of the current row's values, used only in the error message.
     */
    private String params = null;
    private DatabaseConnectSupport dcs;
    private PreparedStatement statement;
	private SQLTableShapeModel tableModel;
	
	public SimpleRowDbPersister(String dbname, SQLTableShapeModel tableModel) throws SQLException {
        this.dbname = dbname;
		this.tableModel = tableModel;
        dcs = DatabaseConnectSupport.getInstance(dbname);
	}
    public void persistRow(Object data) throws GoatException {
        List rowData = (List) data;
        try {
            // Column names come from the first row's metadata. For example, columns a and b give
            // "INSERT into <prefix>T (a, b)  values (?, ?) ".
            if(statement == null){
		        query = "INSERT into " + Helper.getPrefix(dbname) + tableModel.getTitle() +  " (";
		        String values = " values (";
		        for(int i =0; i < rowData.size(); i++) {
		            ImportColumnMetaData icm = (ImportColumnMetaData)rowData.get(i);
		            String fromColumnName = icm.getColumnName();
		            query = query + fromColumnName;
		            values = values + "?";
		            if(i==(rowData.size()-1)) {
		            	query = query + ") ";
		            	values = values + ") ";
		            } else {
		                query = query + ", ";
		                values = values + ", ";
		            }
		        }
		        query = query + values;
		        statement = dcs.getConnection().prepareStatement(query);
	            
            }else {
                statement.clearParameters();
            }
            int position = 1;
	        this.params = "[";
            for(int i =0; i < rowData.size(); i++) {
                ImportColumnMetaData icm = (ImportColumnMetaData)rowData.get(i);
                String fromColumnName = icm.getColumnName();
                // The model column is looked up by the cell's column name so its type info drives
                // the binding.
                SQLColumnShapeModel columnModel = this.tableModel.getColumnModel(fromColumnName);
                DatabaseConnectSupport.fillPreparedStatement(icm.getValue(),position++, columnModel.getColumnInfo(), statement);
                this.params = this.params + icm.getValue() + ",";
            }
	        this.params = this.params + "]";
            statement.executeUpdate(); 
            
            }catch(Exception e) {
                // Prints the stack trace, then rethrows with the SQL text and the bound values
                // appended.
                e.printStackTrace();
                throw new GoatException(e.getMessage() + "\nSQL :" + query+", " + params, e);
            }
        
    }
	/**
	 * Closes the cached statement on finalization; no other method here closes it.
	 */
	protected void finalize() throws Throwable {
	    if (statement != null) {
	        statement.close();
	        statement = null;
	    }     
	}
}
