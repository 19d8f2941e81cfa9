/*
 * Keeps a line string's vertices in a growable coordinate array and exposes them both as points
 * and as consecutive linear segments. The no-argument constructor and removeAll put a hidden (0,0)
 * coordinate in slot 0 and set a flag. getPoint and getPointCount then shift by one and
 * removePoint searches past that slot, so these accessors see only the real points. Segment i
 * joins point i to point i+1. setStartPoint and setEndPoint overwrite stored coordinates in place.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.internalutil.IlvMapGeomUtils;

/**
 * An implementation of the <code>IlvMapCurve</code> interface. 
 * A LineString is a curve with linear interpolation between Points. 
 * Each pair of points defines a line segment. 
 */
public class IlvMapLineString
    extends IlvMapSegmentString
    implements IlvMapMultiPointInterface
{
    /**
     * Creates an empty line string.
     * A placeholder point is stored first and hidden from the point accessors.
     */
    public IlvMapLineString()
    {
        // The placeholder takes slot 0, so the first real point lands in slot 1 and getPoint(0)
        // returns it.
        addPoint(new IlvCoordinate(0,0));
        hasLeadingPlaceholder = true;
    }
    
    /**
     * Creates a line string with the specified point. 
     * @param p The first point of the line string.
     */
    public IlvMapLineString(IlvCoordinate p)
    {
        addPoint(p);
    }
    
    /**
     * Creates a line string with the specified point array. 
     * @param start The start index of points
     * @param count The number of points
     * @param pts The points
     */
    public IlvMapLineString(int start, int count, IlvCoordinate pts[])
    {
        // Sized exactly to count, so the next addPoint doubles it; with count 0 addPoint grows the
        // empty array to length 1.
        points = new IlvCoordinate[count];
        pointSlots = count;
        System.arraycopy(pts, start, points, 0, count);
    }

    public void removeAll()
    {
        // The placeholder goes back into slot 0 so indexing stays shifted by one.
        pointSlots = 0; // does not deallocate points
        addPoint(new IlvCoordinate(0,0)); // hidden placeholder point
        hasLeadingPlaceholder = true;
    }

    public boolean removePoint(IlvCoordinate p) 
    {
        int start = 0;
        // Starting at 1 keeps the placeholder from ever being matched and removed.
        if (hasLeadingPlaceholder) start = 1;
        int n = pointSlots;
        IlvCoordinate pts[] = points;
        for (int i = start; i < n; i++) 
        {
            IlvCoordinate p2 = pts[i];
            if (p2.equals(p)) 
            {
                // For n=4 and i=1, nextct is 2: slots 2 and 3 move down to 1 and 2, and pointSlots
                // drops to 3.
                int nextct = n - i - 1;
                if (nextct > 0) {
                    System.arraycopy(pts, i+1, pts, i, nextct);
                }
                pointSlots--;
                return true;
            }
        }
        return false;
    }

    public int getPointCount()
    {
        // The placeholder is counted in pointSlots but hidden here, so a new empty line string
        // reports 0.
        if (hasLeadingPlaceholder)
            return pointSlots - 1;
        else
            return pointSlots;
    }

    public void addPoint(IlvCoordinate p)
    {
        int currentSize = pointSlots;
        // Adding an eleventh point to the default 10 slots allocates 20; Math.max covers a
        // zero-length array, where doubling gives 0.
        if (currentSize >= points.length) 
        {
            IlvCoordinate newpts[] = new IlvCoordinate[Math.max(currentSize * 2, 1)];
            System.arraycopy(points, 0, newpts, 0, currentSize);
            points = newpts;
        }
        points[currentSize] = p;

        pointSlots = currentSize + 1;
    }

    public IlvCoordinate getPoint(int i)
    {
        if (hasLeadingPlaceholder)
        {
            return points[i+1];
        }
        else
        {
            return points[i];
        }
    }

    public void lineTo(IlvCoordinate p)
    {
        addPoint(p);
    }
    
    public int getSegmentCount()
    {
        // Three points give two segments; a single point gives 0.
        return getPointCount() - 1;
    }

    public IlvMapSegment getSegment(int i)
    {
        return getLinearSegment(i);
    }

    public IlvMapLinearSegment getLinearSegment(int i)
    {
        IlvCoordinate start = getPoint(i);
        IlvCoordinate end = getPoint(i+1);
    
        // One segment object is reused, so each call overwrites the endpoints returned by the
        // previous call.
        IlvMapLinearSegment seg = linearSegmentCache;
        if (seg == null)
        {
            seg = linearSegmentCache = 
                new IlvMapLinearSegment(start, end);
        }
        else
        {
            seg.setStartPoint(start);
            seg.setEndPoint(end);
        }
        return seg;
    }

    public IlvCoordinate getStartPoint()
    {
        return getPoint(0);
    }

    public IlvCoordinate getEndPoint()
    {
        return getPoint(getPointCount() - 1);
    }

    public void setStartPoint(IlvCoordinate p)
    {
        IlvCoordinate start = null;
        // With no real point p is appended; otherwise the stored coordinate object is mutated, so
        // every holder of that object sees the change.
        if (getPointCount() > 0)
        {
            start = getPoint(0);
        }
    
        if (start != null)
        {
            start.x = p.x;
            start.y = p.y;
        }
        else
        {
            addPoint(p);
        }
    }
  
    public void setEndPoint(IlvCoordinate p)
    {
        IlvCoordinate end = getEndPoint();
        end.x = p.x;
        end.y = p.y;
    }

    public int getHorizontalIntersectionCount(IlvCoordinate p)
    {
        int intCount = 0;
        int nbPoints = getPointCount();
        // Each consecutive pair is tested against p with IlvMapGeomUtils.IntersectHorizontal, and
        // each true result is counted.
        for (int i = 0; i < (nbPoints - 1); i++)
        {
            IlvCoordinate start = getPoint(i);
            IlvCoordinate end = getPoint(i+1);
            boolean intersect = 
                IlvMapGeomUtils.IntersectHorizontal(p.x, p.y, 
                                                    start.x, start.y, 
                                                    end.x, end.y);
            if(intersect) intCount++;
        }
        return intCount;
    }

    private IlvMapLinearSegment linearSegmentCache = null;
    /**
     * True while slot 0 holds the hidden placeholder.
     */
    private boolean hasLeadingPlaceholder = false;
    private IlvCoordinate[] points = new IlvCoordinate[10];
    /**
     * Used slots in points, placeholder included.
     */
    private int pointSlots = 0;

}
