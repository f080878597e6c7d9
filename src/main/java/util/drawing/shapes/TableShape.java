package util.drawing.shapes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.ShapeGraphicAttribute;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.TableShapeModel;

/**
 * This class generates a visual shape based on the data contained in the given
 * TableShapeModel.
 */
public class TableShape extends AbstractShape {
  /**
   * Keyed by column title, so titles must be unique within a table; a repeated title makes both
   * columns resolve to one shape. Entries are only added or replaced here, never removed.
   */
  private Map<String, ColumnShape> columnShapeMap = new HashMap<String, ColumnShape>(); // map of all the column objects
                                              // mapped by their name

  private Font tableFont = new Font("SansSerif", Font.BOLD, 11); // Used to
                                                                  // draw table
                                                                  // title

  private Font columnFont = new Font("SansSerif", Font.PLAIN, 10);// Used to
                                                                  // draw column
                                                                  // details

  private float shapeWidth, shapeHeight; // The width and height of the table
                                          // shape

  private int COLUMN_X_POSITION = 15; // x position when drawing a given column.

  private int VERTICAL_SPACE = 3; // y space between the starting point for the
                                  // drawing operation, and the text drawn

  private int COLUMN_TYPE_SPACING = 5; // The column title is drawn on the left
                                        // side, the column data type is drawn
                                        // on the right. This spacing represents
                                        // the buffer between the title, the
                                        // shape and the type descriptions.

  private Rectangle tableOutline = null; // used to maintain size

  /**
   * The only place the table is painted into; paintComponent just copies it, so it must be redrawn
   * after any visual change.
   */
  private Image tableImage; // used to double buffer drawing operations

  private TextLayout tableLayout; // Table title

  private boolean selected;// whether the selection outline and corner guides
                            // are drawn

  private TableShapeModel model; // data backing this table shape

  private JComponent titleComponent;

  /**
   * The model must be non-null and its title non-empty, since TextLayout rejects empty text.
   */
  public TableShape(TableShapeModel model) {
    super();
    this.model = model;
    setName(model.getTitle());
    initialize();
  }

  /**
   * setup reads the component's width and height, so a zero-sized component is given its preferred
   * size first. removeAll keeps it as the only child.
   */
  public void setTitleComponent(JComponent title) {
    titleComponent = title;
    if (titleComponent != null
        && (titleComponent.getWidth() == 0 || titleComponent.getHeight() == 0))
      titleComponent.setSize(titleComponent.getPreferredSize());
    removeAll();
    if (titleComponent != null)
      add(titleComponent);
    setup();
  }

  public JComponent getTitleComponent() {
    return titleComponent;
  }

  public TableShapeModel getModel() {
    return model;
  }

  private void initialize() {
    setup();
  }

  /**
   * The order matters: title band, then columns below it, then the outline, then column widths.
   * Columns are widened only after all of them are measured, because the final width is known only
   * then. Example: a title advance of 80 with no title component gives width 90 and height 6 plus
   * the text height.
   */
  public void setup() {
    tableLayout = new TextLayout(getName(), tableFont, getFontRenderContext());
    int height = 0;
    int width = 0;
    if (getTitleComponent() == null) {
      width = (int) tableLayout.getAdvance() + 10; // default width of the table
                                                    // title
      height = 2 * VERTICAL_SPACE
          + (int) (tableLayout.getAscent() + tableLayout.getLeading() + tableLayout.getDescent());
    }
    else {
      width = getTitleComponent().getWidth() + 10;
      height = 2 * VERTICAL_SPACE + getTitleComponent().getHeight();
    }
    // The returned size already covers every column's width and the summed heights.
    Dimension dim = generateColumnShapes(width, height);

    tableOutline = new Rectangle(0, 0, (int) dim.getWidth(), (int) dim
        .getHeight());

    List columnModelList = model.getColumnModelList();
    for (int i = 0; i < columnModelList.size(); i++) {
      ColumnShapeModel cModel = (ColumnShapeModel) columnModelList.get(i);
      ColumnShape cdi = columnShapeMap.get(cModel.getTitle());
      cdi.setWidth((int) tableOutline.getWidth());

      // Calculate the edge points that we'll allow
      // for this shape. This lets us have a way to discretely
      // set our anchor point for relation lines.
      cdi.setAvailableEdgePoints();
    }

    // A drawn rectangle also covers x = width and y = height, so the image gets one extra pixel
    // each way to hold the right and bottom border.
    shapeWidth = (int) dim.getWidth() + 1; // throw in an extra pixel at the
                                            // end.
    shapeHeight = (int) dim.getHeight() + 1; // throw in an extra pixel at the
                                              // bottom.
    setSize((int) shapeWidth, (int) shapeHeight);

    tableImage = new BufferedImage((int) shapeWidth, (int) shapeHeight,
        BufferedImage.TYPE_BYTE_INDEXED);
    // Rebuilds the buffered image on every setup, so changes to the model show only after setup
    // runs again.
    draw(getTableImageGraphics());
  }

