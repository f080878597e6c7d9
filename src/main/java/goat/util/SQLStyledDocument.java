/*
 * Keeps SQL text styled while it is edited: every insert or removal goes through the superclass
 * and then restyles the paragraphs it touched, giving quoted spans the string style and words
 * between delimiters either the keyword style or the default style. Each paragraph is restyled
 * from scratch by applyStringStyle, which tracks quotes through the shared quoteStyle field and
 * passes the unquoted stretches to applyKeywordStyles. The public insertString and remove also
 * record a SQLUndoableEdit with the optional UndoManager. SQLUndoableEdit replays changes through
 * the WithoutUndo variants, so undoing or redoing an edit does not record another one.
 */
package goat.util;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

/**
 * Class that implements syntax highlighting support by overriding the
 * default DefaultStyledDocument implementation.
 */
public class SQLStyledDocument extends DefaultStyledDocument
{
    private Style keywordStyle = null;
    private Style stringStyle = null;
    private Style defaultStyle = null;
    /**
     * Only these characters end a word; any other character, including parentheses or operators,
     * becomes part of the word, so "(select" does not match a keyword.
     */
    public static final String DELIMETERS = " ,;\t\n";
    /**
     * Used as a set: only whether a lowercased word maps to a non-null value matters, and the
     * stored value is never read.
     */
    private HashMap<String, String> keywords = new HashMap<String, String>();
    private static final int SINGLE_QUOTE = 1;
    private static final int DOUBLE_QUOTE = 2;
    /**
     * Quote type that opened the current string in the paragraph being styled: 0 for none, or
     * SINGLE_QUOTE or DOUBLE_QUOTE; isNonEscapedQuote sets it and applyStringStyle resets it for
     * each paragraph.
     */
    private int quoteStyle = 0;
    /**
     * Optional; when null, insertString and remove still build an edit but drop it.
     */
    private UndoManager undoManager = null;

    /**
     * Creates a new SQLStyledDocument on top of the specified
     * StyleContext.
     * @param sc the style context to use.
     */
    public SQLStyledDocument(StyleContext sc)
    {
        super(sc);
        keywords.put("alter", " ");
        keywords.put("column", " ");
        keywords.put("not", " ");
        keywords.put("add", " ");
        keywords.put("and", " ");
        keywords.put("select", " ");
        keywords.put("where", " ");
        keywords.put("from", " ");
        keywords.put("join", " ");
        keywords.put("update", " ");
        keywords.put("order", " ");
        keywords.put("group", " ");
        keywords.put("having", " ");
        keywords.put("union", " ");
        keywords.put("distinct", " ");
        keywords.put("create", " ");
        keywords.put("set", " ");
        keywords.put("insert", " ");
        keywords.put("into", " ");
        keywords.put("delete", " ");
        keywords.put("table", " ");
        keywords.put("rename", " ");
        keywords.put("schema", " ");
        keywords.put("drop", " ");
        keywords.put("references", " ");
        keywords.put("foreign", " ");
        keywords.put("constraint", " ");

        keywordStyle = sc.addStyle("keywords", null);
        stringStyle = sc.addStyle("strings", null);
        defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        StyleConstants.setForeground(keywordStyle, new Color(128, 0, 0));
        StyleConstants.setBold(keywordStyle, true);
        StyleConstants.setForeground(stringStyle, Color.blue);
        StyleConstants.setBold(stringStyle, true);
    }

    /**
     * UndoManager for this SQLStyledDocument to keep track of edits
     * that can be undone.
     * @param undoManager UndoManager to be used.
     */
    public void setUndoManager(UndoManager undoManager)
    {
        this.undoManager = undoManager;
    }

    private void resetQuoteStyle()
    {
        quoteStyle = 0;
    }

