/*
 * Fills the pie slice given by IlvArc.getShape with its pie flag set. Bounds and hit testing are
 * inherited from IlvArc, which already uses the same pie shape, so they match what is drawn.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A pie slice of an ellipse, filled with the foreground color.
 */
public class IlvFilledArc extends IlvArc
{
    public IlvFilledArc(IlvRect rect, float startAngle, float angleRange)
    {
        super(rect, startAngle, angleRange);
    }

    public IlvFilledArc(IlvFilledArc source)
    {
        super(source);
    }

    public IlvGraphic copy()
    {
        return new IlvFilledArc(this);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        dst.setColor(getForeground());
        ((Graphics2D) dst).fill(getShape(t, true));
    }
}
