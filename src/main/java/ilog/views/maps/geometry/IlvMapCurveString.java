/*
 * Chains segments of mixed kinds in an ArrayList and exposes the whole as one segment, whose start
 * is the first segment's start and whose end is the last one's end. Segments are held by
 * reference, so moving an end point here changes the stored segment.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.util.ArrayList;

/**
 * A string of segments of any kind, each one starting where the previous
 * one ends.
 */
public class IlvMapCurveString
    extends IlvMapSegmentString
{
    private ArrayList segments = new ArrayList();

    /**
     * Appends <code>segment</code>, which is kept, not copied.
     */
    public void joinSegment(IlvMapSegment segment)
    {
        segments.add(segment);
    }

    public int getSegmentCount()
    {
        return segments.size();
    }

    public IlvMapSegment getSegment(int i)
    {
        return (IlvMapSegment)segments.get(i);
    }

    public void removeAll()
    {
        segments.clear();
    }

    public IlvCoordinate getStartPoint()
    {
        // An empty string has no start or end and returns null, while the two setters need at
        // least one segment because getSegment indexes the list.
        return segments.isEmpty() ? null : getSegment(0).getStartPoint();
    }

    public void setStartPoint(IlvCoordinate p)
    {
        getSegment(0).setStartPoint(p);
    }

    public IlvCoordinate getEndPoint()
    {
        return segments.isEmpty() ? null : getSegment(segments.size() - 1).getEndPoint();
    }

    public void setEndPoint(IlvCoordinate p)
    {
        getSegment(segments.size() - 1).setEndPoint(p);
    }
}
