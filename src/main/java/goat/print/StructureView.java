/*
 * Builds a Swing panel describing the structure of one table, view or procedure: a caption above a
 * read-only grid. The table constructor lists the columns of a table shape model, and for type
 * "Table" it also queries the database for indexes and adds a second grid. The procedure
 * constructor takes a list of parameter ColumnInfo objects instead. Both constructors call
 * initialize, which picks the display from the type string and shows an error dialog if building
 * it fails. printComp then holds the built panel, and its size is reported for printing.
 */
package goat.print;

import goat.beans.DatabaseQuerySupport;
import goat.relation.SQLColumnShapeModel;
import goat.relation.TableIndexData;
import goat.sql.ColumnInfo;
import goat.util.GoatException;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import util.drawing.shapes.models.TableShapeModel;

public class StructureView extends JPanel {
    private String name = null;
    /**
     * Holds the panel built in initialize; it stays null if building failed.
     */
    private JComponent printComp = null;
    private TableShapeModel tableShapeModel;
    /**
     * "Table" and "View" show the column grid, only "Table" adds indexes, and any other value
     * shows procedure columns.
     */
    private String  currentTableType;
    private JLabel desc;
    private String dbname;
    /**
     * Set only by the procedure constructor; the table constructor sets tableShapeModel instead,
     * leaving this null.
     */
    private List procedureColumns;
	public StructureView(String dbname, String currentTableType, TableShapeModel tableInfo) {
        this.dbname = dbname;
        this.tableShapeModel = tableInfo;
        name = tableInfo.getTitle();
        this.currentTableType = currentTableType;
        initialize();
    }
    /**
     * Used for types other than "Table" and "View", which go to the procedure display.
     */
    public StructureView(String dbname, String currentTableType, String procedureName, List procedureColumns) {
        this.dbname = dbname;
        name = procedureName;
        this.procedureColumns = procedureColumns;
        this.currentTableType = currentTableType;
        initialize();
    }
    
    private void initialize(){
        this.setLayout(new BorderLayout(0,5));
        this.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
        // The caption is HTML so that the name shows in bold italics; the name is inserted as-is.
        desc = new JLabel("<html><body>Structure information for : <b><i>" + name +"</i></b></body></html>");
        this.add(desc,BorderLayout.NORTH);
        try{
         // Only the exact strings "Table" and "View" choose the column grid. Any other value goes
         // to the procedure grid, and a null type ends in the error dialog below.
         if(currentTableType.equals("Table") || currentTableType.equals("View")){
            this.printComp = this.getTableDisplay();
            } else {
                this.printComp = this.getProcedureDisplay();
            }
            this.add(printComp,BorderLayout.CENTER);
       }catch(Exception e) {
           new ErrorDialog("Error retrieving properties information",e).setVisible(true);
       }   	
    }
    /**
     * Returns the built panel's current size, which is zero until it has been laid out.
     */
    public int getTableWidth(){
        return this.printComp.getWidth();
    }
    public int getTableHeight() {
        return this.printComp.getHeight();
    }

