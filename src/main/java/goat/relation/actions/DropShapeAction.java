/*
 * Deletes the shape selected in the relation diagram. For a table or a column it builds a DROP
 * TABLE or ALTER TABLE ... DROP COLUMN statement, asks the user to confirm, runs the statement
 * against the tab's database and refreshes the view. For a relationship it only removes the shape
 * from the container. text and sql are always set together, so a non-null text means there is SQL
 * to run. SQL errors are shown in an error dialog, and the selection and view are left unchanged.
 */
package goat.relation.actions;

import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.relation.RelationTab;
import goat.relation.SQLColumnShapeModel;
import goat.sql.ColumnInfo;
import goat.util.dialogs.ErrorDialog;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;

public class DropShapeAction extends AbstractAction
{
   private RelationTab relationTab;

   public DropShapeAction(RelationTab tab)
   {
      super("Delete Table/Column/Relationship");
      relationTab = tab;
   }

   public void actionPerformed(ActionEvent e)
   {
      String text = null, sql = null;
      DrawableShape shape =
          relationTab.getShapeContainer().getSelectedShape();
      // With nothing selected, the action does nothing.
      if (shape == null)
         return;
      DatabaseConnectSupport sup =
          DatabaseConnectSupport.getInstance(relationTab.getDbname());
      if (shape instanceof TableShape)
      {
         text =
             "Are you sure you want to drop the table : " + ((TableShape) shape).getModel().getTitle() + " ?";
         // The table name is qualified with the current schema, or with the catalog if there is no
         // schema, and is left bare if neither is set: schema "app" and title "orders" give "DROP
         // TABLE app.orders".
         String prefix = "";
         if (sup.getCurrentSchema() != null)
            prefix = sup.getCurrentSchema() + ".";
         else if (sup.getCurrentCatalog() != null)
            prefix = sup.getCurrentCatalog() + ".";
         sql =
             "DROP TABLE " + prefix + ((TableShape) shape).getModel().getTitle();
      }
      else if (shape instanceof ColumnShape)
      {
         // Column shapes here must carry an SQLColumnShapeModel, or this cast throws
         // ClassCastException.
         SQLColumnShapeModel model =
             (SQLColumnShapeModel) ((ColumnShape) shape).getModel();
         ColumnInfo info = model.getColumnInfo();
         text =
             "Are you sure you want to delete column : " + info.getColumnName()
                 + " (" + info.getType() + ") from table '"
                 + info.getTableName() + "'";
         // Unlike the table branch, the column's table name is not prefixed with a schema or
         // catalog.
         sql =
             "ALTER TABLE " + info.getTableName() + " DROP COLUMN "
                 + info.getColumnName();
      }
      else if (shape instanceof RelationShape)
      {
         // Relationships are only removed from the diagram; no SQL is run.
         RelationShape rShape = (RelationShape) shape;
         relationTab.getShapeContainer().removeRelationShape(rShape, true);
      }
      // Only the table and column branches set text, so relationship shapes and any other shape
      // type skip both the confirmation and the SQL.
      if (text != null)
      {
         int option =
             JOptionPane.showConfirmDialog(relationTab, text, "Confirm",
                 JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
         // No, Cancel and closing the dialog all return here, before any SQL runs.
         if (option != JOptionPane.YES_OPTION)
            return;
         try
         {
            DatabaseQuerySupport.getInstance(relationTab.getDbname()).executeSQL(sql);
            // The selection is cleared only after the statement succeeds.
            relationTab.getShapeContainer().setSelectedShape(null);
            if (shape instanceof TableShape)
            {
               // For tables, re-firing the current schema selection and posting a status message
               // announce the drop to other listeners; column drops only refresh this view.
               sup.fireSchemaSelectedEvent(sup.getCurrentSchema());
               DatabaseConnectSupport.fireStatusChangedEvent(((TableShape) shape).getModel().getTitle()
                   + " dropped succesfully.");
            }
            RefreshViewAction.refreshView(relationTab);
         }
         catch (SQLException ex)
         {
            new ErrorDialog("Error Executing query.\n" + sql, ex).setVisible(true);
         }
      }
   }

}
