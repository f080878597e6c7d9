package goat.io;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.relation.SQLColumnShapeModel;
import goat.relation.SQLTableShapeModel;
import goat.relation.TableIndexData;
import goat.relation.TableKeyData;
import goat.sql.ColumnInfo;
import goat.util.Helper;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Callback handler for exporting schemato xml file. 
 */
public class SchemaExportCallbackHandler implements ProgressCallbackHandler{

    private File outputFile; 
    private String dbname;
    private FileOutputStream fo = null;
    int finished = 0;
    private String[] tables;
    /**
     * Filled in the order of tables during the reading steps; the writing steps use the analyzer's
     * order instead.
     */
    private java.util.List < SQLTableShapeModel > tableShapeModels=new ArrayList < SQLTableShapeModel >();
    private DependencyAnalyzer dependencyAnalyzer;
    private boolean exportData;
    private int totalCount;
    private DatabaseQuerySupport dqs = null;
  
    /**
     * Construnts new <code>SchemaExportCallbackHandler</code>
     * @param tables List of tables to be exported.
     * @param outputFile XML file to where the schema is to be written.
     * @param dbname Name of the database from where schema is to be read. 
     * @param exportData If the rows of table should also be exported.
     * @throws java.io.IOException
     */
    public  SchemaExportCallbackHandler(String [] tables,File outputFile, String dbname, boolean exportData) throws IOException{
        this.tables = tables;
        this.outputFile=outputFile;
        this.dbname = dbname;
        this.exportData = exportData;
        
        fo = new FileOutputStream(outputFile);
        
        // With 3 tables totalCount is 6. Calls with finished 0–2 read schemas, calls 3–5 write
        // them, and progress steps through 16.7, 33.3, … 100.
        totalCount = 2 * tables.length; // one for first phase to get schema info, second for writing it.
        dqs = DatabaseQuerySupport.getInstance(dbname);
    }

    /**
     * If exported rows as well, then the export is done in 3 phases. <br> 
     * In first phase, SQLTableShapeModel for each is computed and added to a list.<br> 
     * In second phase, this list is analyzed for finding Table with no dependency and written to output file. 
     * In subsequest step, if the table has foreign key which has already been written that key is added and then the table is added.
     * In third phase, rows from that table are translated to xml sqx compliaint data file and added immditaly after table declaration where 
     * it appears (table declaration in output is based on dependency analysis).
     * @param dialog Reference to the progress dialog.
     * @throws java.lang.Exception
     * @return Progress as a double number in percent.
     */
    public double handle(ProgressBarDialog dialog) throws Exception {
        // With no tables, completion is reported at once and nothing is written.
        if (totalCount == 0){
            return 100;
        }
        // Every table must be read before the first write step, because the dependency order is
        // computed from the full list of models.
        if (finished < totalCount/2) {
            
            String table = tables[finished];
            SQLTableShapeModel st  = dqs.getEntireTableShapeModel(table, DatabaseQuerySupport.RETRIEVE_IMPORTED_KEYS);
            tableShapeModels.add(st);
            dialog.setDisplayText("Reading Schema  : " + table);
        }else {
            exportSchema(dialog);
        }
        finished ++;//increamen the count.
        return 100.0 * finished/(totalCount);
    }

