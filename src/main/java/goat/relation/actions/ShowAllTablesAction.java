/*
 * Sets the diagram model's filter mode to show every table rather than only the selected table or
 * a group; the model decides whether this change triggers a reload.
 */
package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.listeners.ShapeModelListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowAllTablesAction extends AbstractAction
{
   private RelationTab relationTab;

   public ShowAllTablesAction(RelationTab tab)
   {
      super("Show All Tables");
      relationTab = tab;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      relationTab.getShapeContainer().getModel().setFilterMode(ShapeModelListener.FILTER_NONE);
   }
}
