/*
 * Unlike its superclass, scales with the view. getShape lays out the glyph outline at the
 * untransformed label box, applies the label's accumulated transform, then the view transformer.
 * That one shape serves both as the bounding box and as the filled drawing. applyTransform only
 * composes into the stored AffineTransform and leaves the point alone.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A text centered on a point that zooms, rotates and scales with the view
 * and with the transformations applied to it. It is filled with the fill
 * paint, or the foreground color when no fill paint is set.
 */
public class IlvZoomableLabel extends IlvLabel
{
    private AffineTransform transform = new AffineTransform();
    private Paint fillPaint;

    public IlvZoomableLabel(IlvPoint point, String label)
    {
        super(point, label);
    }

    public IlvZoomableLabel(IlvZoomableLabel source)
    {
        super(source);
        transform = new AffineTransform(source.transform);
        fillPaint = source.fillPaint;
    }

    public IlvGraphic copy()
    {
        return new IlvZoomableLabel(this);
    }

    public void setFillPaint(Paint paint)
    {
        fillPaint = paint;
    }

    public boolean zoomable()
    {
        return true;
    }

    /** Returns the outline of the text in view coordinates. */
    Shape getShape(IlvTransformer t)
    {
        // The box is taken with no transformer, so the text is laid out in the label's own
        // coordinates before any transform.
        IlvRect box = super.getLabelBBox(null);
        String text = label == null ? "" : label;
        Shape s = font.createGlyphVector(FRC, text).getOutline(
            box.x, box.y + font.getLineMetrics(text, FRC).getAscent());
        AffineTransform a = IlvGeneralPath.Affine(t);
        // Concatenation applies the label's own transform first, then the view's.
        a.concatenate(transform);
        return a.createTransformedShape(s);
    }

    public IlvRect getLabelBBox(IlvTransformer t)
    {
        Rectangle2D b = getShape(t).getBounds2D();
        // Empty text has empty bounds; a zero-size box at the transformed point still places the
        // label.
        if (b.isEmpty()) {
            IlvPoint p = new IlvPoint();
            transform.transform(point, p);
            if (t != null)
                t.apply(p);
            return new IlvRect(p.x, p.y, 0, 0);
        }
        return new IlvRect((float) b.getX(), (float) b.getY(),
                           (float) b.getWidth(), (float) b.getHeight());
    }

    public void applyTransform(IlvTransformer t)
    {
        // Pre-concatenating applies each new transform after the ones before it.
        transform.preConcatenate(IlvGeneralPath.Affine(t));
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        // fillPaint wins over the foreground; with neither set, nothing is drawn.
        Paint paint = fillPaint != null ? fillPaint : getForeground();
        if (paint == null)
            return;
        Graphics2D g = (Graphics2D) dst;
        Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON
                                        : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setPaint(paint);
        g.fill(getShape(t));
        // The earlier hint is restored only if one was set.
        if (hint != null)
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
