package goat.table;

import goat.beans.DatabaseConnectSupport;
import goat.beans.TableChangeListener;
import goat.sql.ColumnInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Rows are held in rowsVector rather than in DefaultTableModel's data vector, so all reads and
 * writes go through the overrides here.
 */
public class GoatTableModel extends DefaultTableModel implements TableChangeListener {

	public static final int ASCENDING = 1;
	public static final int DESCENDING = 2;
	
	private List<ColumnInfo> columnInfo = new ArrayList<ColumnInfo>();
	private List<List<Object>> rowsVector = null;
	private HashMap<String,byte[]> binaryCache = new HashMap<String,byte[]>();

	private int sortColumn = -1;
	private int sortOrder = DESCENDING;
	private ResultSet rs = null;
	private String sqlquery = null;
	
	/**
	 * Initializes the table model with the given columns and no rows
	 * @param columnInfo
	 */
	public GoatTableModel(List<ColumnInfo> columnInfo) {
		this(columnInfo, null, null);
	}

	public GoatTableModel(List<ColumnInfo> columnInfo, List<List<Object>> rows) {
		this(columnInfo, rows, null);
	}

	public GoatTableModel(List<ColumnInfo> columnInfo, List<List<Object>> rows, ResultSet rs) {
		super();
		if (columnInfo != null) {
			this.columnInfo = columnInfo;
		}
		this.rowsVector = rows;
		this.rs = rs;
	}

	public void setRowData(List<List<Object>> rows) {
		this.rowsVector = rows;
		// JTable treats a null event as a change to the whole table, columns included.
		fireTableChanged(null);
	}

	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}

	public ResultSet getResultSet() {
		return rs;
	}
	
	public String getSqlquery() {
		return sqlquery;
	}

	public void setSqlquery(String sqlquery) {
		this.sqlquery = sqlquery;
	}
	
	public List<ColumnInfo> getColumnInfos() {
		return columnInfo;
	}
	
	public int getRowCount() {
		// Rows stay null until they are set, and that counts as an empty table.
		if (rowsVector != null) {
			return rowsVector.size();
		} else {
			return 0;
		}
	}

	public int getColumnCount() {
		return columnInfo.size();
	}

	public String getColumnName(int columnIndex) {
		ColumnInfo info = columnInfo.get(columnIndex);
		return info.getColumnName();
	}

	public Class<String> getColumnClass(int columnIndex) {
		return String.class;
	}

	/**
	 * Cells cannot be edited in the table; values change only through setValueAt, for example from
	 * tableChanged.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		List<Object> row = null;
		if (rowsVector != null) {
			row = rowsVector.get(rowIndex);
			return row.get(columnIndex);
		}
		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		List<Object> row = null;
		if (rowsVector != null) {
			row = rowsVector.get(rowIndex);
			row.set(columnIndex, aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	public List<ColumnInfo> getColumns() {
		return columnInfo;
	}

	public ColumnInfo getColumnInfoAt(int column) {
		return columnInfo.get(column);
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sorts the rows by the given column, toggling the order when the same column is sorted again
	 * @param column
	 */
	public void sortByColumn(int column) {
		if (getRowCount() == 0) return;

		// Sorting the same column again flips the order, and a newly chosen column always starts
		// ascending.
		if (column == sortColumn) {
			if (sortOrder == ASCENDING) {
				sortOrder = DESCENDING;
			} else {
				sortOrder = ASCENDING;
			}
		} else {
			sortOrder = ASCENDING;
		}
		sortColumn = column;

		// The comparator reads sortOrder from this model, so the order must be updated before the
		// sort runs.
		Collections.sort(rowsVector, new ColumnComparator(column));

		fireTableDataChanged();
	}
	
	/**
	 * Compare a row based on values in a column
	 */
	class ColumnComparator implements Comparator<List<Object>> {
		private Collator c = Collator.getInstance();
		private int sortColumn = 0;

		public ColumnComparator(int sortColumn) {
			this.sortColumn = sortColumn;
		}

		public int compare(List<Object> o1, List<Object> o2) {
			List<Object> v1 = null;
			List<Object> v2 = null;
			// Descending order comes from swapping the operands, which also moves nulls from first
			// to last.
			if (sortOrder == DESCENDING) {
				v1 = o2;
				v2 = o1;
			} else {
				v1 = o1;
				v2 = o2;
			}

			Object prop1 = v1.get(sortColumn);
			Object prop2 = v2.get(sortColumn);

			if (prop1 == null && prop2 != null) return -1;
			if (prop2 == null && prop1 != null) return 1;
			if (prop1 == null && prop2 == null) return 0;

			// The comparison class follows prop1, so non-null values in one column are expected to
			// share that class or the cast fails.
			if (prop1 instanceof Integer) {
				return ((Integer) prop1).compareTo((Integer) prop2);
			} else if (prop1 instanceof Float) {
				return ((Float) prop1).compareTo((Float) prop2);
			} else if (prop1 instanceof Double) {
				return ((Double) prop1).compareTo((Double) prop2);
			} else if (prop1 instanceof BigDecimal) {
				return ((BigDecimal) prop1).compareTo((BigDecimal) prop2);			
			} else if (prop1 instanceof Timestamp) {
				return ((Timestamp) prop1).compareTo((Timestamp) prop2);
			} else if (prop1 instanceof Time) {
				return ((Time) prop1).compareTo((Time) prop2);
			} else {
				// Any other type is compared by its text through the default-locale Collator.
				return c.compare(prop1.toString(), prop2.toString());
			}
		}

		public boolean equals(Object obj) {
			return c.equals(obj);
		}
	}

	public void tableChanged(int row, int col, byte[] data) {
		// The bytes are decoded with the platform default charset.
		setValueAt(new String(data), row, col);
	}
	
	/**
	 * Retrieves the data of a cell directly from the resultset. The resultset is only
	 * set when data has been retrieved by a Select query; otherwise it is null.
	 * This method can also handle binary data
	 * @param row The 1 based row index among the rows shown
	 * @param column The 1 based column index
	 */
	public byte[] retrieveData(int row, int column) throws SQLException, IOException {
		// Only models built from a Select query carry a result set.
		if (this.getResultSet() == null) {
			throw new SQLException("The resultset object null. Cannot Retrieve Data");
		}
		String key = row + ":" + column;
		ColumnInfo info = getColumnInfoAt(column - 1); //correct for zero based
		// The rows shown end at the cursor: on the last row read, or after the last row. Row 1 is
		// counted back from there, and the shared cursor is put back so that paging in
		// ResultCapListener goes on from this page.
		boolean afterLast = this.getResultSet().isAfterLast();
		if (afterLast) this.getResultSet().last();
		int end = this.getResultSet().getRow();
		this.getResultSet().absolute(end - getRowCount() + row); //resultset rows are 1 based
		byte[] result = DatabaseConnectSupport.getResultSetData(info, column, this.getResultSet(), false, true, false); 
		if (afterLast) this.getResultSet().afterLast(); else this.getResultSet().absolute(end);
		return result;		
	}	
}
