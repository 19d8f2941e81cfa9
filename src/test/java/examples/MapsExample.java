package examples;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.wkt.IlvWKTCoordinateSystemFactory;
import ilog.views.maps.srs.wkt.IlvWKTDatumFactory;
import ilog.views.maps.srs.wkt.IlvWKTProjectionFactory;

/**
 * Converts distances between units and a position between datums, reads a
 * geographic coordinate system from its WKT, and tries a projection from its
 * proj4 definition.
 */
public class MapsExample {

    public static void main(String[] args) throws Exception {
        // 1. units, by abbreviation
        IlvUnit mile = IlvUnit.GetRegisteredUnit("mi");
        IlvUnit nautical = IlvUnit.GetRegisteredUnit("kmi");
        System.out.println("26.2 " + mile + " = " + nautical.fromKernel(mile.toKernel(26.2)) + " " + nautical
                           + " = " + IlvLinearUnit.KILOMETER.fromKernel(mile.toKernel(26.2)) + " km");

        // 2. a geographic system read from WKT, as an Oracle spatial table stores it
        IlvWKTCoordinateSystemFactory factory =
            new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(), new IlvWKTDatumFactory());
        IlvCoordinateSystem ed50 = factory.fromWKT(
            "GEOGCS [ \"Longitude / Latitude (ED 50)\", DATUM [\"European 1950\","
            + " SPHEROID [\"International 1924\", 6378388, 297], TOWGS84 [-87, -98, -121, 0, 0, 0, 0]],"
            + " PRIMEM [ \"Greenwich\", 0.000000 ], UNIT [\"Decimal Degree\", 0.01745329251994330]]");
        System.out.println("WKT read as " + ed50);

        // 3. the same point on two datums
        IlvCoordinate paris = new IlvCoordinate(2.3508, 48.8567);
        IlvCoordinate wgs84 = new IlvCoordinate();
        IlvCoordinateTransformation.CreateTransformation(ed50, IlvGeographicCoordinateSystem.WGS84)
            .transform(paris, wgs84);
        System.out.println("ED50  " + ed50.toString(paris));
        System.out.println("WGS84 " + IlvGeographicCoordinateSystem.WGS84.toString(wgs84));

        // 4. a projection from its definition: every projection constructor runs the licence check
        String def = "+proj=lcc +lat_1=49D50'N +lat_2=51D10'N +lon_0=4D22'E +ellps=intl";
        try {
            IlvProjection lcc = IlvProjection.GetProjection(def);
            IlvCoordinate xy = new IlvCoordinate(Math.toRadians(4.35), Math.toRadians(50.85));
            lcc.forward(xy);
            System.out.println(lcc + ": " + xy);
        } catch (SecurityException e) {
            System.out.println(def + ": refused: " + e.getMessage());
        }
    }
}