    /**
     * Write the table definition in XML format to output file based on dependency.
     * @param dialog Reference to progress dialog
     * @throws java.lang.Exception
     */
    private void exportSchema(ProgressBarDialog dialog) throws Exception {
        // Position in the dependency-ordered list. For example, 3 tables with finished 4 give 1.
        // finished is never below totalCount/2 here, so the abs changes nothing.
        int idx = Math.abs(totalCount/2 - finished);
        
        StringBuffer output = new StringBuffer();
        // First write step only. It builds the order once from all models read and emits the
        // document header.
        if (finished == totalCount/2){//header.
            dependencyAnalyzer = new DependencyAnalyzer(tableShapeModels);
            output.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            output.append("\n<schema xmlns=\"http://schemas.example/import-export\">");
        }

        // Indexing by idx assumes the ordered list holds exactly one model per table.
        java.util.List < SQLTableShapeModel > list = dependencyAnalyzer.getOrderedList();
        SQLTableShapeModel model= list.get(idx);
        dialog.setDisplayText("Writing Schema : " + model.getTitle());
        dialog.updateDisplayText();
        output.append("\n\t<table name=\"" + model.getTitle() + "\">");
        // A NullPointerException anywhere in this block (a missing column info, index column list
        // or key table) fails the export with the table's name, since the rest of its definition
        // cannot be written.
        try {
                
                List columnList = model.getColumnModelList();
                
                //writer all the column info.
                for (int j = 0 ; j < columnList.size(); j++){
                    SQLColumnShapeModel col = (SQLColumnShapeModel)columnList.get(j);
                    ColumnInfo info = col.getColumnInfo();
                    
                    output.append(
                                  "\n\t\t<column-def name=\"" + col.getTitle() + "\" " +
                                  "type=\"" + info.getDataType() + "\" " + 
                                  (info.isPrimary()?"primary=\"true\" ":"") +
                                  "nullable=\""+ (info.isNullable()?"true":"false")+ "\" " + 
                                  "size=\"" + info.getSize() + "\" " +
                                  "precision=\"" + info.getPrecision() + "\" " +
                                  "/>");
                }
                
                output.append("\n\t\t<constraints>");
                // write teh primary key.
                List<TableIndexData> indexList = DatabaseQuerySupport.getInstance(dbname).getIndexInfo(model.getTitle());
                List<SQLColumnShapeModel> pkeyModels = model.getPrimaryKeyColumnModelList();
                boolean primaryKeyConstraintAdded = false;
                // At most one pkey-constraint is written: the first index that matches the primary
                // key columns.
                for (int j = 0; j < indexList.size(); j++){
                    TableIndexData tid = indexList.get(j);
                    if (isPrimaryKeyIndex(tid,pkeyModels) && !primaryKeyConstraintAdded){
                        output.append(
                            "\n\t\t\t<pkey-constraint name=\"" + tid.getName() + "\" "+ 
                            "columns=\"" + Helper.getAsString(tid.getIndexColumns()) + "\"" +
                            " />");
                        primaryKeyConstraintAdded = true;// do this so that only one pkey constraint is added.
                        break;
                    }
                }
                //write rest of the index other then primary key.
                for (int j = 0; j < indexList.size(); j++){
                    TableIndexData tid = indexList.get(j);
                    // if not primary key & not on any foreign key.
                    if (!isPrimaryKeyIndex(tid,pkeyModels) && model.getTableKeyData(tid.getName()) == null) {
                        output.append(
                            "\n\t\t\t<index name=\"" + tid.getName() + "\" "+ 
                            "ascending=\""+ tid.isAscending() +"\" " + 
                            "unique=\""+ tid.isUnique() +"\" "+ 
                            "columns=\"" + Helper.getAsString(tid.getIndexColumns()) + "\"" +
                            " />");
                    }
                }                 
                List < TableKeyData > importKeyList = model.getTableKeyData();
                Helper.debug(">>> Foreign Key List : " + importKeyList.size());
                for (int j = 0 ; j < importKeyList.size() ; j++) {
                	TableKeyData tkd = importKeyList.get(j); 
            		output.append(
            				"\n\t\t\t<fkey-constraint name=\"" + tkd.getName() + "\" " +
            				"pkTable=\"" + tkd.getPrimaryKeyTable().getTitle() + "\" " +
            				"pkColumn=\"" + tkd.getPrimaryKeyColumn().getTitle() + "\" " +
            				"fkTable=\"" + tkd.getForeignKeyTable().getTitle() + "\" " +
            				"fkColumn=\"" + tkd.getForeignKeyColumn().getTitle() + "\" " +
            				"/>"
            				);
            		Helper.debug(">>> " + tkd.getName() + ", table : " + tkd.getForeignKeyTable());
            		if (tkd.getForeignKeyTable().equals(model.getTitle())){
            			Helper.debug("*** Foreign Key found on same Table : " + model.getTitle() + ", Key : " + tkd.getName() );
            		}
                }
                
                output.append("\n\t\t</constraints>"); 
            } catch (NullPointerException npe) {
                throw new Exception("Cannot write the definition of table " + model.getTitle(), npe);
            }
        // Columns and constraints are flushed before the rows, so the data element lands inside
        // the table element after the constraints. UTF-8, as the XML declaration says.
        fo.write(output.toString().getBytes("UTF-8")); 
        
        output = new StringBuffer();
        if (exportData) {
            exportData(dialog, model.getTitle());
        }
        
        output.append("\n\t</table>");
        
        // The last write step closes the root element.
        if (finished == totalCount -1 ){
            output.append("\n</schema>");
        }
        fo.write(output.toString().getBytes("UTF-8"));        
    }
    
