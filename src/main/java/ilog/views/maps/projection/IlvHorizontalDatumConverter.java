package ilog.views.maps.projection;

import ilog.views.maps.IlvCoordinate;

/**
 * Converts geographic coordinates from one horizontal datum to another.
 * @see ilog.views.maps.projection.IlvMolodenskyConverter
 */
public interface IlvHorizontalDatumConverter {
    /**
     * Converts a location, in place.
     * @param src The datum of the location.
     * @param dest The datum to convert to.
     * @param location Longitude (x) and latitude (y) in radians.
     */
    void convert(IlvHorizontalDatum src, IlvHorizontalDatum dest,
                 IlvCoordinate location);
}
