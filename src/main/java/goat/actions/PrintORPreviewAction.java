/*
 * Routes the data panel's current tab to a printer or to a print preview, depending on a flag
 * fixed at construction. A data tab supplies its result table, a properties tab a structure view
 * built from the item lister's tab title, and a relation tab a rendered image of its diagram. Each
 * becomes a Printable passed to handlePrintOrPreview. Other tab types do nothing.
 */
package goat.actions;

import goat.Goat;
import goat.ItemLister;
import goat.beans.DatabaseQuerySupport;
import goat.print.ImagePrintable;
import goat.print.PrintPreview;
import goat.print.StructureView;
import goat.print.TableStructurePrintable;
import goat.relation.RelationTab;
import goat.table.DataTab;
import goat.table.PropertiesTab;
import goat.table.SQLDataTable;
import goat.util.AbstractTab;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.AbstractAction;

import util.drawing.shapes.models.TableShapeModel;

/**
 * This Action is intended to be use for Print and PrintPreview action.
 */
public class PrintORPreviewAction extends AbstractAction{

	/**
	 * When true, the printable goes straight to a printer job; when false, a PrintPreview window
	 * is opened instead.
	 */
	private boolean isPrintOnly;
	private String dbname;
	public PrintORPreviewAction(String dbname, boolean isPrintOnly) {
		super("Current Result Set");
		this.dbname = dbname;
		this.isPrintOnly = isPrintOnly;
	}

	public void actionPerformed(ActionEvent e) {
		// Without a database name, the structure lookups through DatabaseQuerySupport cannot be
		// made, so the action does nothing.
		if(dbname == null){
			return;
		}
		AbstractTab at = Goat.getMainWindow().getDataDisplayer().getDataPanel().
		getCurrentTab();

		if(at instanceof DataTab){
			DataTab dt = (DataTab)at;

			if (dt.getDataTable() == null) {
				return;
			}

			SQLDataTable table = dt.getDataTable();
			handlePrintOrPreview(table);

		}
		else if(at instanceof PropertiesTab){ // PropertiesTab handling
			PropertiesTab pt = (PropertiesTab)at;
			ItemLister it = Goat.getMainWindow().getDataDisplayer().getItemLister();
			String currentTableType = it.getCurrentTabTitle();
			StructureView view = null;
			// "Procedure" is matched ignoring case, but "Table" and "View" need an exact match
			// plus a table name; any other title, e.g. "Index", leaves view null.
			if(currentTableType.equalsIgnoreCase("Procedure")){
				Vector procedureColumns = DatabaseQuerySupport.getInstance(dbname).
				getProcedureColumns(pt.getProcedureName());
				view = new StructureView(dbname, currentTableType, pt.getProcedureName(),
						procedureColumns);
			}
			else if(currentTableType.equals("Table") && pt.getTableName() != null){
				TableShapeModel tableInfo = DatabaseQuerySupport.getInstance(dbname).
				getTableShapeModel(pt.getTableName());
				view = new StructureView(dbname, currentTableType, tableInfo);
			}
			else if(currentTableType.equals("View") && pt.getTableName() != null){
				TableShapeModel tableInfo = DatabaseQuerySupport.getInstance(dbname).
				getTableShapeModel(pt.getTableName());
				view = new StructureView(dbname, currentTableType, tableInfo);
			}
			// Stops here when no structure view was built, so nothing is printed or previewed.
			if(view == null){
				return;
			}
			handlePrintOrPreview(
					new TableStructurePrintable(view));
		}
		else if(at instanceof RelationTab){

			RelationTab rt = (RelationTab)at;
			// The relation diagram is printed as a snapshot image, not as live shapes.
			BufferedImage image = rt.getShapeContainer().generateImage();
			handlePrintOrPreview(new ImagePrintable(image));
		}
	}

	private void handlePrintOrPreview(Printable printableObj){
		// Initialize Java2D printing stuff
		if(isPrintOnly){
			// handle printing only 
			try{
				PrinterJob prnJob = PrinterJob.getPrinterJob();
				// Printing goes ahead only if the user confirms the dialog; the page format comes
				// from defaultPage().
				if(prnJob.printDialog()){
					PageFormat pageFormat = prnJob.defaultPage();
					prnJob.setPrintable(printableObj, pageFormat);
					prnJob.print();
				}
			}
			catch(PrinterException ex){
				new ErrorDialog("Error printing document.", ex).setVisible(true);
			}
		}
		else{
			// Handle PrintPreview 
			PrintPreview pp = new PrintPreview(printableObj);
			// The preview is centred on the main window before it is shown.
			Helper.center(Goat.getMainWindow(),pp);
			pp.setVisible(true);
		}
	}
}
