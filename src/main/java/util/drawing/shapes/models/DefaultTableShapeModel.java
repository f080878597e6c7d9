package util.drawing.shapes.models;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to hold the necessary information required to render a
 * table within a DesignDraw component
 */
public class DefaultTableShapeModel extends DefaultShapeModel implements TableShapeModel {

  private List<ColumnShapeModel> columnModelList = new ArrayList<ColumnShapeModel>();/*The list of all ColumnShapeModels this table contains.*/

  private List relatedTableModels = new ArrayList();/*A table shape model may have any number of columns related to columns within another table shape model.*/

  /**
   * False by default, so a table shows column titles only, without types.
   */
  private boolean showColumnMetaData = false;/*flag that determines if the column meta data should be included, e.g. column types*/

  /**
   * Holds one of the LINE_STYLE constants from RelationShapeModel; angled by default.
   */
  private int relationLineStyle = RelationShapeModel.LINE_STYLE_ANGLED;/*This defines how the relation lines should be drawn*/

  public DefaultTableShapeModel(String tableName) {
    // A null list is replaced by a new empty list.
    this(tableName, null);
  }

  public DefaultTableShapeModel(String tableName, List<ColumnShapeModel> columnModelList) {
    setTitle(tableName);
    if (columnModelList == null)
      this.columnModelList = new ArrayList<ColumnShapeModel>();
    else
      this.columnModelList = columnModelList;
  }

  /** Relation lines may be drawn in the angled style or as a straight line between column anchor points.
   * @return value found in relation shape model class. (LINE_STYLE_ANGLED or LINE_STYLE_STRAIGHT)
   */
  public int getRelationLineStyle() {
    return relationLineStyle;
  }

  /** Relation lines may be drawn in the angled style or as a straight line between column anchor points.
   * @param relationLineStyle value found in relation shape model class. (LINE_STYLE_ANGLED or LINE_STYLE_STRAIGHT)
   */
  public void setRelationLineStyle(int relationLineStyle) {
    this.relationLineStyle = relationLineStyle;
  }

  /** Retrieves a list of column shape models contained by this table shape model.
   * @return list of column shape models.
   */
  public List<ColumnShapeModel> getColumnModelList() {
    return columnModelList;
  }

  /** Sets the list of column shape models used by this table shape model.
   * @param columnInfoList list of column shape model.
   */
  public void setColumnModelList(List<ColumnShapeModel> columnInfoList) {
    // Unlike the constructor, null is stored as given.
    this.columnModelList = columnInfoList;
  }

  /** Retrieves a column shape model based on the given object key. Typically the given object key is a string with the associated column title.
   * @param key object key to use as a look-up.
   * @return column shape model.
   */
  public ColumnShapeModel getColumnModel(Object key) {

    // Any key works if its toString equals a column title. The first matching column wins, and
    // every column title must be non-null.
    if (key == null || key.toString() == null)
      return null;

    for (int i = 0; i < columnModelList.size(); i++) {
      ColumnShapeModel model = columnModelList.get(i);
      if (model.getTitle().equals(key.toString()))
        return model;
    }

    return null;
  }

  /**
   * The client can use this to maintain a list of related tables. for example,
   * all tables having foreign key constraints on this table in particular.
   * 
   * The model itself does nothing with these table models.
   */
  public List getRelatedTableModels() {
    return relatedTableModels;
  }

  /**
   * The client can use this to maintain a list of related tables. for example,
   * all tables having foreign key constraints on this table in particular.
   * 
   * The model itself does nothing with these table models.
   * 
   * @param relatedTables
   *            Related table model objects.
   */
  public void setRelatedTableModels(List relatedTables) {
    relatedTableModels = relatedTables;
  }

  public String getType() {
    return "SQL Table";
  }

  public boolean showColumnMetaData() {
    return showColumnMetaData;
  }

  public void setShowColumnMetaData(boolean showMetaData) {
    this.showColumnMetaData = showMetaData;
  }

}
