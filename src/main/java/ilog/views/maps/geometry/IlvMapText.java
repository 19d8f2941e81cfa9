/*
 * Holds a string placed either at an anchor point or in a rectangle; each constructor sets one of
 * the two and leaves the other null, and the getters return the stored objects as they are.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

import java.awt.geom.Rectangle2D;

/**
 * A text anchored at a point or centered in a rectangle.
 */
public class IlvMapText
    extends IlvMapGeometry
{
    private IlvCoordinate point;
    private Rectangle2D.Float rectangle;
    private String text;

    public IlvMapText(IlvCoordinate point, String text)
    {
        this.point = point;
        this.text = text;
    }

    /**
     * The rectangle is held by reference, so later changes to it also change where the text goes.
     */
    public IlvMapText(Rectangle2D.Float rectangle, String text)
    {
        this.rectangle = rectangle;
        this.text = text;
    }

    /**
     * Returns the anchor point, or null when the text has a rectangle.
     */
    public IlvCoordinate getPoint()
    {
        return point;
    }

    /**
     * Returns the rectangle, or null when the text has an anchor point.
     */
    public Rectangle2D.Float getRectangle()
    {
        return rectangle;
    }

    public String getText()
    {
        return text;
    }
}