    /**
     * Inserts a string at the specified position.
     * @param offset zero-index based offset.
     * @param str string to be inserted at offset.
     * @param attr attributes for string to be inserted.
     * @exception BadLocationException if illegal location is specified.
     */
    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException
    {
        // The text goes in first, so the edit recorded below describes a change already made;
        // keeping the same offset, string and attributes lets undo remove exactly that text.
        insertStringWithoutUndo(offset, str, attr);
        SQLUndoableEdit uedit = new SQLUndoableEdit(this);
        uedit.insertDone(offset, str, attr);
        if (undoManager != null)
        {
            undoManager.addEdit(uedit);
        }
    }

    /**
     * Inserts a string without adding an undoable edit to the
     * associated undo manager.
     * @param offset zero-index based offset.
     * @param str string to be inserted at offset.
     * @param attr attributes for string to be inserted.
     * @exception BadLocationException if illegal location is specified.
     */
    public void insertStringWithoutUndo(int offset, String str,
            AttributeSet attr) throws BadLocationException
    {
        super.insertString(offset, str, attr);
        // Example: inserting "a\nb" at 0 into an empty document gives paragraphs [0,2) and [2,4)
        // and lastOffset 3; the first end of 2 is below 3, so the loop moves on, and the second
        // end of 4 stops it.
        int lastOffset = offset + str.length();
        int currOffset = offset;
        while (true)
        {
            Element elem = getParagraphElement(currOffset);
            applyStringStyle(elem);
            if (elem.getEndOffset() >= lastOffset)
            {
                break;
            }
            // Moves past the end of the current paragraph to reach the next one.
            currOffset = elem.getEndOffset() + 1;
        }
    }

    /**
     * Removes the portion of string from the document.
     * @param offset zero-index position.
     * @param len number of characters to be removed.
     * @exception BadLocationException if illegal location is specified.
     */
    @Override
    public void remove(int offset, int len) throws BadLocationException
    {
        // The text is read before removal because the edit must hold it to reinsert on undo; a bad
        // range throws here, before the document changes.
        String str = getText(offset, len);
        removeWithoutUndo(offset, len);
        SQLUndoableEdit uedit = new SQLUndoableEdit(this);
        uedit.removeDone(offset, str);
        if (undoManager != null)
        {
            undoManager.addEdit(uedit);
        }
    }

    /**
     * Removes the portion of string without adding an undoable edit
     * to the associated undo manager.
     * @param offset zero-index position.
     * @param len number of characters to be removed.
     * @exception BadLocationException if illegal location is specified.
     */
    public void removeWithoutUndo(int offset, int len)
            throws BadLocationException
    {
        super.remove(offset, len);
        // After removal, the text on both sides of the gap is joined into the paragraph at offset,
        // so restyling that one paragraph covers the change.
        Element e = getParagraphElement(offset);
        applyStringStyle(e);
    }

    private void applyStringStyle(Element elem)
    {
        try
        {
            // The length drops the paragraph's trailing newline, so only visible characters are
            // scanned.
            String text = getText(elem.getStartOffset(), elem.getEndOffset()
                    - elem.getStartOffset() - 1);
            if (text.length() == 0)
            {
                return;
            }
            // Quote state starts fresh for each paragraph, so a string left open on one line never
            // continues into the next.
            resetQuoteStyle();
            boolean withinQuotes = false;
            int lastMarkerPos = elem.getStartOffset();
            for (int i = 0; i < text.length(); i++)
            {
                if (isNonEscapedQuote(text, i))
                {
                    if (!withinQuotes)
                    {
                        // Text between the previous marker and the opening quote is unquoted, so
                        // its words are styled here; the quote itself is left for the string span.
                        applyKeywordStyles(text, elem.getStartOffset(),
                                lastMarkerPos, elem.getStartOffset() + i);
                        withinQuotes = true;
                        lastMarkerPos = elem.getStartOffset() + i;
                    }
                    else
                    {
                        // The span runs from the opening quote through the closing one: for "'ab'"
                        // in a paragraph starting at 10, the marker is 10 and i is 3, so the
                        // length is 1 + 3 - 0 = 4, covering offsets 10 to 13.
                        setCharacterAttributes(lastMarkerPos, 1 + i
                                - (lastMarkerPos - elem.getStartOffset()),
                                stringStyle, true);
                        withinQuotes = false;
                        lastMarkerPos = elem.getStartOffset() + i + 1;
                    }
                }
            }
            if (withinQuotes)
            {
                // An unclosed string is styled to the paragraph end, newline included.
                setCharacterAttributes(lastMarkerPos, elem.getEndOffset()
                        - lastMarkerPos, stringStyle, true);
            }
            else
            {
                // Styles the words after the last closing quote; when that quote was the last
                // character, lastMarkerPos is one past endPosition and the call does nothing.
                applyKeywordStyles(text, elem.getStartOffset(), lastMarkerPos,
                        elem.getEndOffset() - 1);
            }
        }
        catch (BadLocationException be)
        {
            // A failure is only printed, so the insert or removal that triggered the styling still
            // completes.
            be.printStackTrace();
        }
    }

