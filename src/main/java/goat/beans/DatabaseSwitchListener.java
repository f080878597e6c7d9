package goat.beans;

/**
 * Called on a database switch; receives the name of the database switched to.
 */
public interface DatabaseSwitchListener {
  void databaseSwitch(String newName);
}
