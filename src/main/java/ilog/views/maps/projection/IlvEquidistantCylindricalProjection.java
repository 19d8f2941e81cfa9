/*
 * Implements the spherical equidistant cylindrical projection, whose only own parameter is the
 * latitude of true scale, in radians. It can be built with defaults, from a stream, from
 * proj4-style Properties or by copy. write and toString emit the parameter so each form can be
 * recreated. sForward and sInverse undo each other: x is scaled by the cosine of that latitude and
 * y is shifted by the central parallel.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Equidistant Cylindrical projection (sphere): x = lon cos(lat_ts),
 * y = lat - lat_0.
 */
public class IlvEquidistantCylindricalProjection extends IlvProjection {
    /**
     * Zero makes the scale true along the equator, so x equals the longitude.
     */
    private double latitudeOfTrueScale = 0;

    /**
     * Creates the projection, true to scale along the equator.
     */
    public IlvEquidistantCylindricalProjection() {
        super(false, true, 0);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvEquidistantCylindricalProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
        latitudeOfTrueScale = input.readDouble("latitudeOfTrueScale");
    }

    IlvEquidistantCylindricalProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
        String lat_ts = properties.getProperty("+lat_ts");
        // Parsed as a DMS string; when the property is absent the default of zero stays.
        if (lat_ts != null)
            latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(lat_ts);
    }

    /**
     * Copy constructor.
     */
    public IlvEquidistantCylindricalProjection(IlvEquidistantCylindricalProjection source) {
        super(source);
        latitudeOfTrueScale = source.latitudeOfTrueScale;
    }

    public IlvProjection copy() {
        return new IlvEquidistantCylindricalProjection(this);
    }

    protected void sForward(IlvCoordinate location) {
        // With a latitude of true scale of 60°, the cosine is 0.5, so a longitude of 1 rad maps to
        // x = 0.5.
        location.x *= Math.cos(latitudeOfTrueScale);
        location.y -= getCentralParallel();
    }

    protected void sInverse(IlvCoordinate location) {
        // Divides by the same cosine that sForward multiplies by, so the two undo each other while
        // the cosine is not zero.
        location.x /= Math.cos(latitudeOfTrueScale);
        location.y += getCentralParallel();
    }

    /**
     * Sets the latitude of true scale.
     * @param lat The latitude in radians.
     */
    public void setLatitudeOfTrueScale(double lat) {
        latitudeOfTrueScale = lat;
    }

    /**
     * Returns the latitude of true scale in radians.
     */
    public double getLatitudeOfTrueScale() {
        return latitudeOfTrueScale;
    }

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        out.write("latitudeOfTrueScale", latitudeOfTrueScale);
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=eqc");
        // The default zero is omitted, matching the Properties constructor, which keeps zero when
        // +lat_ts is absent.
        if (latitudeOfTrueScale != 0)
            bfr.append(" +lat_ts=" + IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale, true));
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
