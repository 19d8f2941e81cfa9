package ilog.views.maps;

/**
 * The base class of all the geometries of map features.
 */
public abstract class IlvMapGeometry {
}
