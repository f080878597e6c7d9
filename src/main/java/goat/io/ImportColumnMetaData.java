package goat.io;

/**
 * One value of an imported row: the value as text (null for SQL NULL), the column name the file
 * gives it (XML files only) and its java.sql.Types code.
 */
public class ImportColumnMetaData {

    private String value;
    private String columnName;
    private int dataType;

    public ImportColumnMetaData(String value, String columnName, int dataType) {
        this.value = value;
        this.columnName = columnName;
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getDataType() {
        return dataType;
    }
}
