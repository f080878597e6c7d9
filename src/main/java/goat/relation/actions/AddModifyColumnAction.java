/*
 * Opens the column add-or-modify dialog for the relation tab whenever the action fires, passing
 * the stored type value through unchanged.
 */
package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.dialogs.AddModifyColumnDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddModifyColumnAction extends AbstractAction
{
   private RelationTab relationTab;
   /**
    * Handed to AddModifyColumnDialog exactly as given; this class never reads or checks it.
    */
   private int type;

   public AddModifyColumnAction(RelationTab relationTab, int type)
   {
      super("Add Column");
      this.relationTab = relationTab;
      this.type = type;
   }

   public void actionPerformed(ActionEvent e)
   {
      new AddModifyColumnDialog(relationTab, type).setVisible(true);
   }
}
