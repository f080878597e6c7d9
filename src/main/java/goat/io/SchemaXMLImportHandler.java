/*
 * Turns a validated .schema XML file into table models, then creates each table, inserts its rows
 * and adds all constraints through the persisters. The constructor parses the file. handle() does
 * the work under the progress dialog and finished() reports the result. handle() first builds
 * every table model and every foreign key from the document, so a bad type code fails before any
 * table is created. interrupt() or a thread interrupt ends handle() between tables, rows or
 * constraint models, and completed then stays false, so finished() shows nothing.
 */
package goat.io;

import goat.beans.DatabaseConnectSupport;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.database.dictionary.SQLTypeMapping;
import goat.io.persist.SchemaDbPersister;
import goat.io.persist.SimpleRowDbPersister;
import goat.relation.SQLColumnShapeModel;
import goat.relation.SQLTableShapeModel;
import goat.relation.TableIndexData;
import goat.relation.TableKeyData;
import goat.sql.ColumnInfo;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.dialogs.ProgressBarDialog;
import goat.util.dialogs.ProgressHandler;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.drawing.shapes.models.ColumnShapeModel;

/**
 * Imports a .schema file written by SchemaExportCallbackHandler into the import dialog's database.
 * Mode 1 only collects the DDL and shows it; mode 2 runs it and inserts each table's rows. All
 * tables are created and filled before any key or index is added, and foreign keys come last, so
 * neither the table order nor circular keys matter.
 */
public class SchemaXMLImportHandler implements ProgressHandler
{
    private ImportDialog dialog;
    private int mode;
    private Document document;
    private SchemaDbPersister schemaPersister;
    /**
     * Set only by interrupt(); read together with the thread's interrupt flag in isStopped().
     */
    private boolean interrupted = false;
    /**
     * Becomes true only when handle() runs to its end; a stopped or failed import leaves it false.
     */
    private boolean completed = false;
    /**
     * Counts every table model, in mode 1 as well, and is read only by the mode 2 message.
     */
    private int tableCount = 0;

    /**
     * The file is validated against export-schema.xsd and parsed here, so a bad file is reported
     * before any work starts.
     */
    public SchemaXMLImportHandler(ImportDialog dialog, File file, int mode) throws GoatException
    {
        this.dialog = dialog;
        this.mode = mode;
        try
        {
            // Validation reads its own stream of the file, and the DOM is then parsed from the
            // file a second time.
            Helper.validateXML(new FileInputStream(file), "export-schema.xsd");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness gives elements a local name; without it getLocalName() is null
            // and children() would match nothing.
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(file);
        }
        catch (Exception e)
        {
            // Validation and parse failures alike reach the caller with their message under one
            // heading.
            throw new GoatException("Schema Validation Error:\n" + e.getMessage(), e);
        }
        // The persister is given the mode, and in mode 1 it collects the DDL that finished() reads
        // back with getSchemaDdl().
        schemaPersister = new SchemaDbPersister(dialog.getDbname(), mode);
    }

