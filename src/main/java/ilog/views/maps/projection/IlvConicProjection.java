package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Conic projections have two secant latitudes.
 */
public abstract class IlvConicProjection
    extends IlvProjection
{
    /**
     * Holds lat_1 in x and lat_2 in y, in radians. Both default to 45 degrees. Subclasses in this
     * package may write it directly.
     */
    IlvCoordinate secantPair = new IlvCoordinate(QUARTER_PI,
                                                 QUARTER_PI);

    /**
     * Default constructor for subclasses.
     */
    protected IlvConicProjection(boolean isSphere, boolean isSpheroid, int complexity) {
        super(isSphere, isSpheroid, complexity);
    }


    /**
     * A missing +lat_1 becomes 0. A missing +lat_2 copies lat_1, and if +lat_0 is also missing the
     * center latitude is set to lat_1. So with neither secant given, both are 0, their sum is 0,
     * and the opposite-secant check throws.
     */
    IlvConicProjection(boolean isSphere, boolean isSpheroid, int complexity, Properties p) throws IlvBadProjectionParameter {
        super(isSphere, isSpheroid, complexity, p);

        String lat1Str = p.getProperty("+lat_1");
        if (lat1Str != null)
            secantPair.x = IlvProjectionUtil.DMSToRadian(lat1Str);
        else
            secantPair.x = 0.;
        String lat2Str = p.getProperty("+lat_2");
        if (lat2Str != null)
            secantPair.y = IlvProjectionUtil.DMSToRadian(lat2Str);
        else {
            secantPair.y = secantPair.x;
            lat2Str = p.getProperty("+lat_0");
            if (lat2Str == null)
                super.setLLCenter(getCentralMeridian(), secantPair.x);
        }
        if (Math.abs(secantPair.x + secantPair.y ) < 1.e-10)
            throw new IlvBadProjectionParameter("conic lat_1 = -lat_2");
    }


    /**
     * Creates a projection by reading it from the input stream.
     */
    protected IlvConicProjection(IlvInputStream stream) throws IlvReadFileException {
        // The secants are taken as read; the checks of setSecantLatitudes are not applied here.
        super(stream);
        secantPair.x = stream.readDouble("secantLatitude1");
        secantPair.y = stream.readDouble("secantLatitude2");
    }


    /**
     * Copy constructor used by subclasses when creating a new projection
     * by copying parameters of another existing one
     */
    protected IlvConicProjection(IlvConicProjection proj) {
        super(proj);
        secantPair.x = proj.secantPair.x;
        secantPair.y = proj.secantPair.y;
    }


    /**
     * Sets the secant latitudes of this projection's definition.

     * @param secant  The secant latitudes of the projection.
     * @exception IlvBadProjectionParameter  Thrown if the parameter does not
     *                                       respect the projection definition
     */
    public void setSecantLatitudes(IlvCoordinate secant) throws IlvBadProjectionParameter {
        // Rejects secants whose sum is within 1e-10 (for example 30 and -30 degrees) and a pair
        // both exactly at the pole. Checks come first, so on a throw the stored pair is unchanged.
        if (Math.abs(secant.x + secant.y ) < 1.e-10)
            throw new IlvBadProjectionParameter("conic lat_1 = -lat_2");
        if (secant.x == secant.y &&
            secant.x == HALF_PI)
            throw new IlvBadProjectionParameter("Azimuthal limiting form");
        secantPair.x = secant.x;
        secantPair.y = secant.y;
    }

    /**
     * Sets the first secant latitude of this 2SP projection's definition.
     * @param secant The first secant latitude of the projection, in radians.
     * @exception IlvBadProjectionParameter  Thrown if the parameter does not
     *                                       respect the projection definition
     */
    public void setSecantLatitude1(double secant) throws IlvBadProjectionParameter {
        // Keeps the current second secant and goes through the same checks.
        setSecantLatitudes(new IlvCoordinate(secant, secantPair.y));
    }

    /**
     * Sets the second secant latitude of this 2SP projection's definition.
     * @param secant The second secant latitude of the projection, in radians.
     * @exception IlvBadProjectionParameter  Thrown if the parameter
     *                does not respect the projection definition
     */
    public void setSecantLatitude2(double secant) throws IlvBadProjectionParameter {
        // Keeps the current first secant and goes through the same checks.
        setSecantLatitudes(new IlvCoordinate(secantPair.x, secant));
    }


    /**
     * Returns the first secant latitude of this projection's definition.
     * @return The first secant latitude of the projection.
     * @see ilog.views.maps.projection.IlvConicProjection#setSecantLatitude1
     */
    public double getSecantLatitude1() {
        return secantPair.x;
    }

    /**
     * Returns the second secant latitude of this projection's definition.
     * @return The second secant latitude of the projection.
     * @see ilog.views.maps.projection.IlvConicProjection#setSecantLatitude2
     */
    public double  getSecantLatitude2() {
        return secantPair.y;
    }

    /**
     * Returns the secant latitudes of this projection's definition.
     * @return The secant latitudes of the projection.
     * @see ilog.views.maps.projection.IlvConicProjection#setSecantLatitudes
     */
    public IlvCoordinate getSecantLatitudes() {
        // Returns a clone, so changes made by the caller do not reach this projection.
        return (IlvCoordinate)secantPair.clone();
    }


    /**
     * Secants are written in DMS before the base parameters.
     */
    void appendParameters(StringBuffer b) {
        b.append(" +lat_1=").append(IlvProjectionUtil.RadianToDMS(secantPair.x, true));
        b.append(" +lat_2=").append(IlvProjectionUtil.RadianToDMS(secantPair.y, true));
        super.appendParameters(b);
    }

    /**
     * Writes the projection as one object to the specified output stream.
     */
    public void write(IlvOutputStream stream) throws IOException {
        // Keys and order match those read by the stream constructor.
        super.write(stream);
        stream.write("secantLatitude1", secantPair.x);
        stream.write("secantLatitude2", secantPair.y);
    }
}
