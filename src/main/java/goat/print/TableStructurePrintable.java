/*
 * Places a StructureView in a dialog and prints the dialog's contents in page-high slices. Each
 * print call shifts the drawing up by pageIndex page heights and clips it to one page, so page n
 * shows the dialog from n times the page height downward. isShowing is overridden to report true
 * at all times.
 */
package goat.print;

import goat.Goat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.BoxLayout;
import javax.swing.JDialog;

public class TableStructurePrintable extends JDialog  implements Printable {
    private double currentYPosition = 0;
	public TableStructurePrintable(StructureView view){
		super(Goat.getMainWindow(),"Print View");
		if(view != null){
			BoxLayout box = new BoxLayout(getContentPane(),BoxLayout.Y_AXIS);
			this.getContentPane().setLayout(box);
			this.getContentPane().add(view);
		}
		// Packing sizes the dialog to the view's preferred size, and getHeight then uses that size
		// for the page count.
		this.pack();
        currentYPosition = 0;
	}

    @Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setColor(Color.black);
		double pageHeight = pageFormat.getImageableHeight();
		double pageWidth = pageFormat.getImageableWidth();
		// For example, a height of 1500 and an imageable height of 700 give ceil(2.14), which is 3
		// pages.
		int totalNumPages = (int) Math.ceil(this.getHeight() / pageHeight);
		
        this.currentYPosition = pageIndex * pageHeight;
        if ( pageIndex >= totalNumPages) {
            return (NO_SUCH_PAGE);
        }
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        double remainingHeight = 0;
        // The last page is clipped to what remains. With the numbers above, page 2 starts at 1400
        // and gets 100.
        if ( (this.getHeight() -this.currentYPosition) < pageHeight) {
            remainingHeight = this.getHeight() - this.currentYPosition;
        } else {
            remainingHeight = pageHeight;
        }
 
        // Shifting up by the page offset and then clipping from that offset in the shifted space
        // leaves only this page's slice visible.
        g2.translate(0f, -this.currentYPosition);
 
        g2.setClip(0, (int) this.currentYPosition,
                         (int) pageWidth, (int) remainingHeight);
        this.print(g2);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * @see java.awt.Component#isShowing()
	 */
	public boolean isShowing() {
		return true;
	}

}
