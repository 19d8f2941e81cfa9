package ilog.views.maps.geometry;

/**
 * A string of cubic Bezier curves, each one starting where the previous one
 * ends.
 */
public abstract class IlvMapBezierString
    extends IlvMapSegmentString
{
    /**
     * Returns the curve at index <code>i</code>.
     */
    public abstract IlvMapBezierSegment getBezierSegment(int i);
}
