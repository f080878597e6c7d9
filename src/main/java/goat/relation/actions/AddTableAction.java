/*
 * Opens a create-table dialog for the tab's current database name, centred over the main window,
 * and disposes it as soon as setVisible returns.
 */
package goat.relation.actions;

import goat.Goat;
import goat.relation.RelationTab;
import goat.sql.CreateTableDialog;
import goat.util.Helper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddTableAction extends AbstractAction
{
   private RelationTab relationTab;

   public AddTableAction(RelationTab relationTab)
   {
      super("Create Table");
      this.relationTab = relationTab;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      CreateTableDialog ct = new CreateTableDialog(relationTab.getDbname());
      Helper.center(Goat.getMainWindow(), ct);
      ct.setVisible(true);
      // Disposal follows setVisible directly, so the dialog's native resources are released once
      // that call returns.
      ct.dispose();
   }
}
