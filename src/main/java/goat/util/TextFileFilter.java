package goat.util;

import java.io.File;

/**
 * File chooser filter for text files (*.txt) and directories.
 */
public class TextFileFilter extends AbstractFileFilter {

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".txt");
    }

    public String getDescription() {
        return "Text Files (*.txt)";
    }

    public String getExtension() {
        return "txt";
    }
}
