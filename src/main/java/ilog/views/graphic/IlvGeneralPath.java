/*
 * Keeps a GeneralPath in manager coordinates, filling it and then covering it with the outline of
 * its stroke. For a BasicStroke, the stroke is rebuilt in view coordinates by getViewStroke, with
 * width and dashes scaled by the zoom and the width capped. Other strokes are applied in manager
 * coordinates and the result is transformed. The private fill helper paints every shape already in
 * view coordinates, first moving non-color paints into the graphic's own frame.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;

/**
 * A Java 2D shape, filled with the fill paint and stroked with the stroke
 * paint. The stroke is in manager coordinates and zooms with the view; a
 * basic stroke is never drawn wider than the maximum stroke width, when
 * one is set. Paints other than colors follow the graphic's position
 * unless they are absolute, and its zoom too when they are zoomed.
 */
public class IlvGeneralPath extends IlvGraphic
{
    private GeneralPath shape;
    private boolean fillOn = true;
    private boolean strokeOn = true;
    private Paint fillPaint = Color.black;
    private Paint strokePaint = Color.black;
    private Stroke stroke = new BasicStroke();
    private float maximumStrokeWidth;
    private boolean paintAbsolute;
    private boolean paintZoomed;

    /** Creates a graphic on a copy of the shape. */
    public IlvGeneralPath(Shape shape)
    {
        // Copies the path, so later edits to the caller's shape do not reach this graphic.
        this.shape = new GeneralPath(shape);
    }

    public IlvGeneralPath(IlvGeneralPath source)
    {
        super(source);
        // Only the path is duplicated; the paints and the stroke are shared with the source by
        // reference.
        shape = new GeneralPath(source.shape);
        fillOn = source.fillOn;
        strokeOn = source.strokeOn;
        fillPaint = source.fillPaint;
        strokePaint = source.strokePaint;
        stroke = source.stroke;
        maximumStrokeWidth = source.maximumStrokeWidth;
        paintAbsolute = source.paintAbsolute;
        paintZoomed = source.paintZoomed;
    }

    public IlvGraphic copy()
    {
        return new IlvGeneralPath(this);
    }

    /** Returns the shape in manager coordinates. */
    public Shape getShape()
    {
        return shape;
    }

    public void setFillOn(boolean fillOn)
    {
        this.fillOn = fillOn;
    }

    public void setStrokeOn(boolean strokeOn)
    {
        this.strokeOn = strokeOn;
    }

    public void setFillPaint(Paint paint)
    {
        fillPaint = paint;
    }

    public void setStrokePaint(Paint paint)
    {
        strokePaint = paint;
    }

    public void setStroke(Stroke stroke)
    {
        this.stroke = stroke;
    }

    /** Sets the largest drawn stroke width in pixels; 0 means no limit. */
    public void setMaximumStrokeWidth(float width)
    {
        maximumStrokeWidth = width;
    }

    public void setPaintAbsolute(boolean paintAbsolute)
    {
        this.paintAbsolute = paintAbsolute;
    }

    public void setPaintZoomed(boolean paintZoomed)
    {
        this.paintZoomed = paintZoomed;
    }

    /** Returns the shape in view coordinates. */
    Shape getShape(IlvTransformer t)
    {
        return t == null ? shape : Affine(t).createTransformedShape(shape);
    }

    /**
     * Returns the basic stroke in view coordinates, or <code>null</code>
     * when the stroke is of another kind.
     */
    BasicStroke getViewStroke(IlvTransformer t)
    {
        if (!(stroke instanceof BasicStroke))
            return null;
        BasicStroke bs = (BasicStroke) stroke;
        // The zoom is the square root of the determinant's absolute value. A transformer scaling
        // both axes by 2 has determinant 4, so zoom 2, and a 3-wide stroke becomes 6 pixels before
        // the cap.
        float zoom = t == null ? 1 : (float) Math.sqrt(Math.abs(t.getDeterminant()));
        float width = bs.getLineWidth() * zoom;
        if (maximumStrokeWidth > 0 && width > maximumStrokeWidth)
            width = maximumStrokeWidth;
        float[] dash = bs.getDashArray();
        if (dash != null) {
            // Cloned so the stored stroke's dash array is not scaled in place.
            dash = dash.clone();
            for (int i = 0; i < dash.length; i++)
                dash[i] = Math.max(dash[i] * zoom, 0.01f);
        }
        return new BasicStroke(width, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(),
                               dash, bs.getDashPhase() * zoom);
    }

