/*
 * Draws a relation diagram from a RelationShapeContainerModel. On each data change it throws away
 * every child shape and rebuilds them. First it adds one TableShape per SQLTableShapeModel, then
 * it turns each table's TableKeyData into a RelationShape running from the primary key column to
 * the foreign key column. The constructor registers this container as a data and model listener
 * and then fires a data change, so shapes exist once construction ends. generateImage paints the
 * current view into an RGB image, and print reports just one page.
 */
package goat.relation;

import goat.relation.listeners.RelationShapeContainerMouseListener;
import goat.relation.listeners.ShapeModelListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;

import util.drawing.DefaultShapeContainer;
import util.drawing.listeners.ShapeDataListener;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.DefaultRelationShapeModel;
import util.drawing.shapes.models.RelationShapeModel;

/**
 * This class extends the DefaultShapeContainer class. It provides a data model and handles drawing the tables 
 * and relations on the display as well as semantic logic execution on user interactions
 * 
 */
public class RelationShapeContainer extends DefaultShapeContainer implements ShapeModelListener, ShapeDataListener, Printable
{

	private RelationTab relationTab;
	
	public RelationShapeContainer(RelationTab tab, RelationShapeContainerModel model)
	{
		super(model);
		relationTab = tab;
		initialize();	
	}
	
	public RelationTab getRelationTab()
	{
		return relationTab;
	}
	
	public RelationShapeContainerModel getModel()
	{
		return (RelationShapeContainerModel)super.getModel();
	}

	protected void initialize()
	{
		RelationShapeContainerMouseListener mouseListener = new RelationShapeContainerMouseListener(this);
		addMouseListener(mouseListener);
		getModel().addDataListener(this);
		getModel().addModelListener(this);
		// Fired after both registrations so this container is already listening when the first
		// rebuild is requested.
		getModel().fireDataChanged();
	}
	
	public void filterModeChanged(int newMode) 
	{
	}

	public BufferedImage generateImage()
	{
		Dimension d = getSize();
		// The image matches the current component size; the container must already have a non-zero
		// width and height, since BufferedImage rejects zero.
		BufferedImage image = new BufferedImage((int)d.getWidth(), (int)d.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		this.paint(g2);
		return image;
	}

	//-------------- DATA AND ENG SECTIONS -----------------

	public void dataChanged(List tableShapeModelList) 
	{
		removeAll();//remove all table shapes.... the underlying models are bound to these being regenerated!
		for(int i=0; i<tableShapeModelList.size(); i++)
		{
			SQLTableShapeModel tsm = (SQLTableShapeModel)tableShapeModelList.get(i);
			TableShape shape = new TableShape(tsm);
			add(shape);
		}
		// A second pass is needed because key lookups find table shapes by title, which works only
		// once every table from the first pass has been added, whatever the list order.
		for(int i=0; i<tableShapeModelList.size(); i++)
		{
			SQLTableShapeModel tsm = (SQLTableShapeModel)tableShapeModelList.get(i);
			List tableKeyDataList = tsm.getTableKeyData(); 
			for(int j=0; j<tableKeyDataList.size(); j++)
			{
				TableKeyData tkd = (TableKeyData)tableKeyDataList.get(j);
				
				TableShape toTableShape = getTableShape(tkd.getForeignKeyTable().getTitle());
				if(toTableShape == null)
				{
					// Keys pointing at a table not in the list are skipped, e.g.
					// orders.customer_id referencing customers when customers is not shown.
					continue;
				}
				ColumnShape toColumnShape = toTableShape.getColumnShape(tkd.getForeignKeyColumn().getTitle());
			
				TableShape fromTableShape = getTableShape(tkd.getPrimaryKeyTable().getTitle());
				if(fromTableShape == null)
				{
					continue;
				}
				ColumnShape fromColumnShape = fromTableShape.getColumnShape(tkd.getPrimaryKeyColumn().getTitle());
			
				// A column title missing from its table shape gives null here, and that key is
				// skipped.
				if(fromColumnShape == null || toColumnShape == null)
				{
					continue;
				}
				// The origin is the primary key column, the target the foreign key column, and the
				// title is the key name.
				RelationShapeModel rmodel = new DefaultRelationShapeModel(tkd.getName(), fromColumnShape.getModel(), toColumnShape.getModel());
				SQLColumnShapeModel fromModel = (SQLColumnShapeModel)fromColumnShape.getModel();
				//add to the column model list for easy validation...
				if(fromModel.getRelationShapeModel(rmodel.getTitle(), rmodel.getTargetColumnShapeModel().getTitle()) == null)
				{
					// The column model survives removeAll, so the lookup by title and target
					// column title stops the same relation being added again on every rebuild.
					fromModel.getRelationModelList().add(rmodel);
				}
				//if not already present in the shape add it
				if(fromColumnShape.getRelationShape(rmodel.getTitle(), rmodel.getTargetColumnShapeModel().getTitle()) == null)
				{
					// Checked apart from the model list because a relation already stored in the
					// model from an earlier rebuild still needs a shape on this freshly built
					// column.
					RelationShape rs = new RelationShape(fromColumnShape, toColumnShape, rmodel);
					addRelationShape(rs, false);
				}
			
			}
		}
		// Lays out at once so the new shapes have positions before revalidate and repaint.
		getLayout().layoutContainer(this);//relayout the components....
		revalidate();
		repaint();
		
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException
	{
		
		Graphics2D g2 = (Graphics2D)graphics;
		g2.setColor(Color.black);
		//only a single page is produced
		if(pageIndex > 0)
		{
			// Only pageIndex 0 exists; any higher index ends printing.
			return NO_SUCH_PAGE;
		}
		return PAGE_EXISTS;
	}

}
