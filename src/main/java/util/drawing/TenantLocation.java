package util.drawing;

import java.awt.Point;

import util.drawing.shapes.ColumnShape;

/**
 * TenantLocation object is just a simple container composed of a Point object and
 * an integer object. The Point object specifies the location of the object relative
 * to the parent's location. The integer object specifies the number of times this
 * position was used as a location for a tenant object.
 * 
 */
public class TenantLocation
{
    private Point pt;
    private int tenants;
    /**
     * Reused on every call, so getAbsolutePoint() returns the same object each time. Callers that
     * need to keep the value must copy it.
     */
    private Point absPt = new Point();
    private ColumnShape parent;

    public TenantLocation(ColumnShape parent, Point pt, int tenants)
    {
        this.pt = pt;
        this.tenants = tenants;
        this.parent = parent;
    }

    public void addTenant()
    {
        tenants++;
    }

    public void removeTenant()
    {
        tenants--;
        // Clamped, so removing from an empty location leaves the count at 0.
        if (tenants < 0) tenants = 0;
    }

    public void setTenantCount(int count)
    {
        // Not clamped, so a negative count can be set here.
        this.tenants = count;
    }

    public int getTenantCount()
    {
        return tenants;
    }

    /**
     * Returns a reference to the internal point object.
     * 
     * @return Reference to the internal point object in this TenantLocation object.
     */
    public Point getPoint()
    {
        // Changing the returned point moves this location.
        return pt;
    }

    /**
     * Returns the point offset by the location of this column's parent (table).
     * @return The absolute point, or the relative point if there is no parent column
     */    
    public Point getAbsolutePoint()
    {
        if (parent != null) 
        {
            // For example, a table at (200,100) with pt (10,30) gives (210,130).
            absPt.x =  parent.getParentShape().getX() + pt.x;
            absPt.y =  parent.getParentShape().getY() + pt.y;
            return absPt;
        }
        else
        {
            // Returns the relative point object itself.
            return pt;
        }
    }
    

    public String toString()
    {
        return "TenantLocation : " + pt + ", tenants : " + tenants;
    }
}
