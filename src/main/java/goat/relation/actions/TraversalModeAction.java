/*
 * Moves one step along the model's traversal list of table names, backward or forward as fixed at
 * construction, and selects the table it reaches in the main window's active list. The new
 * position is stored only if that table is still in the list's original data. With an empty list,
 * or at either end of the list, nothing changes.
 */
package goat.relation.actions;

import goat.FilteredJList;
import goat.Goat;
import goat.relation.RelationShapeContainerModel;
import goat.relation.RelationTab;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class TraversalModeAction extends AbstractAction
{
   private RelationTab relationTab;
   private boolean isForward;

   public TraversalModeAction(RelationTab tab, boolean isForward)
   {
      super("Delete Table/Column/Relationship");
      relationTab = tab;
      this.isForward = isForward;
   }

   public void actionPerformed(ActionEvent e)
   {

      RelationShapeContainerModel model =
          relationTab.getShapeContainer().getModel();
      int currentPosition = model.getTraversalPosition();
      java.util.List<String> traversalList = model.getTraversalList();
      // An empty list returns here, before any index is read.
      if (traversalList.size() == 0)
         return;
      if (isForward)
      {
         // The step is refused at either end: with three entries, forward stops at index 2 and
         // backward stops at 0.
         if (currentPosition == traversalList.size() - 1)
            return;
         currentPosition++;
      }
      else
      {
         if (currentPosition == 0)
            return;
         currentPosition--;
      }
      String table = traversalList.get(currentPosition);
      FilteredJList activeList =
          Goat.getMainWindow().getDataDisplayer().getItemLister().getActiveList();
      // search the active list for the table
      // if not found exit
      boolean tableExists =
          activeList.getOriginalData().contains(table);
      if (!tableExists)
         return;
      // The mode and position are updated before setSelectedValue, so both already hold their new
      // values when the list's selection changes.
      model.setButtonTraversalMode(true);
      model.setTraversalPosition(currentPosition);
      activeList.setSelectedValue(table, true);
   }
}
