/*
 * Builds horizontal datums from WKT DATUM nodes: the ellipsoid from SPHEROID and an optional
 * TOWGS84 shift, with a zero shift when TOWGS84 is absent.
 */
package ilog.views.maps.srs.wkt;

import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjectionException;

/**
 * Creates horizontal datums from WKT DATUM elements: the ellipsoid from
 * SPHEROID (semi-major axis and inverse flattening, 0 for a sphere) and the
 * shift to WGS84 from TOWGS84, none meaning no shift.
 */
public class IlvWKTDatumFactory {

    IlvHorizontalDatum createDatum(IlvWKTCoordinateSystemFactory.Node datum) throws IlvProjectionException {
        IlvWKTCoordinateSystemFactory.Node spheroid = datum.required("SPHEROID");
        // The third SPHEROID value is the inverse flattening. Zero yields a sphere, otherwise 1/rf
        // is passed on, for example 298.257 giving about 0.003353.
        double rf = spheroid.number(2);
        IlvEllipsoid ellipsoid =
            new IlvEllipsoid(spheroid.number(1), rf == 0 ? 0 : IlvEllipsoid.ESFromFlattening(1. / rf));
        double dx = 0, dy = 0, dz = 0;
        IlvWKTCoordinateSystemFactory.Node shift = datum.child("TOWGS84");
        if (shift != null) {
            // The first three TOWGS84 values are used as the x, y and z shifts, and any further
            // values are ignored.
            dx = shift.number(0);
            dy = shift.number(1);
            dz = shift.number(2);
        }
        return new IlvHorizontalShiftDatum(datum.name(), null, ellipsoid, dx, dy, dz);
    }
}
