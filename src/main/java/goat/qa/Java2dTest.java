/*
 * Builds a frame showing five sample database tables as drawable shapes, with relation lines
 * between chosen columns. loadData creates one table model per table and fills it with column
 * models tied back to that table. It marks primary keys, links three column pairs with named
 * relations, and then passes the whole list to a container model shown in a scrolling container. A
 * panel above the container shows the text of whichever shape the model reports as selected. It
 * also offers font family and size choices, and has a print-icon button that opens a zoom window
 * on the scroll pane.
 */
package goat.qa;

import goat.Goat;
import goat.relation.RelationShapeContainer;
import goat.relation.RelationShapeContainerModel;
import goat.relation.SQLColumnShapeModel;
import goat.relation.SQLTableShapeModel;
import goat.relation.ZoomWindow;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import util.drawing.listeners.RelationUpdateHandler;
import util.drawing.listeners.ShapeSelectionListener;
import util.drawing.shapes.DrawableShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.DefaultRelationShapeModel;
import util.drawing.shapes.models.RelationShapeModel;

/**
 * This java Test application demonstrates how to draw a simple Table (using
 * TableShape and TableShapeModel objects)
 *
 */
public class Java2dTest extends JFrame
{
   /**
    * Every table model built in loadData is appended here in order, and the whole list goes to the
    * container model.
    */
   java.util.List<SQLTableShapeModel> tableShapeModelList = new ArrayList<SQLTableShapeModel>();
   TableShape currShape = null;

   public Java2dTest(String title)
   {
      super(title);
      loadData();
   }

