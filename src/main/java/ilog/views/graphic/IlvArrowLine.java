/*
 * Draws an IlvLine, then fills a triangular head whose tip sits on the end point. The head is
 * built in view coordinates, so its size follows the line width in pixels, not the zoom. The
 * bounding box grows to hold the head, and hit testing is inherited from the line alone.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

/**
 * A line with an arrow head at its end point.
 */
public class IlvArrowLine extends IlvLine
{
    /**
     * @param lineWidth the line width in pixels.
     */
    public IlvArrowLine(float x1, float y1, float x2, float y2, float lineWidth)
    {
        super(x1, y1, x2, y2);
        setLineWidth(lineWidth);
    }

    public IlvArrowLine(IlvArrowLine source)
    {
        super(source);
    }

    public IlvGraphic copy()
    {
        return new IlvArrowLine(this);
    }

    /** Returns the arrow head in view coordinates. */
    Path2D.Float getArrow(IlvTransformer t)
    {
        Line2D.Float l = getLine(t);
        float dx = l.x2 - l.x1, dy = l.y2 - l.y1;
        float len = (float) Math.hypot(dx, dy);
        Path2D.Float arrow = new Path2D.Float();
        // A zero-length line has no direction, so the head is an empty path.
        if (len == 0)
            return arrow;
        // The head's length and base are both size. For a line from (0,0) to (10,0) with width 1,
        // size is 8, the unit direction scaled gives dx 8 and dy 0, and the corners are (10,0),
        // (2,4) and (2,-4).
        float size = 6 + 2 * getLineWidth();
        dx = dx / len * size;
        dy = dy / len * size;
        arrow.moveTo(l.x2, l.y2);
        arrow.lineTo(l.x2 - dx - dy / 2, l.y2 - dy + dx / 2);
        arrow.lineTo(l.x2 - dx + dy / 2, l.y2 - dy - dx / 2);
        arrow.closePath();
        return arrow;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = super.boundingBox(t);
        Path2D.Float arrow = getArrow(t);
        // The empty head of a zero-length line has no current point; this check skips it so that
        // it adds no box.
        if (arrow.getCurrentPoint() != null)
            r.add(arrow.getBounds2D());
        return r;
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        // The fill below uses the foreground color that IlvLine.draw leaves set on the Graphics.
        super.draw(dst, t);
        ((Graphics2D) dst).fill(getArrow(t));
    }
}
