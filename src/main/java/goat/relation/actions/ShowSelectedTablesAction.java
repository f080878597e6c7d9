/*
 * Sets the diagram model's filter mode to the selected-table mode, in the same way the show-all
 * action sets the no-filter mode.
 */
package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.listeners.ShapeModelListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowSelectedTablesAction extends AbstractAction
{
   private RelationTab relationTab;

   public ShowSelectedTablesAction(RelationTab tab)
   {
      super("Show Selected Table");
      relationTab = tab;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      relationTab.getShapeContainer().getModel().setFilterMode(ShapeModelListener.FILTER_SELECTED_TABLE);
   }
}
