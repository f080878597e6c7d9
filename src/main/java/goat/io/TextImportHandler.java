package goat.io;

import goat.util.GoatException;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a delimited text file, one row per line, as written by File > Export as delimited text.
 * Every field is a VARCHAR token without a column name; an empty field is a NULL, as the export
 * writes NULL.
 */
public class TextImportHandler extends DefaultImportHandler implements ProgressHandler
{
    public TextImportHandler(ImportTargetContainer importTargetContainer) throws GoatException
    {
        super(importTargetContainer);
    }

    /**
     * Parses the file from its start on every call, so the same handler previews and later
     * imports. The delimiter is a literal character, and the -1 limit keeps trailing empty fields:
     * with ',' the line "1,,c," gives 1, NULL, c, NULL.
     */
    public void handle(ProgressBarDialog bar) throws Exception
    {
        interrupted = false;
        Pattern delimeter = Pattern.compile(Pattern.quote(importTargetContainer.getDelimeter()));
        BufferedReader reader = new BufferedReader(new FileReader(importFile));
        try
        {
            int rows = 0;
            String line;
            while ((getRowsTobeParsed() == ALL_ROWS || rows < getRowsTobeParsed())
                    && !isStopped()
                    && (line = reader.readLine()) != null)
            {
                String[] fields = delimeter.split(line, -1);
                List<ImportColumnMetaData> tokens = new ArrayList<ImportColumnMetaData>();
                for (int i = 0; i < fields.length; i++)
                {
                    tokens.add(new ImportColumnMetaData(fields[i].length() == 0 ? null : fields[i], null, Types.VARCHAR));
                }
                persistRow(tokens, ++rows, bar);
            }
        }
        finally
        {
            reader.close();
        }
    }
}
