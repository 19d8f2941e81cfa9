/*
 * Implements the geographic projection, where all four transforms are empty, so plane coordinates
 * stay longitude and latitude in radians. The unit is kept equal to the equatorial radius of the
 * current ellipsoid. The creating constructors and setEllipsoid call updateUnit, so a change of
 * ellipsoid also changes the unit. The stream and copy constructors leave the unit to the
 * superclass.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;

import java.util.Properties;

/**
 * The geographic projection: the plane coordinates are the longitude and the
 * latitude in radians. Its unit is the length of one radian of the equator of
 * its ellipsoid, so that forward returns radians and getUnit converts meters
 * to radians.
 */
public class IlvGeographicProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvGeographicProjection() {
        super(true, true, 0);
        updateUnit();
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvGeographicProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvGeographicProjection(Properties properties) throws IlvBadProjectionParameter {
        super(true, true, 0, properties);
        updateUnit();
    }

    /**
     * Copy constructor.
     */
    public IlvGeographicProjection(IlvGeographicProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvGeographicProjection(this);
    }

    /**
     * Empty: forward and inverse are the identity for both the spherical and the ellipsoidal case.
     */
    protected void sForward(IlvCoordinate location) {
    }

    protected void eForward(IlvCoordinate location) {
    }

    protected void sInverse(IlvCoordinate location) {
    }

    protected void eInverse(IlvCoordinate location) {
    }

    /**
     * Sets the ellipsoid, and the unit that follows its equator.
     */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        // The unit is refreshed after the superclass stores the ellipsoid, because updateUnit
        // reads it back through getEllipsoid.
        super.setEllipsoid(ellipsoid);
        updateUnit();
    }

    private void updateUnit() {
        // One unit is a meters: with a = 6378137, a distance of 6378137 m corresponds to 1 radian.
        setUnit(new IlvLinearUnit(getEllipsoid().getA(), "rad", "Radian at equator"));
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=latlong");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
