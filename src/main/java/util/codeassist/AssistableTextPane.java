/*
 * Turns key releases into code assist requests: each request wraps the whole word before the caret
 * and the caret position in a CodeAssistEvent, asks the CodeAssistModel for a list, and passes any
 * non-null list to the CodeAssistHelper popup. Ctrl-space shows the list at once. A period shows
 * it after a short delay on a background thread, and any other key released during that delay
 * cancels it. setWrap decides whether the pane follows the viewport width.
 */
package util.codeassist;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.StyledDocument;

/**
 * Text pane that shows code assist on ctrl-space, or shortly after a period is typed.
 */
public class AssistableTextPane extends JTextPane
{
  private boolean isWrap = true;
  /**
   * Delay used by the period path, in milliseconds.
   */
  public static final int CODE_ASSIST_DISPLAY_DELAY = 300;	// Milliseconds
 
  private CodeAssistHelper codeAssistHelper = new CodeAssistHelper(this);
  private CodeAssistModel model;
 
  public AssistableTextPane(StyledDocument doc, CodeAssistModel model)
  {
    super(doc);
    this.model = model;
		addKeyListener(new AssistKeyListener());
  }

  public void displayCodeAssist(List<String> data)
  {
    codeAssistHelper.displayCodeAssist(data);
  }
  
  public String findWordAtCursor()
  {
    return codeAssistHelper.findWordAtCursor();
  }
  
  public void setWrap(boolean wrap)
  {
    isWrap = wrap;
  }
  
  public boolean getScrollableTracksViewportWidth() 
  {
    if(isWrap)
    {
      return super.getScrollableTracksViewportWidth();
    }
    
    Component parent = getParent();
    ComponentUI ui = getUI();

    // With wrap off, the pane follows the viewport width only while its preferred width fits in
    // the parent; for example, 800 preferred in a 600-wide parent gives false, so long lines
    // scroll instead of wrapping.
    return ((parent != null) ? (ui.getPreferredSize(this).width <= parent.getSize().width) : true);
  }

	class AssistKeyListener extends KeyAdapter
	{
		/**
		 * Set by any other key release and read by the delay thread once it wakes.
		 */
		boolean cancelAssist = false;
		/**
		 * Stops a second delay thread from starting while one is still sleeping.
		 */
		boolean isAlive = false;

		protected AssistKeyListener()
		{
		}

		public void keyReleased(KeyEvent e)
		{
			// The modifiers must be exactly Ctrl, so Ctrl+Shift+Space does not trigger assist.
			if(e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK)
			{
				String word = codeAssistHelper.findEntireWordAtCursor();
        CodeAssistEvent ce = new CodeAssistEvent(word, AssistableTextPane.this, AssistableTextPane.this.getCaretPosition());
				List<String> displayData = model.getAssistData(ce);
				if(displayData != null)
				{
					displayCodeAssist(displayData);
				}
			}
			else if(e.getKeyCode() == KeyEvent.VK_PERIOD && e.getModifiers() == 0)
			{
				// Clears any earlier cancel so only keys released after this period can cancel it.
				cancelAssist = false;
				String word = codeAssistHelper.findEntireWordAtCursor();
        CodeAssistEvent ce = new CodeAssistEvent(word, AssistableTextPane.this, AssistableTextPane.this.getCaretPosition());
				final List<String> displayData = model.getAssistData(ce);
				if(displayData != null && !isAlive)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							isAlive = true;
							try
							{
								Thread.sleep(CODE_ASSIST_DISPLAY_DELAY);

								if(!cancelAssist)
								{
									// The popup is a Swing component, so it is shown on the event
									// dispatch thread.
									SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											displayCodeAssist(displayData);
										}
									});
								}
							}
							catch(InterruptedException e)
							{
							}

							isAlive = false;
						}
					});

					t.start();
				}
			}
			else
			{
				cancelAssist = true;
			}
		}
	}
}
