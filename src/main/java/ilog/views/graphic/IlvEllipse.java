/*
 * Outlines the ellipse inscribed in the rectangle kept by IlvRectangle, using its foreground
 * color. The ellipse is built from drawrect and mapped into view coordinates through
 * IlvGeneralPath.Affine. Hit testing uses the whole ellipse area, not just the outline.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse inscribed in a rectangle, drawn as an outline in the
 * foreground color.
 */
public class IlvEllipse extends IlvRectangle
{
    public IlvEllipse(IlvRect rect)
    {
        super(rect);
    }

    public IlvEllipse(IlvEllipse source)
    {
        super(source);
    }

    public IlvGraphic copy()
    {
        return new IlvEllipse(this);
    }

    /** Returns the shape in view coordinates. */
    Shape getShape(IlvTransformer t)
    {
        // Built in manager coordinates and transformed as a whole, so a rotating transformer turns
        // the ellipse instead of reshaping its box.
        Shape s = new Ellipse2D.Float(drawrect.x, drawrect.y, drawrect.width, drawrect.height);
        return IlvGeneralPath.Affine(t).createTransformedShape(s);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        // Tests the interior, so a point inside an outlined ellipse still hits it.
        return getShape(t).contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        dst.setColor(getForeground());
        ((Graphics2D) dst).draw(getShape(t));
    }
}
