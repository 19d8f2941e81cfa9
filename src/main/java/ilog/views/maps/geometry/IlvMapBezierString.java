package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.util.ArrayList;

/**
 * A string of cubic Bezier curves: a start point followed by (control,
 * control, end) triples.
 */
public class IlvMapBezierString
    extends IlvMapSegmentString
{
    private IlvCoordinate start;
    private ArrayList points = new ArrayList();

    public IlvMapBezierString(IlvCoordinate start)
    {
        this.start = start;
    }

    /**
     * Adds a curve from the current end point to <code>end</code>.
     */
    public void curveTo(IlvCoordinate control1, IlvCoordinate control2,
                        IlvCoordinate end)
    {
        points.add(control1);
        points.add(control2);
        points.add(end);
    }

    public int getSegmentCount()
    {
        return points.size() / 3;
    }

    public IlvMapSegment getSegment(int i)
    {
        return getBezierSegment(i);
    }

    public IlvMapBezierSegment getBezierSegment(int i)
    {
        IlvCoordinate s = i == 0 ? start : (IlvCoordinate)points.get(3 * i - 1);
        return new IlvMapBezierSegment(s, (IlvCoordinate)points.get(3 * i),
                                       (IlvCoordinate)points.get(3 * i + 1),
                                       (IlvCoordinate)points.get(3 * i + 2));
    }

    public void removeAll()
    {
        points.clear();
    }

    public IlvCoordinate getStartPoint()
    {
        return start;
    }

    public void setStartPoint(IlvCoordinate p)
    {
        start = p;
    }

    public IlvCoordinate getEndPoint()
    {
        return points.isEmpty() ? start : (IlvCoordinate)points.get(points.size() - 1);
    }

    public void setEndPoint(IlvCoordinate p)
    {
        if (points.isEmpty())
            start = p;
        else
            points.set(points.size() - 1, p);
    }
}
