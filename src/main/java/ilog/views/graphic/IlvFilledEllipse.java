/*
 * Fills the same view-coordinate shape that IlvEllipse outlines. The inherited hit test already
 * uses the ellipse interior, so it matches the filled drawing.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * An ellipse filled with the foreground color.
 */
public class IlvFilledEllipse extends IlvEllipse
{
    public IlvFilledEllipse(IlvRect rect)
    {
        super(rect);
    }

    public IlvFilledEllipse(IlvFilledEllipse source)
    {
        super(source);
    }

    public IlvGraphic copy()
    {
        return new IlvFilledEllipse(this);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        dst.setColor(getForeground());
        ((Graphics2D) dst).fill(getShape(t));
    }
}
