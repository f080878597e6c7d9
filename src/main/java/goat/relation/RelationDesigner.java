/*
 * Reacts when a relation line is added or removed between two column shapes, by running foreign
 * key DDL against the database named by the tab. Adding shows an AddRelationDialog and runs its
 * SQL only when Create was pressed, then names the relation after the dialog's name field.
 * Removing asks for confirmation and drops the constraint named by the relation's title. Both
 * return true only when the SQL ran without SQLException; an error is shown in an ErrorDialog and
 * gives false.
 */
package goat.relation;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.beans.DatabaseQuerySupport;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import util.drawing.listeners.RelationUpdateHandler;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.RelationShapeModel;

/**
 * This class responds to the dropping of a line between two tables and updates the relation map and underlying database structures
 * 
 */
public class RelationDesigner implements RelationUpdateHandler
{

	private RelationTab relationTab;

	public RelationDesigner(RelationTab tab)
	{
		relationTab = tab;	
	}
	
	public boolean relationAddAction(RelationShape relationShape)
	{
		RelationShapeModel relationModel = relationShape.getModel();
		AddRelationDialog ad = 
			new AddRelationDialog(relationTab, relationModel.getOriginColumnShapeModel(), relationModel.getTargetColumnShapeModel());
		ad.pack();
		Helper.center(Goat.getMainWindow(), ad);
		ad.setVisible(true);

		// Reading this right after setVisible relies on that call not returning until the dialog
		// is hidden; a dialog closed without either button keeps -1, which counts as not
		// confirmed.
		int returnValue = ad.getReturnValue();
		//if relation is confirmed apply the changes
		if(returnValue == ad.OK_PRESSED)
		{
			String sql = ad.getSQL();
			try
			{
				DatabaseQuerySupport.getInstance(relationTab.getDbname()).executeSQL(sql);
				// Renamed only after the SQL succeeded, so a failed create leaves the relation
				// title unchanged.
				relationModel.setTitle(ad.getRelationName());
				return true;
			}
			catch(SQLException ex)
			{
				new ErrorDialog("Error Creating constraint.\n"+sql, ex).setVisible(true);
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public boolean relationRemoveAction(RelationShape relationShape)
	{
		ColumnShapeModel origin = relationShape.getFromColumn().getModel();
		ColumnShapeModel target = relationShape.getToColumn().getModel();
		RelationShapeModel relationModel = relationShape.getModel();
		//assemble the confirmation message
		String confirm = "Are you sure you want to delete Foreign Key constraint from\n" +
				origin.getParentModel().getTitle()+"::"+origin.getTitle()
				+" ("+origin.getType()+") ==> "
				+
				target.getParentModel().getTitle()+"::"+target.getTitle()
				+" ("+target.getType()+")";		
		// With YES_NO_CANCEL, both No and Cancel, as well as closing the box, fall through to
		// return false.
		int o = JOptionPane.showConfirmDialog(relationTab, confirm
				,"Delete Foreign key constraint",JOptionPane.YES_NO_CANCEL_OPTION);
		//if confirmed remove the constraint
		if(o == JOptionPane.YES_OPTION)
		{
			String schema = DatabaseConnectSupport.getInstance(relationTab.getDbname()).getCurrentSchema();  
			
			String s_from = origin.getParentModel().getTitle();
			String s_to = target.getParentModel().getTitle();
			if(schema != null && schema.length() > 0)
			{
				s_from = schema+"."+s_from;
				s_to = schema+"."+s_to;
			}

			// For schema "app" and target table "orders" this gives "ALTER TABLE app.orders DROP
			// CONSTRAINT FK_orders"; the constraint lives on the target (foreign key) table, the
			// same one AddRelationDialog alters.
			String sql = "ALTER TABLE " + s_to + " DROP CONSTRAINT " + relationModel.getTitle();

			try
			{
				DatabaseQuerySupport.getInstance(relationTab.getDbname()).executeSQL(sql);
				return true;
			}
			catch(SQLException e)
			{
				new ErrorDialog("Error removing foreign key relation.\n"+sql, e).setVisible(true);
				return false;
			}
		}
		return false;
	}
}
