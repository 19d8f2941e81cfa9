package ilog.views.maps.geometry;

import java.util.Vector;

/**
 * An implementation of the <code>IlvMapCurve</code> interface. 
 * The contained curves must not touch each other inside and 
 * intersect only at their endpoints. 
 * The MultiCurve is the aggregate class for MultiLineString, 
 * MultiPolygon boundaries and MultiCompositeCurve. 
 */
public class IlvMapMultiCurve
    extends IlvMapCurve 
{
    /**
     * Creates an empty MultiCurve
     * 
     */
    public IlvMapMultiCurve()
    {        
    }
    
    /**
     * Returns the number of curves in this MultiCurve.
     * @return The number of curves in this MultiCurve.
     */
    public int getCardinal()
    {
        return curves.size();
    }

    /**
     * Returns the curve at the specified index.
     * @param index The index of the curve to retrieve.
     * @return The curve at the specified index.
     */
    public IlvMapCurve getCurve(int index)
    {
        return (IlvMapCurve)curves.elementAt(index);
    }

    /**
     * Adds the specified curve to this MultiCurve.
     * @param curve The curve to add.
     */
    public void addCurve(IlvMapCurve curve)
    {
        curves.addElement(curve);
    }

    /**
     * Removes the specified curve from this MultiCurve.
     * @param curve The curve to remove.
     */
    public IlvMapCurve removeCurve(IlvMapCurve curve)
    {
        // Removes only the first curve equal to the argument and returns it, or null if none
        // matched.
        if (curves.removeElement(curve))
            return curve;
        else
            return null;
    }

    public void removeAll()
    {
        // Clears in place, so any holder of this object, such as a cached outline, sees it
        // emptied.
        curves.setSize(0);
    }

    private Vector curves = new Vector(0,0);

}
