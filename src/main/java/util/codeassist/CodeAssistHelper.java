package util.codeassist;

import goat.FilteredJList;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Provides a minimal form of code assist.
 *
 */
public class CodeAssistHelper
{
	// Instance
	private FilteredJList list = new FilteredJList();

	private JScrollPane scrollPane = new JScrollPane(list);

	private JTextComponent textComponent = null;

	private boolean isCodeAssistVisible = false;

	private boolean itemSelected = false;

	private Rectangle codeAssistBounds = null;

	private static final int CODE_ASSIST_WIDTH = 200;

	private static final int CODE_ASSIST_HEIGHT = 100;

  /**
   * Terminators for words.
   */
  private static final String STANDARD_TERMINATORS = new String(new char[]{' ','.', ',', '\n'});
  
  /**
   * Default terminators for words.
   */
  private static final String DEFAULT_TERMINATORS = new String(new char[]{' ','\n', '('});

	/**
	 * Creates an instance.
	 *
	 * @param textComponent JTextComponent
	 */
	public CodeAssistHelper(JTextComponent textComponent)
	{
		this.textComponent = textComponent;

		initialize();
	}

	/**
	 * Initializes the property of the UI.
	 *
	 */
	private void initialize()
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(new Color(255, 255, 220));

		InputMap iMap = textComponent.getInputMap();
		ActionMap aMap = textComponent.getActionMap();

		KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// The editor's existing Enter action is wrapped and stored under the same binding name, so
		// Enter works as before except right after an insertion. The input map must already bind
		// Enter, because toString is called on that binding.
		Action original = aMap.get(iMap.get(enterStroke));
		String enterBinding = iMap.get(enterStroke).toString();

		iMap.put(enterStroke, enterBinding);
		aMap.put(enterBinding, new EnterKeyAction(original));


