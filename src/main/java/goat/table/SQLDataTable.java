package goat.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Class that represents a Swing JTable for showing and
 * manipulating SQL data.<br>
 * The table is printed page by page, scaled down to the page
 * width if it does not fit.
 */
public class SQLDataTable extends JTable implements Printable {


	// name of the database connection
	private String dbname = null; 

	// header renderer for search capability
	private SearchHeaderRenderer headerRenderer = null;

	private JComponent queryMenu = null;

	/**
	 * Default constructor.
	 * @param model The table model containing the data.
	 * @param dbname Name of the database connection.
	 */
	public SQLDataTable(GoatTableModel model,String dbname) {
		// The model must be set before initializeProperties, which reads the column count, the
		// column names and the table header.
		super(model);
		this.dbname = dbname;
		this.addMouseListener(new SQLTableMouseListener(this));
		initializeProperties();
	}

	/**
	 * Initializes properties for the table. 
	 */
	public void initializeProperties() {
		this.setPreferredScrollableViewportSize(new Dimension(50, 50));

		// we don't want resizing of columns if all cant be fit...
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// for selecting or copying cell values we need this..
		this.setCellSelectionEnabled(true); 

		// create header renderer for search capability
		headerRenderer = new SearchHeaderRenderer(dbname,tableHeader);
		// we dont want to reorder table columns 
		tableHeader.setReorderingAllowed(false);
		tableHeader.setDefaultRenderer(headerRenderer);

		// derive default header widths
		Font headerFont = tableHeader.getFont();
		FontMetrics fontMetrics = tableHeader.getFontMetrics(headerFont);
		TooltipRenderer renderer = new TooltipRenderer(dataModel);
		for (int i = 0; i < this.getColumnCount(); ++i) {
			String column = this.getColumnName(i);
			TableColumn tableColumn = this.getColumn(column);

			// for the +25 per column see SearchHeaderRenderer...
			int size = fontMetrics.stringWidth(column) + 25;

			// Auto resize is off, so these preferred widths are the widths the columns start with.
			tableColumn.setPreferredWidth(size);

			// set tooltip renderer: this will print the cell value as
			// tooltip
			tableColumn.setCellRenderer(renderer);
		}
	}

	/**
	 * Called when smart query mode is changed.
	 */
	public void smartQueryModeChanged() {
		((SearchHeaderRenderer)tableHeader.getDefaultRenderer()).createEditPanels();
		tableHeader.revalidate();
		this.invalidate();
		// Lays out the rebuilt header panels now instead of waiting for the next validation pass.
		RepaintManager.currentManager(this).validateInvalidComponents();
	}

	/**
	 * Prints the JTable in portrait mode. Overrides the 
	 * print method of the Printable interface.
	 */
	public int print(Graphics graphics,PageFormat pageFormat, int pageIndex)
	throws PrinterException {

		Graphics2D g2 = (Graphics2D) graphics;
		g2.setColor(Color.black);
		double pageHeight = pageFormat.getImageableHeight();
		double pageWidth = pageFormat.getImageableWidth();

		TableColumnModel colModel = getColumnModel();
		double tableWidth = colModel.getTotalColumnWidth();
		
		// find if the table width is bigger than the page width. If it is we need to 
		// scale to fit it on the page width. If it fits we get a scale of 1.
		double scale = 1.0;
		// A table that fits keeps scale 1. For example, a table 1000 wide on a page 500 wide gets
		// scale 0.5.
		if (tableWidth >= pageWidth) {
			scale = pageWidth / tableWidth;
		}

		// Header and row sizes are in page units. For example, with scale 0.5, header 20, row
		// height 16 and margin 1, the header takes 10 and a row 8.5. A page 700 high then holds
		// (700 - 10) / 8.5 = 81 rows.
		double headerHeightOnPage = tableHeader.getHeight() * scale;
		double tableWidthOnPage = tableWidth * scale;

		// row height on a page calculated from the font size and margin.
		// See scale is applied!
		double oneRowHeight = (getRowHeight() + getRowMargin()) * scale;

		// number of rows that can fit on one page 
		int numRowsOnAPage = (int)((pageHeight  - headerHeightOnPage) / oneRowHeight);

		// total number of pages that will be needed to print the rows
		int totalNumPages = (int)Math.ceil(getRowCount() / (double)numRowsOnAPage);

		// If pageIndex >= totalNumPages then signal the end
		if (pageIndex >= totalNumPages) {
			// Ends the job. An empty table needs 0 pages, so the very first call returns here.
			return NO_SUCH_PAGE;
		}

		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.setClip(0,0,(int)tableWidthOnPage,(int)headerHeightOnPage);
		g2.scale(scale,scale);
		tableHeader.print(g2);
		// Undoes the scale so the translations below work in page units, matching
		// headerHeightOnPage.
		g2.scale(1.0/scale,1.0/scale);

		// the first row which needs to be printed in the page.
		int firstRowOnPage = numRowsOnAPage * pageIndex;

		// Rows of this page start at numRowsOnAPage * pageIndex. With 81 rows per page, page 2
		// starts at row 162.
		Rectangle firstRow = getCellRect(firstRowOnPage,0,false);
		Rectangle lastRow = getCellRect(firstRowOnPage + numRowsOnAPage-1,0,false);

		// move below the header and shift the rows of this page to the top
		g2.translate(0,headerHeightOnPage);
		// Moves the first row of this page up to sit just below the header. Earlier rows fall
		// outside the clip.
		g2.translate(0,-scale * firstRow.getY());
		g2.setClip(0,(int)(scale * firstRow.getY()),(int)tableWidthOnPage,(int)(scale * (lastRow.getY() + 
				getRowHeight() + getRowMargin() - firstRow.getY())));

		// The scale is applied after the translations, so offsets stay in page units while the
		// table paints in its own units.
		g2.scale(scale,scale);
		// print from the first row on the page to last row that can fit in 
		// the page
		print(g2);	

		return Printable.PAGE_EXISTS;
	}


	/**
	 * Gets the query menu component.
	 * @return
	 */
	public JComponent getQueryMenu() {
		return queryMenu;
	}

	/**
	 * Sets the query menu component.
	 * @param queryMenu
	 */
	public void setQueryMenu(JComponent queryMenu) {
		this.queryMenu = queryMenu;
	}

}
