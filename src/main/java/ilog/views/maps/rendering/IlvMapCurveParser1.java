/*
 * Collects the transformed points of a curve into a PointArrayVector and turns them into an
 * IlvPolyline for lines or an IlvGraphicPath for areas. processSegment opens a new point sequence
 * at the start point and records it as lastPoint; the linear, arc and Bezier hooks append points
 * and move lastPoint to the newest one, with arcs and Bezier curves approximated from lastPoint by
 * point lists within arcTolerance. Each create method reads the collected points and clears them
 * for the next curve.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapBezierSegment;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.internalutil.IlvMapArcInfo;
import ilog.views.maps.internalutil.IlvMapGeomUtils;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

/**
 * An IlvMapCurveParser1 transforms an IlvMapCurve to an IlvGraphic of type
 * IlvPolyline for linear rendering or IlvGraphicPath.
 */
final class IlvMapCurveParser1
    extends IlvMapCurveParser
{

    /**
     * Receives a new sequence on each processSegment call and points from every hook; emptied by
     * the create methods.
     */
    private PointArrayVector points = new PointArrayVector();

    /**
     * End of the geometry built so far, in view coordinates; arc and Bezier approximation start
     * here, so processSegment has to run first.
     */
    private ilog.views.IlvPoint lastPoint;

    /**
     * Scratch target for transformInto; each result is copied into locals at once because the next
     * transformInto overwrites it.
     */
    private final IlvPoint scratchPoint = new IlvPoint();

    IlvMapCurveParser1(IlvCoordinateTransformation t) {
        super(t);
    }

    void processSegment(IlvMapSegment s)
        throws IlvCoordinateTransformationException
    {
        // toPoint allocates a new point, so it can be stored in the sequence and kept as lastPoint
        // without copying.
        IlvPoint p = toPoint(s.getStartPoint());
        points.addVector();
        lastPoint = p;
        points.addPoint(p);
    }

    void processLinearSegment(IlvMapLinearSegment segment)
        throws IlvCoordinateTransformationException
    {
        lastPoint = toPoint(segment.getEndPoint());
        points.addPoint(lastPoint);
    }

    void processArcSegment(IlvMapArcSegment arc)
        throws IlvCoordinateTransformationException
    {
        IlvPoint p = scratchPoint;
        double p0x = lastPoint.x;
        double p0y = lastPoint.y;
        transformInto(arc.getIntermediatePoint(), p);
        double p1x = p.x;
        double p1y = p.y;
        transformInto(arc.getEndPoint(), p);
        double p2x = p.x;
        double p2y = p.y;

        // Created on the first arc and reused for every later arc of this parser.
        if (_arcInfo == null) {
            _arcInfo = new IlvMapArcInfo();
        }
        double delta = arcTolerance;
        IlvPoint[] points;
        // Only the first poolCount entries of the returned array are used; each is copied into a
        // new IlvPoint so the stored sequence holds its own objects rather than those in the array
        // _arcInfo returns.
        points = _arcInfo.computeArcPoints(p0x, p0y, p1x, p1y, p2x, p2y,
                                           delta);
        int size = _arcInfo.poolCount;
        IlvPoint lastPointInserted = null;
        for (int j = 0; j < size; j++) {
            lastPointInserted = new IlvPoint(points[j]);
            this.points.addPoint(lastPointInserted);
        }
        // The last approximation point becomes the start for whatever segment follows.
        lastPoint = lastPointInserted;
    }

    // Bezier segments are approximated by a polyline.
    void processBezierSegment(IlvMapBezierSegment segment)
        throws IlvCoordinateTransformationException
    {
        IlvPoint p = scratchPoint;
        double p0x = lastPoint.x;
        double p0y = lastPoint.y;
        transformInto(segment.getControlPoint1(), p);
        double cp1x = p.x;
        double cp1y = p.y;
        transformInto(segment.getControlPoint2(), p);
        double cp2x = p.x;
        double cp2y = p.y;
        transformInto(segment.getEndPoint(), p);
        double p2x = p.x;
        double p2y = p.y;

        double delta = arcTolerance;
        // BezierPoints gives a flattened point list from lastPoint through both control points to
        // the end; unlike the arc case these points are stored without copying.
        Object[] bezierCurvePoints =
            IlvMapGeomUtils.BezierPoints(p0x, p0y,
                                         cp1x, cp1y,
                                         cp2x, cp2y,
                                         p2x, p2y, delta);
        int size = bezierCurvePoints.length;
        IlvPoint lastPointInserted = null;
        for (int i = 0; i < size; i++) {
            lastPointInserted = (IlvPoint) bezierCurvePoints[i];
            this.points.addPoint(lastPointInserted);
        }
        lastPoint = lastPointInserted;
    }

    IlvGraphic createLineGraphic(IlvMapLineRenderingStyle r) {
        // a single point vector is allowed...
        if (points.size() != 1) {
            // With no run or several runs there is no polyline; the vector is still cleared so the
            // next curve starts empty.
            points.clear();
            return null;
        }
        IlvPoint[] p = points.toPoints();
        // A run holding no points also yields null.
        if (p.length == 0) {
            points.clear();
            return null;
        }
        IlvPolyline res = new IlvPolyline(p, false);
        res.setForeground(r.getForeground());
        // A zoomed width is scaled between the two coordinate systems, while the unscaled style
        // width is kept as the maximum line width.
        float lineWidth =
            r.isLineWidthZoomed() ?
            r.getScaledLineWidth(super.sourceSystem, super.targetSystem) :
            r.getLineWidth();
        res.setLineWidth(lineWidth);
        res.setMaximumLineWidth(r.getLineWidth());
        res.setLineStyle(r.getScaledLineStyle(super.sourceSystem, super.targetSystem));
        res.setEndCap(r.getEndCap());
        res.setLineJoin(r.getLineJoin());
        points.clear();
        return res;
    }

    IlvGraphic createAreaGraphic(IlvMapAreaRenderingStyle r) {
        if (points.size() == 0) {
            return null;
        }
        // Each run collected by processSegment becomes one point array of the graphic path.
        IlvGraphicPath res = new IlvGraphicPath(points.toPointArrays(), false);
        boolean isFilling = r.isFillingObject();
        boolean isDrawingStroke = r.isDrawingStroke();
        // draw rule: 0 = stroke only, 1 = fill (default), 2 = fill and stroke
        int selectedDrawRule = 1;
        // Filling alone and neither flag both keep rule 1; for example isFilling false with
        // isDrawingStroke true gives 0.
        if (isFilling && isDrawingStroke) {
            selectedDrawRule = 2;
        } else if (isDrawingStroke) {
            selectedDrawRule = 0;
        }
        res.setDrawRule(selectedDrawRule);

        IlvMapLineRenderingStyle line = r.getLineRenderingStyle();
        // Without a line style the foreground is left as the graphic's default.
        if (line != null) {
            res.setForeground(line.getForeground());
        }
        res.setBackground(r.getFillColor());
        points.clear();
        return res;
    }

}
