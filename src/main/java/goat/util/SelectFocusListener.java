package goat.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * This class is used as a focus listener for certain JTextComponent
 * classes. When the text component gains focus, this listener select
 * all the text within the associate component. This is primarily
 * intended for JTextFields and JTextAreas.
 */
public class SelectFocusListener extends FocusAdapter
{

    /**
     * Selects all the text from the text component that gained focus.
     * @param e FocusEvent object containing text component that
     * gained focus.
     */
    @Override
    public void focusGained(FocusEvent e)
    {
        // The cast assumes this listener is only added to text components. Any other source throws
        // ClassCastException.
        JTextComponent c = (JTextComponent) e.getSource();
        c.selectAll();
    }
}
