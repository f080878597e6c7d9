/*
 * Shows a code-assist popup over a text area. Ctrl+T places a filtered list of names in the
 * frame's layered pane, just right of and below the caret. While the list is visible, document
 * edits refilter it by the word ending at the edit, and action keys are forwarded to it. Enter or
 * a double-click replaces the word before the caret with the chosen name, and Escape, a click in
 * the text area or loss of focus hides the list. The text area's listeners, the list's listeners
 * and a wrapper around the area's Enter action coordinate through two shared flags.
 */
package goat.qa;

import goat.FilteredJList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;

/**
 * <p>Title: GOAT QA Application</p>
 *
 * <p>Shows a code assist list in the layered pane above a text area.</p>
 */
public class LayerTest extends JFrame
{
   /**
    * This is true from the moment the pane is added to the layered pane until removeCodeAssist
    * takes it away, and the handlers check it before acting on the list.
    */
   private boolean isCodeAssistVisible = false;
   /**
    * These are the layered-pane coordinates of the caret when the list was opened, kept so the
    * pane can be put back in the same place.
    */
   private Point codeAssistLocation = null;
   /**
    * The text area's key listener sets this when Enter inserted a completion. EnterAction clears
    * it on the same keystroke, so that keystroke adds no line break.
    */
   private boolean itemSelected = false;
   
   private FilteredJList list = null;
   
   private JScrollPane pane = null;
   
   private JTextArea area = null;
   
