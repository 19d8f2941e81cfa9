package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse inscribed in a rectangle, drawn as an outline in the
 * foreground color.
 */
public class IlvEllipse extends IlvGraphic
{
    /** The rectangle of the ellipse, in manager coordinates. */
    protected IlvRect drawrect;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public IlvEllipse(IlvRect rect)
    {
        drawrect = new IlvRect(rect);
    }

    public IlvEllipse(IlvEllipse source)
    {
        super(source);
        drawrect = new IlvRect(source.drawrect);
        foreground = source.foreground;
        background = source.background;
    }

    public IlvGraphic copy()
    {
        return new IlvEllipse(this);
    }

    public Color getForeground()
    {
        return foreground;
    }

    public void setForeground(Color c)
    {
        foreground = c;
    }

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color c)
    {
        background = c;
    }

    /** Returns the shape in view coordinates. */
    Shape getShape(IlvTransformer t)
    {
        Shape s = new Ellipse2D.Float(drawrect.x, drawrect.y, drawrect.width, drawrect.height);
        return IlvGeneralPath.Affine(t).createTransformedShape(s);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        return IlvGeneralPath.BBox(getShape(null), t);
    }

    public void applyTransform(IlvTransformer t)
    {
        t.apply(drawrect);
    }

    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t)
    {
        return getShape(t).contains(tp.x, tp.y);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        dst.setColor(foreground);
        ((Graphics2D) dst).draw(getShape(t));
    }
}
