/*
 * Generates DDL from table models and either only collects it or also runs it, depending on mode.
 * All three persist methods append their DDL to one running string before any execution, so
 * getSchemaDdl includes statements that failed.
 */
package goat.io.persist;

import goat.beans.DatabaseQuerySupport;
import goat.relation.SQLTableShapeModel;
import goat.util.GoatException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class SchemaDbPersister  {
	private String dbname;
    private String allSchemas = "";
    private int mode;
	public SchemaDbPersister(String dbname, int mode){
		this.dbname = dbname;
        this.mode = mode;
	}
	public void persist(Object data) throws GoatException {
		SQLTableShapeModel model = (SQLTableShapeModel)data;
		String tableSchema = model.getDDL(this.dbname);
        allSchemas += tableSchema;
        // mode 1 only collects the DDL without executing it
        if(mode == 1){
            return;
        }
		executeDDL(tableSchema);
	}
    
    public void persistTableOnly(Object data) throws GoatException {
        SQLTableShapeModel model = (SQLTableShapeModel)data;
        String tableSchema = model.getTableOnlyDDL(this.dbname);
        allSchemas += tableSchema;
        if(mode == 1){
            return;
        }
        executeDDL(tableSchema);
    }

    public void persistConstraintsOnly(Object data) throws GoatException {
        SQLTableShapeModel model = (SQLTableShapeModel)data;
        String tableSchema = model.getConstraintsDDL(this.dbname);
        allSchemas += tableSchema;
        if(mode == 1){
            return;
        }
        executeDDL(tableSchema);
    }
	
	/**
	 * Splits the script on ';' and runs each non-blank piece on its own. An SQLException stops at
	 * that piece, and the message carries the whole script.
	 */
	private void executeDDL(String ddl) throws GoatException{
		try {
			StringTokenizer st = new StringTokenizer(ddl,";");
			while(st.hasMoreTokens()){
				String query = st.nextToken().trim();
                if(query != null && query.trim().length() == 0)continue;
				ResultSet rs = DatabaseQuerySupport.getInstance(dbname).executeSQL(query);
				// Any result set that comes back is closed at once, since DDL results are not
				// read.
				if (rs != null)
					rs.close();
			}
        } catch(SQLException e){
            throw new GoatException(e.getMessage() + "\nSQL : " + ddl, e);
		}	
	}
    public String getSchemaDdl(){
        return allSchemas;
    }

  

}
