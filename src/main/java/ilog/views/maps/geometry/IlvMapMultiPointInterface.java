/*
 * Declares the operations for editing and reading a geometry built from a list of points.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A geometry made of a list of points.
 */
public interface IlvMapMultiPointInterface
{
    void removeAll();

    boolean removePoint(IlvCoordinate p);

    int getPointCount();

    void addPoint(IlvCoordinate p);

    IlvCoordinate getPoint(int i);
}
