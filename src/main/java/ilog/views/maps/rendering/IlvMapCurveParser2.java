/*
 * Builds one java.awt GeneralPath per curve and wraps it in an IlvGeneralPath, or in an
 * IlvDecoratedPath when the line style has a path decoration. processSegment creates the path
 * lazily and moves to each run's start; the linear, arc and Bezier hooks append to it from the pen
 * position kept in lastX and lastY, with arcs turned into cubic Bezier pieces rather than point
 * lists. The create methods apply stroke, paint and fill settings from the rendering styles, using
 * applyStroke for the stroke, and then drop the path so the next curve gets a new one.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapBezierSegment;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.graphic.IlvDecoratedPath;
import ilog.views.maps.internalutil.IlvMapArcInfo;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.util.java2d.IlvPattern;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;

// --------------------------------------------------------------------------
// an IlvGeneralPath building parser
// --------------------------------------------------------------------------
final class IlvMapCurveParser2 extends IlvMapCurveParser {

    /**
     * Null between curves; created by the first processSegment after a create call and shared by
     * every run of that curve.
     */
    private GeneralPath path;

    /**
     * Three scratch points for transformInto; the Bezier hook needs all three at once, the arc
     * hook two and the others one.
     */
    private IlvPoint tempPoint1 = new IlvPoint();

    private IlvPoint tempPoint2 = new IlvPoint();

    private IlvPoint tempPoint3 = new IlvPoint();

    /**
     * Current pen position in view coordinates, updated by every hook; arc and Bezier pieces start
     * from it.
     */
    private float lastX;

    private float lastY;

    IlvMapCurveParser2(IlvCoordinateTransformation t) {
        super(t);
    }

    // --------------------------------------------------------------------------
    // Line building abstract methods implementation
    // --------------------------------------------------------------------------
    void processSegment(IlvMapSegment s)
        throws IlvCoordinateTransformationException
    {
        IlvPoint p = tempPoint1;
        transformInto(s.getStartPoint(), p);
        if (path == null) {
            // Exact class check: only a plain IlvMapLineString gets a capacity hint of its point
            // count plus one, and every other segment uses the default size.
            if (s.getClass() == IlvMapLineString.class) {
                // Even-odd winding leaves areas covered an even number of times unfilled, so an
                // inner ring drawn inside an outer ring shows as a hole.
                path = new GeneralPath(GeneralPath.WIND_EVEN_ODD,
                                       ((IlvMapLineString)s).getPointCount() + 1);
            } else {
                path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            }
        }
        // Every run starts with moveTo, so runs of a multi-curve stay separate subpaths of the
        // same path.
        path.moveTo(lastX = p.x, lastY = p.y);
    }

    void processLinearSegment(IlvMapLinearSegment segment)
        throws IlvCoordinateTransformationException
    {
        IlvPoint p = tempPoint1;
        transformInto(segment.getEndPoint(), p);
        // Needs path and a current point from processSegment, since GeneralPath rejects lineTo
        // before any moveTo.
        path.lineTo(lastX = p.x,
                    lastY = p.y);
    }

    void processArcSegment(IlvMapArcSegment arc)
        throws IlvCoordinateTransformationException
    {
        IlvPoint p1 = tempPoint1;
        IlvPoint p2 = tempPoint2;
        transformInto(arc.getIntermediatePoint(), p1);
        transformInto(arc.getEndPoint(), p2);
        if (_arcInfo == null) {
            _arcInfo = new IlvMapArcInfo();
        }
        // makeArc fits a circle through the pen position, the intermediate point and the end
        // point; when it returns false the arc is drawn as a straight line to the end.
        if (_arcInfo.makeArc(lastX, lastY, p1.x, p1.y, p2.x, p2.y)) {
            IlvPoint[] controls =
                _arcInfo.computeArcControlPoints();
            // Consecutive cubic pieces share end points, so the controls are grouped 0-3, 3-6 and
            // so on; a poolCount of 7 gives two pieces.
            int poolCount = _arcInfo.poolCount;
            // For a clockwise circle the controls are read backwards, so with poolCount 7 the
            // pieces use indices 6,5,4,3 and then 3,2,1,0, and the loop stops once i is 1 or less.
            if (_arcInfo.circleInfo.clockwise) {
                for (int i = poolCount - 1; i > 1; i -= 3) {
                    CubicCurve2D.Float curve =
                        new CubicCurve2D.Float(controls[i].x,
                                               controls[i].y,
                                               controls[i-1].x,
                                               controls[i-1].y,
                                               controls[i-2].x,
                                               controls[i-2].y,
                                               controls[i-3].x,
                                               controls[i-3].y);
                    // With connect set to true, Java2D turns the piece's initial moveTo into a
                    // lineTo, so the arc continues the current subpath.
                    path.append(curve, true);
                }
            } else {
                for (int i = 0; i < poolCount - 3; i += 3) {
                    CubicCurve2D.Float curve =
                        new CubicCurve2D.Float(controls[i].x,
                                               controls[i].y,
                                               controls[i+1].x,
                                               controls[i+1].y,
                                               controls[i+2].x,
                                               controls[i+2].y,
                                               controls[i+3].x,
                                               controls[i+3].y);
                    path.append(curve, true);
                }
            }
        } else {
            path.lineTo(p2.x, p2.y);
        }
        // The pen moves to the arc's end in both branches.
        lastX = p2.x;
        lastY = p2.y;
    }

    void processBezierSegment(IlvMapBezierSegment segment)
        throws IlvCoordinateTransformationException
    {
        IlvPoint ctrl1 = tempPoint1;
        IlvPoint ctrl2 = tempPoint2;
        IlvPoint endP = tempPoint3;
        transformInto(segment.getControlPoint1(), ctrl1);
        transformInto(segment.getControlPoint2(), ctrl2);
        transformInto(segment.getEndPoint(), endP);
        // The curve starts at the pen position, not at a point taken from the segment.
        CubicCurve2D.Float curve = new CubicCurve2D.Float(this.lastX,
                                                          this.lastY,
                                                          ctrl1.x,
                                                          ctrl1.y,
                                                          ctrl2.x,
                                                          ctrl2.y,
                                                          endP.x,
                                                          endP.y);
        path.append(curve, true);
        lastX = endP.x;
        lastY = endP.y;
    }

    // --------------------------------------------------------------------------
    // Line Graphic finalization
    // ------------------------------------------------------------------------
    private void applyStroke(IlvGeneralPath path,
                             IlvMapLineRenderingStyle r) {
        Stroke stroke = null;
        // Without an explicit stroke one is built from the style: the zoomed width when asked, the
        // scaled dash pattern with phase 0, end cap, join and a miter limit of 1; only this branch
        // sets the maximum stroke width.
        if (r.getStroke() == null) {
            float lineWidth =
                r.isLineWidthZoomed() ?
                r.getScaledLineWidth(super.sourceSystem, super.targetSystem) :
                r.getLineWidth();
            float[] lineStyle =
                r.getScaledLineStyle(super.sourceSystem, super.targetSystem);
            float miterLimit = 1;
            path.setMaximumStrokeWidth(r.getLineWidth());
            int endCap = r.getEndCap();
            int lineJoin = r.getLineJoin();
            stroke = new BasicStroke(lineWidth,
                                     endCap,
                                     lineJoin,
                                     miterLimit,
                                     lineStyle,
                                     0);
        } else {
            stroke = r.getStroke();
        }
        // Stroke paint prefers the style's Paint and falls back to its foreground color.
        Paint p = r.getPaint();
        if (p != null) {
            path.setStrokePaint(p);
        } else {
            path.setStrokePaint(r.getForeground());
        }
        path.setPaintAbsolute(r.isPaintAbsolute());
        path.setPaintZoomed(r.isPaintZoomed());
        path.setStroke(stroke);
    }

    IlvGraphic createLineGraphic(IlvMapLineRenderingStyle r) {
        IlvGeneralPath res = null;
        // Without a decoration the path is only stroked, never filled.
        if (r.getPathDecoration() == null) {
            res = new IlvGeneralPath(path);
            res.setStrokeOn(true);
            res.setFillOn(false);
            applyStroke(res, r);
        } else {
            IlvDecoratedPath decoratedPath = new IlvDecoratedPath(path);
            res = decoratedPath;
            res.setFillOn(false);
            if (r.getStroke() != null) {
                // an explicit stroke is drawn together with the decoration
                res.setStrokeOn(true);
                applyStroke(res, r);
            } else {
                // With a decoration and no explicit stroke the plain stroke is off, but the stroke
                // paint and paint flags are still copied from the style.
                res.setStrokeOn(false);
                Paint p = r.getPaint();
                if (p != null)
                    res.setStrokePaint(p);
                else
                    res.setStrokePaint(r.getForeground());
                res.setPaintAbsolute(r.isPaintAbsolute());
                res.setPaintZoomed(r.isPaintZoomed());
            }
            decoratedPath.setDecorationOn(true);
            decoratedPath.setDecoration(r.getPathDecoration());
        }
        // free memory !!
        path = null;
        return res;
    }

    IlvGraphic createAreaGraphic(IlvMapAreaRenderingStyle r) {
        IlvGeneralPath res = null;
        IlvMapLineRenderingStyle lr = r.getLineRenderingStyle();
        // lr is dereferenced without a null check, so the area style passed here needs a line
        // rendering style.
        if (lr.getPathDecoration() != null) {
            res = new IlvDecoratedPath(path);
            IlvDecoratedPath decoratedPath =
                (IlvDecoratedPath)res;
            // Decoration stays off while the stroke is applied and is switched on with the style's
            // decoration only afterwards.
            decoratedPath.setDecorationOn(false);
        } else {
            res = new IlvGeneralPath(path);
        }

        // Stroke settings come from the line style, and only when the area style asks for a
        // stroke.
        if (r.isDrawingStroke()) {
            res.setStrokeOn(true);
            applyStroke(res, lr);
        } else {
            res.setStrokeOn(false);
        }

        if (lr.getPathDecoration() != null) {
            IlvDecoratedPath decoratedPath =
                (IlvDecoratedPath)res;
            decoratedPath.setDecorationOn(true);
            decoratedPath.setDecoration(lr.getPathDecoration());
        }

        if (r.isFillingObject()) {
            if (r != null) {
                // The fill paint is chosen in order: fill pattern, then the style's Paint, then
                // its fill color.
                IlvPattern seamlessPattern = r.getFillPattern();
                Paint paint = r.getPaint();
                if (seamlessPattern != null)
                    res.setFillPaint(seamlessPattern);
                else if (paint != null)
                    res.setFillPaint(paint);
                else
                    res.setFillPaint(r.getFillColor());
            }
            res.setFillOn(true);
        } else {
            res.setFillOn(false);
        }
        // Set after applyStroke, so the area style's paint flags override those copied from the
        // line style.
        res.setPaintAbsolute(r.isPaintAbsolute());
        res.setPaintZoomed(r.isPaintZoomed());
        path = null; // delete refs
        return res;
    }

}
