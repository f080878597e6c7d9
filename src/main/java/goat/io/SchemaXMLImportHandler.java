package goat.io;

import goat.util.GoatException;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressHandler;

import java.io.File;

// TEMPORARY compile skeleton, replaced by issue 5.
public class SchemaXMLImportHandler implements ProgressHandler {
	public SchemaXMLImportHandler(ImportDialog dialog, File file, int mode) throws GoatException {
	}
	public void handle(ProgressBarDialog bar) throws Exception {
	}
	public void interrupt() {
	}
	public void finished(ProgressBarDialog dialog) {
	}
}
