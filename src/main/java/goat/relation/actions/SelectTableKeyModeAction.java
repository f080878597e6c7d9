/*
 * Switches the diagram between showing imported keys and exported keys. It keeps the two toolbar
 * buttons mutually exclusive by hand, then fires the filter-mode event so the diagram reloads with
 * the new key mode.
 */
package goat.relation.actions;

import goat.beans.DatabaseQuerySupport;
import goat.relation.RelationTab;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SelectTableKeyModeAction extends AbstractAction
{
   private RelationTab relationTab;

   public SelectTableKeyModeAction(RelationTab tab)
   {
      super("Refresh Data");
      relationTab = tab;
   }

   public void actionPerformed(ActionEvent e)
   {
      // Any other source, including the exported-keys button itself, selects exported mode.
      if (e.getSource() == relationTab.getRelationToolbar().getShowImportedKeysButton())
      {
         relationTab.getShapeContainer().getModel().setTableKeyMode(DatabaseQuerySupport.RETRIEVE_IMPORTED_KEYS);
         relationTab.getRelationToolbar().getShowImportedKeysButton().setSelected(true);
         relationTab.getRelationToolbar().getShowExportedKeysButton().setSelected(false);
      }
      else
      {
         relationTab.getShapeContainer().getModel().setTableKeyMode(DatabaseQuerySupport.RETRIEVE_EXPORTED_KEYS);
         relationTab.getRelationToolbar().getShowExportedKeysButton().setSelected(true);
         relationTab.getRelationToolbar().getShowImportedKeysButton().setSelected(false);

      }
      // The refresh event fires after both branches, once the mode and the button states are set.
      relationTab.getShapeContainer().getModel().fireFilterModeChanged();
   }
}
