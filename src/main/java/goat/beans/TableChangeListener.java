package goat.beans;

/**
 * Reports changed rows, an operation code, and the SQL as bytes.
 */
public interface TableChangeListener {
  void tableChanged(int updatedRows, int operation, byte[] sql);
}
