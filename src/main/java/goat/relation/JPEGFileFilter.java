package goat.relation;

import goat.util.AbstractFileFilter;

import java.io.File;

/**
 *  This file filter filters the file selection dialog for JPEG files.
 * 
 */
public class JPEGFileFilter extends AbstractFileFilter 
{

	//Accept all directories and all JPEG files.
	public boolean accept(File file) 
	{
		if (file.isDirectory()) 
		{
	        return true;
	    }
		String name = file.getName();
	    // lastIndexOf takes the final extension, so a.tar.jpg passes and a.jpg.txt does not. A
	    // trailing dot leaves an empty extension, which is rejected.
	    int extIndex = name.lastIndexOf(".");
	    
	    if(extIndex == -1)
	    {
	    	return false;//no extension...
	    }
	    String extension = name.substring(extIndex+1);

	    if (extension.equalsIgnoreCase("jpg"))
	    {
	    	return true;
	    }
	    return false;
	}
	
	//The description of this filter
	public String getDescription() 
	{
		return "JPEG Files (*.jpg)";
	}
	
	public String getExtension() 
	{
		return "jpg";
	}

}
