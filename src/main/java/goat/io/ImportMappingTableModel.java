/*
 * Table model behind the import-mappings editor. Column 0 lists a fixed set of java.sql.Types
 * constants, and each further column holds one session dictionary's mapping for every row. Every
 * column is built by walking the header array, so all columns share its row order, and each cell
 * is looked up by that row's Types value. Cells hold DataRenderer objects that wrap a mapping. An
 * edit passes through setValueAt, which parses the typed text into the wrapped mapping and marks
 * the owning dialog dirty; invalid text instead shows a warning and the old value stays.
 */
package goat.io;

import goat.database.dictionary.Dictionary;
import goat.database.dictionary.SQLTypeMapping;
import goat.sessions.SessionManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class ImportMappingTableModel extends DefaultTableModel
{
  /**
   * Row labels, kept so that createDataArray can build every dictionary column in the same row
   * order.
   */
  private HeaderRenderer[] headers;
  /**
   * Owning dialog: it is the parent of warning popups and receives the dirty flag after each
   * accepted edit.
   */
  private ImportMappingsDialog parent;
  /**
   * Type-name part shared by the three patterns: letters, digits and spaces only, possibly empty.
   * The size patterns accept n or N, e.g. VARCHAR(n) or NUMBER(N,n).
   */
  private static String nameStr = "[A-Za-z0-9 ]*";
  private static Pattern nameOnlyPattern = Pattern.compile(nameStr);
  private static Pattern nameAndSizePattern = Pattern.compile(nameStr +"[(][nN][)]");
  private static Pattern nameSizeAndPrecisionPattern = Pattern.compile(nameStr + "[(][nN],[nN][)]");
  
  public ImportMappingTableModel(ImportMappingsDialog parent)
  {
    this.parent = parent;
    initialize();
  }
  
  private void initialize()
  {
    List<Dictionary> dictionaries = SessionManager.getInstance().getDictionaries();
    // Must be set before any dictionary column is built, since createDataArray walks this array.
    headers = createHeaderArray();
    addColumn("java.sql.Types", headers);
    for(Dictionary dict : dictionaries)
    {
      addColumn(dict.getDatabaseProductName(), createDataArray(dict));
    }
  }
  
  private DataRenderer[] createDataArray(Dictionary dict)
  {
    List<DataRenderer> list = new ArrayList<DataRenderer>();
    for(HeaderRenderer header : headers)
    {
      // Mapping for this row's Types value. DataRenderer reads its type name at once, so the
      // dictionary must return a mapping for every constant in the header array.
      SQLTypeMapping mapping = dict.getTypeMapping(header.getValue());
      DataRenderer r = new DataRenderer(mapping);
      list.add(r);
    }
    return list.toArray(new DataRenderer[0]);
  }
  
  private HeaderRenderer[] createHeaderArray()
  {
    return new HeaderRenderer[]{
        new HeaderRenderer("Types.BIT",Types.BIT),
        new HeaderRenderer("Types.TINYINT", Types.TINYINT),
        new HeaderRenderer("Types.SMALLINT",Types.SMALLINT),
        new HeaderRenderer("Types.INTEGER",Types.INTEGER),
        new HeaderRenderer("Types.BIGINT",Types.BIGINT),
        new HeaderRenderer("Types.DOUBLE",Types.DOUBLE),
        new HeaderRenderer("Types.FLOAT",Types.FLOAT),
        new HeaderRenderer("Types.REAL", Types.REAL),
        new HeaderRenderer("Types.DATE",Types.DATE),
        new HeaderRenderer("Types.TIME", Types.TIME),
        new HeaderRenderer("Types.TIMESTAMP",Types.TIMESTAMP),
        new HeaderRenderer("Types.LONGVARBINARY",Types.LONGVARBINARY),
        new HeaderRenderer("Types.LONGVARCHAR",Types.LONGVARCHAR),
        new HeaderRenderer("Types.BOOLEAN",Types.BOOLEAN),
        new HeaderRenderer("Types.BINARY",Types.BINARY),
        new HeaderRenderer("Types.BLOB",Types.BLOB),
        new HeaderRenderer("Types.CLOB",Types.CLOB),
        new HeaderRenderer("Types.CHAR",Types.CHAR),
        new HeaderRenderer("Types.VARCHAR",Types.VARCHAR),
        new HeaderRenderer("Types.VARBINARY",Types.VARBINARY),
        new HeaderRenderer("Types.DECIMAL",Types.DECIMAL),
        new HeaderRenderer("Types.NUMERIC", Types.NUMERIC)
      };
  }
 
  
  public boolean isCellEditable(int row, int column)
  {
    // Column 0 holds the fixed Types labels, so only dictionary columns can be edited.
    if(column == 0)
      return false;
    else
      return super.isCellEditable(row, column);
  }
  
  public Vector getColumnIdentifiers()
  {
    // Returns the model's live identifier vector, which ImportMappingsDialog.removeDatabase edits
    // in place before calling setDataVector.
    return columnIdentifiers;
  }
  
  public void setValueAt(Object aValue, int row, int column)
  {
    // The cell's DataRenderer is updated in place rather than replaced, so the column keeps the
    // same SQLTypeMapping object that saving later collects.
    DataRenderer origVal = (DataRenderer)getValueAt(row, column);
    try
    {
      origVal.setRenderingValue(aValue.toString());
    }
    catch(IllegalArgumentException e)
    {
      // A rejected entry is reported and dropped. The mapping is untouched, because
      // setRenderingValue validates before changing anything, and the dialog is not marked dirty.
      JOptionPane.showMessageDialog(parent, e.getMessage(), "Already Connected", JOptionPane.WARNING_MESSAGE);
      return;
    }
    parent.setDirty(true);
    // Stores the same object back so that DefaultTableModel fires a cell-updated event and the
    // table repaints the new text.
    super.setValueAt(origVal, row, column);
  }
  
  /**
   * Label cell for column 0: it shows its title and carries the java.sql.Types int used to look up
   * each dictionary's mapping.
   */
  class HeaderRenderer 
  {
    private String title;
    private int value;
    
    public HeaderRenderer(String title, int value)
    {
      this.title = title;
      this.value = value;
    }
    
    public String toString()
    {
      return title;
    }
    
    public int getValue()
    {
      return value;
    }
    
  }
  
  
  /**
   * Editable cell for one dictionary and one type. Its text is the mapping shown as name, name(n)
   * or name(n,n).
   */
  class DataRenderer 
  {
    private SQLTypeMapping mapping;
    private String renderingValue;
    
    public DataRenderer(SQLTypeMapping mapping)
    {
      this.mapping = mapping;
      renderingValue = getRenderingValueFromMapping();
    }
    
    /**
     * Precision is shown only when size is also required. For example, typeName NUMBER with both
     * flags gives NUMBER(n,n), and with only size it gives NUMBER(n).
     */
    public String getRenderingValueFromMapping()
    {
      String retVal = mapping.getTypeName();
      if(mapping.isRequireSize())
      {
        retVal+="(n";
        if(mapping.isRequirePrecision())
        {
          retVal += ",n";
        }
        retVal += ")";
      }
      return retVal;
    }
    
    public SQLTypeMapping getSQLTypeMapping()
    {
      return mapping;
    }
    
    public void setRenderingValue(String newValue)
    {
      if(newValue == null || newValue.trim().length() == 0)
      {
        throw new IllegalArgumentException("Null or empty values not allowed");
      }
      newValue = newValue.trim();
      boolean nameMatch = nameOnlyPattern.matcher(newValue).matches();
      boolean nameSizeMatch = nameAndSizePattern.matcher(newValue).matches();
      boolean nameSizePrecisionMatch = nameSizeAndPrecisionPattern.matcher(newValue).matches();
      // The three patterns cannot overlap, so at most one flag is true. (a == b) == c is then true
      // when exactly one is true: false,true,false gives (false) == false, which is true. All
      // false gives (true) == false, so only text matching none of the forms throws.
      if(!(nameMatch == nameSizeMatch == nameSizePrecisionMatch))
      {
        throw new IllegalArgumentException("Invalid Pattern Specified. It should match <sqlType>(n,n) / <sqlType>(n) / <sqlType> ");
      }
      if(nameMatch)
      {
        mapping.setTypeName(newValue);
        mapping.setRequirePrecision(false);
        mapping.setRequireSize(false);
      }
      else if(nameSizeMatch)
      {
        // Drops the trailing (n), three characters, so VARCHAR(n) becomes VARCHAR. A space before
        // the bracket stays in the name.
        mapping.setTypeName(newValue.substring(0,newValue.length()-3));
        mapping.setRequireSize(true);
        mapping.setRequirePrecision(false);
      }
      else if(nameSizePrecisionMatch)
      {
        // Drops the trailing (n,n), five characters: NUMBER(n,n) has length 11, so the first 6 are
        // kept, giving NUMBER.
        mapping.setTypeName(newValue.substring(0,newValue.length()-5));
        mapping.setRequireSize(true);
        mapping.setRequirePrecision(true);
      }
      // The trimmed text is shown as typed, so an uppercase N is kept in the display.
      renderingValue = newValue;
    }
    
    public String toString()
    {
      return renderingValue;
    }
    
    /**
     * Copies the mapping into a new SQLTypeMapping so that a column seeded from this cell can be
     * edited without changing the source column.
     */
    public DataRenderer clone()
    {
      SQLTypeMapping cloneMap = new SQLTypeMapping(mapping.getTypeName(),mapping.getTypeValue(),
                                                  mapping.isRequireSize(), mapping.isRequirePrecision());
      return new DataRenderer(cloneMap);
    }
  }
}
