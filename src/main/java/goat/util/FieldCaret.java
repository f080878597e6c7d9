package goat.util;

import javax.swing.text.DefaultCaret;

/**
 * Caret of the smart query search fields laid over the result table header. The header paints
 * those fields as renderers, so the caret is kept steady instead of blinking.
 */
public class FieldCaret extends DefaultCaret {

    public FieldCaret() {
        setBlinkRate(0);
    }
}
