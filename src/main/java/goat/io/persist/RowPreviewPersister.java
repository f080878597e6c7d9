/*
 * Keeps parsed rows in memory for preview instead of writing them anywhere. For each column it
 * also tracks the entry with the longest value seen so far. The first row seeds that list, and
 * later rows only replace its entries, so its width stays fixed at the first row's width.
 */
package goat.io.persist;

import goat.io.ImportColumnMetaData;
import goat.util.GoatException;

import java.util.ArrayList;
import java.util.List;

public class RowPreviewPersister   implements Persister {
    private List<List<ImportColumnMetaData>> dataArray = new ArrayList<List<ImportColumnMetaData>>();
    private List<ImportColumnMetaData> maxColumnData = new ArrayList<ImportColumnMetaData>();    
    private String name;
    public RowPreviewPersister(String name){
        this.name = name;
    }
    public List<List<ImportColumnMetaData>> getData(){
    	return dataArray;
    }
    /**
     * Column count is read from the first row only; later rows may be shorter or longer.
     */
    public int getColumnCount(){
        int cols = 0;
        if(dataArray.size() > 0){
            List row = dataArray.get(0);
            cols = row.size();
        }
        return cols;
    }
    public int getRowCount(){
        return dataArray.size();
    }
    /**
     * Columns at or beyond the first row's width throw here; a negative index reaches the list's
     * own exception.
     */
    public ImportColumnMetaData getMaxColumnValue(int column){
        if(column >= getColumnCount()){
            throw new IllegalArgumentException("Invalid column number specified : " + column);
        }
        return maxColumnData.get(column);
    }
    public void persist(Object data) throws GoatException {
        List<ImportColumnMetaData> tokens = (List)data;
        dataArray.add(tokens);
        //check for max
        if(dataArray.size() == 1){
            List<ImportColumnMetaData> row = dataArray.get(0);
            for(int i = 0; i < row.size(); i++){
                maxColumnData.add(row.get(i));
            }
        }
        else{
            // Cells beyond the first row's width are ignored, and a shorter row leaves the missing
            // columns unchanged. A null stored value is replaced by any later cell. For example,
            // stored "ab" is replaced by "abc" but not by "xy".
            for(int i = 0; i < maxColumnData.size(); i++){
                ImportColumnMetaData meta = maxColumnData.get(i);
                String orig = meta.getValue();
                if(i < tokens.size()){
                    String newval = tokens.get(i).getValue();
                    if(orig == null){
                        maxColumnData.set(i,tokens.get(i));
                    }
                    else{
                        if(newval != null && newval.length() > orig.length()){
                            maxColumnData.set(i,tokens.get(i));
                        }
                    }
                }
            }
        }    
       }
       /**
        * Returns null instead of throwing when either index is past the stored data.
        */
       public String getValue(int rowIndex, int columnIndex) {
           if(dataArray.size() > rowIndex){
               List columns = dataArray.get(rowIndex);
               if(columns.size() > columnIndex){
                   return ((ImportColumnMetaData)columns.get(columnIndex)).getValue();
               }
           }
           return null;
       }        
}
