package util.drawing.shapes.models;

import java.awt.Point;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base of the default table and column shape models: keeps the title, type, location and
 * user data that every ShapeModel carries.
 */
public abstract class DefaultShapeModel implements ShapeModel {

  private String title;/*The title identifying this shape model.*/

  private String type;/*Short description of what this shape model holds.*/

  private Point location;/*Location of this shape model; null until one is set.*/

  private Map<String,Object> userData = new HashMap<String,Object>();/*Map of user data supplied to this model.*/

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Point getLocation() {
    return location;
  }

  public void setLocation(Point location) {
    this.location = location;
  }

  /** Not used by the default models, so it returns null.
   * @return null
   */
  public AttributedString getShapeAttribute() {
    return null;
  }

  public Object getUserData(String key) {
    return userData.get(key);
  }

  public void setUserData(String key, Object value) {
    if (key != null)
      userData.put(key, value);
  }
}