  /**
   * Generates all the column shapes for this table. This method also figures
   * out the appropriate height for each column.
   * 
   * @param currWidth
   *          Width computed without regard to the table/column shapes.
   * @param currHeight
   *          Height computed without regard to the table/column shapes.
   * @return minimum dimensions for the table given its contents.
   */
  private Dimension generateColumnShapes(int currWidth, int currHeight) {
    int maxWidth = currWidth;
    int height = currHeight;
    List columnModelList = model.getColumnModelList();

    /*
     * The following loop simply determines how wide the table outline should
     * be. This always changes in relation to the size of the column titles
     * before and after additional details are shown.
     */
    if (model.showColumnMetaData()) {
      for (int i = 0; i < columnModelList.size(); i++) {
        ColumnShapeModel cModel = (ColumnShapeModel) columnModelList.get(i);
        String text = cModel.getTitle() + "     " + cModel.getType();
        // This gets the required rectangle such that we can determine how wide
        // the table should be to accommodate the column title and type.

        java.awt.geom.Rectangle2D ar = columnFont.getStringBounds(text,
            getFontRenderContext());
        maxWidth = Math.max(maxWidth, COLUMN_X_POSITION + (int) ar.getWidth()
            + COLUMN_TYPE_SPACING);
      }
    }

    for (int i = 0; i < columnModelList.size(); i++) {
      // Create the text used by TextLayout according to the column's contents
      ColumnShapeModel cModel = (ColumnShapeModel) columnModelList.get(i);
      String cName = cModel.getTitle();

      TextLayout tl = null;
      AttributedString as = null;

      // The last of the five spaces is replaced by an invisible shape whose bounds reach x =
      // spaceWidth, pushing the type toward the right edge. Example: maxWidth 120, title part 40,
      // type 30 gives 120 - 70 - 15 - 5 = 30.
      if (model.showColumnMetaData() && cName != null && cModel.getType() != null) {
        String column = cName + "     ";
        String type = cModel.getType();
        java.awt.geom.Rectangle2D ar = columnFont.getStringBounds(column,
            getFontRenderContext());
        java.awt.geom.Rectangle2D br = columnFont.getStringBounds(type,
            getFontRenderContext());

        int spaceWidth = maxWidth - (int) (ar.getWidth() + br.getWidth())
            - COLUMN_X_POSITION - COLUMN_TYPE_SPACING;
        // this is used to make sure that each item in the table
        // is drawn equidistant from the left of the table shape.

        GeneralPath gp = new GeneralPath();
        // The path has only moves, so nothing is drawn; it only supplies the width of the gap.
        gp.moveTo(0, 0);
        gp.moveTo(spaceWidth, 0);

        String text = column + type;
        as = new AttributedString(text);

        ShapeGraphicAttribute sga = new ShapeGraphicAttribute(gp,
            ShapeGraphicAttribute.ROMAN_BASELINE, true);
        // The range covers one character, the final space of the title part.
        as.addAttribute(TextAttribute.CHAR_REPLACEMENT, sga, column.length() - 1,
            column.length());
      }
      else {
        as = new AttributedString(cName);
      }

      // This is used within the attributed string to set the rendering font.

      as.addAttribute(TextAttribute.FONT, columnFont);

      // If shape attributes exist, they're used here.
      AttributedString shapeAs = cModel.getShapeAttribute();
      // Every key is read at the first character of the model's text and applied to the whole
      // column text. Because these are added after the column font, a font given here overrides
      // it.
      if (shapeAs != null) {
        AttributedCharacterIterator ai = shapeAs.getIterator();
        Iterator keys = ai.getAllAttributeKeys().iterator();
        while (keys.hasNext()) {
          AttributedCharacterIterator.Attribute at = (AttributedCharacterIterator.Attribute) keys
              .next();
          Object value = ai.getAttribute(at);
          as.addAttribute(at, value);
        }
      }

      // TextLayout is generated here, according to the content within the
      // Attributed String.
      tl = new TextLayout(as.getIterator(), getFontRenderContext());
      // The layout can be wider than the first-pass estimate, for example when attributes change
      // the font, so the width may still grow here.
      maxWidth = Math.max(maxWidth, COLUMN_X_POSITION + (int) tl.getAdvance()
          + COLUMN_TYPE_SPACING);

      // An existing shape is reused, so repeated setup calls keep the same ColumnShape objects.
      ColumnShape columnShape = columnShapeMap.get(cName);
      if (columnShape == null) {
        columnShape = new ColumnShape(this, cModel);
      }

      // Column shapes should always start at x=0, but be placed
      // at the current y position based on the prior
      // column shapes' respective heights.
      columnShape.setX(0);
      // Columns stack below the title band; height is the running total so far.
      columnShape.setY(height);

      // The following ensures that each column shape is large enough to
      // contain all elements of the column.

      columnShape.setHeight((int) (2 * VERTICAL_SPACE + tl.getAscent()
          + tl.getLeading() + tl.getDescent()));
      // The y value adds leading, ascent and descent to the column's top.
      columnShape
          .setTextDrawPoint(new Point(COLUMN_X_POSITION, (int) (height + tl.getLeading()
              + tl.getAscent() + tl.getDescent())));
      columnShape.setColumnLayout(tl);

      // add in the height and add to the existing list of column shapes.
      height += columnShape.getHeight();
      columnShapeMap.put(cName, columnShape);
    }
    return new Dimension(maxWidth, height);
  }

