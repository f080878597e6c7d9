/*
 * Combo box model over ColumnInfo objects that displays each entry by its column name, while
 * getColumnInfo still returns the full object.
 */
package goat.sql.models;

import goat.sql.ColumnInfo;

import javax.swing.DefaultComboBoxModel;

public class ColumnComboModel extends DefaultComboBoxModel {
	public ColumnComboModel(Object[] data) {
		super(data);
	}
	
	public Object getElementAt(int index) {
		ColumnInfo ci = (ColumnInfo)super.getElementAt(index);
		return ci.getColumnName();
	}

	public ColumnInfo getColumnInfo(int index) {
		return (ColumnInfo)super.getElementAt(index);
	}
}
