package util.codeassist;

/**
 * Describes a code assist request: the word and caret position in the source pane.
 */
public class CodeAssistEvent
{
  private String wordAtCursor;
  private AssistableTextPane source;
  private int caretPosition;

  /**
   * wordAtCursor is null when the caret is at offset 0 or just after a space, newline or opening
   * parenthesis.
   */
  public CodeAssistEvent(String wordAtCursor, AssistableTextPane source, int caretPosition)
  {
    this.wordAtCursor = wordAtCursor;
    this.source = source;
    this.caretPosition = caretPosition;
  }

  public String getWordAtCursor()
  {
    return wordAtCursor;
  }

  public AssistableTextPane getSource()
  {
    return source;
  }
  
  public int getCaretPosition()
  {
    return caretPosition;
  }
}
