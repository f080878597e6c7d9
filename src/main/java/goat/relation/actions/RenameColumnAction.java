/*
 * Opens the rename dialog for one table and column, both fixed when the action is built, so each
 * column needs its own action instance.
 */
package goat.relation.actions;

import goat.relation.RelationTab;
import goat.relation.dialogs.RenameColumnDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RenameColumnAction extends AbstractAction
{
   private RelationTab relationTab;
   private String table;
   private String column;

   public RenameColumnAction(RelationTab relationTab, String table, String column)
   {
      super("Rename Column");
      this.relationTab = relationTab;
      this.table = table;
      this.column = column;
   }

   public void actionPerformed(ActionEvent e)
   {
      // A new dialog is built on every invocation.
      new RenameColumnDialog(relationTab, table, column).setVisible(true);
   }
}