		textComponent.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// Focus moving into the list keeps the popup open, so the list can be clicked.
				if (e.getOppositeComponent() != list)
				{
					removeCodeAssist();
				}
			}
		});

		textComponent.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
			}

			public void insertUpdate(DocumentEvent e)
			{
				if (isCodeAssistVisible)
				{
					// Refilter with the word ending at the end of the inserted text
					String word = findWordAtPosition(e.getOffset() + e.getLength(),STANDARD_TERMINATORS);
					list.applyFilter(word);

					// Filtering can leave the list empty; the first entry is selected only when
					// something remains.
					if (list.getModel().getSize() > 0)
					{
						list.setSelectedIndex(0);
					}
					return;
				}

				// Does nothing
			}

			public void removeUpdate(DocumentEvent e)
			{
				if (isCodeAssistVisible)
				{
					// Refilter with the word ending where the removed text was
					String word = findWordAtPosition(e.getOffset(),STANDARD_TERMINATORS);
					list.applyFilter(word);

					if (list.getModel().getSize() > 0)
					{
						list.setSelectedIndex(0);
					}
					return;
				}

				// Does nothing
			}
		});

		textComponent.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// While the popup is open, arrow and other action keys go to the list. Down with
				// nothing selected selects only the first entry and is consumed.
				if (isCodeAssistVisible && e.isActionKey())
				{
					if (e.getKeyCode() == KeyEvent.VK_DOWN && list.getModel().getSize() > 0 && list.getSelectedIndex() == -1)
					{
						list.setSelectedIndex(0);
						// Consuming the event
						e.consume();
					}
					else
					{
						list.dispatchEvent(e);
					}
				}
				else if (isCodeAssistVisible && e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// itemSelected makes the editor's own enter action skip this key press
					if (list.getModel().getSize() > 0 && list.getSelectedValue() != null)
					{
						insertText(list.getSelectedValue());
						itemSelected = true;
					}

					// Key listeners run before key bindings, so itemSelected is already set when
					// EnterKeyAction handles this same press. Enter closes the popup even when
					// nothing was inserted.
					removeCodeAssist();
				}
				else if (isCodeAssistVisible && e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					removeCodeAssist();
				}
			}
		});

		list.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (!isCodeAssistVisible)
				{
					// A press on the list after the popup was removed adds it back to the popup
					// layer.
					JLayeredPane.getLayeredPaneAbove(textComponent).add(scrollPane,JLayeredPane.POPUP_LAYER);
					isCodeAssistVisible = true;
				}

				if (e.getClickCount() == 2)
				{
					insertText(list.getSelectedValue());
					removeCodeAssist();
				}
			}
		});

		list.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					insertText(list.getSelectedValue());
					removeCodeAssist();
				}
			}
		});

	}

	/**
	 * Removes the pop window
	 */
	private void removeCodeAssist()
	{
		if (isCodeAssistVisible)
		{
			JLayeredPane.getLayeredPaneAbove(textComponent).remove(scrollPane);

			// Gives typing back to the editor when the list has it; the repaint clears the area the
			// popup covered.
			if (list.isFocusOwner())
				textComponent.requestFocus();
			JLayeredPane.getLayeredPaneAbove(textComponent).repaint();

			isCodeAssistVisible = false;
			return;
		}
	}

	/**
	 * Displays the window that has the data.
	 *
	 * @param data List
	 */
	public void displayCodeAssist(List<String> data)
	{
		// A call while the popup is open keeps the current list data.
		if (isCodeAssistVisible)
			return;

		list.setOriginalData(data);

		DefaultCaret caret = (DefaultCaret) textComponent.getCaret();
		Rectangle rect = caret.getBounds();

		Point p = SwingUtilities.convertPoint(textComponent, rect.x, rect.y, JLayeredPane.getLayeredPaneAbove(textComponent));

		// Placed 10 px right of and below the caret's top-left corner. For example, a caret at
		// (40, 60) in layered-pane coordinates gives bounds (50, 70, 200, 100).
		codeAssistBounds = new Rectangle(p.x + 10, p.y + 10, CODE_ASSIST_WIDTH, CODE_ASSIST_HEIGHT);
		scrollPane.setBounds(codeAssistBounds);

		JLayeredPane.getLayeredPaneAbove(textComponent).add(scrollPane, JLayeredPane.POPUP_LAYER);

		String word = findWordAtCursor();
		list.applyFilter(word);
		list.setSelectedIndex(0);
		scrollPane.getViewport().setViewPosition(new Point(0, 0));

		isCodeAssistVisible = true;
	}

	/**
	 * Finds the word at the cursor.
	 *
	 * @return String
	 */
	public String findWordAtCursor()
	{
    return findWordAtPosition(textComponent.getCaretPosition(),STANDARD_TERMINATORS);
	}

  /**
   * Finds the entire word at the cursor, including periods and commas.
   *
   * @return String
   */
  public String findEntireWordAtCursor()
  {
    return findWordAtPosition(textComponent.getCaretPosition(), DEFAULT_TERMINATORS);
  }
  
  /**
   * Finds the context.
   *
   * @return String
   */
  public String findContextWordAtCursor()
  {
    // A period is not a terminator here, so "a.b.c" gives "a", the text before the first period.
    // The result is null when there is no period.
    String result = findWordAtPosition(textComponent.getCaretPosition(), " ,\n");

    if(result == null)
      return null;
    
    if(result.indexOf(".") == -1)
      return null;
  
    return result.substring(0, result.indexOf("."));
  }
  
  /**
   * Finds the word ending right before the given position, or null if there is none.
   * 
   * @param caretPosition int
   * @param terminators String
   * 
   * @return String
   */
	private String findWordAtPosition(int caretPosition,String terminators)
	{
		String word = null;

		try
		{
			// Null at offset 0 or when the character just before the position is a terminator.
			if (caretPosition <= 0 )
			{
				return null;
			}
      
      if(terminators.indexOf(textComponent.getText(caretPosition - 1, 1)) != -1)
        return null;

			int i = caretPosition;

			// i stops on the terminator or at -1 at the start of the text, so i + 1 is the first
			// word character. For example, "x.foo" with position 5 stops at 1 and gives "foo".
			for (i = caretPosition - 1; i >= 0 && terminators.indexOf(textComponent.getText(i, 1)) == -1; i--);

			// When the loop is broken i + 1...if hit 0, broken by fiat
			word = textComponent.getText(i + 1, caretPosition - i- 1).trim();
		}
		catch (BadLocationException be) { }

		return word;
	}

  /**
   * A more complicated findWordAtCursor
   *
   * @param caretPosition int
   * @param terminators String
   *
   * @return String
   */
  private String findWordAroundCursor(int caretPosition,String terminators)
  {
    String word = null;

    try
    {
      if (caretPosition <= 0 )
				return null;

      // Easier to implement find start/beginning and then go to next character until terminator found
      int beginPos = caretPosition;

      // Loop to beginning and break when terminator found
      for(beginPos = caretPosition - 1; beginPos >= 0; beginPos--)
      {
        if(terminators.indexOf(textComponent.getDocument().getText(beginPos, 1)) != -1)
        {
          break;
        }
      }

      int endPos = caretPosition;

      // Scans forward to the next terminator. At the end of the document getText returns the
      // document's closing newline, a terminator, so the scan stops there.
      for (endPos = caretPosition; terminators.indexOf(textComponent.getDocument().getText(endPos, 1)) == -1; endPos++);

      word = textComponent.getDocument().getText(beginPos + 1, endPos - beginPos - 1).trim();
    }
    catch (BadLocationException be) { }

    return word;
  }

  /**
   * Inserts the code assist text set into the document.
   *
   * @param obj Object
   */
	private void insertText(Object obj)
	{
		if (obj == null)
			return;

		try
		{
			int wordIndex = 0;
			// Get the list item
			String text = obj.toString();

			// Get the offset where the word was at.
			int position = textComponent.getCaretPosition();

      String cursorWord = findWordAtPosition(position, STANDARD_TERMINATORS);
      String aroundWord = findWordAroundCursor(position,STANDARD_TERMINATORS);

      if(aroundWord != null)
      {
        // wordIndex is where the part of the word before the caret starts. The whole word around
        // the caret is removed from there and replaced by the item. For example, "ab|cd " with the
        // caret at 2 gives wordIndex 0 and removes 4 characters.
        wordIndex = position - (cursorWord != null ? cursorWord.length() : 0);

        if(aroundWord != null)
          textComponent.getDocument().remove(wordIndex, aroundWord.length());
      }
      else
        wordIndex = position;

      // This should be the position where the word began, simply insert the text
			textComponent.getDocument().insertString(wordIndex, text, null);
      // Leaves the caret just after the inserted item.
      textComponent.setCaretPosition(wordIndex + text.length());
		}
		catch (BadLocationException be) { }
	}

	/**
	 * Wraps the original enter action so it is skipped once after an item
	 * was inserted from the code assist list.
	 */
	class EnterKeyAction extends AbstractAction
	{
		Action original = null;

		/**
		 * Creates an instance.
		 *
		 * @param original Action
		 */
		public EnterKeyAction(Action original)
		{
			this.original = original;
		}

		/**
		 * Implements the action.
		 *
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Skips exactly one Enter after an insertion, then clears the flag so later presses
			// run the original action.
			if (itemSelected)
			{
				itemSelected = false;
			}
			else
			{
				original.actionPerformed(e);
			}
		}
	}

}