    /**
     * startOffset is the document offset of text's first character; startPosition and endPosition
     * are document offsets bounding the half-open range to scan, so text is indexed by i minus
     * startOffset.
     */
    private void applyKeywordStyles(String text, int startOffset,
            int startPosition, int endPosition)
    {
        if (text.length() == 0 || startPosition > endPosition)
        {
            return;
        }
        if (startPosition < 0)
        {
            startPosition = 0;
        }
        int i = 0;
        String currWord = "";
        for (i = startPosition; i < endPosition; i++)
        {
            char c = text.charAt(i - startOffset);
            if (DELIMETERS.indexOf(c) != -1)
            {
                if (currWord.length() > 0)
                {
                    int wordLength = currWord.length();
                    if (keywords.get(currWord.toLowerCase()) != null)
                    {
                        // Example: for "select a" at offset 0, the space at i = 6 ends "select",
                        // so offsets 0 to 5 get the keyword style. Delimiters themselves keep
                        // whatever attributes they had.
                        setCharacterAttributes(i - wordLength, wordLength,
                                keywordStyle, true);
                    }
                    else
                    {
                        setCharacterAttributes(i - wordLength, wordLength,
                                defaultStyle, true);
                    }
                    currWord = "";
                }
            }
            else
            {
                currWord = currWord + c;
            }
        }
        // After the loop, i equals endPosition, so a word running up to the end of the range
        // starts at i minus its length; "a" above ends at 8 and gets the default style at offset
        // 7.
        int wordLength = currWord.length();
        if (wordLength > 0)
        {
            if (keywords.get(currWord.toLowerCase()) != null)
            {
                setCharacterAttributes(i - wordLength, wordLength,
                        keywordStyle, true);
            }
            else
            {
                setCharacterAttributes(i - wordLength, wordLength, defaultStyle,
                        true);
            }
        }
    }

    /**
     * Recognises a quote that is not directly preceded by a backslash; only the single preceding
     * character is checked.
     */
    private boolean isNonEscapedQuote(String text, int pos)
    {
        char targetQuote = (char) 0;
        char c = text.charAt(pos);
        if (quoteStyle == SINGLE_QUOTE)
        {
            targetQuote = '\'';
        }
        else if (quoteStyle == DOUBLE_QUOTE)
        {
            targetQuote = '"';
        }
        // Once a quote type is chosen, only that character counts, so a double quote inside a
        // single-quoted string is plain text; quoteStyle is not cleared on closing, so the same
        // type stays in force for the rest of the paragraph.
        if (quoteStyle == SINGLE_QUOTE || quoteStyle == DOUBLE_QUOTE)
        {
            if (c == targetQuote)
            {
                if (pos == 0)
                {
                    return true;
                }
                else if (text.charAt(pos - 1) == '\\')
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
        else if (c == '\'' || c == '"')
        {
            // The first quote seen picks the type even when it is escaped, in which case the
            // method still returns false.
            quoteStyle = (c == '"') ? DOUBLE_QUOTE : SINGLE_QUOTE;
            if (pos == 0)
            {
                return true;
            }
            else if (text.charAt(pos - 1) == '\\')
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }
}
