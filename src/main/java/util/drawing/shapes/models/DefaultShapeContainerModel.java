package util.drawing.shapes.models;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import util.drawing.listeners.RelationUpdateHandler;
import util.drawing.listeners.ShapeDataListener;
import util.drawing.listeners.ShapeSelectionListener;
import util.drawing.shapes.DrawableShape;

/** Holds the table shape models and the listeners of a drawing workspace.
 */
public class DefaultShapeContainerModel {

  public static final Color BACKGROUND_COLOR = new Color(240, 240, 240);/* default background color for the workspace canvas. */

  /**
   * Notified in the order listeners were added.
   */
  private List<ShapeSelectionListener> shapeSelectionListener = new java.util.ArrayList<ShapeSelectionListener>();/*shape selection listeners who want to know when a shape is first selected by a user.*/

  private java.util.List tableShapeModelList = new java.util.ArrayList();/*list of all table shape models that are/have been created within the design draw panel.*/

  private List<ShapeDataListener> dataListeners = new java.util.ArrayList<ShapeDataListener>();/*event handlers for DesignDraw*/

  /**
   * Instantiates a new empty list of table shape models.
   */
  public DefaultShapeContainerModel() {
    // Starts with an empty, mutable list.
    this(new ArrayList());
  }

  /**
   * Instantiates this model with the provided list of TableShapeModels.
   * 
   * @param tableShapeModelList
   *            List of TableShapeModels
   */
  public DefaultShapeContainerModel(java.util.List tableShapeModelList) {
    // Goes through the setter, which fires a data event; no listeners exist yet, so none are
    // notified.
    setTableShapesModelList(tableShapeModelList);
  }

  public java.util.List getTableShapesModelList() {
    return tableShapeModelList;
  }

  public void setTableShapesModelList(java.util.List tableModelList) {
    // Stored by reference, then all data listeners get the new list.
    this.tableShapeModelList = tableModelList;
    fireDataChanged();
  }

  public void fireDataChanged() {

    // The size is read on every pass, so a listener added during notification is also called.
    for (int i = 0; i < dataListeners.size(); i++) {
      dataListeners.get(i).dataChanged(tableShapeModelList);
    }
  }

  public void addDataListener(ShapeDataListener listener) {
    dataListeners.add(listener);
  }

  public boolean removeDataListener(ShapeDataListener listener) {
    return dataListeners.remove(listener);
  }

  public void addShapeSelectionListener(ShapeSelectionListener s)
  {
    shapeSelectionListener.add(s);
  }
  
  public boolean removeShapeSelectionListener(ShapeSelectionListener s)
  {
    return shapeSelectionListener.remove(s);
  }
  
  public void fireShapeSelectedEvent(DrawableShape source)
  {
    for(int i = 0; i < shapeSelectionListener.size(); i++)
    {
      ShapeSelectionListener s = shapeSelectionListener.get(i);
      s.shapeSelected(source);
    }
  }
  /**
   * Null until a handler is set.
   */
  private RelationUpdateHandler designDrawRelationHandler;
  public void setRelationUpdateHandler(RelationUpdateHandler l)
  {
    designDrawRelationHandler = l; 
  }
  
  public RelationUpdateHandler getRelationUpdateHandler()
  {
    return designDrawRelationHandler;
  }

}
