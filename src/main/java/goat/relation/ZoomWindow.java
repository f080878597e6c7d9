/*
 * Undecorated pop-up showing a scaled-down snapshot of a scroll pane's view, with the visible
 * region outlined when view and viewport sizes differ. initialize paints the view once into a
 * fixed-width image, derives the x and y scale factors that ZoomWindowMouseListener can read back,
 * and installs listeners that dispose the window on Escape or when focus moves away. The snapshot
 * is not refreshed afterwards.
 */
package goat.relation;

import goat.relation.listeners.ZoomWindowMouseListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

import util.drawing.shapes.models.DefaultShapeContainerModel;

public class ZoomWindow extends JWindow {
	
	public static final String ZOOM_TOOLTIP = "Display a zoomed map of the drawing area";

	/**
	 * Static and rewritten in each initialize, so all instances share the height of the most
	 * recently opened window.
	 */
	private static int ZOOM_WINDOW_HEIGHT = 200;
	private static int ZOOM_WINDOW_WIDTH = 300;

	private Color viewRectColor = new Color(0,0,0,40);

	private JScrollPane sourcePane;
	private JPanel mainPanel;

	private Image zoomedImage;
	private double compWidth;
	private double compHeight;
	private boolean showViewPort;
	private Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
			10.0f, new float[] { 4.0f, 4.0f }, 0.0f);

	private Rectangle2D viewRect;
	private double xScale;
	private double yScale;

	private boolean finished = false;

	public ZoomWindow(JScrollPane sourcePane) {
		super(getParentFrame(sourcePane));

		this.sourcePane = sourcePane;
		initialize();
	}

	public double getXScale() {
		return xScale;
	}

	public double getYScale() {
		return yScale;
	}

	/**
	 * Static because it runs before the superclass constructor; walks up the parents to the first
	 * Frame, yielding null if there is none.
	 */
	private static Frame getParentFrame(JScrollPane sourcePane) {
		Container parent = sourcePane;

		do {
			parent = parent.getParent();
		} while(parent != null && (!(parent instanceof Frame)));

		return (Frame)parent;
	}

	private void initialize() {

		Dimension extent = sourcePane.getViewport().getExtentSize();
		
		double whRatio = extent.getWidth()/extent.getHeight();
		
		// Height follows the viewport's aspect ratio with the width fixed at 300; an 800x600
		// extent gives ratio 1.333 and height 225.
		ZOOM_WINDOW_HEIGHT = (int)Math.ceil((ZOOM_WINDOW_WIDTH/whRatio));
		
		JComponent component = (JComponent)sourcePane.getViewport().getView();
		Dimension size = component.getPreferredSize();
		// Taking the larger of preferred size and extent keeps the whole visible area covered when
		// the view is smaller; e.g. preferred 1500x1200 with that extent gives xScale 300/1500 =
		// 0.2 and yScale 225/1200 = 0.1875.
		compWidth = Math.max(size.getWidth(), extent.getWidth());
		compHeight = Math.max(size.getHeight(), extent.getHeight());
		
		xScale = ZOOM_WINDOW_WIDTH/compWidth;
		yScale = ZOOM_WINDOW_HEIGHT/compHeight;

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		mainPanel.setBackground(DefaultShapeContainerModel.BACKGROUND_COLOR);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// An indexed-colour image, so the snapshot is limited to its 256-colour palette.
		zoomedImage = new BufferedImage(ZOOM_WINDOW_WIDTH, ZOOM_WINDOW_HEIGHT, BufferedImage.TYPE_BYTE_INDEXED);
		mainPanel.setSize(ZOOM_WINDOW_WIDTH, ZOOM_WINDOW_HEIGHT);
		
		Graphics2D g2 = (Graphics2D)zoomedImage.getGraphics();
		g2.scale(xScale, yScale);

		component.paint(g2);
		g2.dispose();

		mainPanel.add(new JLabel(new ImageIcon(zoomedImage)), BorderLayout.CENTER);
		mainPanel.setEnabled(true);
		mainPanel.setVisible(true);
		mainPanel.setFocusable(true);
		mainPanel.requestFocus();
		mainPanel.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				Component o = e.getOppositeComponent();
				// Losing focus to the zoom button only marks the window finished, as isFinished
				// reports, without disposing it; any other focus change closes the window.
				if(o instanceof JButton && ((JButton)o).getToolTipText() != null && ((JButton)o).getToolTipText().equals(ZOOM_TOOLTIP) ) {
					finished = true;
				} else {
					dispose();	
				}				
			}
		});

		mainPanel.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});

		calculateViewRect(component, xScale, yScale);

		ZoomWindowMouseListener zml = new ZoomWindowMouseListener(this);
		mainPanel.addMouseListener(zml);
		mainPanel.addMouseMotionListener(zml);

		this.pack();
	}

	private void calculateViewRect(JComponent component, double xScale, double yScale) {
		// The outline is shown only when view and viewport sizes differ; the visible rectangle is
		// scaled into image coordinates, e.g. a view rect at (400,300) sized 800x600 becomes (80,
		// 56.25) sized 160x112.5 with the scales above.
		if(component.getWidth() != sourcePane.getViewport().getWidth() ||
				component.getHeight() != sourcePane.getViewport().getHeight()) {
			
			showViewPort = true;
			Rectangle rect = sourcePane.getViewport().getViewRect();
			double x = xScale * rect.getX();
			double y = yScale * rect.getY();
			double width = xScale * rect.getWidth();
			double height = yScale * rect.getHeight();
			viewRect = new Rectangle2D.Double(x,y,width,height);	
		
		}		
	}
	
	public Rectangle2D getViewRect() {
		return viewRect;
	}

	public JScrollPane getSourcePane() {
		return sourcePane;
	}

	public void paint(Graphics g) {

		super.paint(g);

		if(showViewPort) {
			Graphics2D g2 = (Graphics2D) g;		
			g2.setStroke(dashStroke);		
			g2.draw(getViewRect());

			g2.setColor(viewRectColor);
			// The translucent fill (alpha 40) is offset one pixel inside the dashed outline.
			g2.fillRect((int)viewRect.getX() + 1, (int)viewRect.getY() + 1, (int)viewRect.getWidth(), (int)viewRect.getHeight());
		}	

	}
	
	public boolean isFinished() {
		return finished;
	}

}
