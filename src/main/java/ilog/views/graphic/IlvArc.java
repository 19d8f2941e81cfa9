/*
 * Builds a Java 2D arc from the stored rectangle and angles, then maps it into view coordinates
 * through IlvGeneralPath.Affine. Drawing strokes the open arc. The bounding box and hit test use
 * the pie form, closed through the ellipse center, so a point anywhere inside the slice counts as
 * inside.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;

/**
 * An arc of the ellipse inscribed in a rectangle, drawn in the foreground
 * color. Angles are in degrees, counterclockwise from the x axis.
 */
public class IlvArc extends IlvGraphic
{
    /** The rectangle of the ellipse, in manager coordinates. */
    protected IlvRect drawrect;
    private float startAngle;
    private float angleRange;
    private Color foreground = Color.black;

    public IlvArc(IlvRect rect, float startAngle, float angleRange)
    {
        // Copies the rectangle, so later changes to the caller's rectangle do not move the arc.
        drawrect = new IlvRect(rect);
        this.startAngle = startAngle;
        this.angleRange = angleRange;
    }

    public IlvArc(IlvArc source)
    {
        super(source);
        // Copies the rectangle again, so transforming the copy leaves the source in place.
        drawrect = new IlvRect(source.drawrect);
        startAngle = source.startAngle;
        angleRange = source.angleRange;
        foreground = source.foreground;
    }

    public IlvGraphic copy()
    {
        return new IlvArc(this);
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    /** Returns the shape in view coordinates, closed as a pie if asked. */
    Shape getShape(IlvTransformer t, boolean pie)
    {
        // The angles go straight to Arc2D: a start of 0 and a range of 90 give the quarter from
        // the right edge up to the top edge.
        Shape s = new Arc2D.Float(drawrect, startAngle, angleRange,
                                  pie ? Arc2D.PIE : Arc2D.OPEN);
        return IlvGeneralPath.Affine(t).createTransformedShape(s);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        // The pie is bounded in manager coordinates, and only its box is mapped through t. With
        // rect (0,0,100,100), start 0 and range 90, the pie passes through (100,50), (50,0) and
        // the center (50,50), giving the box (50,0,50,50) before t.
        return IlvGeneralPath.BBox(getShape(null, true), t);
    }

    public void applyTransform(IlvTransformer t)
    {
        // Only the rectangle moves; the start angle and range are kept as they are.
        t.apply(drawrect);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        return getShape(t, true).contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        dst.setColor(foreground);
        ((Graphics2D) dst).draw(getShape(t, false));
    }
}
