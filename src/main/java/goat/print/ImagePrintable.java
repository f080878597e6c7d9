package goat.print;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

// TEMPORARY compile skeleton, replaced by issue 6.
public class ImagePrintable implements Printable {
	public ImagePrintable(BufferedImage image) {
	}
	public int print(Graphics g, PageFormat f, int page) {
		return NO_SUCH_PAGE;
	}
}
