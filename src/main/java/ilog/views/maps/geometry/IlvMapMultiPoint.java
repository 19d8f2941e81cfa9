/*
 * Keeps a list of coordinates in a Vector: points are appended at the end, read by position, and
 * removed by the first element equal to the one given. removeAll empties the list by setting the
 * Vector's size to zero.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

import java.util.Vector;

/**
 * An implementation of the <code>IlvMapMultiPointInterface</code> interface. 
 * This class is the aggregate class for MultiPoint.
 */
public class IlvMapMultiPoint
    extends IlvMapGeometry
    implements IlvMapMultiPointInterface 
{
    /**
     * Creates an empty MultiPoint
     * 
     */
    public IlvMapMultiPoint()
    {        
    }

    public final void removeAll()
    {
        points.setSize(0);
    }
  
    public final boolean removePoint(IlvCoordinate p)
    {
        // Reports whether an equal element was found and removed; later duplicates stay.
        return points.removeElement(p);
    }
  
    public final int getPointCount()
    {
        return points.size();
    }
  
    public final void addPoint(IlvCoordinate p)
    {
        points.addElement(p);
    }
  
    public final IlvCoordinate getPoint(int i)
    {
        return (IlvCoordinate)points.elementAt(i);
    }
  
    private Vector points = new Vector(0,0);

}
