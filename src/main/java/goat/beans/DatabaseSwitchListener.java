package goat.beans;

/**
 * Called on a database switch; receives the name given as oldInstance.
 */
public interface DatabaseSwitchListener {
  void databaseSwitch(String oldInstance);
}
