/*
 * Opens the rename dialog for the table name captured at construction, creating a new dialog each
 * time the action fires.
 */
package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.dialogs.RenameTableDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RenameTableAction extends AbstractAction
{
   private RelationTab relationTab;
   /**
    * Fixed for the action's lifetime; the class has no setter, so renaming a different table needs
    * a new action.
    */
   private String table;

   public RenameTableAction(RelationTab relationTab, String table)
   {
      super("Rename Table");
      this.relationTab = relationTab;
      this.table = table;
   }

   public void actionPerformed(ActionEvent e)
   {
      new RenameTableDialog(relationTab, table).setVisible(true);
   }
}
