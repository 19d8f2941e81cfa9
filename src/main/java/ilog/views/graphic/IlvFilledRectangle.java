/*
 * Fills the view-coordinate box that boundingBox returns for the transformer, in the foreground
 * color. Geometry, bounds and hit testing all come from IlvRectangle; only drawing changes here.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A rectangle filled with the foreground color.
 */
public class IlvFilledRectangle extends IlvRectangle
{
    public IlvFilledRectangle()
    {
    }

    public IlvFilledRectangle(IlvRect rect)
    {
        super(rect);
    }

    public IlvFilledRectangle(IlvFilledRectangle source)
    {
        super(source);
    }

    public IlvGraphic copy()
    {
        return new IlvFilledRectangle(this);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        // The box from boundingBox is filled directly as the shape, so whatever box IlvRectangle
        // reports is exactly what gets painted.
        dst.setColor(getForeground());
        ((Graphics2D) dst).fill(boundingBox(t));
    }
}
