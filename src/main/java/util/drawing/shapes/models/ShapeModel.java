package util.drawing.shapes.models;

import java.awt.Point;
import java.text.AttributedString;

/**
 * 
 * This interface provides access to values common to all drawable
 * DesignDraw shapes.
 */

public interface ShapeModel {
    /** This title identifies the shape represented by this shape model.
     * @return title for this shape model.
     */
  public String getTitle();
    /** This title identifies the shape represented by this shape model.
     *@param title title for this shape model.
     */
  public void setTitle(String title);

  /**
   * This string provides a short, visible description of what this shape model
   * contains.
   * 
   * @return short description for this shape model.
   */
  public String getType();

  /**
   * This string provides a short, visible description of what this shape model
   * contains.
   * 
   * @param type
   *            short description for this shape model.
   */
  public void setType(String type);

  /**
   * Each shape model occupies some space in DesignDraw, and is placed at some
   * point within the general location of DesignDraw.
   * 
   * @return This point defines the upper left point of wheere this shape model
   *         is drawn.
   */
  public Point getLocation();

  /**
   * Each shape model occupies some space in DesignDraw, and is placed at some
   * point within the general location of DesignDraw.
   * 
   * @param location
   *            <pre>Location of the overall shape model.</pre>
   */
  public void setLocation(Point location);

  /**
   * May return null. TableShape takes each attribute's value at the first character and applies it
   * across the whole column text, after the column font, so a font given here takes precedence.
   */
  public AttributedString getShapeAttribute();
  /**
   * The user data for this component can be used by any listeners.
   * 
   * @param key
   *            The key used to identify this data.
   * @return The stored user data or null if the data is nonexistent.
   */
  public Object getUserData(String key);

  /**
   * The user data for this component can be used by any listeners, and this
   * method sets specific user data.
   * 
   * @param key
   *            The key used to identify this data.
   * @param value
   *            The object to store; retrieve with the getter.
   */
  public void setUserData(String key, Object value);
}
