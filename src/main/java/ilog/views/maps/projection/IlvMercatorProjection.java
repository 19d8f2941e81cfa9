/*
 * Implements the Mercator projection for both spherical and ellipsoidal models, transforming
 * longitude and latitude in radians in place on an IlvCoordinate. A single derived scaleFactor,
 * computed by updateScale from the latitude of true scale and the current ellipsoid, multiplies
 * every forward result and divides every inverse result. Each constructor, and each setter that
 * changes either input, recomputes it, so it is never written. Only latitudeOfTrueScale is
 * serialized, after the superclass state, and toString emits it as a +lat_ts parameter that the
 * Properties constructor reads back.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Mercator projection.
 */
public class IlvMercatorProjection extends IlvProjection {

    /**
     * In radians; 0 makes the equator the line of true scale, which gives scaleFactor 1 on a
     * sphere.
     */
    private double latitudeOfTrueScale = 0;
    /**
     * Derived from latitudeOfTrueScale and the ellipsoid by updateScale; any change to either must
     * be followed by that call.
     */
    private double scaleFactor = 1;

    public IlvMercatorProjection() {
        super(true, true, 1);
        updateScale();

    }

    public IlvMercatorProjection(double latitudeOfTrueScale) {
        super(true, true, 1);
        this.latitudeOfTrueScale = latitudeOfTrueScale;
        updateScale();
    }

    public IlvMercatorProjection(IlvInputStream input)
        throws IlvReadFileException
    {
        super(input);
        // Read after the superclass state, matching the order in which write stores it.
        latitudeOfTrueScale = input.readDouble("latitudeOfTrueScale");
        updateScale();
    }

    IlvMercatorProjection(Properties properties) throws IlvBadProjectionParameter {
        super(true, true, 1, properties);
        // The +lat_ts value is in the DMS form parsed by IlvProjectionUtil.DMSToRadian; when it is
        // absent the latitude stays 0.
        String lat_ts = properties.getProperty("+lat_ts");
        if(lat_ts != null)
            latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(lat_ts);
        updateScale();
    }

    public IlvMercatorProjection(IlvMercatorProjection source) {
        super(source);
        latitudeOfTrueScale = source.latitudeOfTrueScale;
        updateScale();
    }

    @Override
    public IlvProjection copy() {
        return new IlvMercatorProjection(this);
    }

    @Override
    protected void sForward(IlvCoordinate location)
        throws
        IlvToleranceConditionException
    {
        // At a pole tan(QUARTER_PI + y/2) grows without bound, so latitudes within 1e-10 of plus
        // or minus HALF_PI are rejected.
        if (Math.abs(Math.abs(location.y) - HALF_PI)
            <= 1e-10)
            throw new IlvToleranceConditionException();
        location.x *= scaleFactor;
        // Example: at latitude 0, tan(QUARTER_PI) is 1 and the log gives y = 0; with a true-scale
        // latitude of 60 degrees on a sphere, scaleFactor is 0.5, so x and y are halved.
        location.y = scaleFactor * Math.log(
            Math.tan(QUARTER_PI + 0.5 * location.y));
    }

    @Override
    protected void eForward(IlvCoordinate location)
        throws
        IlvToleranceConditionException
    {
        if (Math.abs(Math.abs(location.y) - HALF_PI) <= 1e-10)
            throw new IlvToleranceConditionException();
        location.x *= scaleFactor;
        double con = getEllipsoid().getEccentricity() * Math.sin(location.y);
        // Divides tan((HALF_PI - phi)/2) by ((1 - e sin phi)/(1 + e sin phi)) raised to e/2; the
        // negated log of this is the unscaled northing, which reduces to the spherical formula
        // when the eccentricity is 0.
        location.y = Math.tan(0.5 * (HALF_PI - location.y))
            / (Math.pow((1 - con) / (1 + con),
                        (0.5 * getEllipsoid().getEccentricity())));
        location.y = -Math.log(location.y);
        location.y *= scaleFactor;
    }

    @Override
    protected void sInverse(IlvCoordinate location) {
        // Closed-form inverse of sForward: y = 0 gives HALF_PI - 2 atan(1) = 0.
        location.y = HALF_PI - 2 * Math.atan(Math.exp(-location.y / scaleFactor));
        location.x /= scaleFactor;
    }

    @Override
    protected void eInverse(IlvCoordinate location)
        throws
        IlvToleranceConditionException
    {
        double phi = 0;
        double ts = Math.exp(-location.y / scaleFactor);
        double eccnth = 0.5 * getEllipsoid().getEccentricity();
        int i = 15;
        double dphi;
        // Starts from the spherical inverse, then refines phi by fixed-point iteration until a
        // step falls to 1e-10.
        phi = HALF_PI - 2 * Math.atan(ts);
        do {
            double con = getEllipsoid().getEccentricity() * Math.sin(phi);
            dphi = HALF_PI - 2 * Math.atan(ts * Math.pow(((1 - con) / (1 + con)), eccnth)) - phi;
            phi += dphi;
        } while ((Math.abs( dphi) > 1e-10) && (--i != 0));
        // The counter allows 15 passes; if the last pass still moves phi by more than 1e-10, i
        // reaches 0 and the point is rejected, while convergence on that pass stops the loop
        // before the decrement.
        if(i <= 0)
            throw new IlvToleranceConditionException("non-convergent inverse phi2");
        location.y = phi;
        location.x /= scaleFactor;
    }

    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
        updateScale();
    }

    /**
     * Sets the latitude of true scale.
     * @param lat the latitude of true scale in radians
     */
    public void setLatitudeOfTrueScale(double lat) {
        latitudeOfTrueScale = lat;
        updateScale();
    }

    /**
     * Returns the latitude of true scale in radians.
     * @return the latitude of true scale in radians.
     */
    public final double getLatitudeOfTrueScale() {
        return latitudeOfTrueScale;
    }

    private void updateScale() {
        if(getEllipsoid().isSphere()) {
            if(latitudeOfTrueScale == 0)
                scaleFactor = 1;
            else
                scaleFactor = Math.cos(latitudeOfTrueScale);
        } else {
            double cosLat = Math.cos(latitudeOfTrueScale);
            double sinLat = Math.sin(latitudeOfTrueScale);
            // Ellipsoidal scale is cos(lat)/sqrt(1 - e² sin² lat), which equals the spherical
            // cos(lat) when getES() is 0.
            scaleFactor = cosLat / Math.sqrt( 1 - getEllipsoid().getES() * sinLat * sinLat);
        }
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        out.write("latitudeOfTrueScale", latitudeOfTrueScale);
    }

    @Override
    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=merc");
        // Omitted at 0, so the default projection prints as plain +proj=merc.
        if(latitudeOfTrueScale != 0)
            bfr.append(" +lat_ts=" + IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale, true));
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
