/*
 * Opens the group-management dialog for the tab's database. When the dialog reports a save, the
 * toolbar reloads its groups so the group list reflects the change.
 */
package goat.relation.actions;

import goat.Goat;
import goat.relation.RelationTab;
import goat.relation.group.ManageGroupDialog;
import goat.util.Helper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateTableGroupAction extends AbstractAction
{
   private RelationTab relationTab;

   public CreateTableGroupAction(RelationTab tab)
   {
      super("Create/Manage Groups");
      relationTab = tab;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      ManageGroupDialog mgd =
          new ManageGroupDialog(relationTab.getDbname());
      // Packing first gives the dialog its final size before it is centred over the main window.
      mgd.pack();
      Helper.center(Goat.getMainWindow(), mgd);
      mgd.setVisible(true);
      // When the dialog reports no save, the toolbar's groups are left as they are.
      if (mgd.hasBeenSaved())
         relationTab.getRelationToolbar().loadGroups();
   }
}
