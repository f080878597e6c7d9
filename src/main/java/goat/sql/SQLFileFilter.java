package goat.sql;

import goat.util.AbstractFileFilter;

import java.io.File;

/**
 * Accepts only SQL files -- ie., .sql files -- and directories for File I/O operations.
 */
public class SQLFileFilter extends AbstractFileFilter 
{
	public SQLFileFilter() 
	{
	}
	
	/* Implementation of FileFilter interface */
	public boolean accept(File file)
	{
	    if (file.isDirectory())
	        return true;
	        
	    String name = file.getName();
	    // Uses the last dot, so "a.b.sql" gives "sql" and is accepted. "x.SQL" is accepted
	    // because the match ignores case.
	    int extIndex = name.lastIndexOf(".");
	    if (extIndex == -1)
	        return false;
	        
	    String extension = name.substring(extIndex + 1);    
	    if (extension.equalsIgnoreCase("sql"))
	        return true;   
	    return false;    
	}
	
	/* Returns a description of these files */
	public String getDescription()
	{
		return "SQL Files (*.sql)";
	}
	
	/**
	 * Returns the extension that SQL files have.
	 * @return A String
	 */
	public String getExtension()
	{
		return "sql";
	}
}
