package goat.editors;

import goat.sql.ColumnInfo;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.sql.SQLException;

/**
 * This class is used for passing useful and contextual data to editors from
 * the main database table.
 */
public class EditorContext {
	
	private Rectangle bounds;
	private byte[] data;
	private Component parent;
	private int row;
	private int col;
	private EditorInfo editorInfo;
	private ColumnInfo columnInfo;
	
	/**
	 * All arguments are stored by reference without checks. The data array is the caller's own, so
	 * changes made through getData are seen by every holder of that array.
	 */
	public EditorContext(
			Component parent, EditorInfo info, byte[] data, int row, int col, ColumnInfo columnInfo,
			Rectangle bounds) throws SQLException, IOException {
		
		this.parent = parent;
		this.editorInfo = info;
		this.columnInfo = columnInfo;
		this.bounds = bounds;
		this.data = data;
		this.row = row;
		this.col = col;
	}
	
	/**
	 * Get the component which is the parent of the editor
	 * @return the parent component
	 */
	public Component getParent() {
		return parent;
	}
	
	/**
	 * Get the row position of the current cell
	 * @return the row position
	 */
	public int getRow() {
		return row;
	}
	
	/**
	 * Get the column position of the current cell
	 * @return the column position
	 */
	public int getColumn() {
		return col;
	}
	
	/**
	 * Get the metadata information for the column in which the cell resides
	 * @return the column metadata
	 */
	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}
	
	/**
	 * Get the editor info record which contains display info for the editor
	 * @return the editor info
	 */
	public EditorInfo getEditorInfo() {
		return editorInfo;
	}
	
	/**
	 * Gets the x,y position and width and height of the cell in which the editor is
	 * launched 
	 * @return the x, y, width and height
	 */
	public Rectangle getBounds() {
		// The same Rectangle that was passed in; changing it changes this context's bounds.
		return bounds;
	}
	
	/**
	 * Get the data contents of the cell
	 * @return byte array of the cell data
	 */
	public byte[] getData() {
		// May be null if the caller passed null.
		return data;
	}
}
