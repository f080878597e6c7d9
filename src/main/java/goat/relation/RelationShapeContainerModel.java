package goat.relation;

import goat.beans.DatabaseQuerySupport;
import goat.relation.listeners.ShapeModelListener;

import java.util.ArrayList;
import java.util.List;

import util.drawing.shapes.models.DefaultShapeContainerModel;
import util.drawing.shapes.models.TableShapeModel;

/**
 * This class is used to order tables for the purpose of drawing and to set parameters for display purposes
 * 
 */
public class RelationShapeContainerModel extends DefaultShapeContainerModel
{

	private int filterMode = ShapeModelListener.FILTER_SELECTED_TABLE;
	private List<ShapeModelListener> modelListeners = new ArrayList<ShapeModelListener>();
	/**
	 * Back/forward history of table names; traversalPosition indexes the current entry and is -1
	 * while the list is empty.
	 */
	private List<String> traversalList = new ArrayList<String>();//list of visited nodes for back forwards traversal
	private int traversalPosition = -1; //position in the traversal list - (used midstream backwards and fwdwards)
	private int tableKeyMode = DatabaseQuerySupport.RETRIEVE_EXPORTED_KEYS;//relates to which tables should be drawn as relational queries are done
	private boolean buttonTraversalMode = false;//is traversal done via forward or back buttons??? - if so don't call push and pop actions
	
	public RelationShapeContainerModel()
	{
	}
	
	public RelationShapeContainerModel(List tableShapeModelList)
	{
		super(tableShapeModelList);
	}
	
	public void addModelListener(ShapeModelListener listener)
	{
		modelListeners.add(listener);
	}
	
	public boolean removeModelListener(ShapeModelListener listener)
	{
		return modelListeners.remove(listener);
	}
	
	public void fireFilterModeChanged()
	{
		for(int i=0; i<modelListeners.size(); i++)
		{
			modelListeners.get(i).filterModeChanged(getFilterMode());
		}
	}
	
	public int getFilterMode()
	{
		return filterMode;
	}
	
	/**
	 * Listeners are notified only when the mode actually changes.
	 */
	public void setFilterMode(int filterMode)
	{
		if(this.filterMode != filterMode)
		{
			this.filterMode = filterMode;
			fireFilterModeChanged();
		}
	}
	
	/**
	 * Applies the flag to every table model, then fires a single data change for all of them.
	 */
	public void setShowColumnTypes(boolean showColumnTypes)
	{
		for(int i=0; i<getTableShapesModelList().size(); i++)
		{
			TableShapeModel model = (TableShapeModel)getTableShapesModelList().get(i);
			model.setShowColumnMetaData(showColumnTypes);
		}
		fireDataChanged();
	}

	public List<String> getTraversalList()
	{
		return traversalList;
	}

	public int getTraversalPosition()
	{
		return traversalPosition;
	}

	public void setTraversalPosition(int traversalPosition)
	{
		this.traversalPosition = traversalPosition;
	}
	
	/**
	 * Browser-style history: adding while stepped back discards the forward entries. E.g. [A,B,C]
	 * at position 0 plus D gives [A,D] at position 1.
	 */
	public void addTableToTraversalList(String table)
	{
		//if in middle of list chop off the list from here
		if(traversalPosition < (traversalList.size()-1))
		{
			// Copied into a new list, because subList is only a view of the old one.
			traversalList = new ArrayList<String>(traversalList.subList(0, traversalPosition+1));
		}
		traversalList.add(table);
		traversalPosition = traversalList.size()-1;//set traversal position to last item
	}

	public int getTableKeyMode()
	{
		return tableKeyMode;
	}

	public void setTableKeyMode(int tableKeyMode)
	{
		this.tableKeyMode = tableKeyMode;
	}
	
	public void setButtonTraversalMode(boolean buttonTraversalMode)
	{
		this.buttonTraversalMode = buttonTraversalMode;
	}
	
	public boolean isButtonTraversalMode()
	{
		return buttonTraversalMode;
	}
	
}
