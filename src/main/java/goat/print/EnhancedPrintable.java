/*
 * A Printable that also reports the width and height it needs.
 */
package goat.print;

import java.awt.print.Printable;

public interface EnhancedPrintable extends Printable {
   public int getPrintableWidth();
   public int getPrintableHeight();
}
