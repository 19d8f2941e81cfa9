package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.util.Vector;

/**
 * An implementation of the <code>IlvMapArea</code> interface. 
 * The contained areas must not overlap. 
 * The boundary of a MultiPolygon is a set of closed curves (Polygon boundaries). 
 * Each MultiPolygon element occupies a disjoint portion of the 2D space and the 
 * union of these disjoint geometries makes up this MultiPolygon. The interiors 
 * of any two MultiPolygon elements must not intersect. 
 * The MultiPolygon is a non-connected geometry. 
 */
public class IlvMapMultiArea
    extends IlvMapArea 
{
    /**
     * Creates an empty MultiPolygon
     * 
     */
    public IlvMapMultiArea()
    {        
    }
    
    /**
     * Returns the number of areas in this MultiPolygon.
     * @return The number of areas in this MultiPolygon.
     */
    public int getCardinal()
    {
        return areas.size();
    }

    /**
     * Returns the area at the specified index.
     * @param index The index of the area to retrieve.
     * @return The area at the specified index.
     */
    public IlvMapArea getArea(int index)
    {
        return (IlvMapArea)areas.elementAt(index);
    }

    /**
     * Adds the specified area to this MultiPolygon.
     * @param area The area to add.
     */
    public void addArea(IlvMapArea area)
    {
        areas.addElement(area);
    }

    /**
     * Removes the specified area from this MultiPolygon.
     * @param area The area to remove.
     */
    public IlvMapArea removeArea(IlvMapArea area)
    {
        // Removes only the first element equal to area and returns it, or null when none matched.
        if (areas.removeElement(area))
            return area;
        else
            return null;
    }

    public void removeAll()
    {
        areas.setSize(0);
    }
    
    /**
     * Tests whether this geometry contains the specified point. 
     * "outlines" are considered to be part of the geometry.
     * @param p the point to test.
     * @return true if the point is inside the geometry (boundaries included).
     */
    public boolean contains(IlvCoordinate p)
    {
        // True as soon as any area contains p, so an empty multi-area contains nothing.
        int nb = areas.size();
        for (int i = 0; i < nb; i++)
        {
            if (getArea(i).contains(p))
                return true;
        }
        return false;
    }

    /**
     * Returns an IlvMapCurve which is the boundary of this geometry.
     * @return a MultiLineStrings which is all the boundaries of the contained
     * polygons.
     */
    public IlvMapCurve getOutline() 
    {
        // One multi-curve is reused: each call clears and refills it, so an outline returned
        // earlier changes too. It holds each area's own outline object, in area order.
        if (outlineCache == null)
            outlineCache = new IlvMapMultiCurve();
        else
            outlineCache.removeAll();
    
        int nb = areas.size();
        for (int i = 0; i < nb; i++)
        {
            IlvMapArea area = getArea(i);
            IlvMapCurve outline = area.getOutline();
            outlineCache.addCurve(outline);
        }
        return outlineCache;
    }
    
    /**
     * A capacity increment of 0 makes the Vector double its capacity when it is full.
     */
    private Vector areas = new Vector(0,0);
    private IlvMapMultiCurve outlineCache = null;

}
