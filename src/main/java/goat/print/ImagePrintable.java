package goat.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints an image, such as a snapshot of the relation diagram. An image wider than the page is
 * scaled down to the page width, and the scaled image is printed in slices one page high.
 */
public class ImagePrintable implements EnhancedPrintable {
	private BufferedImage image;

	public ImagePrintable(BufferedImage image) {
		this.image = image;
	}

	public int getPrintableWidth() {
		return image.getWidth();
	}

	public int getPrintableHeight() {
		return image.getHeight();
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		double pageHeight = pageFormat.getImageableHeight();
		double pageWidth = pageFormat.getImageableWidth();

		// An image that fits keeps scale 1. For example, an image 1000 wide on a page 500 wide
		// gets scale 0.5.
		double scale = 1.0;
		if (getPrintableWidth() > pageWidth) {
			scale = pageWidth / getPrintableWidth();
		}
		// An image 1000 high at scale 0.5 is 500 high on paper, one page of 700.
		int totalNumPages = (int) Math.ceil(getPrintableHeight() * scale / pageHeight);
		if (pageIndex >= totalNumPages) {
			return NO_SUCH_PAGE;
		}

		// Page k shows the band starting at k times pageHeight, shifted up by that amount and
		// clipped to the imageable area.
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.clipRect(0, 0, (int) pageWidth, (int) pageHeight);
		g2.translate(0, -pageIndex * pageHeight);
		g2.scale(scale, scale);
		g2.drawImage(image, 0, 0, null);
		return PAGE_EXISTS;
	}
}