    public void handle(ProgressBarDialog bar) throws Exception
    {
        String dbname = dialog.getDbname();
        Dictionary dict = null;
        // The dictionary is picked by the connected database's product name, falling back to the
        // default one.
        String prodName = DatabaseConnectSupport.getInstance(dbname).getDatabaseProductName();
        if (DictionaryFactory.hasDictionary(prodName))
            dict = DictionaryFactory.getDictionary(prodName);
        else
            dict = DictionaryFactory.getDefaultDictionary();

        // Keyed by table name and kept in file order, so constraints are later added in the order
        // the tables appear.
        Map<String, SQLTableShapeModel> models = new LinkedHashMap<String, SQLTableShapeModel>();
        // The "*" namespace with a local name finds table elements at any depth, in document
        // order.
        NodeList tables = document.getElementsByTagNameNS("*", "table");
        for (int i = 0; i < tables.getLength(); i++)
        {
            Element table = (Element) tables.item(i);
            SQLTableShapeModel model = new SQLTableShapeModel(table.getAttribute("name"));
            List<ColumnShapeModel> columns = new ArrayList<ColumnShapeModel>();
            for (Element def : children(table, "column-def"))
            {
                // The file carries java.sql.Types codes; the dictionary names the database type.
                int type = Integer.parseInt(def.getAttribute("type"));
                // Models are only built in this pass, so a missing mapping throws before any DDL
                // runs.
                SQLTypeMapping mapping = dict.getTypeMapping(type);
                if (mapping == null)
                {
                    throw new GoatException("No import mapping for java.sql.Types " + type + " in dictionary '"
                            + dict.getDatabaseProductName() + "'");
                }
                ColumnInfo info = new ColumnInfo(def.getAttribute("name"));
                info.setTableName(model.getTitle());
                info.setDataType(type);
                info.setType(mapping.getTypeName());
                // getAttribute returns "" for an absent attribute, which parseInt rejects with a
                // NumberFormatException.
                info.setSize(Integer.parseInt(def.getAttribute("size")));
                info.setPrecision(Integer.parseInt(def.getAttribute("precision")));
                // parseBoolean gives true only for "true", ignoring case; any other text, or an
                // absent attribute, is false.
                info.setNullable(Boolean.parseBoolean(def.getAttribute("nullable")));
                info.setPrimary(Boolean.parseBoolean(def.getAttribute("primary")));
                SQLColumnShapeModel column = new SQLColumnShapeModel(info.getColumnName(), model);
                column.setPrimary(info.isPrimary());
                column.setColumnInfo(info);
                columns.add(column);
            }
            model.setColumnModelList(columns);
            // Takes the first constraints element anywhere below the table; when there is none,
            // item(0) is null and children() returns an empty list.
            Element constraints = (Element) table.getElementsByTagNameNS("*", "constraints").item(0);
            for (Element pk : children(constraints, "pkey-constraint"))
            {
                model.getTableKeyData().add(new TableKeyData(pk.getAttribute("name"), Helper.getAsList(pk.getAttribute("columns"))));
            }
            for (Element idx : children(constraints, "index"))
            {
                TableIndexData tid = new TableIndexData(idx.getAttribute("name"), model.getTitle(),
                        Boolean.parseBoolean(idx.getAttribute("unique")), Boolean.parseBoolean(idx.getAttribute("ascending")));
                for (String column : Helper.getAsList(idx.getAttribute("columns")))
                {
                    tid.addColumn(column);
                }
                model.getTableIndexData().add(tid);
            }
            models.put(model.getTitle(), model);
        }

        // A foreign key is written under the table the export placed it in, which for circular
        // keys is the referenced one; it belongs to the table its fkTable names. The keys go into
        // models of their own, added after every primary key exists.
        Map<String, SQLTableShapeModel> foreignKeys = new LinkedHashMap<String, SQLTableShapeModel>();
        // Collects fkey-constraint elements from the whole document, whatever table they were
        // written under.
        NodeList keys = document.getElementsByTagNameNS("*", "fkey-constraint");
        for (int i = 0; i < keys.getLength(); i++)
        {
            Element fk = (Element) keys.item(i);
            SQLTableShapeModel pkTable = table(models, fk.getAttribute("pkTable"));
            SQLTableShapeModel fkTable = table(models, fk.getAttribute("fkTable"));
            // One extra model per referencing table gathers all of that table's foreign keys.
            if (foreignKeys.get(fkTable.getTitle()) == null)
                foreignKeys.put(fkTable.getTitle(), new SQLTableShapeModel(fkTable.getTitle()));
            foreignKeys.get(fkTable.getTitle()).getTableKeyData().add(new TableKeyData(TableKeyData.TYPE_IMPORT,
                    fk.getAttribute("name"), pkTable, column(pkTable, fk.getAttribute("pkColumn")),
                    fkTable, column(fkTable, fk.getAttribute("fkColumn"))));
        }

        // A second pass over the same node list, so tables are created in file order; the stop
        // check runs before each table.
        for (int i = 0; i < tables.getLength() && !isStopped(); i++)
        {
            Element table = (Element) tables.item(i);
            SQLTableShapeModel model = models.get(table.getAttribute("name"));
            bar.setDisplayText("Creating Table : " + model.getTitle());
            bar.updateDisplayText();
            // Mode 1 goes no further for this table, so no row is read.
            schemaPersister.persistTableOnly(model);
            if (mode == 1)
                continue;
            // Each table gets its own row persister bound to that table's model.
            SimpleRowDbPersister rowPersister = new SimpleRowDbPersister(dbname, model);
            int count = 0;
            for (Element data : children(table, "data"))
            {
                for (Element row : children(data, "row"))
                {
                    // Returns without setting completed, so finished() shows no result for a
                    // partial import.
                    if (isStopped())
                        return;
                    List<ImportColumnMetaData> tokens = new ArrayList<ImportColumnMetaData>();
                    for (Element column : children(row, "column"))
                    {
                        // Only is_null="true" yields NULL; other text is URL-decoded as UTF-8, so
                        // "a%20b" and "a+b" both become "a b".
                        String value = "true".equals(column.getAttribute("is_null")) ? null
                                : URLDecoder.decode(column.getTextContent(), "UTF-8");
                        tokens.add(new ImportColumnMetaData(value, column.getAttribute("name"),
                                Integer.parseInt(column.getAttribute("type"))));
                    }
                    rowPersister.persistRow(tokens);
                    // The count runs across all data elements of the table, not per element.
                    bar.setDisplayText("Inserting Rows : " + model.getTitle() + ", Row : " + (++count));
                    bar.updateDisplayText();
                }
            }
        }
        // Table models, with their primary keys and indexes, come first and the foreign key models
        // after them, so in mode 1 the DDL also lists constraints after all tables.
        List<SQLTableShapeModel> constraints = new ArrayList<SQLTableShapeModel>(models.values());
        constraints.addAll(foreignKeys.values());
        for (SQLTableShapeModel model : constraints)
        {
            if (isStopped())
                return;
            bar.setDisplayText("Adding Constraints : " + model.getTitle());
            bar.updateDisplayText();
            schemaPersister.persistConstraintsOnly(model);
        }
        tableCount = models.size();
        completed = true;
    }

