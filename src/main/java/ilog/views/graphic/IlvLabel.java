/*
 * Draws a one-line text centered on a point, measured with a fixed FontRenderContext so sizes do
 * not depend on the Graphics. Only the point follows the view; the box keeps the font's size, so
 * the label stays the same size at any zoom. textSize and drawText are shared helpers that measure
 * and center any text in a view box.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * A text centered on a point. The text keeps its size when the view zooms.
 */
public class IlvLabel extends IlvGraphic
    implements IlvLabelInterface, IlvFontInterface
{
    /**
     * Identity transform, with anti-aliasing and fractional metrics, so every measurement here is
     * independent of the target Graphics.
     */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /** The center of the text, in manager coordinates. */
    IlvPoint point;
    String label;
    Font font = IlvToolkit.defaultFont;
    private Color foreground = Color.black;
    boolean antialiasing;

    public IlvLabel(IlvPoint point, String label)
    {
        // Copies the point, so the caller's point can change without moving the label.
        this.point = new IlvPoint(point);
        this.label = label;
    }

    public IlvLabel(IlvLabel source)
    {
        super(source);
        point = new IlvPoint(source.point);
        label = source.label;
        font = source.font;
        foreground = source.foreground;
        antialiasing = source.antialiasing;
    }

    public IlvGraphic copy()
    {
        return new IlvLabel(this);
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public void setAntialiasing(boolean antialiasing)
    {
        this.antialiasing = antialiasing;
    }

    public boolean zoomable()
    {
        return false;
    }

    /**
     * Returns the box of the text in view coordinates.
     */
    public IlvRect getLabelBBox(IlvTransformer t)
    {
        IlvPoint p = new IlvPoint(point);
        if (t != null)
            t.apply(p);
        // The size comes from the font alone, never from t, so the box does not scale with the
        // view.
        IlvRect r = textSize(label, font);
        // Centers the box on the mapped point: a 40 by 12 text at (100,50) gives the box
        // (80,44,40,12).
        r.move(p.x - r.width / 2, p.y - r.height / 2);
        return r;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        return getLabelBBox(t);
    }

    public void applyTransform(IlvTransformer t)
    {
        t.apply(point);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        drawText(dst, label, font, foreground, antialiasing, getLabelBBox(t));
    }

    /** Returns the size of a text as a rectangle at the origin. */
    static IlvRect textSize(String text, Font font)
    {
        if (text == null)
            text = "";
        LineMetrics lm = font.getLineMetrics(text, FRC);
        // The width is the string's advance, and the height is ascent plus descent.
        return new IlvRect(0, 0, (float) font.getStringBounds(text, FRC).getWidth(),
                           lm.getAscent() + lm.getDescent());
    }

    /** Draws a text centered in a box given in view coordinates. */
    static void drawText(Graphics dst, String text, Font font, Paint paint,
                         boolean antialiasing, IlvRect box)
    {
        // Nothing is drawn for a missing or empty text, or a missing paint.
        if (text == null || text.length() == 0 || paint == null)
            return;
        Graphics2D g = (Graphics2D) dst;
        Object hint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                                        : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        IlvRect size = textSize(text, font);
        g.setFont(font);
        g.setPaint(paint);
        // The text is centered in the box, and the baseline is dropped by the ascent from the top
        // of the centered line; for the label's own box the centering offsets are 0.
        g.drawString(text, box.x + (box.width - size.width) / 2,
                     box.y + (box.height - size.height) / 2
                     + font.getLineMetrics(text, FRC).getAscent());
        // The earlier anti-aliasing hint is put back only when one was set.
        if (hint != null)
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hint);
    }
}
