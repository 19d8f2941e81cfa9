/*
 * Draws a general path and then, when enabled, an IlvPathDecoration over it in view coordinates.
 * The decoration, its on flag and its paint are extra state carried by the copy constructor;
 * setStrokePaint updates both the path's stroke and the decoration paint, so the decoration is
 * drawn in the stroke's paint.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGeneralPath;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A general path drawn with an {@link IlvPathDecoration} along it.
 */
public class IlvDecoratedPath extends IlvGeneralPath
{
    private IlvPathDecoration decoration;
    private boolean decorationOn;
    private Paint decorationPaint;

    public IlvDecoratedPath(Shape shape)
    {
        super(shape);
    }

    public IlvDecoratedPath(IlvDecoratedPath source)
    {
        super(source);
        // The copy shares the same decoration object and paint with the source.
        decoration = source.decoration;
        decorationOn = source.decorationOn;
        decorationPaint = source.decorationPaint;
    }

    public IlvGraphic copy()
    {
        return new IlvDecoratedPath(this);
    }

    public void setDecorationOn(boolean on)
    {
        decorationOn = on;
    }

    public void setDecoration(IlvPathDecoration decoration)
    {
        this.decoration = decoration;
    }

    public void setStrokePaint(Paint paint)
    {
        super.setStrokePaint(paint);
        decorationPaint = paint;
    }

    public void draw(Graphics g, IlvTransformer t)
    {
        super.draw(g, t);
        if (decorationOn && decoration != null) {
            Graphics2D g2 = (Graphics2D)g;
            Shape path = getShape();
            // The decoration needs view coordinates, so the shape is mapped through the
            // transformer; a null transformer leaves it in the path's own coordinates.
            if (t != null)
                path = new _IlvAffineTransform(t).createTransformedShape(path);
            if (decorationPaint != null)
                g2.setPaint(decorationPaint);
            // Drawn after super.draw, the decoration lies on top of the stroked path.
            decoration.draw(g2, path);
        }
    }
}
