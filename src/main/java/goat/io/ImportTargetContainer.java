/*
 * Builds a canvas that maps the columns of a chosen import file onto the columns of a chosen
 * database table. One table shape lists the file's columns, another lists the selected table's
 * columns, and relation shapes drawn between them are the mappings. The create methods only
 * replace fields and fire the model's data-changed event, and dataChanged then rebuilds the
 * children from those fields and, when the dialog asks for it, guesses mappings. initialize must
 * run first, because it registers the listener, the relation handler and the combo box that both
 * shapes use. The inner mouse listener adds right-click menus to retype file columns and to drop,
 * filter or reformat mappings.
 */
package goat.io;

import goat.beans.DatabaseQuerySupport;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import util.drawing.DefaultShapeContainer;
import util.drawing.listeners.DefaultShapeContainerMouseListener;
import util.drawing.listeners.ShapeDataListener;
import util.drawing.shapes.AbstractShape;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.DefaultColumnShapeModel;
import util.drawing.shapes.models.DefaultTableShapeModel;
import util.drawing.shapes.models.RelationShapeModel;
import util.drawing.shapes.models.TableShapeModel;

public class ImportTargetContainer extends DefaultShapeContainer implements ShapeDataListener {
    /**
     * Serves as the file shape's title and as its header label whenever no file has been chosen.
     */
    public static final String IMPORT_TEXT = "<Select File to Import>";

    private ImportDialog dialog;

    private ImportTargetLayoutManager layoutManager;

    private String tableName;

    private TableShape tableShape;

    private TableShape fileShape;

    private File importFile;

    /**
     * Rebuilt on every createFileShape call, including the placeholder call with no file.
     */
    private ImportFileModel fileModel;

    /**
     * Stays null until a file is chosen; dataChanged and the layout manager both check for null
     * before using it.
     */
    private ImportDataTable importTable;

    private JComboBox importTableBox = null;

    private JButton fileSelector;

    /**
     * Null until a file is chosen, and reset to whatever createFileShape receives.
     */
    private String delimeter = null;

    /**
     * Created in initialize and installed as the model's relation update handler; dataChanged also
     * uses it to guess mappings.
     */
    private ImportMappingHandler importMappingHandler;

    public ImportTargetContainer(ImportDialog dialog) {
        this.dialog = dialog;
        initialize();
    }

