package goat.print;

import goat.Goat;
import goat.util.dialogs.ErrorDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Window showing the pages a Printable produces on the default page format, one below the
 * other.
 */
public class PrintPreview extends JFrame {

	public PrintPreview(Printable printable) {
		super("Print Preview");
		ImageIcon goatImage = new ImageIcon(Goat.class.getResource("resources/goat.gif"));
		setIconImage(goatImage.getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
		JPanel pages = new JPanel();
		pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
		try {
			// Pages are asked for in order, as a print job would, until the Printable answers
			// NO_SUCH_PAGE. Each page is drawn at 72 dots per inch on white paper.
			for (int i = 0; ; i++) {
				BufferedImage page = new BufferedImage((int) pageFormat.getWidth(),
						(int) pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = page.createGraphics();
				g2.setColor(Color.white);
				g2.fillRect(0, 0, page.getWidth(), page.getHeight());
				int result = printable.print(g2, pageFormat, i);
				g2.dispose();
				if (result == Printable.NO_SUCH_PAGE) {
					break;
				}
				JLabel label = new JLabel(new ImageIcon(page));
				label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10),
						BorderFactory.createLineBorder(Color.black)));
				pages.add(label);
			}
		} catch (PrinterException e) {
			new ErrorDialog("Error previewing document.", e).setVisible(true);
		}
		getContentPane().add(new JScrollPane(pages));
		setSize((int) pageFormat.getWidth() + 60, 650);
	}
}