   public void loadData()
   {
      String cust_add = "CUSTOMER_ADDRESS";
      String artists = "Artists";
      String node = "Node";
      String vital_signs = "VITAL_SIGNS";

      String recordings = "RECORDINGS";

      // Table 1
      ArrayList<ColumnShapeModel> list = new ArrayList<ColumnShapeModel>();

      // Each column model is given its owning table model, so the table model has to exist before
      // its columns.
      SQLTableShapeModel ts = new SQLTableShapeModel(cust_add);
      SQLColumnShapeModel cl = new SQLColumnShapeModel("name", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("address", ts);
      list.add(cl);

      // o2 keeps this column after cl is reused, because it is the source of relations BBB and
      // CCC.
      ColumnShapeModel o2 = cl = new SQLColumnShapeModel("cust_id", ts);
      cl.setPrimary(true);
      list.add(cl);
      // The list is handed over only once it is complete. Each later table gets a fresh ArrayList,
      // so no two tables receive the same list object.
      ts.setColumnModelList(list);

      tableShapeModelList.add(ts);

      // Table 2
      ts = new SQLTableShapeModel(artists);
      list = new ArrayList<ColumnShapeModel>();
      cl = new SQLColumnShapeModel("name", ts);
      list.add(cl);
      // Artists marks no primary key, and this ID column is only the target of relation BBB.
      ColumnShapeModel t2_a = cl = new SQLColumnShapeModel("ID", ts);
      list.add(cl);
      ts.setColumnModelList(list);
      tableShapeModelList.add(ts);


      // Table 3
      ts = new SQLTableShapeModel(node);
      list = new ArrayList<ColumnShapeModel>();
      cl = new SQLColumnShapeModel("path", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("parent_id", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("node_name", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("created_by", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("created_date", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("is_locked", ts);
      list.add(cl);

      ColumnShapeModel o1 = cl = new SQLColumnShapeModel("id", ts);
      cl.setPrimary(true);
      list.add(cl);
      ts.setColumnModelList(list);
      tableShapeModelList.add(ts);

      // Table 4
      ts = new SQLTableShapeModel(recordings);
      // RECORDINGS is the only table that sets a relation line style.
      ts.setRelationLineStyle(RelationShapeModel.LINE_STYLE_STRAIGHT);
      list = new ArrayList<ColumnShapeModel>();
      ColumnShapeModel t1 = cl = new SQLColumnShapeModel("Title", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("Band_name", ts);
      // Band_name and Band_Founder are both marked primary, which gives this table a two-column
      // key.
      cl.setPrimary(true);
      list.add(cl);
      cl = new SQLColumnShapeModel("Band_Founder", ts);
      cl.setPrimary(true);
      list.add(cl);
      cl = new SQLColumnShapeModel("numbers_sold", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("sales_amount", ts);
      list.add(cl);
      ts.setColumnModelList(list);
      tableShapeModelList.add(ts);

      // Table 5
      ts = new SQLTableShapeModel(vital_signs);
      list = new ArrayList<ColumnShapeModel>();
      ColumnShapeModel t2_b = cl = new SQLColumnShapeModel("ID", ts);
      cl.setPrimary(true);
      list.add(cl);
      cl = new SQLColumnShapeModel("TEMPERATURE", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("BLOOD_PRESSURE", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("PULSE", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("WEIGHT", ts);
      list.add(cl);
      cl = new SQLColumnShapeModel("HEIGHT", ts);
      list.add(cl);
      ts.setColumnModelList(list);
      tableShapeModelList.add(ts);

      // Each relation goes into its source column's relation list. AAA runs from Node.id to
      // RECORDINGS.Title, and BBB and CCC run from CUSTOMER_ADDRESS.cust_id to Artists.ID and
      // VITAL_SIGNS.ID.
      o1.getRelationModelList().add(new DefaultRelationShapeModel("AAA", o1, t1));
      
      o2.getRelationModelList().add(new DefaultRelationShapeModel("BBB", o2, t2_a));
      o2.getRelationModelList().add(new DefaultRelationShapeModel("CCC", o2, t2_b));

      // All columns and relations are attached before the container model is built from the list.
      final RelationShapeContainerModel model = new RelationShapeContainerModel(tableShapeModelList);
      RelationShapeContainer j = new RelationShapeContainer(null, model);
      
      final JScrollPane js = new JScrollPane(j);

      final JTextField jt = new JTextField(30);
      model.addShapeSelectionListener(new ShapeSelectionListener() 
         {
            public void shapeSelected(DrawableShape source)
            {
               // The field shows the toString of whatever shape the model passes in.
               jt.setText(source.toString());
            }
         });

      // Both callbacks return true for every relation shape without looking at it.
      model.setRelationUpdateHandler(new RelationUpdateHandler()
         {
            public boolean relationRemoveAction(RelationShape relationShape)
            {
               return true;
            }
            public boolean relationAddAction(RelationShape relationShape)
            {
               return true;
            }
         });

      // Fonts related things
      GraphicsEnvironment  ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      // These are the font families installed on the running machine, so the combo contents differ
      // between machines.
      String[] fonts = ge.getAvailableFontFamilyNames();  
      final JComboBox box = new JComboBox(fonts);
      
      final JComboBox size = new JComboBox(new String[] {"10", "11", "12", "13", "14", "15", "16", "17", 
                                                         "18", "19", "20", "21", "22"}); 

      // With no leading slash, getResource resolves the path relative to the goat package that
      // holds Goat.
      ImageIcon printIcon = new ImageIcon(Goat.class.getResource("resources/Print24.gif"));
      JButton jb = new JButton(printIcon);
      jb.addMouseListener(new MouseAdapter() 
         {
            public void mousePressed(MouseEvent e)
            {
               // Each press opens another ZoomWindow on the same scroll pane.
               ZoomWindow window = new ZoomWindow(js);
               window.setVisible(true);
            }
         });

      JPanel panel = new JPanel();

      panel.add(jt);

      panel.add(box);
      panel.add(size);
      panel.add(jb);

      getContentPane().add(js, BorderLayout.CENTER);
      getContentPane().add(panel, BorderLayout.NORTH);
      pack();
   }

   public static void main(String[] args)
   {
      Java2dTest frame = new Java2dTest("Sample Program");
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

      // The constructor has already packed the frame, and setSize afterwards overrides the packed
      // size with 800×600.
      frame.pack();
      frame.setSize(800, 600);
      frame.setVisible(true);
   }
}
