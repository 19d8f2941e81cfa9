/*
 * Holds a circle as a center coordinate, kept by reference, and a radius stored unchecked;
 * IlvMapCircularRing reads both for its inside test, which squares the radius, so its sign does
 * not matter there.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A circle, given by its center and its radius.
 */
public class IlvMapCircle
    extends IlvMapCurve
{
    private IlvCoordinate center;
    private double radius;

    public IlvMapCircle(IlvCoordinate center, double radius)
    {
        this.center = center;
        this.radius = radius;
    }

    public IlvCoordinate getCenter()
    {
        return center;
    }

    public void setCenter(IlvCoordinate center)
    {
        this.center = center;
    }

    public double getRadius()
    {
        return radius;
    }

    public void setRadius(double radius)
    {
        this.radius = radius;
    }
}
