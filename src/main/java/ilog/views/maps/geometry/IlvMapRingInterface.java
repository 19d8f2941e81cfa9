/*
 * Declares what a ring gives: its outline curve and a point containment test.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * A closed curve bounding a polygon or one of its holes.
 */
public interface IlvMapRingInterface
{
    IlvMapCurve getOutline();

    boolean contains(IlvCoordinate p);
}
