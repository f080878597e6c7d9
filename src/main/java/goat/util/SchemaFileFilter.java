package goat.util;

import java.io.File;

/**
 * Implements an AbstractFileFilter that defines a Schema filter type
 * for JFileChooser instances.
 */
public class SchemaFileFilter extends AbstractFileFilter
{

    /**
     * Determines if a file should be shown in the file chooser.
     * @param file the file within the current directory.
     * @return true if file should be shown.
     */
    @Override
    public boolean accept(File file)
    {
        // Directories are always accepted so the user can navigate into them.
        if (file.isDirectory())
        {
            return true;
        }
        String name = file.getName();
        // The extension is everything after the first dot. So report.v2.schema yields "v2.schema"
        // and is rejected, while .schema is accepted.
        int extIndex = name.indexOf(".");
        if (extIndex == -1)
        {
            return false;
        }
        else
        {
            String extension = name.substring(extIndex + 1);
            if (extension.equalsIgnoreCase("schema"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Returns the string description/name for this filter.
     * @return string name/description of this filter.
     */
    @Override
    public String getDescription()
    {
        return "Schema Files (*.schema)";
    }

    /**
     * Returns the file extension associated with this filter.
     * @return extension to use for files.
     */
    @Override
    public String getExtension()
    {
        return "schema";
    }
}
