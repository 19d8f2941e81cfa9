package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

/**
 * An implementation of the <code>IlvMapGeometry</code> interface.  
 * A point is a 0-dimension geometry and represents a single location in
 * coordinate space. 
 */
public class IlvMapPoint
    extends IlvMapGeometry
{
    /**
     * Creates an empty point
     * 
     */
    public IlvMapPoint()
    {
        point = new IlvCoordinate();
    }

    /**
     * Creates a point with the specified point. 
     * @param p The location of the point.
     */
    public IlvMapPoint(IlvCoordinate p)
    {
        // Keeps the given object, not a copy, so later changes to p move this point.
        point = p;
    }

    public final void setPoint(IlvCoordinate p)
    {
        point = p;
    }
  
    public final IlvCoordinate getPoint()
    {
        return point;
    }
  
    private IlvCoordinate point = null;

}
