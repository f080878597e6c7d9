package util.drawing.shapes.models;

import java.util.List;

/**
 * Interface used to represent all recognizable data within a table for a
 * relational database. Used by DesignDraw to render a table's contents.
 */
public interface TableShapeModel extends ShapeModel {

  /**
   * Retrieves a collection of columns present in this table model.
   * 
   * @return columns available in this table model.
   */
  public List<ColumnShapeModel> getColumnModelList();
  
  /**
   * This sets the list of column shape models used by this table shape model.
   * 
   * @param columnModelList
   *            List of column shape models.
   */
  public void setColumnModelList(List<ColumnShapeModel> columnModelList);

  /**
   * Retrieves a particular column model according to the column name.
   * 
   * @param key
   *            A unique identifier for this column shape model within the table
   *            shape model.
   * @return The ColumnShapeModel according to the columnName.
   */
  public ColumnShapeModel getColumnModel(Object key);

  /**
   * Determines if this table model should show additional information about its
   * columns, including column datatypes.
   * 
   * @return true to show additional details.
   */
  public boolean showColumnMetaData();

  /**
   * Determines if this table model should show additional information about its
   * columns, including column datatypes.
   * 
   * @param showMetaData
   *            true to show additional details.
   */
  public void setShowColumnMetaData(boolean showMetaData);

  /**
   * Relation lines may be drawn in the angled style or as a straight line
   * between column anchor points.
   * 
   * @return value found in relation shape model class. (LINE_STYLE_ANGLED or
   *         LINE_STYLE_STRAIGHT)
   */
  public int getRelationLineStyle();

  /**
   * Relation lines may be drawn in the angled style or as a straight line
   * between column anchor points.
   * 
   * @param relationLineStyle
   *            value found in relation shape model class. (LINE_STYLE_ANGLED or
   *            LINE_STYLE_STRAIGHT)
   */
  public void setRelationLineStyle(int relationLineStyle);
}
