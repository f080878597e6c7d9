package goat.io;

import goat.util.GoatException;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the data/row/column file written by File > Export as XML. Each column becomes a token
 * carrying its name and java.sql.Types code; its value is URL-decoded, and is_null="true" gives a
 * NULL.
 */
public class XMLImportHandler extends DefaultImportHandler implements ProgressHandler
{
    public XMLImportHandler(ImportTargetContainer importTargetContainer) throws GoatException
    {
        super(importTargetContainer);
    }

    /**
     * Parses the file from its start on every call, so the same handler previews and later
     * imports. Parsing is cut short by a StopParsing thrown once enough rows are read or the job
     * is stopped.
     */
    public void handle(ProgressBarDialog bar) throws Exception
    {
        interrupted = false;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        try
        {
            parser.parse(importFile, new RowHandler(bar));
        }
        catch (StopParsing e)
        {
        }
        catch (SAXException e)
        {
            // A failed row reaches the progress dialog as itself, not wrapped by the parser.
            throw e.getException() != null ? e.getException() : e;
        }
    }

    private static class StopParsing extends SAXException
    {
    }

    private class RowHandler extends DefaultHandler
    {
        private ProgressBarDialog bar;
        private List<ImportColumnMetaData> tokens;
        private StringBuffer value;
        private String name;
        private int type;
        private boolean isNull;
        private int rows = 0;

        RowHandler(ProgressBarDialog bar)
        {
            this.bar = bar;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (isStopped())
            {
                throw new StopParsing();
            }
            if (localName.equals("row"))
            {
                tokens = new ArrayList<ImportColumnMetaData>();
            }
            else if (localName.equals("column"))
            {
                name = attributes.getValue("name");
                type = Integer.parseInt(attributes.getValue("type"));
                isNull = "true".equals(attributes.getValue("is_null"));
                value = new StringBuffer();
            }
        }

        public void characters(char[] ch, int start, int length)
        {
            if (value != null)
            {
                value.append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (localName.equals("column"))
            {
                try
                {
                    tokens.add(new ImportColumnMetaData(isNull ? null : URLDecoder.decode(value.toString(), "UTF-8"), name, type));
                }
                catch (java.io.UnsupportedEncodingException e)
                {
                    throw new SAXException(e);
                }
                value = null;
            }
            else if (localName.equals("row"))
            {
                try
                {
                    persistRow(tokens, ++rows, bar);
                }
                catch (Exception e)
                {
                    throw new SAXException(e);
                }
                if (getRowsTobeParsed() != ALL_ROWS && rows >= getRowsTobeParsed())
                {
                    throw new StopParsing();
                }
            }
        }
    }
}