   public LayerTest()
   {
      addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               System.exit(0);
            }
         });
      
      initialize();
      pack();
   }
   
   private void initialize()
   {
      area = new JTextArea(8, 40);
      area.setLineWrap(true);
      
      getContentPane().add(area, BorderLayout.CENTER);
      getContentPane().add(new JButton("NORTH"), BorderLayout.NORTH);
      getContentPane().add(new JButton("SOUTH"), BorderLayout.SOUTH);
      getContentPane().add(new JButton("EAST"), BorderLayout.EAST);
      getContentPane().add(new JButton("WEST"), BorderLayout.WEST);
      
      InputMap iMap = area.getInputMap();
      ActionMap aMap = area.getActionMap();
      
      KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      
      // This is the action Enter triggered before the rebinding. It is wrapped below so it still
      // runs when no completion was inserted.
      Action original = aMap.get(iMap.get(enterStroke));
      
      // This relies on Enter already having a binding, because calling toString on a missing one
      // fails.
      String enterBinding = iMap.get(enterStroke).toString();
      
      iMap.put(enterStroke, enterBinding);
      // Replacing the action under the existing binding name sends every Enter in the area through
      // EnterAction.
      aMap.put(enterBinding, new EnterAction(original));
      
      area.addMouseListener(new MouseAdapter()
         {
            public void mousePressed(MouseEvent e)
            {
               removeCodeAssist();
            }
         });
      
      area.addFocusListener(new FocusAdapter()
         {
            public void focusLost(FocusEvent e)
            {
               removeCodeAssist();
            }
         });
      area.addKeyListener(new KeyAdapter()
         {
            public void keyPressed(KeyEvent e)
            {
               // getModifiers() == CTRL_MASK means Ctrl as the only modifier, so Ctrl+T opens the list but
               // Ctrl+Shift+T does not.
               if(e.getKeyCode() == KeyEvent.VK_T && e.getModifiers() == InputEvent.CTRL_MASK)
               {
                  DefaultCaret caret = (DefaultCaret) area.getCaret();
                  Rectangle rect = caret.getBounds();
                  // The caret's top-left corner is converted from text-area coordinates to the
                  // layered pane's coordinates, because the popup is positioned in that pane.
                  Point p = SwingUtilities.convertPoint(area, rect.x, rect.y,
                        JLayeredPane.getLayeredPaneAbove(area));
                  addCodeAssist(p);
               }
               else if(isCodeAssistVisible && e.isActionKey())
               {
                  // Forwarding lets arrow and other action keys move the list selection while
                  // focus stays in the text area.
                  list.dispatchEvent(e);
               }
               else if(isCodeAssistVisible && e.getKeyCode() == KeyEvent.VK_ENTER)
               {
                  // Key listeners run before key bindings, so the flag is already set when
                  // EnterAction handles this same Enter. If nothing is selected, the flag stays
                  // false and the original action still adds a line break.
                  if(list.getSelectedValue() != null)
                  {
                     insertText(list.getSelectedValue());
                     itemSelected = true;
                  }
                  removeCodeAssist();  
               }
               else if(isCodeAssistVisible && e.getKeyCode() == KeyEvent.VK_ESCAPE)
               {
                  removeCodeAssist();
               }
            }
         });
      
      area.getDocument().addDocumentListener(new DocumentListener()
         {
            public void changedUpdate(DocumentEvent e) {}
            public void insertUpdate(DocumentEvent e)
            {
               if(isCodeAssistVisible)
               {
                  // The word ends where the inserted text ends, however many characters came in.
                  String word = findWordAtCursor(area, e.getOffset() + e.getLength());
                  // Example: typing "h" after "Jo" gives offset 2 and length 1, so the word is
                  // read up to offset 3 and the list is filtered by "Joh".
                  list.applyFilter(word);
               }
            }
            public void removeUpdate(DocumentEvent e)
            {
               if(isCodeAssistVisible == true)
               {
                  // Likewise, the word ends where the removed text began, before or after the caret.
                  String word = findWordAtCursor(area, e.getOffset());
                  list.applyFilter(word);
               }
            }
         });
   }
   
   /**
    * Does nothing when the list is hidden. The repaint clears the area the removed pane covered,
    * and focus returns to the text area when the list has it.
    */
   private void removeCodeAssist()
   {
      if(isCodeAssistVisible)
      {
         JLayeredPane.getLayeredPaneAbove(area).remove(pane);
         if(list.isFocusOwner())
            area.requestFocus();
         repaint();
         isCodeAssistVisible = false;
      }
   }
   
   private void addCodeAssist(Point p)
   {
      if(isCodeAssistVisible)
      {
         return;
      }
      
      Vector<String> r = new Vector<String>(Arrays
            .asList(new String[]
            {
                  "Jasper", "John", "Jarrod", "Verena", "Rolando",
                  "HildaMae", "Paloma", "Harlan", "Animal", "Anna", "Annaconda", "Annotate"
            }));
      // A new list and scroll pane are built each time the popup opens, and both hold the same
      // twelve fixed names.
      list = new FilteredJList();
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      list.setBackground(new Color(255, 255, 220));
      list.setOriginalData(r);
      
      codeAssistLocation = p;
      
      pane = new JScrollPane(list);
      
      showCodeAssist(p);
      
      String word = findWordAtCursor(area, area.getCaretPosition());
      // The filter gets the word already before the caret, or null when the caret is at the start
      // or follows a space or newline.
      list.applyFilter(word);
      
      isCodeAssistVisible = true;
      
      list.addMouseListener(new MouseAdapter()
         {
            public void mousePressed(MouseEvent e)
            {
               // If the flag says the list is hidden, the pane is put back at the location saved
               // when this list was opened.
               if(isCodeAssistVisible == false)
               {
                   showCodeAssist(codeAssistLocation);
                   isCodeAssistVisible = true;
               }
               if(e.getClickCount() == 2)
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
               // An Enter pressed while the list has focus reaches the list instead of the text
               // area, so itemSelected is not involved, and insertText ignores a null selection.
               if(e.getKeyCode() == KeyEvent.VK_ENTER)
               {
                  insertText(list.getSelectedValue());
                  removeCodeAssist();
               }
            }
         });
   }
   
   private void showCodeAssist(Point p)
   {
      // The pane sits 10 pixels right of and below the caret's top-left corner, at a fixed size of
      // 200 by 100.
      pane.setBounds(p.x + 10, p.y + 10, 200, 100);
      
      // POPUP_LAYER lies above the default layer that holds the content pane, so the list paints
      // over the text area and the buttons.
      JLayeredPane.getLayeredPaneAbove(area).add(pane, JLayeredPane.POPUP_LAYER);
   }
   
   private void insertText(Object obj)
   {
      if(obj == null)
      {
         return;
      }
      try
      {  
         int wordIndex = 0;
         
         String text = obj.toString();
         
         int position = area.getCaretPosition();
         
         // Example: with text "say Jo", the caret at 6 and "John" chosen, the word is "Jo" and
         // wordIndex is 4. The new text is "say John", and the caret moves to 8.
         String cursorWord = findWordAtCursor(area, position);
         
         if(cursorWord != null)
         {
            wordIndex = position - cursorWord.length();
         }
         else
         {
            // When there is no word before the caret, the name is inserted at the caret and
            // nothing is replaced.
            wordIndex = position; 
         }
         
         // Everything from the caret onward is kept, so only the partial word before the caret is
         // replaced.
         String replacedText = area.getText(0, wordIndex) + text +
         area.getText().substring(position);
         
         area.setText(replacedText);
         
         area.setCaretPosition(wordIndex + text.length());
         
      }
      catch(BadLocationException be)
      {
         
      }
   }
   
   private String findWordAtCursor(JTextArea area, int caretPosition)
   {
      try
      {
         
         // There is no word at the very start or right after a space or newline.
         if(caretPosition <= 0)
         {
            return null;
         }
         else if(area.getText(caretPosition - 1, 1).equals(" "))
         {
            return null;
         }
         else if(area.getText(caretPosition - 1, 1).equals("\n"))
         {
            return null;
         }
         String word = "";
         int i = 0;
         
         // The loop walks back to the nearest space or newline, and tabs do not count as
         // separators. If it finds none, i ends at -1 and the word starts at offset 0. Example:
         // for "say Jo" with the caret at 6, it stops at the space at 3 and returns getText(4, 2),
         // which is "Jo".
         for(i = caretPosition - 1; i >= 0; i--)
         {
            if(area.getText(i, 1).equals(" ") || area.getText(i, 1).equals("\n"))
            {
               break;
            }
         }
         
         // the word spans from just after the separator up to the caret
         word = area.getText(i + 1, caretPosition - i - 1).trim();
         
         return word;
         
      }
      catch(BadLocationException be)
      {
         // A caret position beyond the document also gives null.
         return null;
      }
      
   }
   
   class EnterAction extends AbstractAction
   {
      Action original = null;
      
      public EnterAction(Action original)
      {
         this.original = original;
      }
      
      public void actionPerformed(ActionEvent e)
      {
         if(itemSelected == true)
         {
            // Clearing the flag here means the next Enter again reaches the original action.
            itemSelected = false;
            return;
         }
         else
            original.actionPerformed(e);
      }
   }
   
   public static void main(String[] args)
   {
      new LayerTest().setVisible(true);
   }
}
