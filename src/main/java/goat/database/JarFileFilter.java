/*
 * Chooser filter that shows directories and files whose last extension is jar or zip, compared
 * without regard to case.
 */
package goat.database;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class JarFileFilter extends FileFilter {

  public boolean accept(File file) {
    if (file.isDirectory()) return true;
    String name = file.getName();
    // Only the text after the last dot counts, so a name with no dot is rejected.
    int extIndex = name.lastIndexOf(".");
    if (extIndex == -1) return false;
    String extension = name.substring(extIndex + 1);
    if (!extension.equalsIgnoreCase("jar")
        && !extension.equalsIgnoreCase("zip")) { return false; }
    return true;
  }

  public String getDescription() {
    return "Jar Files (*.jar, *.zip)";
  }
}
