/*
 * Extends JFileChooser so that it opens in the last directory stored by the session manager and
 * stores the chosen location back after an approved open or save. On save, if the active filter is
 * an AbstractFileFilter and the name has no dot, the filter's extension is appended. If the target
 * already exists, the user is asked to confirm, and any answer except Yes turns the result into
 * CANCEL_OPTION.
 */
package goat.util;

import goat.sessions.SessionManager;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class CustomChooser extends JFileChooser {
    
    /**
     * Constructor checks for the last used directory from Session Manager i.e. the current session manager instance
     */
    	public CustomChooser() {
    	    // The starting directory is read from the session manager singleton each time a
    	    // chooser is built.
    	    super(SessionManager.getInstance().getLastDirectory());
    	}
    	
    	public int showOpenDialog(Component parent) {
    	    int result = super.showOpenDialog(parent);
    	    if (result == JFileChooser.APPROVE_OPTION) {
    	        File file = getSelectedFile();
    	        // For open, the selected file's own absolute path is stored; showSaveDialog stores
    	        // the parent directory instead.
    	        SessionManager.getInstance().setLastDirectory(file.getAbsolutePath()); 
    	    }
    	    return result;
    	}
    	
    	public int showSaveDialog(Component parent) {
    	    	int result = super.showSaveDialog(parent);
    	    	if (result == JFileChooser.APPROVE_OPTION) {
    	    	    File file = getSelectedFile();
    	    	    FileFilter fileFilter = getFileFilter();
    	    	    if (fileFilter instanceof AbstractFileFilter) {
    	    	        String extension = ((AbstractFileFilter)fileFilter).getExtension();
    	    	        String fileName = file.getName();
    	    	        // Any dot counts, even a leading one: with extension "csv", "report"
    	    	        // becomes "report.csv", while "report.v2" is left unchanged.
    	    	        if (fileName.indexOf('.') == -1) {
    	    	            fileName = fileName + '.' + extension;
    	    	            file = new File(file.getParentFile(), fileName);
    	    	            // Updates the selection so later getSelectedFile calls return the name
    	    	            // with the extension.
    	    	            setSelectedFile(file);
    	    	        }
    	    	    }
    	    	    if (file.exists()) {
    	    	        int message = JOptionPane.showConfirmDialog(this, "The file '"
    	    	                + file.getName() + "' exists. " +
    	    	                "Do you want to overwrite it ?", "Overwrite",
    	    	                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
    	    	        // No, Cancel and closing the prompt all return CANCEL_OPTION, and in those
    	    	        // cases the last directory is not updated.
    	    	        if (message != JOptionPane.YES_OPTION) {
    	    	            return JFileChooser.CANCEL_OPTION;
    	    	        }
    	    	    }
    	    	    // For save, the parent directory of the possibly renamed file is stored.
    	    	    SessionManager.getInstance().setLastDirectory(file.getParentFile().getAbsolutePath());
    	    	}
    	    	return result;
    }
}
