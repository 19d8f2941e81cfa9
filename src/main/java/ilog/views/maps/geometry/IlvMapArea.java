package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

/**
 * The base class of area geometries.
 */
public abstract class IlvMapArea
    extends IlvMapGeometry
{
    /**
     * Returns whether the point <code>p</code> lies inside the area.
     */
    public abstract boolean contains(IlvCoordinate p);

    /**
     * Returns the curve bounding the area.
     */
    public abstract IlvMapCurve getOutline();
}
