package goat.print;

import java.awt.print.Printable;

import javax.swing.JFrame;

// TEMPORARY compile skeleton, replaced by issue 6.
public class PrintPreview extends JFrame {
	public PrintPreview(Printable p) {
	}
}
