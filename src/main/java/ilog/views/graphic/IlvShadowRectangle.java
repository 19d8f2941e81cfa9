/*
 * Splits the view box into a face and a shadow. getBox trims the shadow thickness from the sides
 * given by shadowPosition. draw fills a copy of the face, shifted by that thickness toward those
 * sides, in the foreground color, then fills and outlines the face over it, leaving an L-shaped
 * band of shadow.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A rectangle filled with the background color and outlined in the
 * foreground color, with a shadow in the foreground color. The shadow
 * lies inside the rectangle, on the sides given by the shadow position
 * (bottom right by default).
 */
public class IlvShadowRectangle extends IlvRectangle
{
    /**
     * Bit flags for shadowPosition; only LEFT and TOP are tested, so any value without them puts
     * the shadow at the right and bottom.
     */
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int TOP = 4;
    static final int BOTTOM = 8;

    private float thickness = 2;
    private int shadowPosition = BOTTOM | RIGHT;

    public IlvShadowRectangle()
    {
    }

    public IlvShadowRectangle(IlvRect rect)
    {
        super(rect);
    }

    /**
     * @param thickness the shadow thickness in pixels.
     * @param shadowPosition where the shadow lies: a combination of
     * left (1) or right (2) with top (4) or bottom (8).
     */
    public IlvShadowRectangle(IlvRect rect, float thickness, int shadowPosition)
    {
        super(rect);
        this.thickness = thickness;
        this.shadowPosition = shadowPosition;
    }

    public IlvShadowRectangle(IlvShadowRectangle source)
    {
        super(source);
        thickness = source.thickness;
        shadowPosition = source.shadowPosition;
    }

    public IlvGraphic copy()
    {
        return new IlvShadowRectangle(this);
    }

    public float getThickness()
    {
        return thickness;
    }

    public void setThickness(float thickness)
    {
        this.thickness = thickness;
    }

    /** Returns the rectangle without its shadow, in view coordinates. */
    IlvRect getBox(IlvTransformer t)
    {
        IlvRect r = boundingBox(t);
        // Clamped like the relief: never more than half the smaller side and never negative; it is
        // in pixels and not zoomed.
        float th = Math.max(0, Math.min(thickness, Math.min(r.width, r.height) / 2));
        return new IlvRect((shadowPosition & LEFT) != 0 ? r.x + th : r.x,
                           (shadowPosition & TOP) != 0 ? r.y + th : r.y,
                           r.width - th, r.height - th);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        IlvRect r = boundingBox(t);
        IlvRect box = getBox(t);
        IlvRect shadow = new IlvRect(box);
        // A face shifted right by the trim puts the shadow th to the left, otherwise th to the
        // right: default flags on (0, 0, 100, 50) with th 2 give the face (0, 0, 98, 48) and the
        // shadow (2, 2, 98, 48).
        shadow.x += box.x > r.x ? r.x - box.x : r.width - box.width;
        shadow.y += box.y > r.y ? r.y - box.y : r.height - box.height;
        g.setColor(getForeground());
        g.fill(shadow);
        g.setColor(getBackground());
        g.fill(box);
        g.setColor(getForeground());
        outline(g, box);
    }
}