    /**
     * If a given table index is a Primary Key Index or not.
     * @param tid Table Index to test.
     * @param primaryKeyColumnModelList List of SQLColumnShapeModel which are a part of that key.
     * @return If Table index is a Primary Key Index ot not.
     */
    private boolean isPrimaryKeyIndex(TableIndexData tid, List primaryKeyColumnModelList) {
        // A unique index whose columns are exactly the primary key's, in any order. With key (A,
        // B), a unique index on (B, A) matches, one on (A) fails on size, and one on (A, C) fails
        // on C.
        if (!tid.isUnique()){
            return false;
        }else if (tid.getIndexColumns().size() != primaryKeyColumnModelList.size()){
            return false;
        }else{
            boolean found;            
            for (Iterator it = tid.getIndexColumns().iterator(); it.hasNext();){
                String col = (String)it.next();
                found = false;
                for (int i = 0; i < primaryKeyColumnModelList.size(); i++){
                    SQLColumnShapeModel m = (SQLColumnShapeModel)primaryKeyColumnModelList.get(i);
                    if (m.getTitle().equals(col)){
                        found = true;
                        break;
                    }
    
                }
                if (found == false){// if column is not part of the primary key.
                    return false;
                }
                
            }
        }

        return true;
    }

    /**
     * Export teh rows of a table to XML file in sqx compliant format.
     * @param dialog Reference to the progress dialog.
     * @param table Name of the table.
     * @throws java.lang.Exception
     */
    private void exportData(ProgressBarDialog dialog, String table) throws Exception {
        String query = "SELECT * from " + table;

        ResultSet rs = null;
                
        try {
            rs = DatabaseQuerySupport.getInstance(dbname).executeSQL(query);
            List columnInfoList = DatabaseConnectSupport.getColumnInfoFromResultSet(rs);
            // expot each row to XML.
            fo.write("\n\t\t<data xmlns=\"http://schemas.example/import-export\">".getBytes());
            // Rows stream straight to the file. A table with no rows still gets an empty data
            // element.
            int row = 0;
            while (rs.next()) {
                Helper.exportRowAsXML(rs, columnInfoList, fo);
                row++;
                dialog.setDisplayText("Writing Schema : " + table + ", Row : " + row);
                dialog.updateDisplayText();
            }
            fo.write("\n\t\t</data>".getBytes());
        } catch (Exception e) {//rethrow the exception.
            throw e;
        }finally {//just in case close the resultset
            // The result set is closed whether writing succeeds or fails; exceptions still reach
            // the caller.
            if (rs != null ) rs.close();
        }
    }

    /**
     * Close the output file and validate the schema XMl file.
     * @see goat.util.dialogs.ProgressCallbackHandler
     */
    public void finished(ProgressBarDialog dialog) {
        done();
    }

    /**
     * Close the output file and validate the schema XMl file.
     * @see goat.util.dialogs.ProgressCallbackHandler
     */
    public void interrupt() {
        done();
    }
    
    /**
     * Also runs on interrupt, with the file as written so far, validated against
     * export-schema.xsd. Any exception is printed and the message is skipped.
     */
    private void done() {
        try {
            fo.close();
            // validate the schema created.
            Helper.validateXML(new FileInputStream(outputFile.getAbsolutePath()), "export-schema.xsd");
            // Reports the number of tables requested (totalCount/2), not the number of steps.
            JOptionPane.showMessageDialog(Goat.getMainWindow(), "Exported " + totalCount/2 + " schemas successfully to file '" + outputFile.getName() + "'", "Exported Data", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
