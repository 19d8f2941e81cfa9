package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.util.Vector;

/**
 * An implementation of the <code>IlvMapArea</code> interface.  
 * A Polygon is a planar Surface defined by 1 exterior boundary 
 * and 0 or more interior boundaries. Each interior boundary defines a hole in the Polygon.
 */
public class IlvMapPolygon
    extends IlvMapArea 
{
    /**
     * Creates an empty Polygon with the specified exterior ring. 
     * @param exteriorRing the exterior ring of the polygon.
     */
    public IlvMapPolygon(IlvMapRingInterface exteriorRing)
    {
        this.exteriorRing = exteriorRing;
    }

    /**
     * Returns the exterior ring of the polygon.
     * @return  The exterior ring of the polygon.
     */
    public IlvMapRingInterface getExteriorRing()
    {
        return exteriorRing;
    }

    /**
     * Sets the exterior ring of the polygon.
     * @param r the exterior ring of the polygon.
     * @return The previous exterior ring.
     */
    public IlvMapRingInterface setExteriorRing(IlvMapRingInterface r)
    {
        IlvMapRingInterface old = this.exteriorRing;
        exteriorRing = r;
        return old;
    }

    /**
     * Returns the number of interior rings.
     * @return The number of interior rings.
     */
    public int getInteriorRingCount()
    {
        return interiorRings.size();
    }

    /**
     * Removes all the interior rings of this polygon.
     */
    public void removeInteriorRings()
    {
        interiorRings.setSize(0);
    }

    /**
     * Removes a ring from this polygon.
     * @param r The ring to remove.
     * @return The removed ring, or null if the ring was not contained in
     * this polygon.
     */
    public IlvMapRingInterface removeInteriorRing(IlvMapRingInterface r)
    {
        // Removes only the first ring equal to r.
        if (interiorRings.removeElement(r))
            return r;
        else
            return null;
    }

    /**
     * Adds the specified ring to this polygon.
     * @param r The interior ring to add.
     */
    public void addInteriorRing(IlvMapRingInterface r)
    {
        interiorRings.addElement(r);
    }

    /**
     * Returns the interior ring at the specified index.
     * @param index The index of the ring to return.
     * @return The ring at the specified index.
     */
    public IlvMapRingInterface getInteriorRing(int index)
    {
        return (IlvMapRingInterface)interiorRings.elementAt(index);
    }

    /**
     * Returns an IlvMapCurve which is the boundary of this geometry.
     * @return a MultiCurve which is all the boundary rings of the polygon.
     */
    public IlvMapCurve getOutline() 
    {
        // With no holes, the exterior ring's own outline is returned as is. Otherwise one cached
        // multi-curve is cleared and refilled on each call, exterior first and then holes in index
        // order, so an outline returned earlier changes too.
        int nb = interiorRings.size();
        if (nb == 0)
            return exteriorRing.getOutline();
        if (outlineCache == null)
            outlineCache = new IlvMapMultiCurve();
        else
            outlineCache.removeAll();
        outlineCache.addCurve(exteriorRing.getOutline());
        for (int i = 0; i < nb; i++)
        {
            IlvMapRingInterface ring = (IlvMapRingInterface)interiorRings.elementAt(i);
            outlineCache.addCurve(ring.getOutline());
        }
        return outlineCache;
    }
    
    /**
     * Tests whether this geometry contains the specified point. 
     * "outlines" are considered to be part of the geometry.
     * @param p the point to test.
     * @return true if the point is inside the geometry (boundaries included).
     */
    public boolean contains(IlvCoordinate p)
    {
        // A point is inside only if the exterior ring contains it and no interior ring does. The
        // exterior test runs first, so holes are checked only for candidate points.
        if (!exteriorRing.contains(p))
            return false;
        int nb = interiorRings.size();
        for (int i = 0; i < nb; i++)
        {
            IlvMapRingInterface ring = (IlvMapRingInterface)interiorRings.elementAt(i);
            if (ring.contains(p))
                return false;
        }
            
        return true;
    }

    private IlvMapRingInterface exteriorRing = null;
    private Vector interiorRings = new Vector(0,0);
    private IlvMapMultiCurve outlineCache = null;

}
