package util.drawing.shapes.models;

import java.util.List;

/** Provides access to information about columns in a DesignDraw table.
 */
public interface ColumnShapeModel extends ShapeModel
{
  /** Retrieves the table shape model containing this column.
   * @return the parent table shape model.
   */
  public TableShapeModel getParentModel();
  /** Retrieves a list of relations this column is involved with.
   * @return list of relation shape models for this column.
   */
  public List<RelationShapeModel> getRelationModelList();
  
  /**
   * Sets the list of relations this column is involved with.
   * 
   * @param relationModelList
   *            the new list of relation shape models
   */
  public void setRelationModelList(List<RelationShapeModel> relationModelList);
}
