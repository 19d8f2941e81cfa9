package ilog.views.maps.geometry;

import ilog.views.maps.IlvMapGeometry;

/**
 * The base class of curve geometries.
 */
public abstract class IlvMapCurve
    extends IlvMapGeometry
{
}