    private boolean isStopped()
    {
        // isInterrupted() reads the thread's flag without clearing it.
        return interrupted || Thread.currentThread().isInterrupted();
    }

    /**
     * A key may point to a table the file does not hold; a bare model then carries its name.
     */
    private SQLTableShapeModel table(Map<String, SQLTableShapeModel> models, String name)
    {
        SQLTableShapeModel model = models.get(name);
        return model != null ? model : new SQLTableShapeModel(name);
    }

    private SQLColumnShapeModel column(SQLTableShapeModel table, String name)
    {
        // A column the model lacks gets a new column model that is not added to the table's column
        // list.
        SQLColumnShapeModel column = table.getColumnModel(name);
        return column != null ? column : new SQLColumnShapeModel(name, table);
    }

    private List<Element> children(Element parent, String localName)
    {
        List<Element> list = new ArrayList<Element>();
        // A table written without its constraints element has no such children.
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Only direct children count, so a column element is found under its row but never
            // straight under data.
            if (n instanceof Element && localName.equals(n.getLocalName()))
            {
                list.add((Element) n);
            }
        }
        return list;
    }

    public void interrupt()
    {
        // Only sets the flag; handle() sees it at its next table, row or constraint check.
        interrupted = true;
    }

    /**
     * Nothing else shows the DDL of mode 1, so it is shown here once the whole file is done.
     */
    public void finished(ProgressBarDialog progressDialog)
    {
        if (!completed)
            return;
        if (mode == 1)
        {
            // The collected DDL is trimmed and shown in a read-only, scrollable area.
            JTextArea area = new JTextArea(schemaPersister.getSchemaDdl().trim(), 20, 60);
            area.setEditable(false);
            JOptionPane.showMessageDialog(dialog, new JScrollPane(area), "Generated DDL", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            JOptionPane.showMessageDialog(dialog, "Imported " + tableCount + " tables successfully into database '"
                    + dialog.getDbname() + "'", "Imported Schema", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