  public Graphics2D getTableImageGraphics() {
    return (Graphics2D) tableImage.getGraphics();
  }

  protected void paintComponent(Graphics g) {
    g.drawImage(tableImage, 0, 0, this);
    super.paintComponent(g);
  }

  public void draw(Graphics2D g2) {
    g2.setBackground(Color.white);
    g2.clearRect(0, 0, (int) shapeWidth, (int) shapeHeight);

    g2.setColor(Color.BLACK);
    g2.draw(tableOutline);

    // This is the outline of the table as originally drawn. This ensures
    // that each column is contained within the table.

    Rectangle bounds = tableOutline.getBounds();
    // Must match the title band height computed in setup, or the divider line and fill would not
    // line up with the columns.
    float yPos = 0;
    if (getTitleComponent() == null) {
      // height of the table title area
      yPos = 2 * VERTICAL_SPACE + tableLayout.getAscent() + tableLayout.getLeading()
          + tableLayout.getDescent();
    }
    else {
      yPos = 2 * VERTICAL_SPACE + getTitleComponent().getHeight();
    }
    g2.drawLine(0, (int) yPos, (int) bounds.getWidth(), (int) yPos);

    // fill the figure.
    g2.setColor(Color.YELLOW);
    // Starts at 1,1 so the black outline drawn above is not painted over.
    g2.fillRect(1, 1, (int) bounds.getWidth() - 1, (int) yPos - 1);
    g2.setColor(Color.BLACK);

    if (getTitleComponent() == null) {
      // Centres the title. Example: width 90, advance 80 gives x = 5.
      tableLayout.draw(g2, ((int) bounds.getWidth() - tableLayout.getAdvance()) / 2,
          (float) VERTICAL_SPACE + tableLayout.getLeading() + tableLayout.getAscent());
    }
    else {
      // The title component is a child of this shape, so it is only positioned here, not drawn
      // into the image.
      getTitleComponent().setLocation(
          (int) (bounds.getWidth() - getTitleComponent().getWidth()) / 2, VERTICAL_SPACE);
    }
    // draw the columns
    List columnModelList = model.getColumnModelList();
    for (int i = 0; i < columnModelList.size(); i++) {
      ColumnShapeModel cModel = model.getColumnModelList().get(i);
      ColumnShape cdi = columnShapeMap.get(cModel.getTitle());
      // Only the final column in the model list is flagged as last.
      if (i == model.getColumnModelList().size() - 1) {
        cdi.setLast(true);
      }
      else {
        cdi.setLast(false);
      }
      cdi.draw(g2);
    }

    if (isSelected()) {
      g2.setColor(Color.BLUE);
      g2.draw(tableOutline);

      // draw 4 guide points, at each corner, on top of the table grid.
      int wh = 5;
      // Each 5x5 square starts 2 or 3 pixels before a corner so it straddles it; any part outside
      // the image is clipped.
      java.awt.geom.Rectangle2D r1 = new java.awt.geom.Rectangle2D.Double(-2, -2, wh, wh);
      java.awt.geom.Rectangle2D r2 = new java.awt.geom.Rectangle2D.Double(tableOutline
          .getWidth()
          - 3, -2, wh, wh);
      java.awt.geom.Rectangle2D r3 = new java.awt.geom.Rectangle2D.Double(-2, tableOutline
          .getHeight()
          - 3, wh, wh);
      java.awt.geom.Rectangle2D r4 = new java.awt.geom.Rectangle2D.Double(tableOutline
          .getWidth()
          - 3, tableOutline.getHeight() - 3, wh, wh);
      g2.draw(r1);
      g2.draw(r2);
      g2.draw(r3);
      g2.draw(r4);
      g2.setColor(Color.BLACK);
    }
  }

