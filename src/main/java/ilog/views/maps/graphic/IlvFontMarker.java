/*
 * Draws one glyph of a font as a point marker: the glyph outline is centered on the marker's point
 * after that point is mapped to view coordinates, then rotated, filled and stroked. Because the
 * transformer moves only the point and never scales the glyph, the marker keeps its screen size at
 * any zoom. getOutline is the one place the shape is built, so the bounding box and the drawing
 * always agree, and applyTransform is the only method that moves the stored point.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A marker drawn as one character of a font, centered on its point and
 * rotated by an angle in degrees. Its size does not change with the zoom.
 */
public class IlvFontMarker extends IlvGraphic
{
    /**
     * Render context with identity transform, antialiasing and fractional metrics, shared for
     * building every glyph outline.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private IlvPoint point;
    private Font font;
    private char character;
    private Paint fillPaint;
    private Paint strokePaint;
    private double rotation;
    private boolean antialiasing;

    public IlvFontMarker(IlvPoint point, Font font, char character)
    {
        this.point = new IlvPoint(point);
        this.font = font;
        this.character = character;
    }

    public IlvFontMarker(IlvFontMarker source)
    {
        super(source);
        point = new IlvPoint(source.point);
        font = source.font;
        character = source.character;
        fillPaint = source.fillPaint;
        strokePaint = source.strokePaint;
        rotation = source.rotation;
        antialiasing = source.antialiasing;
    }

    public IlvGraphic copy()
    {
        return new IlvFontMarker(this);
    }

    public void setFillPaint(Paint paint)
    {
        fillPaint = paint;
    }

    public void setStrokePaint(Paint paint)
    {
        strokePaint = paint;
    }

    public void setRotation(double rotation)
    {
        this.rotation = rotation;
    }

    public void setAntialiasing(boolean antialiasing)
    {
        this.antialiasing = antialiasing;
    }

    /**
     * Returns the outline of the character in view coordinates.
     */
    private Shape getOutline(IlvTransformer t)
    {
        IlvPoint p = new IlvPoint(point);
        if (t != null)
            t.apply(p);
        // The glyph is built at the font's own size, and its bounds give the center used to place
        // it below.
        Shape glyph = font.createGlyphVector(FRC, String.valueOf(character)).getOutline();
        Rectangle2D b = glyph.getBounds2D();
        // AffineTransform applies the last added step first: the glyph center is moved to the
        // origin, rotated by rotation degrees, then moved to the view point; with rotation 90 the
        // glyph turns a quarter turn about its own center.
        AffineTransform a = AffineTransform.getTranslateInstance(p.x, p.y);
        a.rotate(Math.toRadians(rotation));
        a.translate(-b.getCenterX(), -b.getCenterY());
        return a.createTransformedShape(glyph);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = new IlvRect();
        // The box is in view coordinates and follows the rotation, since it bounds the transformed
        // outline.
        r.setRect(getOutline(t).getBounds2D());
        return r;
    }

    public void applyTransform(IlvTransformer t)
    {
        if (t != null)
            t.apply(point);
    }

    public void draw(Graphics g, IlvTransformer t)
    {
        Graphics2D g2 = (Graphics2D)g;
        // The current antialiasing hint is saved so it can be put back after drawing.
        Object hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON
                                         : RenderingHints.VALUE_ANTIALIAS_OFF);
        Shape s = getOutline(t);
        // Fill comes before stroke so the outline stays on top; a null paint skips that step.
        if (fillPaint != null) {
            g2.setPaint(fillPaint);
            g2.fill(s);
        }
        if (strokePaint != null) {
            g2.setPaint(strokePaint);
            g2.draw(s);
        }
        // The saved hint is put back only when one was set.
        if (hint != null)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
