package goat.io;

import goat.util.GoatException;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressHandler;

// TEMPORARY compile skeleton, replaced by issue 5.
public class TextImportHandler extends DefaultImportHandler implements ProgressHandler {
	public TextImportHandler(ImportTargetContainer c) throws GoatException {
		super(c);
	}
	public void handle(ProgressBarDialog bar) throws Exception {
	}
	public void interrupt() {
	}
}
