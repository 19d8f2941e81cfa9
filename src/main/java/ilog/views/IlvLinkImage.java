/*
 * Draws a link as a polyline between two graphic objects, with an optional arrow head at the
 * destination. All geometry is computed on demand in view coordinates: getLinkPoints asks
 * getConnectionPoints for the centers of the two end boxes. draw, boundingBox, contains and the
 * selection handles all read those points, so the link follows its ends without storing a shape.
 */
package ilog.views;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Path2D;

/**
 * A link between two graphic objects, drawn as a polyline through its link points with an arrow
 * at the destination when it is oriented. The default link joins the centers of the bounding
 * boxes of its two objects.
 */
public class IlvLinkImage extends IlvGraphic {

    /**
     * The ends are referenced, not owned; both must be set before the link is drawn or measured.
     */
    private IlvGraphic from;
    private IlvGraphic to;
    private boolean oriented;
    /**
     * Black until setForeground changes it.
     */
    private Color foreground = Color.black;

    public IlvLinkImage() {
    }

    public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) {
        this.from = from;
        this.to = to;
        this.oriented = oriented;
    }

    public IlvGraphic getFrom() {
        return from;
    }

    public void setFrom(IlvGraphic from) {
        this.from = from;
    }

    public IlvGraphic getTo() {
        return to;
    }

    public void setTo(IlvGraphic to) {
        this.to = to;
    }

    public boolean isOriented() {
        return oriented;
    }

    @Override
    public void setForeground(Color color) {
        foreground = color;
    }

    public Color getForeground() {
        return foreground;
    }

    /**
     * Computes the points where the link leaves its origin and reaches its destination: the
     * centers of their bounding boxes under <code>t</code>.
     */
    public void getConnectionPoints(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer t) {
        IlvRect f = from.boundingBox(t);
        IlvRect d = to.boundingBox(t);
        // Example: an origin box at 0, 0 with size 10 by 20 gives the point 5, 10.
        fromPoint.move(f.x + f.width / 2, f.y + f.height / 2);
        toPoint.move(d.x + d.width / 2, d.y + d.height / 2);
    }

    /**
     * Returns the number of points of the link.
     */
    public int getPointsCardinal() {
        // Matches the two points getLinkPoints returns here; a subclass that changes one should
        // change the other.
        return 2;
    }

    public IlvPoint getPointAt(int index, IlvTransformer t) {
        // Recomputes all the points on each call.
        return getLinkPoints(t)[index];
    }

    /**
     * Returns the points of the link, in view coordinates under <code>t</code>.
     */
    public IlvPoint[] getLinkPoints(IlvTransformer t) {
        IlvPoint start = new IlvPoint();
        IlvPoint end = new IlvPoint();
        getConnectionPoints(start, end, t);
        return new IlvPoint[] { start, end };
    }

    @Override
    public void draw(Graphics dst, IlvTransformer t) {
        IlvPoint[] points = getLinkPoints(t);
        // Guards against subclasses that return fewer than two points.
        if (points.length < 2) {
            return;
        }
        Path2D.Float path = new Path2D.Float();
        // No transformer here, since the points are already in view coordinates.
        IlvGraphicUtil.AddPolyline(path, points, points.length, null);
        dst.setColor(foreground);
        ((Graphics2D) dst).draw(path);
        if (oriented) {
            // The arrow follows the last segment, even when the route has several.
            drawArrow(dst, points[points.length - 2], points[points.length - 1], t);
        }
    }

    /**
     * Fills the arrow head at <code>toPoint</code>, pointing along the last segment.
     */
    protected void drawArrow(Graphics dst, IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer t) {
        IlvPoint[] head = arrowHead(fromPoint, toPoint);
        if (head != null) {
            Polygon p = new Polygon();
            for (IlvPoint point : head) {
                p.addPoint(Math.round(point.x), Math.round(point.y));
            }
            dst.fillPolygon(p);
        }
    }

    /**
     * Returns the bounding box of the arrow head.
     */
    protected IlvRect arrowBBox(IlvPoint fromPoint, IlvPoint toPoint, IlvTransformer t) {
        // Starts as an empty box at the tip, so a zero-length segment still gives a box there.
        IlvRect r = new IlvRect(toPoint.x, toPoint.y, 0, 0);
        IlvPoint[] head = arrowHead(fromPoint, toPoint);
        if (head != null) {
            IlvUtil.BoundingBox(r, head, head.length);
        }
        return r;
    }

    /** The tip and the two back corners of the arrow head, or null for a null segment. */
    private IlvPoint[] arrowHead(IlvPoint fromPoint, IlvPoint toPoint) {
        double dx = toPoint.x - fromPoint.x;
        double dy = toPoint.y - fromPoint.y;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0) {
            return null;
        }
        double size = getArrowSize();
        // The unit direction, scaled to the arrow size.
        double ux = dx / length * size;
        double uy = dy / length * size;
        // The center of the base lies one size back from the tip along the segment.
        float bx = (float) (toPoint.x - ux);
        float by = (float) (toPoint.y - uy);
        // The back corners sit half a size on each side of the base center: from 0, 0 to 10, 0
        // with size 6 this gives tip 10, 0 and corners 4, 3 and 4, -3.
        return new IlvPoint[] {
            new IlvPoint(toPoint),
            new IlvPoint((float) (bx - uy / 2), (float) (by + ux / 2)),
            new IlvPoint((float) (bx + uy / 2), (float) (by - ux / 2))
        };
    }

    /**
     * Returns the length of the arrow head.
     */
    protected float getArrowSize() {
        // Measured in view pixels, since the head is built from points in view coordinates.
        return 6;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        IlvPoint[] points = getLinkPoints(t);
        IlvRect r = new IlvRect();
        IlvUtil.BoundingBox(r, points, points.length);
        // The arrow corners reach sideways beyond the line, so the head's box is added.
        if (oriented && points.length > 1) {
            r.add(arrowBBox(points[points.length - 2], points[points.length - 1], t));
        }
        // One extra pixel on each side covers the stroked line.
        r.setRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
        return r;
    }

    /**
     * Tests whether the point lies within 3 pixels of a segment of the link.
     */
    @Override
    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
        IlvPoint[] points = getLinkPoints(t);
        for (int i = 1; i < points.length; i++) {
            // Uses the view point tp, so the 3-pixel tolerance does not change with zoom.
            if (java.awt.geom.Line2D.ptSegDist(points[i - 1].x, points[i - 1].y,
                                               points[i].x, points[i].y, tp.x, tp.y) <= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * A link follows its two objects, so it has no shape of its own to transform.
     */
    @Override
    public void applyTransform(IlvTransformer t) {
    }

    @Override
    public IlvGraphic copy() {
        // The copy keeps the same two end objects and takes only the orientation and color; the
        // tooltip and properties are not carried over.
        IlvLinkImage link = new IlvLinkImage(from, to, oriented);
        link.foreground = foreground;
        return link;
    }

    @Override
    public IlvSelection makeSelection() {
        return new IlvLinkImageSelection(this);
    }
}
