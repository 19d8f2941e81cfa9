/*
 * Turns the PROJECTION and PARAMETER elements of a WKT PROJCS node into a proj4 definition string
 * and passes it to IlvProjection.GetProjection. Two static tables, filled once when the class
 * loads, map normalized WKT projection and parameter names to proj4 names. createProjection looks
 * up the projection, then walks the PARAMETER children in order. It converts each value with the
 * units it is given and appends it to the definition. Names are matched after normalize, so case
 * and spaces in the WKT do not matter.
 */
package ilog.views.maps.srs.wkt;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;

import java.util.Hashtable;

/**
 * Creates projections from the PROJECTION and PARAMETER elements of a WKT
 * PROJCS, through their proj4 definitions.
 */
public class IlvWKTProjectionFactory {
    /**
     * Keys are normalized WKT projection names. Several WKT spellings share one proj4 name:
     * mercator_1sp and mercator_2sp both give merc.
     */
    private static final Hashtable NAMES = new Hashtable();
    /**
     * Keys are normalized WKT parameter names, and values are proj4 keys with their leading plus
     * sign. A parameter missing from this table is skipped when a definition is built.
     */
    private static final Hashtable PARAMETERS = new Hashtable();

    static {
        String[][] names = {
            {"transverse_mercator", "tmerc"}, {"mercator", "merc"}, {"mercator_1sp", "merc"},
            {"mercator_2sp", "merc"}, {"lambert_conformal_conic", "lcc"},
            {"lambert_conformal_conic_1sp", "lcc"}, {"lambert_conformal_conic_2sp", "lcc"},
            {"albers", "aea"}, {"albers_conic_equal_area", "aea"},
            {"lambert_azimuthal_equal_area", "laea"}, {"stereographic", "stere"},
            {"polar_stereographic", "stere"}, {"oblique_stereographic", "stere"},
            {"cassini", "cass"}, {"cassini_soldner", "cass"}, {"polyconic", "poly"},
            {"equirectangular", "eqc"}, {"equidistant_cylindrical", "eqc"}, {"plate_carree", "eqc"},
            {"sinusoidal", "sinu"}, {"robinson", "robin"}, {"mollweide", "moll"},
            {"miller_cylindrical", "mill"}, {"eckert_iv", "eck4"}, {"eckert_vi", "eck6"},
            {"gnomonic", "gnom"}, {"orthographic", "ortho"}, {"azimuthal_equidistant", "aeqd"},
            {"cylindrical_equal_area", "cea"}, {"hotine_oblique_mercator", "omerc"},
            {"oblique_mercator", "omerc"}, {"wagner_iv", "wag4"}};
        for (int i = 0; i < names.length; i++)
            NAMES.put(names[i][0], names[i][1]);
        String[][] params = {
            {"central_meridian", "+lon_0"}, {"longitude_of_origin", "+lon_0"},
            {"longitude_of_center", "+lon_0"}, {"longitude_of_centre", "+lon_0"},
            {"latitude_of_origin", "+lat_0"}, {"latitude_of_center", "+lat_0"},
            {"latitude_of_centre", "+lat_0"}, {"standard_parallel_1", "+lat_1"},
            {"standard_parallel_2", "+lat_2"}, {"scale_factor", "+k_0"},
            {"false_easting", "+x_0"}, {"false_northing", "+y_0"}, {"azimuth", "+alpha"}};
        for (int i = 0; i < params.length; i++)
            PARAMETERS.put(params[i][0], params[i][1]);
    }

    /**
     * Trims, lowercases and turns spaces into underscores, so "Transverse Mercator" becomes
     * "transverse_mercator", the form the table keys use.
     */
    private static String normalize(String name) {
        return name.trim().toLowerCase().replace(' ', '_');
    }

    /**
     * Creates the projection of a PROJCS element.
     * @param projcs The element.
     * @param angularUnit The unit of the angular parameters.
     * @param linearUnit The unit of the false easting and northing.
     */
    IlvProjection createProjection(IlvWKTCoordinateSystemFactory.Node projcs,
                                   IlvAngularUnit angularUnit, IlvLinearUnit linearUnit)
        throws IlvProjectionException {
        String wktName = projcs.required("PROJECTION").name();
        String name = (String) NAMES.get(normalize(wktName));
        // An unknown projection fails here, before any parameter is read.
        if (name == null)
            throw new IlvProjectionException("unsupported projection " + wktName);
        // For these projections the first standard parallel is written as +lat_ts instead of
        // +lat_1.
        boolean trueScale = name.equals("merc") || name.equals("cea") || name.equals("eqc")
            || name.equals("stere");
        StringBuffer def = new StringBuffer("+proj=" + name);
        String lat0 = null;
        boolean hasLat1 = false;
        // Parameters are appended in the order they appear in the element. Values that are not
        // nodes, and nodes other than PARAMETER, are passed over.
        for (int i = 0; i < projcs.values.size(); i++) {
            if (!(projcs.values.get(i) instanceof IlvWKTCoordinateSystemFactory.Node))
                continue;
            IlvWKTCoordinateSystemFactory.Node p = (IlvWKTCoordinateSystemFactory.Node) projcs.values.get(i);
            if (!p.keyword.equals("PARAMETER"))
                continue;
            String key = (String) PARAMETERS.get(normalize(p.name()));
            if (key == null)
                continue;
            double v = p.number(1);
            // False easting and northing go to meters and the scale factor stays as read. Every
            // other parameter is an angle, passed through toKernel and then Math.toDegrees.
            if (key.equals("+x_0") || key.equals("+y_0"))
                v = linearUnit.toMeters(v);
            else if (!key.equals("+k_0"))
                v = Math.toDegrees(angularUnit.toKernel(v));
            if (key.equals("+lat_1")) {
                // hasLat1 is set even when the key is renamed to +lat_ts, so the conic fallback
                // below only checks whether a standard parallel was given.
                hasLat1 = true;
                if (trueScale)
                    key = "+lat_ts";
            }
            // lat0 keeps the text of the last latitude of origin seen, for use in the fallback
            // below.
            if (key.equals("+lat_0"))
                lat0 = Double.toString(v);
            def.append(' ').append(key).append('=').append(v);
        }
        // a one standard parallel conic is tangent at its origin
        if (!hasLat1 && lat0 != null && (name.equals("lcc") || name.equals("aea")))
            def.append(" +lat_1=").append(lat0);
        return IlvProjection.GetProjection(def.toString());
    }
}
