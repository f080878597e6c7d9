/*
 * Base for Swing file-chooser filters that accepts no file and has no description until
 * overridden, while each subclass must supply an extension.
 */
package goat.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileFilter extends FileFilter {
	public AbstractFileFilter() {
		super();
	}

	public boolean accept(File f) {
		return false;
	}

	public abstract String getExtension();

	public String getDescription() {
		return null;
	}
}
