/*
 * Copies a check box's state into the diagram model, turning the display of column types on or
 * off.
 */
package goat.relation.actions;

import goat.relation.RelationTab;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

public class ShowColumnTypesAction extends AbstractAction
{
   private RelationTab relationTab;

   public ShowColumnTypesAction(RelationTab relationTab)
   {
      super("Show Column Types");
      this.relationTab = relationTab;
   }

   public void actionPerformed(java.awt.event.ActionEvent e)
   {
      // The event source must be a JCheckBox; any other source makes this cast throw
      // ClassCastException.
      JCheckBox box = (JCheckBox) e.getSource();
      relationTab.getShapeContainer().getModel().setShowColumnTypes(box.isSelected());
   }
}
