/*
 * Draws a rounded rectangle and an ellipse side by side, then fills the ellipse's bounding box
 * clipped to where the two shapes overlap. The translate calls add up, so the outlines sit at
 * (10,10) and (100,10) and the clipped fill sits at (100,60).
 */
package goat.qa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * This application demonstrates How Clip functionality and Java's clipping
 * capabilities works
 *
 *
 */
public class Clipping extends JComponent
{
   
   public Clipping()
   {

   }

   public void paint(Graphics g)
   {
      Graphics2D g2 = (Graphics2D)g;

      g2.translate(10, 10);
      RoundRectangle2D.Double rrd = new RoundRectangle2D.Double(0.0, 0.0, 80.0, 120.0, 40.0, 40.0);
      g2.draw(rrd);

      g2.translate(90, 0);
      Ellipse2D el = new Ellipse2D.Double(0.0, 0.0, 150.0, 30.0);
      g2.draw(el);

      g2.translate(0, 50);
      
      // setClip replaces the clip that the repaint supplied, and clip then intersects with it. The
      // blue 150×30 box therefore shows only inside both shapes, laid at one origin, which cuts it
      // off at x=80.
      g2.setClip(rrd);
      g2.clip(el);

      g2.setColor(Color.BLUE);
      g2.fill(el.getBounds());
   }

   public static void main(String[] args)
   {
      JFrame frame = new JFrame("Sample Program");
      frame.getContentPane().add(new Clipping(), BorderLayout.CENTER);
      frame.getContentPane().setBackground(Color.WHITE);
      frame.addWindowListener(new WindowAdapter() 
      {
            public void windowClosing(WindowEvent e) {System.exit(0);}
         });
      frame.pack();
      frame.setSize(500, 200);
      frame.setVisible(true);
   }
}
