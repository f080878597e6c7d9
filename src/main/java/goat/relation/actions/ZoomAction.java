/*
 * Toggles a zoom window over the relation tab's scroll pane and places it just below the button
 * that fired the action. If the current window reports finished, the press disposes it; otherwise
 * a new window is created and replaces the reference held in zw.
 */
package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.ZoomWindow;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public class ZoomAction extends AbstractAction
{
   private RelationTab relationTab;
   private ZoomWindow zw;

   public ZoomAction(RelationTab relationTab)
   {
      super("Zoom Relationship view");
      this.relationTab = relationTab;
   }

   public void actionPerformed(ActionEvent e)
   {
      JButton source = (JButton) e.getSource();
      Point p = source.getLocationOnScreen();
      double x = p.getX();
      // The window is anchored at the button's bottom-left corner, in screen coordinates.
      double y = p.getY() + source.getHeight();

      if (zw != null && zw.isFinished())
      {
         zw.dispose();
         zw = null;
      }
      else
      {
         zw = new ZoomWindow(relationTab.getShapeContainerScrollPane());
         DisplayMode dm =
             GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
         // If the window would run past the right edge of the default screen, it is right-aligned
         // with the button instead. For example, on a 1920-wide screen, with the button at x 1800,
         // button width 40 and window width 300, x becomes 1800 - 300 + 40 = 1540.
         if (x + zw.getWidth() > dm.getWidth())
            x = (x - zw.getWidth()) + source.getWidth();
         zw.setLocation((int) x, (int) y);
         zw.setVisible(true);
      }
   }
}
