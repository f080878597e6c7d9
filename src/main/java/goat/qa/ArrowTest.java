/*
 * Lets the user drag with the mouse to draw a straight line that ends in a filled triangular
 * arrowhead at the pointer. The nested listener keeps the press point and the latest drag point in
 * fields that the panel reads while painting. Each press, drag and release asks for a repaint.
 * Releasing the button clears both points, so the arrow disappears.
 */
package goat.qa;

import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import util.drawing.shapes.models.DefaultShapeContainerModel;

/**
 * This test application demonstrates how to draw a simple Line with Arrows
 * in GOAT
 *
 */
public class ArrowTest extends JFrame
{
   private TestMouseListener ml = new TestMouseListener();
   private TestPanel panel;

   public ArrowTest(String title)
   {
      super(title);
      initialize();
   }

   private void initialize()
   {
      panel = new TestPanel();
      panel.setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
      panel.addMouseListener(ml);
      panel.addMouseMotionListener(ml);
      getContentPane().add(panel, BorderLayout.CENTER);
      setSize(300, 300);
      setVisible(true);
   }

   public static void main(String[] args)
   {
      ArrowTest frame = new ArrowTest("Sample Program");
      frame.addWindowListener(new WindowAdapter() 
      {
            public void windowClosing(WindowEvent e) {System.exit(0);}
         });

      // ### For testing only
      frame.addComponentListener(new ComponentAdapter()
      {
            public void componentResized(ComponentEvent e)
            {
               System.out.println("Resized : " + e.getComponent().getSize());
            }
         });

      frame.setVisible(true);
   }

   // MouseListener
   class TestMouseListener extends MouseInputAdapter
   {
      /**
       * Both stay null until a press, and paintComponent draws only while both are set, that is,
       * after a press and at least one drag.
       */
      public Point clickStartPoint = null, currDragPoint = null;

      public TestMouseListener()
      {
      }

      public void mousePressed(MouseEvent e)
      {
         clickStartPoint = e.getPoint();
         // TestMouseListener is not a component, so repaint resolves to the enclosing frame, which
         // repaints the panel along with itself.
         repaint();
      }

      public void mouseDragged(MouseEvent e)
      {
         currDragPoint = e.getPoint();
         repaint();
      }

      public void mouseReleased(MouseEvent e)
      {
         currDragPoint = null; // Reset
         clickStartPoint = null; // Reset
         repaint();
      }
   }

   // Drawing Panel. This is the main area where shapes and lines are drawn
   class TestPanel extends JPanel
   {
      /**
       * PT is the length in pixels of each arrowhead side, and twice PT is the shortest line
       * drawn. ANG is the angle in degrees between each side and the shaft.
       */
      private int PT = 20, ANG = 25;
      private Graphics2D g2;

      public TestPanel()
      {
      }


      public void paintComponent(Graphics g)
      {
         Graphics2D g2 = (Graphics2D) g;
         super.paintComponent(g);
         if(ml.clickStartPoint != null && ml.currDragPoint != null)
         {
            // computeLine draws through this field, not a parameter, so the field must be set
            // before the call.
            this.g2 = g2;
            computeLine(ml.clickStartPoint.x, ml.clickStartPoint.y, ml.currDragPoint.x, ml.currDragPoint.y);
         }
      }

      private void computeLine(int x, int y, int x2, int y2)
      {
	 GeneralPath path = new GeneralPath();
         path.moveTo(x, y);
         path.lineTo(x2, y2);

         // When both x values are equal, this returns before the draw calls at the end, so nothing
         // is drawn.
         if( x - x2 == 0)
            return;

         double len =
            sqrt(abs((x - x2)) * abs((x - x2)) + abs((y - y2)) * abs((y - y2)));
         double theta = toDegrees(atan((double) abs(y - y2) / abs(x - x2)));

         // Below 40 pixels nothing is drawn, because the head alone would fill the line.
         if(len < PT * 2)
            return;

         // Turns the 0 to 90 degree reference angle into a direction from 0 to 360, measured
         // clockwise on screen because y grows downward. This is the same sense
         // AffineTransform.rotate uses, and a down-right drag keeps the reference angle. Example:
         // press at (0,0) and drag to (-30,40); the reference angle is atan(40/30) ≈ 53.13, the
         // length of 50 passes the check, and the left-down case gives 126.87.
         if(x2 < x || y2 < y)
         {
            if(x2 <= x && y2 >= y)
               theta = 180 - theta;
            else if(x2 <= x && y2 <= y)
               theta = 180 + theta;
            else if(x2 >= x && y2 <= y)
               theta = 360 - theta;
         }
         
         // theta obtained
         System.out.println("Angle found : " + theta);
         
	 GeneralPath pp = new GeneralPath();

	 GeneralPath line1 = new GeneralPath();
	 line1.moveTo(x2, y2);
	 AffineTransform at = new AffineTransform();
	 // A point PT to the left of the tip is where one base corner would lie for a 0 degree arrow.
	 // Rotating it about the tip by theta plus ANG swings it behind the tip and ANG degrees off
	 // the shaft.
	 at.rotate(toRadians(theta + ANG), x2, y2);
	 line1.lineTo(x2 - PT, y2);
	 line1.transform(at);
	 pp.append(line1, true);

	 float cx = (float) line1.getCurrentPoint().getX(),
	 cy = (float) line1.getCurrentPoint().getY();
         // The first corner lies s = PT·sin(ANG) ≈ 8.45 off the shaft line, so the base is 2s ≈
         // 16.9 wide and the head is PT·cos(ANG) ≈ 18.1 long.
         float s = (float) (PT * sin(toRadians(ANG)));

	 GeneralPath line2 = new GeneralPath();
	 line2.moveTo(cx, cy);
	 at = new AffineTransform();
	 // Rotating by theta minus 90 lays the segment across the shaft, so moving 2s from the first
	 // corner lands on the mirror corner.
	 at.rotate(toRadians(-90 + theta), cx, cy);
	 line2.lineTo(cx - 2 * s, cy);
	 line2.transform(at);
	 pp.append(line2, true);

	 cx = (float) line2.getCurrentPoint().getX();
	 cy = (float) line2.getCurrentPoint().getY();

	 GeneralPath line3 = new GeneralPath();
	 line3.moveTo(cx, cy);
	 line3.lineTo(x2, y2);
	 pp.append(line3, true);

	 // With connect=false the head stays a separate subpath from the shaft. draw outlines both,
	 // and fill paints only the triangle.
	 path.append(pp, false);


	 g2.draw(path);
	 g2.fill(pp);
      }
   }
}
