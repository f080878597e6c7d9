/*
 * Refreshes the relation diagram by firing the model's filter-mode-changed event without changing
 * the mode; the static form lets other actions trigger the same refresh.
 */
package goat.relation.actions;

import goat.relation.RelationTab;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RefreshViewAction extends AbstractAction
{
   private RelationTab relationTab;

   public RefreshViewAction(RelationTab tab)
   {
      super("Refresh Data");
      relationTab = tab;
   }

   public void actionPerformed(ActionEvent e)
   {
      refreshView(relationTab);
   }

   public static void refreshView(RelationTab relationTab) {
      relationTab.getShapeContainer().getModel().fireFilterModeChanged();

   }
}
