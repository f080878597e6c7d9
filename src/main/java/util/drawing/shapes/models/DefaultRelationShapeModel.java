package util.drawing.shapes.models;

import java.awt.Point;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

/** 
 * This is a default related shape model. This provides a visual indicator of a database relationship. (e.g. foreign key constraints.)
 */
public class DefaultRelationShapeModel implements RelationShapeModel {

  /**
   * Null is accepted here and for both columns; column lookups skip relations whose origin or
   * target is null.
   */
  private String name;/*The name of this relation, is typically the foreign key constraint name itself.*/

  private ColumnShapeModel originColumnModel;/*The originating column shape model. */

  private ColumnShapeModel targetColumnModel;/*The destination column shape model.*/

  private Point location;/*Location of this shape model.*/

  private Map<String,Object> userData = new HashMap<String,Object>();/*Map of user data supplied to this model.*/
    
  /** Creates a new instance of DefaultRelationShapeModel */
  public DefaultRelationShapeModel(String name, ColumnShapeModel originColumnModel, ColumnShapeModel targetColumnModel) {
    this.name = name;
    this.originColumnModel = originColumnModel;
    this.targetColumnModel = targetColumnModel;
  }

  /** The title for this component is used as an identifier.
   * @return a string identifying this shape model.
   */
  public String getTitle() {
    return name;
  }

  /** The string title used to identify this shape model.
   * @param title a string identifying this shape model.
   */
  public void setTitle(String title) {
    name = title;
  }

  /** The originating column shape model is the "child" column that has a foreign key reference to the parent column.
   * @return column shape model of column containing foreign key reference.
   */
  public ColumnShapeModel getOriginColumnShapeModel() {
    return originColumnModel;
  }

  /** The targeted column shape model contains the values used as a reference by the child column within a foreign key constraint.
   * @return column shape model of the parent column within a key constraint.
   */
  public ColumnShapeModel getTargetColumnShapeModel() {
    return targetColumnModel;
  }

  /**
   * The location for this component will either be the point where the two
   * table shapes overlap (it doesn't matter) or the point where the user
   * decides to place the relation shape model.
   * 
   * @return The point where the relation shape model is placed.
   */
  public Point getLocation() {
    // Null until setLocation is called.
    return location;
  }

  /**
   * The location for this component will either be the point where the two
   * table shapes overlap (it doesn't matter) or the point where the user
   * decides to place the relation shape model.
   * 
   * @param location
   *            The point where the relation shape model is placed.
   */
  public void setLocation(Point location) {
    this.location = location;
  }

  /**
   * The user data for this component can be used by any listeners.
   * 
   * @param key
   *            The key used to identify this data.
   * @return The stored user data or null if the data is nonexistant.
   */
  public Object getUserData(String key) {
    return userData.get(key);
  }

  /**
   * The user data for this component can be used by any listeners, and this
   * method sets specific user data.
   * 
   * @param key
   *            The key used to identify this data.
   * @param value
   *            The object to store; retrieve with the getter.
   */
  public void setUserData(String key, Object value) {
    // Null keys are ignored. A null value is stored, and reading it back looks the same as a
    // missing key.
    if (key != null)
      userData.put(key, value);
  }

  /**
   * Describes this as a foreign key constraint.
   * 
   * @return "Foreign Key Constraint"
   */
  public String getType() {
    // Fixed text; setType has no effect, so this never changes.
    return "Foreign Key Constraint";
  }

  public void setType(String type) {
  }

  /** Sets the originating column shape model.
   * @param origin origin column shape model.
   */
  public void setOriginColumnShapeModel(ColumnShapeModel origin)
  {
    originColumnModel = origin;
  }

  /** Sets the targeted column shape model.
   * @param target target column shape model.
   */
  public void setTargetColumnShapeModel(ColumnShapeModel target)
  {
    targetColumnModel = target;
  }
  /** This is not used by this model, so it returns null.
   * @return null, always
   */
  public AttributedString getShapeAttribute()
  {
    // TableShape copies shape attributes only when this is non-null.
    return null;
  }
}