  /**
   * Redraws the buffered image only; callers must repaint for the change to show.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
    draw((Graphics2D) tableImage.getGraphics());
  }

  public boolean isSelected() {
    return this.selected;
  }

  public Rectangle getBounds() {
    return super.getBounds();
  }

  public ColumnShape getColumnShape(String columnName) {
    return columnShapeMap.get(columnName);
  }

  /**
   * Checks the shapes in map order and returns the first whose bounds contain p, or null.
   */
  public ColumnShape getColumnShape(Point p) {
    Iterator it = columnShapeMap.values().iterator();
    while (it.hasNext()) {
      ColumnShape cdi = (ColumnShape) it.next();
      if (cdi.getBounds().contains(p)) {
        return cdi;
      }
    }
    return null;
  }

  /**
   * Keeps the model's location in step with the component's position.
   */
  public void setLocation(int x, int y) {
    super.setLocation(x, y);
    getModel().setLocation(this.getLocation());
  }

  /**
   * This method returns the absolute point of a given point p passed in
   * 
   * @param shape
   *          shape used for point reference
   * @param p
   *          point with relative position to shape
   * @return Point relative to workspace
   */
  public static Point getAbsolutePosition(TableShape shape, Point p) {
    // Example: shape at (100,50) and p = (10,5) gives (110,55).
    return new Point(shape.getX() + (int) p.getX(), shape.getY() + (int) p.getY());
  }

  /**
   * This method returns the relative point of a given point p passed in
   * 
   * @param shape
   *          shape used for point reference
   * @param p
   *          point with relative position to shape
   * @return Point relative to shape
   */
  public static Point getRelativePosition(TableShape shape, Point p) {
    // The inverse of getAbsolutePosition: (110,55) on a shape at (100,50) gives (10,5).
    return new Point((int) p.getX() - shape.getX(), (int) p.getY() - shape.getY());
  }

  public String toString() {
    return "TableShape : " + getName() + " (x-y):" + (int) getLocation().getX() + "-"
        + (int) getLocation().getY() + ", (W-H):" + (int) shapeWidth + "-" + (int) shapeHeight;
  }

}
