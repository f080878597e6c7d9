package goat.sql;

import java.io.File;

/**
 * SQLFileListener is a listener for File I/O actions.
 * An implementing class opens/saves SQL files and copies/cuts/pastes text.
 */
 
public interface SQLFileListener 
{
	/**
	 * No method returns a status, so implementations handle their own failures.
	 */
	public void openSQLFile(File file);
	
	public void saveSQLFile(File file);
	
	public void copyText();
	
	public void cutText();
	
	public void pasteText();
}
