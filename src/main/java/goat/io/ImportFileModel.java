/*
 * Read-only table model that previews the first rows of the container's import file. On
 * construction it picks an XML or a text handler from the file name and limits it to
 * ROWS_TO_BE_FETCHED rows. It runs the handler behind a progress dialog and waits for it to
 * finish. Counts and cell values are then served from the handler's row preview persister. When
 * the file is null or missing, no handler is created and both counts are zero.
 */
package goat.io;

import goat.util.dialogs.ErrorDialog;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressCallbackHandler;
import goat.util.dialogs.ProgressHandler;

import java.io.File;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ImportFileModel implements TableModel {
	private ImportTargetContainer importTargetContainer;
	/**
	 * Row limit for the preview: only 5 rows are parsed.
	 */
	private static final int ROWS_TO_BE_FETCHED = 5;

	private DefaultImportHandler importHandler;

	public ImportFileModel(ImportTargetContainer importTargetContainer) {
		this.importTargetContainer = importTargetContainer;
		File file = importTargetContainer.getImportFile();
		if (file == null || !file.exists()) {
			return;
		}
		initialize();
	}

	private void initialize() {
		File file = importTargetContainer.getImportFile();
		try {
			if (file.getName().toLowerCase().endsWith("xml")) {
				importHandler = new XMLImportHandler(importTargetContainer);
			} else {
				importHandler = new TextImportHandler(importTargetContainer);
			}
			importHandler.setRowsTobeParsed(ROWS_TO_BE_FETCHED);
			ProgressBarDialog progressDialog = null;
			// The handler is passed to ProgressBarDialog through whichever of its two interfaces
			// it implements, and ProgressHandler is checked first.
			if (importHandler instanceof ProgressHandler) {
				progressDialog = new ProgressBarDialog(importTargetContainer.getImportDialog(), "Analyzing...", (ProgressHandler) importHandler);
			} else {
				progressDialog = new ProgressBarDialog(importTargetContainer.getImportDialog(), "Analyzing...", (ProgressCallbackHandler) importHandler);
			}
			progressDialog.setIndeterminate(true);
			progressDialog.showProgressDialog();
			// Blocks until the parsing thread ends, so the persister is filled before the
			// constructor returns.
			progressDialog.getRunningThread().join();
		} catch (Exception e) {
			new ErrorDialog("Error while parsing file.", e).setVisible(true);
		}
	}

	public DefaultImportHandler getImportHandler() {
		return importHandler;
	}

	public int getColumnCount() {
		if (importHandler == null) {
			return 0;
		}
		return importHandler.getRowPreviewPersister().getColumnCount();
	}

	public int getRowCount() {
		if (importHandler == null) {
			return 0;
		}
		return importHandler.getRowPreviewPersister().getRowCount();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public Class<String> getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return importHandler.getRowPreviewPersister().getValue(rowIndex, columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	public String getColumnName(int columnIndex) {
		// Columns have no real names; they are numbered from zero, giving "#0", "#1" and so on.
		return "#" + columnIndex;
	}

	/**
	 * Listeners are not kept, since the model offers no way to change its data after construction.
	 */
	public void addTableModelListener(TableModelListener l) {
	}

	public void removeTableModelListener(TableModelListener l) {
	}
}