    /** Returns the outline of the stroke in view coordinates. */
    Shape getStrokedShape(IlvTransformer t)
    {
        BasicStroke bs = getViewStroke(t);
        // Stroking happens after the shape is in view coordinates, so the pixel cap on the width
        // holds exactly.
        if (bs != null)
            return bs.createStrokedShape(getShape(t));
        // A stroke of another kind is applied in manager coordinates and then transformed with the
        // shape, so it zooms without the cap.
        Shape s = stroke.createStrokedShape(shape);
        return t == null ? s : Affine(t).createTransformedShape(s);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        BasicStroke bs = strokeOn ? getViewStroke(t) : null;
        // When the stroke is not a BasicStroke, its outline is the only way to know how far it
        // reaches, so the exact outline is bounded.
        if (strokeOn && bs == null)
            return BBox(getStrokedShape(t), null);
        // Only the manager box is mapped through t, not the shape itself.
        IlvRect r = BBox(shape, t);
        if (bs != null) {
            // The box is padded by half the view stroke width on every side: a width of 4 adds 2
            // on each side.
            float m = bs.getLineWidth() / 2;
            r.reshape(r.x - m, r.y - m, r.width + 2 * m, r.height + 2 * m);
        }
        return r;
    }

    public void applyTransform(IlvTransformer t)
    {
        shape.transform(Affine(t));
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        // The stroke part is hit-tested against a fixed 4-pixel band around the view shape,
        // whatever the real stroke width.
        return (fillOn && getShape(t).contains(tp.x, tp.y))
            || (strokeOn && new BasicStroke(4).createStrokedShape(getShape(t))
                .contains(tp.x, tp.y));
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        if (fillOn && fillPaint != null)
            fill(g, getShape(t), fillPaint, t);
        if (strokeOn && strokePaint != null)
            fill(g, getStrokedShape(t), strokePaint, t);
    }

    /** Fills a shape given in view coordinates, placing the paint. */
    private void fill(Graphics2D g, Shape s, Paint paint, IlvTransformer t)
    {
        g.setPaint(paint);
        // Colors have no position, and absolute paints or a null transformer need no placement, so
        // the shape is filled as given.
        if (paintAbsolute || paint instanceof Color || t == null) {
            g.fill(s);
            return;
        }
        AffineTransform a = Affine(t);
        if (!paintZoomed)
            a = AffineTransform.getTranslateInstance(a.getTranslateX(), a.getTranslateY());
        AffineTransform old = g.getTransform();
        try {
            // The shape is mapped back into the paint's frame, and the frame is then set on the
            // Graphics, so the pixels land in the same place while the paint is laid out in that
            // frame.
            Shape local = a.createInverse().createTransformedShape(s);
            g.transform(a);
            g.fill(local);
        } catch (NoninvertibleTransformException e) {
            // A frame that cannot be inverted, such as a zero scale, falls back to a plain fill
            // with the paint unplaced.
            g.fill(s);
        }
        // Restored after both branches, so the Graphics leaves this method with its original
        // transform.
        g.setTransform(old);
    }

    /** Returns the box of a shape once transformed, in view coordinates. */
    static IlvRect BBox(Shape s, IlvTransformer t)
    {
        IlvRect r = new IlvRect();
        // The box is taken in the shape's own coordinates, and then the rectangle, not the shape,
        // is mapped through t.
        r.setRect(s.getBounds2D());
        if (t != null)
            t.apply(r);
        return r;
    }

    /** Returns the Java 2D form of a transformer, the identity for null. */
    static AffineTransform Affine(IlvTransformer t)
    {
        // The transformer's terms go into AffineTransform order: x11 and x12 drive the x result,
        // x21 and x22 the y result, and x0 and y0 translate.
        return t == null ? new AffineTransform()
            : new AffineTransform(t.getx11(), t.getx21(), t.getx12(), t.getx22(),
                                  t.getx0(), t.gety0());
    }
}
