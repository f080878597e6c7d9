package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.group.TableGroup;
import goat.relation.listeners.ShapeModelListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowGroupAction extends AbstractAction
{
   private RelationTab relationTab;
   private TableGroup group;

   public ShowGroupAction(RelationTab tab, TableGroup group)
   {
      // The menu text is the group's name, so group must be non-null. getGroup lets callers tell
      // which group the action belongs to.
      super(group.getName());
      relationTab = tab;
      this.group = group;
   }

   public TableGroup getGroup()
   {
      return group;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      // setFilterMode fires only when the mode changes, so another group in mode 2 is fired
      // here; firing twice would start two loads whose layouts race.
      if (relationTab.getShapeContainer().getModel().getFilterMode() == ShapeModelListener.FILTER_GROUP)
         relationTab.getShapeContainer().getModel().fireFilterModeChanged();
      else
         relationTab.getShapeContainer().getModel().setFilterMode(ShapeModelListener.FILTER_GROUP);
   }
}
