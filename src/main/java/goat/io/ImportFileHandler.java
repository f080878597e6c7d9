/*
 * Contract for an import file reader: its file, a row limit (with ALL_ROWS = -1), a column count,
 * and parsing that reports to a callback handler.
 */
package goat.io;

import goat.util.GoatException;

import java.io.File;

public interface ImportFileHandler {
	public static final int ALL_ROWS = -1;

	public File getFile();

	public int getRowsTobeParsed();

	public void setRowsTobeParsed(int rowsTobeParsed);

	public int getColumnCount() throws GoatException;

	public void parseFile(ImportCallbackHandler callbackHandler) throws GoatException;
}
