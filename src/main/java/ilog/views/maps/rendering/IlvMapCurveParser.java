/*
 * Walks map curve geometry and hands each point to a subclass hook, projected by the
 * transformation when there is one and with Y negated. processCurve is the entry point: a circle
 * becomes four arcs, a segment gets a processSegment call for its start point followed by
 * dispatchSegment, which routes by runtime type to the linear, arc and Bezier hooks, and a
 * multi-curve recurses on each member. The running end point is kept by the subclass, so every
 * hook after processSegment continues from where the previous one stopped, and the call order
 * matters. When a curve has been walked, createLineGraphic or createAreaGraphic turns what the
 * hooks collected into one IlvGraphic. createParser picks the subclass, and the transformation and
 * its two coordinate systems are shared by all hooks.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapBezierSegment;
import ilog.views.maps.geometry.IlvMapBezierString;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.internalutil.IlvMapArcInfo;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

// --------------------------------------------------------------------------
// Internal parser converting IlvMapCurve objects to IlvGraphic objects.
// --------------------------------------------------------------------------
abstract class IlvMapCurveParser {

    // source and target coordinate systems of the transformation
    IlvCoordinateSystem sourceSystem;

    /**
     * Set only when setTransformation receives a non-null transformation; getTransformation uses
     * both systems to rebuild a transformation when _transform is null, and the subclasses pass
     * them to the rendering styles to scale line widths and dash patterns.
     */
    IlvCoordinateSystem targetSystem;

    // the transformation used by this parser
    protected IlvCoordinateTransformation _transform;

    /**
     * Cosine of 45 degrees; processCircle multiplies the radius by it to place each quadrant's
     * midpoint, so a radius of 10 puts that point about 7.07 from the center on both axes.
     */
    static final double SQRT_HALF = 0.7071067811865476;

    // the arc info used by the parser to approximate arcs
    protected IlvMapArcInfo _arcInfo = null;

    // the tolerance used during arc approximation
    double arcTolerance = 0.1;

    /**
     * The coordinate systems are read from t at once; with a null t the parser keeps coordinates
     * unprojected until a transformation or both systems are available.
     */
    IlvMapCurveParser(IlvCoordinateTransformation t) {
        setTransformation(t);
    }

    // chooses the parser implementation
    static IlvMapCurveParser createParser(IlvCoordinateTransformation t,
                                          boolean forceGeneralPath)
    {
        // true selects the subclass that builds a java.awt GeneralPath, false the one that
        // collects point arrays for a polyline or graphic path.
        if (forceGeneralPath) {
            return new IlvMapCurveParser2(t);
        } else {
            return new IlvMapCurveParser1(t);
        }
    }

    /**
     * Passing null clears _transform but keeps any previous coordinate systems, so the next
     * getTransformation call builds a new transformation from them.
     */
    void setTransformation(IlvCoordinateTransformation t) {
        _transform = t;
        if (t != null) {
            sourceSystem = t.getSourceCS();
            targetSystem = t.getTargetCS();
        }
    }

    final IlvCoordinateTransformation getTransformation() {
        if (_transform != null) {
            return _transform;
        } else if (sourceSystem != null && targetSystem != null) {
            // Built lazily from the two systems and cached in _transform, so the factory runs only
            // once until the field is cleared again.
            _transform =
                IlvCoordinateTransformation.CreateTransformation(sourceSystem, targetSystem);
            return _transform;
        } else {
            // With neither a transformation nor both systems, toPoint and transformInto use the
            // raw coordinate values.
            return null;
        }
    }

    // transforms an IlvCoordinate into a newly allocated IlvPoint
    // (the Y axis is inverted)
    final IlvPoint toPoint(IlvCoordinate c) throws IlvCoordinateTransformationException {
        // A new point is returned on every call, so callers may keep it; Y is negated after any
        // projection, so (3, 5) with no transformation gives (3, -5).
        IlvPoint p = new IlvPoint();
        IlvCoordinateTransformation t = getTransformation();
        if (t != null) {
            IlvCoordinate c2 = new IlvCoordinate();
            t.transform(c, c2);
            p.x = (float) c2.x;
            p.y = -(float) c2.y;
        } else {
            p.x = (float) c.x;
            p.y = -(float) c.y;
        }
        return p;
    }

    /**
     * Same mapping as toPoint but written into the caller's point, which lets the subclasses reuse
     * scratch points instead of allocating one per coordinate.
     */
    final void transformInto(IlvCoordinate c, IlvPoint p)
        throws IlvCoordinateTransformationException
    {
        IlvCoordinateTransformation t = getTransformation();
        if (t != null) {
            IlvCoordinate c2 = new IlvCoordinate();
            t.transform(c, c2);
            p.x = (float) c2.x;
            p.y = -(float) c2.y;
        } else {
            p.x = (float) c.x;
            p.y = -(float) c.y;
        }
    }

    /**
     * Each create method builds one graphic from everything the hooks collected since the previous
     * create call; the subclasses reset their collected state there.
     */
    abstract IlvGraphic createLineGraphic(IlvMapLineRenderingStyle r);

    abstract IlvGraphic createAreaGraphic(IlvMapAreaRenderingStyle r);

    /**
     * Called at the start of every curve or run with its start point, before any of the hooks
     * below; it sets the point those hooks continue from.
     */
    abstract void processSegment(IlvMapSegment s)
        throws IlvCoordinateTransformationException;

    abstract void processLinearSegment(IlvMapLinearSegment segment)
        throws IlvCoordinateTransformationException;

    /**
     * Arcs and Bezier segments take their first point from the subclass's running last point
     * rather than from the segment, so they rely on the calls that came before.
     */
    abstract void processArcSegment(IlvMapArcSegment arcSegment)
        throws IlvCoordinateTransformationException;

    abstract void processBezierSegment(IlvMapBezierSegment segment)
        throws IlvCoordinateTransformationException;

    final void processLineString(IlvMapLineString lineString)
        throws IlvCoordinateTransformationException
    {
        int count = lineString.getSegmentCount();
        for (int j = 0; j < count; j++) {
            processLinearSegment(lineString.getLinearSegment(j));
        }
    }

    final void processArcString(IlvMapArcString arcString)
        throws IlvCoordinateTransformationException
    {
        int count = arcString.getSegmentCount();
        for (int j = 0; j < count; j++) {
            processArcSegment(arcString.getArcSegment(j));
        }
    }

    final void processCurveString(IlvMapCurveString ms)
        throws IlvCoordinateTransformationException
    {
        // A curve string may mix segment kinds, so each member goes through dispatchSegment; no
        // processSegment call is made between members, so they join end to end in one run.
        int count = ms.getSegmentCount();
        for (int i = 0; i < count; i++) {
            dispatchSegment(ms.getSegment(i));
        }
    }

    final void processBezierString(IlvMapBezierString ms)
        throws IlvCoordinateTransformationException
    {
        int count = ms.getSegmentCount();
        for (int i = 0; i < count; i++) {
            processBezierSegment(ms.getBezierSegment(i));
        }
    }

    final void dispatchSegment(IlvMapSegment s)
        throws IlvCoordinateTransformationException
    {
        // The first matching instanceof wins; any segment type not listed here raises
        // IllegalArgumentException.
        if (s instanceof IlvMapLinearSegment) {
            processLinearSegment((IlvMapLinearSegment) s);
        } else if (s instanceof IlvMapArcSegment) {
            processArcSegment((IlvMapArcSegment) s);
        } else if (s instanceof IlvMapLineString) {
            processLineString((IlvMapLineString) s);
        } else if (s instanceof IlvMapArcString) {
            processArcString((IlvMapArcString) s);
        } else if (s instanceof IlvMapCurveString) {
            processCurveString((IlvMapCurveString) s);
        } else if (s instanceof IlvMapBezierSegment) {
            processBezierSegment((IlvMapBezierSegment) s);
        } else if (s instanceof IlvMapBezierString) {
            processBezierString((IlvMapBezierString) s);
        } else {
            throw new IllegalArgumentException("Not an IlvMapSegment");
        }
    }

    final void processCurve(IlvMapCurve curve)
        throws IlvCoordinateTransformationException
    {
        if (curve instanceof IlvMapCircle) {
            processCircle((IlvMapCircle)curve);
        } else if (curve instanceof IlvMapSegment) {
            IlvMapSegment s = (IlvMapSegment) curve;
            // processSegment opens a run at the segment's start point and records it as the
            // running point; dispatchSegment then appends the rest of the segment from there.
            processSegment(s);
            dispatchSegment(s);
        } else if (curve instanceof IlvMapMultiCurve) {
            processMultiCurve((IlvMapMultiCurve) curve);
        } else {
            throw new IllegalArgumentException("Not an IlvMapCurve : " +
                                               curve.getClass());
        }
    }

    final void processCircle(IlvMapCircle circle)
        throws IlvCoordinateTransformationException
    {
        // The circle is drawn as four quarter arcs that share one IlvMapArcSegment; each arc
        // continues from the running point left by the previous one, so only the intermediate and
        // end points are reset between calls. With center (0, 0) and radius 10, coord is about
        // 7.07, the first arc's points are (-10, 0), (-7.07, 7.07) and (0, 10), and the later arcs
        // end at (10, 0), (0, -10) and back at (-10, 0).
        double coord = circle.getRadius() * SQRT_HALF;

        // top left quadrant
        IlvCoordinate endP = new IlvCoordinate(circle.getCenter().x -
                                               circle.getRadius(),
                                               circle.getCenter().y);
        IlvCoordinate intermP = new IlvCoordinate(circle.getCenter().x -
                                                  coord,
                                                  circle.getCenter().y +
                                                  coord);
        IlvCoordinate startP = new IlvCoordinate(circle.getCenter().x,
                                                 circle.getCenter().y +
                                                 circle.getRadius());
        IlvMapArcSegment segmentCircle = new IlvMapArcSegment(endP,
                                                              intermP,
                                                              startP);
        // Only the first quadrant gets processSegment, so the four arcs form one closed run rather
        // than four separate ones.
        processSegment(segmentCircle);
        processArcSegment(segmentCircle);
        // top right quadrant
        intermP.x = circle.getCenter().x + coord;
        segmentCircle.setIntermediatePoint(intermP);
        // endP and startP are reused as end points for later quadrants and each step changes only
        // one coordinate, relying on endP still having the center's y and startP the center's x.
        endP.x = circle.getCenter().x + circle.getRadius();
        segmentCircle.setEndPoint(endP);
        processArcSegment(segmentCircle);
        // bottom right quadrant
        intermP.y = circle.getCenter().y - coord;
        segmentCircle.setIntermediatePoint(intermP);
        startP.y = circle.getCenter().y - circle.getRadius();
        segmentCircle.setEndPoint(startP);
        processArcSegment(segmentCircle);
        // bottom left quadrant
        intermP.x = circle.getCenter().x - coord;
        segmentCircle.setIntermediatePoint(intermP);
        endP.x = circle.getCenter().x - circle.getRadius();
        segmentCircle.setEndPoint(endP);
        processArcSegment(segmentCircle);
    }

    final void processMultiCurve(IlvMapMultiCurve mc)
    throws IlvCoordinateTransformationException {
        // Each member goes through processCurve and so opens its own run with processSegment; all
        // members still land in the single graphic built by the next create call.
        int cardinal = mc.getCardinal();
        for (int i = 0; i < cardinal; i++) {
            processCurve(mc.getCurve(i));
        }
    }
}
