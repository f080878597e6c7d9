package goat.io;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.sql.ColumnInfo;
import goat.util.Helper;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Callback hander for exporting data from ResultSet.
 */
public class ResultSetExportCallbackHandler implements ProgressCallbackHandler {

    public static final int EXPORT_TO_TEXT = 0;
    public static final int EXPORT_TO_XML = 1;
    public static final int EXPORT_TO_HTML = 2;

    private int mode;
    private ResultSet rs;
    private File outputFile;
    private char delimeter;
    private boolean isDone = false;
    private FileOutputStream fo = null;
    int finished = 0;
    private String query;
    private List columnInfoList;

    /**
     * Opens outputFile at once, creating or truncating it, and reads column info from rs before
     * any row is fetched. The stream stays open until finished() or interrupt(). mode must be one
     * of the EXPORT_TO_ constants, or no call ever writes anything or ends the export.
     */
    public ResultSetExportCallbackHandler(String query, ResultSet rs, File outputFile, char delimeter, int mode) throws IOException, SQLException {
        this.query = query;
        this.rs = rs;
        this.outputFile = outputFile;
        this.mode = mode;
        this.delimeter = delimeter;
        this.columnInfoList = DatabaseConnectSupport.getColumnInfoFromResultSet(rs);
        
        fo = new FileOutputStream(outputFile);
        
    }

    /**
     * Export data from reulstset per row.
     * @see goat.util.dialogs.ProgressCallbackHandler
     */
    public double handle(ProgressBarDialog dialog) throws Exception {

        if (isDone){
            return 100;
        }
        
        if (mode == EXPORT_TO_TEXT){
            textExport();
        }
        
        else if (mode == EXPORT_TO_XML){
            xmlExport();
        }else if (mode == EXPORT_TO_HTML){
            htmlExport();
        }
        
        // Counts calls, including the last one that finds no row, so it runs one ahead of the rows
        // written.
        finished++;
        dialog.setDisplayText("Exported Row : " + finished);
        // The row total is unknown, so progress wraps through 0–99. 100 is returned only on the
        // call after the rows run out.
        return finished % 100;
    }
    
    /**
     * Write a row in an output stream in HTML format.<br/>
     * A simple HTML format is like this : 
     * <pre>
     * <HTML><BODY>
     * <H2>Query : select * from THEME</H2>
     * <BR/>
     * Generated On : (current time)<BR/>
     * <BR/>
     * <Table border="1" cellspacing="2" cellpadding="2">
     * <TR bgColor="#E0E0E0">
     * <TH>Theme</TH>
     * </TR>
     * </Table>
     * </BODY></HTML>
     * </pre>
     * @throws Exception
     */
    private void htmlExport() throws Exception {
        StringBuffer outputString = new StringBuffer();
        // The header below is written on the first call even if this next() finds no row. An empty
        // result still gives a table with its header row.
        this.isDone = !rs.next();

        if (finished == 0){
            outputString.append("<HTML><BODY>\n");
            outputString.append("<H2>Query : " + query + "</H2>\n");
            outputString.append("<BR/>\n");
            outputString.append("Generated On : " + Calendar.getInstance().getTime() + "<BR/>\n");
            outputString.append("<BR/>\n");
            
            outputString.append("<Table border=\"1\" cellspacing=\"2\" cellpadding=\"2\">\n");
            outputString.append("<TR bgColor=\"" + "#E0E0E0" + "\">\n");//table header row starts
            
            
            for (int i = 0; i < columnInfoList.size(); i++){
                ColumnInfo info = (ColumnInfo) columnInfoList.get(i);
                outputString.append("<TH>" + info.getColumnName() + "</TH>\n");
                
            }    
            
            outputString.append("</TR>\n");
        
        }
        
        if (!isDone){            
            
            outputString.append("<TR>");
            for (int j = 0; j < columnInfoList.size(); j++){
                ColumnInfo info = (ColumnInfo) columnInfoList.get(j);
                byte[] b = DatabaseConnectSupport.getResultSetData(info, j + 1, rs, false, true, true);
                String s = (b == null?"&nbsp;":new String(b).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                outputString.append("\t<TD valign=top>" + s + "</TD>\n");
            }            
            outputString.append("</TR>");
        }
        
        // The closing tags go out in the same call that finds no further row.
        if (isDone){
            outputString.append("</Table>\n");
            outputString.append("</BODY></HTML>\n");
        }
        
        fo.write(outputString.toString().getBytes());
    }
    
    /**
     * Export data in XML format.
     * @throws Exception
     */
    private void xmlExport() throws Exception {
        // The prolog and opening data element are written before the first next(), so an empty
        // result yields an empty data element.
        if (finished == 0){
            fo.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes());
            fo.write("\n\t\t<data xmlns=\"http://schemas.example/import-export\">".getBytes());
        }
        this.isDone = !rs.next();
        
        if (!isDone) {
            Helper.exportRowAsXML(rs, columnInfoList, fo); 
        }else{
            fo.write("\n\t\t</data>".getBytes());
        }
    }

    /**
     * Export data in Text format.
     * @throws Exception
     */
    private void textExport() throws Exception {
        this.isDone = !rs.next(); // if there are no more record left to be exported, make it isDone true.
        if (!isDone) {// only when there are more record. 
            // A null value becomes an empty field, and the delimiter goes only between columns.
            // For example, three columns with ',' and a null middle value give "a,,c\n". No header
            // line is written.
            StringBuffer s = new StringBuffer("");
            for (int j = 0; j < columnInfoList.size(); j++){
                ColumnInfo info = (ColumnInfo) columnInfoList.get(j);
                // get value from ResultSet by column index. Coulmn index in ResultSet starts from 1 unlike the List which starts from 0.
                byte[] b = DatabaseConnectSupport.getResultSetData(info, j + 1, rs, true, false, false);
                if (b != null){
                    s.append(new String(b));
                }
                if (j < columnInfoList.size() - 1){//if it's not the last column append column delimeter character.
                    s.append(delimeter);
                }
            }
            s.append("\n");
            //write the row on the output stream.
            fo.write(s.toString().getBytes());
        }
            
    }

    /**
     * Close outputstream and Shows Success message.
     * @see goat.util.dialogs.ProgressCallbackHandler
     */
    public void finished(ProgressBarDialog dialog) {
        this.done();
    }

    /**
     * Close the Outputstream and Shows Information.
     * @see goat.util.dialogs.ProgressCallbackHandler
     */
    public void interrupt() {
        this.done();
    }
    
    /**
     * Also runs on interrupt, with the file as written so far. Only names ending in "xml" (any
     * case) are validated. Any exception, a failed validation included, is printed and the message
     * is skipped.
     */
    private void done() {
        try {
            fo.close();
            rs.close();
            if (outputFile.getAbsolutePath().toLowerCase().endsWith("xml")){
                Helper.validateXML(new FileInputStream(outputFile.getAbsolutePath()), "export-data-schema.xsd");
            }
            // For example, 3 rows take 4 calls, so finished is 4 and the message says 3.
            JOptionPane.showMessageDialog(Goat.getMainWindow(), "Exported " + (finished - 1) + " rows successfully to file '" + outputFile.getName() + "'", "Exported Data", JOptionPane.INFORMATION_MESSAGE);        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