    /**
     * The listener is registered before any shape is built, so every fireDataChanged below already
     * runs dataChanged. If the table list throws SQLException, the rest of the setup is skipped
     * and an error dialog is shown instead.
     */
    public void initialize() {
        layoutManager = new ImportTargetLayoutManager(this);
        setLayout(layoutManager);
        fileSelector = new JButton("...");
        fileSelector.setMargin(new Insets(0, 2, 0, 2));
        getModel().addDataListener(this);
        try {
            DefaultComboBoxModel model =
                    new DefaultComboBoxModel(DatabaseQuerySupport.getInstance(dialog.getDbname()).getTables());
            importTableBox = new JComboBox(model);
            importTableBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Choosing another table in the combo rebuilds the table shape, and through
                    // the data-changed event the whole canvas.
                    createTableShape((String) importTableBox.getSelectedItem());
                }
            });
            fileSelector.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    dialog.showImportFileChooser();
                }
            });
            importMappingHandler = new ImportMappingHandler(this);
            getModel().setRelationUpdateHandler(importMappingHandler);
            // The file shape is built before the table shape. Its dataChanged pass sees a null
            // tableShape, so no mapping is guessed yet.
            createFileShape(null, null);
            // Uses the combo's first selection; when the list is empty this is null and no table
            // shape is built.
            createTableShape((String) importTableBox.getSelectedItem());
            addMouseListener(new ImportDialogMouseListener(this));
            // A final pass after the mouse listener is attached, so the canvas shows both shapes
            // and any guessed mappings.
            getModel().fireDataChanged();
        } catch (SQLException e) {
            new ErrorDialog("Cannot retrieve table list", e).setVisible(true);
        }
    }

    /**
     * A null name is recorded and the method returns without building a shape or firing an event.
     */
    private void createTableShape(String tname) {
        tableName = tname;
        if (tableName == null) {
            return;
        }
        TableShapeModel model = DatabaseQuerySupport.getInstance(dialog.getDbname()).getTableShapeModel(tableName);
        model.setRelationLineStyle(RelationShapeModel.LINE_STYLE_STRAIGHT);
        model.setShowColumnMetaData(true);
        tableShape = new TableShape(model);
        // The combo box becomes the shape's header, so the user switches tables from the shape
        // itself.
        tableShape.setTitleComponent(importTableBox);
        getModel().fireDataChanged();
    }

    /**
     * Called with (null, null) for the placeholder and by the dialog once a file is chosen. The
     * fields are set before ImportFileModel is constructed because the model is handed this
     * container, whose getters then already return the new file and delimiter.
     */
    public void createFileShape(File importFile, String delimeter) {
        this.importFile = importFile;
        this.delimeter = delimeter;
        fileModel = new ImportFileModel(this);
        TableShapeModel fileShapeModel = null;
        if (importFile == null) {
            importTable = null;
            fileShapeModel = new DefaultTableShapeModel(IMPORT_TEXT);
        } else {
            fileShapeModel = new DefaultTableShapeModel(importFile.getName());
            fileShapeModel.setRelationLineStyle(RelationShapeModel.LINE_STYLE_STRAIGHT);
            fileShapeModel.setShowColumnMetaData(true);
            List<ColumnShapeModel> columnModelList = new ArrayList<ColumnShapeModel>();
            for (int i = 0; i < fileModel.getColumnCount(); i++) {
                // The title format matters: setSelectedShape reads the index back from the text
                // after '#'. "Column #3" selects preview column 3.
                ColumnShapeModel model = new DefaultColumnShapeModel("Column #" + i, fileShapeModel);
                // The same zero-based index is also stored under the "column" user data key.
                model.setUserData("column", Integer.valueOf(i));
                // Every file column starts as String; the column popup can change the type later.
                model.setType("String");
                columnModelList.add(model);
            }
            fileShapeModel.setColumnModelList(columnModelList);
            importTable = new ImportDataTable(fileModel);
        }
        fileShape = new FileTableShape(fileShapeModel);
        // The header panel holds the file name, or the placeholder text, next to the single "..."
        // button created in initialize. That button is reused on every rebuild.
        JPanel panel = new JPanel();
        panel.add(new JLabel((importFile == null) ? IMPORT_TEXT : importFile.getName()));
        panel.add(fileSelector);
        panel.setOpaque(false);
        fileShape.setTitleComponent(panel);
        getModel().fireDataChanged();
        // Resizes the dialog to fit the new file shape, whose column count depends on the file.
        dialog.pack();
    }

    /**
     * Only a column of the file shape drives the preview. For "Column #2", the index after '#'
     * parses to 2 and preview column 2 is selected. Table-side columns and other shapes skip
     * straight to the normal selection.
     */
    public void setSelectedShape(DrawableShape drawShape) {
        //Select corresponding column on ImportDataTable as necessary
        if (drawShape instanceof ColumnShape && ((ColumnShape)drawShape).getParentShape() == fileShape) {
            ColumnShapeModel shapeModel = ((ColumnShape)drawShape).getModel();
            String title = shapeModel.getTitle();
            int x = title.indexOf("#");
            Integer i = Integer.parseInt(title.substring(x + 1));
            importTable.selectTableColumn(i);
        }
        super.setSelectedShape(drawShape);
    }

    public String getTableName() {
        return tableName;
    }

    public File getImportFile() {
        return importFile;
    }

    public String getDelimeter() {
        return delimeter;
    }

    public ImportDialog getImportDialog() {
        return dialog;
    }

    public ImportMappingHandler getImportMappingHandler() {
        return importMappingHandler;
    }

    public TableShape getTableShape() {
        return tableShape;
    }

    public TableShape getFileShape() {
        return fileShape;
    }

    public ImportDataTable getImportTable() {
        return importTable;
    }

    public ImportFileModel getFileModel() {
        return fileModel;
    }

    /**
     * The list argument is ignored; the canvas is rebuilt entirely from the current fields.
     */
    @Override
    public void dataChanged(List newData) {
        // Mappings attached to the file shape are dropped before the children are cleared, because
        // they point at shapes that may just have been replaced.
        removeAllRelationShapes(fileShape);
        removeAll();
        if (tableShape != null) {
            add(tableShape);
        }
        if (fileShape != null) {
            add(fileShape);
        }
        if (getImportTable() != null) {
            add(getImportTable());
        }
        // Guessing runs only after both shapes are added back, and only when the dialog's guess
        // option is on and both shapes exist.
        if (dialog.isGuessMappings() && fileShape != null && tableShape != null) {
            importMappingHandler.guessMappings(fileShape, tableShape, fileModel);
        }
        revalidate();
        repaint();
    }

    private class FileTableShape extends TableShape {

        public FileTableShape(TableShapeModel model) {
            super(model);
        }
    }

    /**
     * Right-click menus for the canvas. mousePressed records the clicked shape, and
     * actionPerformed applies the chosen menu item to it.
     */
    class ImportDialogMouseListener extends DefaultShapeContainerMouseListener implements ActionListener {

        private JPopupMenu columnPopup;

        private JPopupMenu relationPopup;

        /**
         * Set on each right-click that opens a menu and read by actionPerformed. Its type decides
         * whether a command is read as a type change or as a mapping command.
         */
        private AbstractShape currentShape; //can be ColumnShape or RelationShape

        /**
         * For the six type commands, actionPerformed reads the word after the last space as the
         * new type, so "Change type to Long" yields "Long".
         */
        public static final String CHANGE_TYPE_TO_STRING = "Change type to String";

        public static final String CHANGE_TYPE_TO_INTEGER = "Change type to Integer";

        public static final String CHANGE_TYPE_TO_LONG = "Change type to Long";

        public static final String CHANGE_TYPE_TO_DOUBLE = "Change type to Double";

        public static final String CHANGE_TYPE_TO_DATE = "Change type to Date";

        public static final String CHANGE_TYPE_TO_BOOLEAN = "Change type to Boolean";

        public static final String DROP_MAPPING = "Drop Mapping";

        public static final String ADD_FILTER = "Add filter";

        public static final String REMOVE_FILTER = "Remove filter";

        public static final String MODIFY_FORMAT = "Modify format";

        public ImportDialogMouseListener(DefaultShapeContainer container) {
            super(container);
            initialize();
        }

        private void initialize() {
            columnPopup = new JPopupMenu("Click on Column");
            columnPopup.add(CHANGE_TYPE_TO_STRING).addActionListener(this);
            columnPopup.add(CHANGE_TYPE_TO_INTEGER).addActionListener(this);
            columnPopup.add(CHANGE_TYPE_TO_LONG).addActionListener(this);
            columnPopup.add(CHANGE_TYPE_TO_DOUBLE).addActionListener(this);
            columnPopup.add(CHANGE_TYPE_TO_DATE).addActionListener(this);
            columnPopup.add(CHANGE_TYPE_TO_BOOLEAN).addActionListener(this);
            relationPopup = new JPopupMenu("Click on Relation");
            // The placeholder title is replaced each time a relation is right-clicked.
            buildCommonRelationPopup("<ColumnTitle>");
        }

        /**
         * Clears the menu and rebuilds its fixed part: a disabled item naming the mapping, then
         * Drop Mapping. mousePressed appends type-specific items after the trailing separator.
         */
        private void buildCommonRelationPopup(String title) {
            relationPopup.removeAll();
            JMenuItem jm = new JMenuItem(title);
            jm.addActionListener(this);
            jm.setEnabled(false);
            relationPopup.add(jm);
            relationPopup.addSeparator();
            relationPopup.add(DROP_MAPPING).addActionListener(this);
            relationPopup.addSeparator();
            //More stuff will be added according to type
        }

        /**
         * The default handling runs first for every button. Right-click then opens the column menu
         * only over columns of the file shape, and the relation menu over a mapping line.
         */
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            if (SwingUtilities.isRightMouseButton(e)) {
                Component component = shapeContainer.getComponentAt(e.getPoint());
                if (component instanceof TableShape) {
                    TableShape table = (TableShape) component;
                    if (table == fileShape) {
                        DrawableShape shape = determineObjectAtPoint(e.getPoint(), table);
                        if (shape instanceof ColumnShape) {
                            currentShape = (ColumnShape) shape;
                            columnPopup.show(shapeContainer, e.getX(), e.getY());
                        }
                    }
                } else if (component instanceof RelationShape) {
                    RelationShape rdi = getRelationShapeAtPoint(e.getPoint());
                    // No menu opens when no relation can be resolved at the clicked point.
                    if (rdi == null) {
                        return;
                    }
                    currentShape = rdi;
                    ColumnShape from = ((RelationShape) currentShape).getFromColumn();
                    ColumnShape to = ((RelationShape) currentShape).getToColumn();
                    buildCommonRelationPopup(from.getName() + " -> " + to.getName());
                    // Only String sources get the filter items and only Date sources get the
                    // format item; other types, or no type, get just Drop Mapping.
                    if (from.getModel().getType() != null) {
                        if (from.getModel().getType().equals("String")) {
                            relationPopup.add(ADD_FILTER).addActionListener(this);
                            relationPopup.add(REMOVE_FILTER).addActionListener(this);
                        } else if (from.getModel().getType().equals("Date")) {
                            relationPopup.add(MODIFY_FORMAT).addActionListener(this);
                        }
                    }
                    relationPopup.show(shapeContainer, e.getX(), e.getY());
                }
            }
        }

        /**
         * Any command that arrives while currentShape is a column is handled as a type change.
         */
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                return;
            }
            String comm = e.getActionCommand();
            if (currentShape instanceof ColumnShape) {
                // Takes the text after the last space, e.g. "Change type to Date" gives "Date".
                String type = comm.substring(comm.lastIndexOf(' ')).trim();
                ColumnShape c = (ColumnShape) currentShape;
                c.getModel().setType(type);
                if (type.equals("Date")) {
                    // The default date format is stored under the "type" user data key before the
                    // chooser opens for this column.
                    c.getModel().setUserData("type", DateFormatChooserDialog.DEFAULT_DATE_FORMAT);
                    DateFormatChooserDialog d = new DateFormatChooserDialog(getImportDialog(), c);
                    Helper.center(getImportDialog(), d);
                    d.setVisible(true);
                }
                // The column's relations are copied to an array first, so they can be removed
                // while looping. Retyping a column therefore drops every mapping from it.
                Object[] l = c.getRelationShapesList().toArray();
                for (Object rs : l) {
                    removeRelationShape((RelationShape) rs, true);
                }
            } else if (currentShape instanceof RelationShape) {
                RelationShape rs = (RelationShape) currentShape;
                if (comm.equals(DROP_MAPPING)) {
                    removeRelationShape((RelationShape) currentShape, true);
                } else if (comm.equals(ADD_FILTER)) {
                    RegularExpressionFilterDialog d =
                            new RegularExpressionFilterDialog(getImportDialog(), rs.getFromColumn());
                    Helper.center(getImportDialog(), d);
                    d.setVisible(true);
                } else if (comm.equals(REMOVE_FILTER)) {
                    // Built only to call removeFilter, which clears the source column's stored
                    // expressions; the dialog is never shown.
                    RegularExpressionFilterDialog d =
                            new RegularExpressionFilterDialog(getImportDialog(), rs.getFromColumn());
                    d.removeFilter();
                } else if (comm.equals(MODIFY_FORMAT)) {
                    DateFormatChooserDialog d = new DateFormatChooserDialog(getImportDialog(), rs.getFromColumn());
                    Helper.center(getImportDialog(), d);
                    d.setVisible(true);
                }
            }
            revalidate();
            repaint();
        }
    }

}
