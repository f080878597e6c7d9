package goat.widgets;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * Enhances the standard tabbed pane by adding a popup window.  Allows the developer to handle 
 * the popup themselves or use default handling utilizing a JPopupMenu.  When respond to the 
 * event the developer can use the convenience methods getComponentAtPopup and getComponentIndexAtPopup
 * to access the component that was clicked on.  This is especially useful if the JPopupMenu is 
 * reused.
 * 
 * <h2><FONT COLOR="#991111">Events</FONT></h2>
 *
 * <b>None</b>
 *
 * <h2><FONT COLOR="#991111">Properties</FONT></h2>
 *
 * <b>Same properties as JTabbedPane</b><br>
 *<br>
 * @see JTabbedPane
 */

public class GoatTabbedPane extends JTabbedPane
{
  /**
   * Set through setPopup; while null, popup triggers get the default tab pane handling.
   */
  private JPopupMenu popup = null;
  private Component popupComponent = null;
  /**
   * -1 until a popup trigger hits a tab, and set back to -1 when a trigger misses every tab.
   */
  private int popupComponentIndex = -1;

  /**
   * Creates a tabbed pane with default tab placement of JTabbedPane.TOP.
   */
  public GoatTabbedPane()
  {
    super();
    // A key listener fires only while this pane has keyboard focus, so Escape hides the popup only
    // then.
    addKeyListener(new TabbedPaneKeyHandler());
  }

  /**
   * Creates an empty TabbedPane
   * with a specified tab placement of either:
   * <code>JTabbedPane.TOP</code>, <code>JTabbedPane.BOTTOM</code>,
   * <code>JTabbedPane.LEFT</code>, or <code>JTabbedPane.RIGHT</code>.
   *
   * @param tabPlacement the placement for the tabs relative to the content
   */
  public GoatTabbedPane(int tabPlacement)
  {
    super(tabPlacement);
    addKeyListener(new TabbedPaneKeyHandler());
  }

  /**
   * Allows the developer to define a popup menu.  If a popup menu
   * is defined it will be displayed when the popup button is clicked.
   * 
   * @param popup the <code>JPopupMenu</code> to display.
   */
  public void setPopup(JPopupMenu popup)
  {
    this.popup = popup;
  }

  /**
   * If a popup menu item is selected from the default popup menu the
   * developer can use this method to retrieve a reference to the
   * component that was selected via the popup menu.
   * 
   * @return the JComponent that was selected.
   */
  public Component getComponentAtPopup()
  {
    return popupComponent;
  }
  
  /**
   * Returns the index of the tab selected via the popup menu.
   * 
   * @return index of the tab that was clicked on or -1 if the tab
   * wasn't clicked on.
   */
  public int getComponentIndexAtPopup()
  {
    return popupComponentIndex;
  }

  /**
   * Shows the popup menu when a popup trigger hits a tab; other mouse
   * events get the default handling.
   * 
   * @param e MouseEvent
   */
  protected void processMouseEvent(MouseEvent e)
  {
    // When a popup is set, a popup trigger never reaches super, so registered mouse listeners do
    // not receive that event.
    if (e.isPopupTrigger() && popup != null)
    {
      for (int i = 0; i < getTabCount(); i++)
      {
        Rectangle r = getBoundsAt(i);
        // Might want to check if we're actually on the tab title bar and ignore event if not
        if (r.contains(e.getX(), e.getY()))
        {
          // Stored before the menu is shown, so menu actions can read the clicked tab through
          // getComponentAtPopup and getComponentIndexAtPopup.
          popupComponentIndex = i;
          popupComponent = getComponentAt(popupComponentIndex);
          popup.show(this, e.getX(), e.getY());
          return; // Done!
        }
      }
      
      // A trigger outside every tab shows no popup and clears the stored tab, so earlier values
      // are not read again.
      popupComponentIndex = -1;
      popupComponent = null;
    }
    else
    {
      super.processMouseEvent(e);
    }

  }

  /**
   * Handles pressing escape or any other key strokes for the handling of the tabbed pane.
   */
  class TabbedPaneKeyHandler extends KeyAdapter
  {
    /**
     * Handles the keyPressed events for the key adapter.
     */
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        if (popup != null && popup.isVisible())
        {
          popup.setVisible(false);
        }
      }
    }
  }
}
