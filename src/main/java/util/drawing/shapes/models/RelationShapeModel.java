package util.drawing.shapes.models;

/** 
 * Interface used to display relational data between a drawable table shape and a drawable table shape.
 */

public interface RelationShapeModel extends ShapeModel {

  /**
   * Used as the value of a table's relation line style; DefaultTableShapeModel starts with this
   * one.
   */
  public final static int LINE_STYLE_ANGLED = 1;

  /**
   * The other accepted line style value; no range check is done when it is set.
   */
  public final static int LINE_STYLE_STRAIGHT = 2;
    
  /**
   * The originating column shape model is the "child" column that has a foreign
   * key reference to the parent column.
   * 
   * @return column shape model of column containing foreign key reference.
   */
  public ColumnShapeModel getOriginColumnShapeModel();

  /**
   * The originating column shape model is the "child" column that has a foreign
   * key reference to the parent column.
   * 
   * @param origin column shape model of column containing foreign key reference.
   */
  public void setOriginColumnShapeModel(ColumnShapeModel origin);
    
  /**
   * The targeted column shape model contains the values used as a reference by
   * the child column within a foreign key constraint.
   * 
   * @return column shape model of the parent column within a key constraint.
   */
  public ColumnShapeModel getTargetColumnShapeModel();

  /**
   * The targeted column shape model contains the values used as a reference by
   * the child column within a foreign key constraint.
   * 
   * @param target column shape model of the parent column within a key constraint.
   */
  public void setTargetColumnShapeModel(ColumnShapeModel target);
}
