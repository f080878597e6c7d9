package goat.util;

import java.io.File;

/**
 * File chooser filter that shows directories and files whose extension, taken after the first dot,
 * is xml in any case.
 */
public class XmlFileFilter extends AbstractFileFilter
{

    /**
     * Determines if a file should be shown in the file chooser.
     * @param file the file within the current directory.
     * @return true if file should be shown.
     */
    @Override
    public boolean accept(File file)
    {
        if (file.isDirectory())
        {
            return true;
        }
        String name = file.getName();
        // With the first dot as the split point, data.backup.xml yields "backup.xml" and is
        // rejected.
        int extIndex = name.indexOf(".");
        if (extIndex == -1)
        {
            return false;
        }
        else
        {
            String extension = name.substring(extIndex + 1);
            if (extension.equalsIgnoreCase("xml"))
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
        return "XML Files (*.xml)";
    }

    /**
     * Returns the file extension associated with this filter.
     * @return extension to use for files.
     */
    @Override
    public String getExtension()
    {
        return "xml";
    }
}
