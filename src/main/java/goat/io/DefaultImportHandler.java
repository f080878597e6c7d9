/*
 * Base for handlers that import rows from the file held by an ImportTargetContainer. The
 * constructor rejects a missing or unreadable file and starts in memory mode, where rows go to a
 * RowPreviewPersister; setDbPersistenceMode switches to a MappedRowDbPersister writing into a
 * database table. Subclasses parse rows and pass each to persistRow, checking isStopped between
 * rows, and call finished at the end, which reports the imported count only in database mode.
 */
package goat.io;

import goat.Goat;
import goat.io.persist.MappedRowDbPersister;
import goat.io.persist.RowPreviewPersister;
import goat.util.GoatException;
import goat.util.dialogs.ProgressBarDialog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class DefaultImportHandler
{
    /**
     * Default for rowsTobeParsed.
     */
    public static final int ALL_ROWS = -1;
    
    public static final int PERSIST_TO_MEMORY = 1;
    public static final int PERSIST_TO_DB = 2;
    
    private int rowsTobeParsed = ALL_ROWS;
    private int persistanceMode  = PERSIST_TO_MEMORY;
    /**
     * Both persisters can exist together; persistanceMode alone picks which one persistData uses,
     * and switching to the database keeps the preview persister.
     */
    private RowPreviewPersister rowPreviewPersister = null;
    private MappedRowDbPersister rowDbPersister = null;
    private boolean ignoreErrors;
    protected boolean interrupted = false;
    
    protected File importFile;
    protected ImportTargetContainer importTargetContainer;
    
    public DefaultImportHandler(ImportTargetContainer importTargetContainer) throws GoatException
    {
        this.importTargetContainer = importTargetContainer;
        importFile = importTargetContainer.getImportFile();
        
        // Checked before the preview persister is made, since it is named after this file.
        if (importFile == null || !importFile.exists() || !importFile.canRead())
        {
            throw new GoatException("Import file is null, or does not exist.");
        }
        
        setPreviewPersistenceMode();
    }
    
    public int getRowsTobeParsed()
    {
        return rowsTobeParsed;
    }

    public void setRowsTobeParsed(int rowsTobeParsed)
    {
        this.rowsTobeParsed = rowsTobeParsed;
    }

    public boolean isIgnoreErrors()
    {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean ignoreErrors)
    {
        this.ignoreErrors = ignoreErrors;
    }

    public int getPersistanceMode()
    {
        return persistanceMode;
    }

    public void setPreviewPersistenceMode()
    {
        persistanceMode = PERSIST_TO_MEMORY;
        rowPreviewPersister = new RowPreviewPersister(importFile.getName());
    }
    
    public void setDbPersistenceMode(String dbname, String table, ImportMappingHandler handler) throws SQLException
    {
        persistanceMode = PERSIST_TO_DB;
        rowDbPersister = new MappedRowDbPersister(dbname, table, handler);
    }

    public RowPreviewPersister getRowPreviewPersister()
    {
        return rowPreviewPersister;
    }

    public MappedRowDbPersister getRowDbPersister()
    {
        return rowDbPersister;
    }
    
    protected void persistData(List tokens) throws SQLException, IOException, GoatException
    {
        if (getPersistanceMode() == PERSIST_TO_MEMORY)
        {
            for (int i = 0; i < tokens.size(); i++)
            {
                ImportColumnMetaData icm = (ImportColumnMetaData) tokens.get(i);
                
                // Only the preview masks binary values: a BLOB, LONGVARBINARY or BINARY value
                // longer than 5 characters, say 8, becomes "@BinaryData@", while 5 or fewer are
                // kept. The token objects themselves are changed.
                if ((icm.getDataType() == Types.BLOB ||icm.getDataType() == Types.LONGVARBINARY || 
                        icm.getDataType() == Types.BINARY) &&
                        icm.getValue() != null && icm.getValue().length() > 5)
                {
                    icm.setValue("@BinaryData@");
                }
            }
            getRowPreviewPersister().persist(tokens);
        }
        else
        {
            // Database mode stores the values unchanged.
            getRowDbPersister().persist(tokens);
        }
    }
    
    /**
     * Persists one parsed row, then shows how many rows were read. In database mode a failing row
     * stops the import unless errors are ignored.
     */
    protected void persistRow(List tokens, int rows, ProgressBarDialog bar) throws Exception
    {
        try
        {
            persistData(tokens);
        }
        catch (Exception e)
        {
            // Memory-mode errors are always rethrown; a skipped database row still updates the
            // progress text.
            if (getPersistanceMode() != PERSIST_TO_DB || !isIgnoreErrors())
            {
                throw e;
            }
        }
        bar.setDisplayText("Rows read : " + rows);
        bar.updateDisplayText();
    }
    
    /**
     * True once interrupt() was called or the import thread was interrupted; handle() then reads
     * no further rows.
     */
    protected boolean isStopped()
    {
        // isInterrupted does not clear the thread's interrupt flag, so later checks still see it.
        return interrupted || Thread.currentThread().isInterrupted();
    }
    
    public void interrupt()
    {
        // Only sets the flag; the import stops when isStopped is next checked.
        interrupted = true;
    }
    
    public void finished(ProgressBarDialog dialog)
    {
        if (getPersistanceMode() == PERSIST_TO_DB)
        {
            // The message is shown on the Swing event thread whichever thread calls finished;
            // memory mode shows nothing.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    JOptionPane.showMessageDialog(Goat.getMainWindow(), "Imported " + 
                            DefaultImportHandler.this.getRowDbPersister().getRowsImported() +
                            " rows successfully into table '" + 
                            DefaultImportHandler.this.importTargetContainer.getTableName() + "'", 
                            "Imported Data", JOptionPane.INFORMATION_MESSAGE);
                }
            });
        }
    }
}