    /**
     * Gives each column of the table model one row of six cells: primary key flag, name, type,
     * size, precision and nullable. Boolean and Integer cells let DataModel report those classes,
     * so JTable draws check boxes and right-aligned numbers by default.
     */
    private JComponent getTableDisplay() throws GoatException, SQLException {
        Vector<String> columns = new Vector<String>(7);
        columns.add("Primary Key");
        columns.add("Column Name");
        columns.add("Data Type");
        columns.add("Size");
        columns.add("Precision");
        columns.add("Nullable");
        Vector<Vector<Comparable>> rows = new Vector<Vector<Comparable>>();
        for(int i = 0; i < this.tableShapeModel.getColumnModelList().size(); i++){
            Vector<Comparable> currentColumn = new Vector<Comparable>(4);
            // Every entry in the model's column list must be an SQLColumnShapeModel.
            SQLColumnShapeModel m=(SQLColumnShapeModel)this.tableShapeModel.getColumnModelList().get(i);
            ColumnInfo info = m.getColumnInfo();
            if(info.isPrimary()){
                currentColumn.add(new Boolean(true));
            } else {
                currentColumn.add(new Boolean(false));
            }
            currentColumn.add(info.getColumnName());
            currentColumn.add(info.getType());
            currentColumn.add(new Integer(info.getSize()));
            currentColumn.add(new Integer(info.getPrecision()));
            currentColumn.add(new Boolean(info.isNullable()));
            rows.add(currentColumn);
        }
        DataModel myModel = new DataModel(rows,columns);
        JTable table = new JTable(myModel);
        table.setPreferredScrollableViewportSize(new Dimension(50,50));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        // Only header alignment is set here; cell alignment comes from JTable's class-based
        // default renderers.
        columnModel.getColumn(0).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.CENTER));
        columnModel.getColumn(1).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.LEFT));
        columnModel.getColumn(2).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.LEFT));
        columnModel.getColumn(3).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.RIGHT));
        columnModel.getColumn(4).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.RIGHT));
        columnModel.getColumn(5).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.CENTER));
        // Columns are looked up by header name, so these widths follow the six headers above.
        table.getColumn(table.getColumnName(0)).setPreferredWidth(70);
        table.getColumn(table.getColumnName(1)).setPreferredWidth(180);
        table.getColumn(table.getColumnName(2)).setPreferredWidth(50);
        table.getColumn(table.getColumnName(3)).setPreferredWidth(30);
        table.getColumn(table.getColumnName(4)).setPreferredWidth(55);
        table.getColumn(table.getColumnName(5)).setPreferredWidth(50);
        // GridBagLayout copies the constraints on each add, so this one object is reset and reused
        // for every component.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5,5,0,5);
        JPanel panel = new JPanel(new GridBagLayout());
        c.gridx=0;
        c.weightx=1.0;
        c.gridheight=1;
        c.gridy=0;
        c.weighty=0;
        c.gridwidth=3;
        // The table is not inside a scroll pane, so its header is not shown automatically and is
        // added in its own row above the grid.
        panel.add(table.getTableHeader(),c);
        c.insets=new Insets(0,5,0,5);
        c.gridx=0;
        c.weightx=1.0;
        // The column grid takes rows 1 to 5 and gets the vertical extra space through weighty 1.
        c.gridheight=5;
        c.gridy=1;
        c.weighty=1.0;
        c.gridwidth=3;
        panel.add(table,c);
        // Indexes are shown only for tables, not views, continuing the same layout from row 6
        // down.
        if(currentTableType.equals("Table")) {
            c.insets = new Insets(10,5,0,5);
        JLabel idx =  new JLabel("Table Index Information :");
        c.gridx=0;
        c.weightx=1.0;
        c.gridheight=1;
        c.gridy=6;
        c.weighty=0;
        c.gridwidth=3;
        panel.add(idx,c);
        // Queries the database; an SQLException here propagates to the catch in initialize.
        JTable indexes = this.getTableIndexes(this.name);
        columnModel = indexes.getTableHeader().getColumnModel();
        columnModel.getColumn(0).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.LEFT));
        columnModel.getColumn(1).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.LEFT));
        columnModel.getColumn(2).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.CENTER));
        columnModel.getColumn(3).setHeaderRenderer(new AlignmentRenderer(DefaultTableCellRenderer.CENTER));
        indexes.getColumn(indexes.getColumnName(0)).setPreferredWidth(100);
        indexes.getColumn(indexes.getColumnName(1)).setPreferredWidth(200);
        indexes.getColumn(indexes.getColumnName(2)).setPreferredWidth(1);
        indexes.getColumn(indexes.getColumnName(3)).setPreferredWidth(1);
        c.insets=new Insets(0,5,0,5);
        c.gridx=0;
        c.weightx=1.0;
        c.gridheight=1;
        c.gridy=7;
        c.weighty=0;
        c.gridwidth=3;
        panel.add(indexes.getTableHeader(),c);
        c.gridx=0;
        c.weightx=1.0;
        c.gridheight=3;
        c.gridy=8;
        c.weighty=1.0;
        c.gridwidth=3;
        panel.add(indexes,c);
        }
        return panel;
    }
    /**
     * Gives each procedure parameter one row of five cells: name, type, procedure type name, size
     * and remarks. procedureColumns must hold ColumnInfo entries.
     */
    private JComponent getProcedureDisplay() {
        Vector<String> columns = new Vector<String>(5);
        columns.add("Column Name");
        columns.add("Column Type");
        columns.add("Data Type");
        columns.add("Size");
        columns.add("Comments");
        Vector<Vector<Comparable>> rows = new Vector<Vector<Comparable>>();
        for(int i = 0; i < this.procedureColumns.size(); i++){
            Vector<Comparable> currentColumn = new Vector<Comparable>(5);
            ColumnInfo info = (ColumnInfo)this.procedureColumns.get(i);
            currentColumn.add(info.getColumnName());
            currentColumn.add(info.getType());
            currentColumn.add(info.getProcedureTypeName());
            currentColumn.add(new Integer(info.getSize()));
            currentColumn.add(info.getProcedureRemarks());
            rows.add(currentColumn);
        }
        DataModel myModel = new DataModel(rows,columns);
        JTable table = new JTable(myModel);
        table.setPreferredScrollableViewportSize(new Dimension(50,50));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        // Unlike the table grid, alignment here is set on the cell renderers, replacing the
        // class-based defaults, while the headers keep the standard look.
        columnModel.getColumn(0).setCellRenderer(new AlignmentRenderer(DefaultTableCellRenderer.CENTER));
        columnModel.getColumn(1).setCellRenderer(new AlignmentRenderer(DefaultTableCellRenderer.LEFT));
        columnModel.getColumn(2).setCellRenderer(new AlignmentRenderer(DefaultTableCellRenderer.RIGHT));
        columnModel.getColumn(3).setCellRenderer(new AlignmentRenderer(DefaultTableCellRenderer.RIGHT));
        columnModel.getColumn(4).setCellRenderer(new AlignmentRenderer(DefaultTableCellRenderer.CENTER));
        table.getColumn(table.getColumnName(0)).setPreferredWidth(90);
        table.getColumn(table.getColumnName(1)).setPreferredWidth(80);
        table.getColumn(table.getColumnName(2)).setPreferredWidth(70);
        table.getColumn(table.getColumnName(3)).setPreferredWidth(40);
        table.getColumn(table.getColumnName(4)).setPreferredWidth(150);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5,5,0,5);
        JPanel panel = new JPanel(new GridBagLayout());
        c.gridx=0;
        c.weightx=1.0;
        c.gridheight=1;
        c.gridy=0;
        c.weighty=0;
        c.gridwidth=3;
        panel.add(table.getTableHeader(),c);
        c.insets=new Insets(0,5,0,5);
        c.gridx=0;
        c.weightx=1.0;
        c.gridheight=5;
        c.gridy=1;
        c.weighty=1.0;
        c.gridwidth=3;
        panel.add(table,c);
        return panel;
    }

    /**
     * Fetches index data for the named table. Each TableIndexData becomes one row, with its
     * indexed columns turned into a single string by Helper.getAsString.
     */
    private JTable getTableIndexes(String tableName) throws SQLException {
        Vector<String> columns = new Vector<String>(4);
        Vector<Vector<Comparable>> rows = new Vector<Vector<Comparable>>(3);
        columns.add("Index Name");
        columns.add("Column");
        columns.add("Unique");
        columns.add("Ascending");
        // One row per entry returned; with no indexes the grid has headers but no rows.
        List<TableIndexData> indexInfo = DatabaseQuerySupport.getInstance(this.dbname).getIndexInfo(tableName);
        for(int i = 0; i < indexInfo.size(); i++){
            TableIndexData tid = indexInfo.get(i);
            Vector<Comparable> currentColumn = new Vector<Comparable>();
            currentColumn.add(tid.getName());
            currentColumn.add(Helper.getAsString(tid.getIndexColumns()));
            currentColumn.add(new Boolean(tid.isUnique()));
            currentColumn.add(new Boolean(tid.isAscending()));
            rows.add(currentColumn);
        }
        DataModel myModel = new DataModel(rows,columns);        
        JTable table = new JTable(myModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);        
        return table;
    }
    /**
     * Read-only table model that takes each column's class from the value in its first row, so
     * JTable picks renderers by the actual cell type.
     */
    class DataModel extends DefaultTableModel  {

        public DataModel(Vector<Vector<Comparable>> data, Vector<String> columns){
            super(data,columns);
        }
        public Class<?> getColumnClass(int columnIndex){
            // A null first-row cell falls back to the default column class.
            if(this.getValueAt(0,columnIndex) == null){
                return super.getColumnClass(columnIndex);
            } else {
                return this.getValueAt(0,columnIndex).getClass();
            }
        }
        /**
         * No cell can be edited, so the Boolean check boxes cannot be toggled.
         */
        public boolean isCellEditable(int rowIndex , int columnIndex){
            return false;
        }
    }    
}
