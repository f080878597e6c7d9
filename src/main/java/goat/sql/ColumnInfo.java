/*
 * Holds one column's metadata: its position, name, display name, owning table, type name, numeric
 * type code, size, precision, nullability, primary-key flag and two procedure-related strings.
 * Every field is read and written only through its plain getter and setter pair. Nothing validates
 * values or keeps fields consistent with each other. Size and precision start at -1 while the
 * other numbers start at 0, the booleans at false and the strings at null; ForeignKeyDialog shows
 * getType as the picked column's type.
 */
package goat.sql;

public class ColumnInfo {

	private int columnIndex;

    private String columnName;

    private String columnDisplayName;

    private String tableName;

    private String type;

    /**
     * -1 marks a size that was never set, so a column with no size reports -1 rather than 0.
     */
    private int size = -1;

    /**
     * Numeric type code kept beside the type name in type; nothing here makes the two agree.
     */
    private int dataType;

    private boolean isNullable;

    /**
     * Like size, -1 means precision was never set, which keeps it apart from a real precision of
     * 0.
     */
    private int precision = -1;

	private boolean isPrimary;

	private String procedureTypeName;

	private String procedureRemarks;

    public ColumnInfo() {
    }

    /**
     * Sets only the name; every other field keeps its default, so size and precision stay -1.
     */
    public ColumnInfo(String name) {
		setColumnName(name);
    }

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}
    
    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
	
	public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnDisplayName(String columnDisplayName) {
        this.columnDisplayName = columnDisplayName;
    }

    public String getColumnDisplayName() {
        return columnDisplayName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setNullable(boolean isNullable) {
        this.isNullable = isNullable;
    }

    public boolean isNullable() {
        return isNullable;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
	}

    public void setProcedureTypeName(String procedureTypeName) {
        this.procedureTypeName = procedureTypeName;
    }

    public String getProcedureTypeName() {
        return procedureTypeName;
    }

    public void setProcedureRemarks(String procedureRemarks) {
        this.procedureRemarks = procedureRemarks;
    }

    public String getProcedureRemarks() {
        return procedureRemarks;
    }

}
