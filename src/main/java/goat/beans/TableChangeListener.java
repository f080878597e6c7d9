package goat.beans;

/**
 * Reports a changed cell: its row, its column, and the new value as bytes.
 */
public interface TableChangeListener {
  void tableChanged(int row, int col, byte[] data);
}
