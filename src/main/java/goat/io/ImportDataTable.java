/*
 * Shows a preview of the import file in a JTable backed by the shared ImportFileModel, where whole
 * columns can be selected but rows cannot. Each column gets a tooltip renderer and a starting
 * width measured from the longest value the import handler's row-preview persister recorded for
 * it. A click on a header selects that column through selectTableColumn, which other code can also
 * call.
 */
package goat.io;

import goat.table.TooltipRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: ImportDataTable</p>
 * <p>Description: Table GUI for import data. Shows the first 5 rows of the import
 * data and lets users select a column</p>
 */

public class ImportDataTable extends JPanel
{
  private String title = "Import Data (Only first five rows displayed)";
  private JTable table;
  private ImportFileModel fileModel;
  private FontRenderContext frc;

  public ImportDataTable(ImportFileModel fileModel)
  {
    super(new BorderLayout());
    this.fileModel = fileModel;
    initialize();
  }

  private void initialize()
  {
    Border b = BorderFactory.createLineBorder(Color.BLACK);
    setBorder(b);
    // This second call replaces the plain line border with a titled border drawn around that same
    // line.
    setBorder(BorderFactory.createTitledBorder(b,title));
    table = new JTable(fileModel);
    // With auto-resize off, the measured preferred widths are kept and wide previews scroll
    // horizontally.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setColumnSelectionAllowed(true);
    table.setRowSelectionAllowed(false);
    TooltipRenderer renderer = new TooltipRenderer(fileModel);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(true);
    for(int i=0;i<table.getColumnCount();i++)
    {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      tableColumn.setCellRenderer(renderer);
      tableColumn.setPreferredWidth(getActualWidth(fileModel.getImportHandler().getRowPreviewPersister().getMaxColumnValue(i).getValue()));
    }
    table.getTableHeader().addMouseListener(new MouseAdapter()
    {
       public void mouseClicked(MouseEvent e) {
         TableColumnModel colModel = table.getColumnModel();
         // getColumnIndexAtX gives the view column under the click, or -1 when the click lands
         // past the last column.
         int vColIndex = colModel.getColumnIndexAtX(e.getX());

         if (vColIndex == -1) {
           return;
         }
         selectTableColumn(vColIndex);
       }
    });

    JScrollPane scrollPane = new JScrollPane(table);
    add(scrollPane,BorderLayout.CENTER);
    invalidate();
  }

  public void selectTableColumn(int column)
  {
    // Guards against calls that arrive before initialize has created the table.
    if (table != null)
      table.setColumnSelectionInterval(column, column);
  }

  private int getActualWidth(String data)
  {
    JLabel l = new JLabel();
    Font f = l.getFont();
    FontMetrics fm = l.getFontMetrics(f);
    // Values that are null or shorter than four characters are measured as "XXXX", so no column is
    // narrower than four characters. A value such as "ab" gets the width of "XXXX".
    String minData = (data != null && data.length() >= 4)?data:"XXXX";
    return SwingUtilities.computeStringWidth(fm,minData);
  }

  protected FontRenderContext getFontRenderContext()
  {
    // The render context is built once from the default screen's transform, with antialiasing on
    // and fractional metrics off, and then cached.
    if(frc != null)
      return frc;
    GraphicsConfiguration gc = GraphicsEnvironment
            .getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration();
    AffineTransform at = gc.getDefaultTransform();
    frc = new FontRenderContext(at, true, false);
    return frc;
  }
}
