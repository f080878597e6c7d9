package goat.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit interface that allows for undo and redo type
 * behavior when used with SQLStyledDocument instances.
 */
public class SQLUndoableEdit extends AbstractUndoableEdit
{
    /**
     * Stays 0 until insertDone or removeDone is called. One of them must be called before the edit
     * is undone or redone.
     */
    private int mode = 0;
    private int offset = 0;
    private String str;
    private AttributeSet attr;
    private SQLStyledDocument doc = null;
    public static final int INSERT_MODE = 1;
    public static final int REMOVE_MODE = 2;

    /**
     * Creates an instance of this class with the specified
     * SQLStyledDocument instance.
     * @param doc associated SQLStyledDocument instance.
     */
    public SQLUndoableEdit(SQLStyledDocument doc)
    {
        super();
        this.doc = doc;
    }

    /**
     * Informs this object of the current string edit operation. When
     * an undo or redo occurs, the specified string is reinserted
     * at the specified position using the default styled document
     * method.
     * @param offset zero-index based offset.
     * @param str string to be inserted.
     * @param attr attributes to be associated with string.
     */
    public void insertDone(int offset, String str, AttributeSet attr)
    {
        this.mode = INSERT_MODE;
        this.offset = offset;
        this.str = str;
        this.attr = attr;
    }

    /**
     * Informs this object of the current string remove edit operation.
     * When an undo or redo occurs, the specified string is removed
     * from the specified position using the default styled document
     * method.
     * @param offset zero-index based offset.
     * @param str string to be removed.
     */
    public void removeDone(int offset, String str)
    {
        this.mode = REMOVE_MODE;
        this.offset = offset;
        // attr is left as it was, so undoing a remove reinserts the text with whatever attr holds,
        // null for a fresh edit. Restyling then applies the highlighting.
        this.str = str;
    }

    /**
     * Redoes the previously undone action.
     * @exception CannotRedoException if nothing to redo.
     */
    @Override
    public void redo() throws CannotRedoException
    {
        // super.redo throws CannotRedoException when redo is not allowed, before the document is
        // touched.
        super.redo();
        try
        {
            // Replays through the WithoutUndo methods, so redo and undo add no new edits to the
            // manager.
            if (mode == REMOVE_MODE)
            {
                doc.removeWithoutUndo(offset, str.length());
            }
            else
            {
                doc.insertStringWithoutUndo(offset, str, attr);
            }
        }
        catch (BadLocationException e)
        {
            System.out.println("Error while Undoing....");
            e.printStackTrace();
        }
    }

    /**
     * Undoes the previous action.
     * @exception CannotUndoException if nothing to undo.
     */
    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        try
        {
            if (mode == INSERT_MODE)
            {
                // Removes as many characters as were inserted, assuming the document is back in
                // its state right after the insert.
                doc.removeWithoutUndo(offset, str.length());
            }
            else
            {
                doc.insertStringWithoutUndo(offset, str, attr);
            }
        }
        catch (BadLocationException e)
        {
            System.out.println("Error while Undoing....");
            e.printStackTrace();
        }
    }
}
