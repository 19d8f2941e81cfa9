package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * The class implements the algorithms used by the Cylindrical Equal-Area
 * projection.
 */
public class IlvCylindricalEqualAreaProjection extends IlvProjection {
    /**
     * In radians; 0 (the equator) is also used when +lat_ts is absent.
     */
    private double latitudeOfTrueScale   = 0.0;

    // computed in updateScales()
    private double xScale = 1.;
    /**
     * polarArea stays 0 on a sphere. It is read only by eInverse.
     */
    private double polarArea = 0.;

    public IlvCylindricalEqualAreaProjection() {
        super(true, true, 2);
        updateScales();
    }

    /**
     * Creates a new cylindrical equal-area projection.

     * @param phits1 The standard parallel is the latitude of true scale.
     */
    public IlvCylindricalEqualAreaProjection(double phits1) {
        super(true, true, 2);
        latitudeOfTrueScale = phits1;
        updateScales();
    }

    /**
     * Creates a new cylindrical equal-area projection object from parsed
     * parameters.
     */
    IlvCylindricalEqualAreaProjection(Properties p) throws IlvBadProjectionParameter {
        super(true, true, 2, p);
        String latTsStr = p.getProperty("+lat_ts");
        if (latTsStr != null) {
            latitudeOfTrueScale = IlvProjectionUtil.DMSToRadian(latTsStr);
        }
        updateScales();
    }

    /**
     * Creates a new cylindrical equal-area projection object by reading it
     * from an input file.
     */
    public IlvCylindricalEqualAreaProjection(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        latitudeOfTrueScale = stream.readDouble("latitudeOfTrueScale");
        updateScales();
    }

    /**
     * Creates a new cylindrical equal-area projection by copying
     * parameters from an existing one.
     */
    public IlvCylindricalEqualAreaProjection(IlvCylindricalEqualAreaProjection proj) {
        super(proj);
        latitudeOfTrueScale = proj.latitudeOfTrueScale;
        updateScales();
    }

    public IlvProjection copy() {
        return new IlvCylindricalEqualAreaProjection(this);
    }

    protected void sForward(IlvCoordinate in) {
        in.x *= xScale;
        // With lat_ts 0, xScale is 1, so a latitude of 30 degrees gives y = 0.5.
        in.y = Math.sin(in.y) / xScale;
    }

    protected void eForward(IlvCoordinate in) {
        in.x *= xScale;
        in.y = .5 * IlvProjectionUtil.authalicQ(Math.sin(in.y), getEllipsoid().getEccentricity(), 1. - getEllipsoid().getES()) / xScale;
    }

    protected void eInverse(IlvCoordinate in) {
        in.x /= xScale;
        in.y = getEllipsoid().authalicToLatitude(Math.asin(2. * in.y * xScale / polarArea));
    }

    /**
     * |y * xScale| may exceed 1 by up to 1e-10 from rounding and is then clamped to a pole. Beyond
     * that the input is rejected, and in.y has already been scaled when the exception is thrown.
     */
    protected void sInverse(IlvCoordinate in) throws IlvToleranceConditionException {
        // Check that input is in an acceptable range
        in.y *= xScale;
        double t = Math.abs(in.y);
        if (t - 1.e-10 <= 1.) {
            if (t >= 1.)
                in.y = (in.y < 0. ? -HALF_PI : HALF_PI);
            else
                in.y = Math.asin(in.y);
            in.x /= xScale;
        } else {
            throw new IlvToleranceConditionException();
        }

    }

    /**
     * Sets the latitude of this projection's standard parallel.
     * This method allows users to define the standard parallel, or
     * latitude of true scale, as a parameter of the projection.
     * @param phits1 The standard parallel is the latitude of true scale.
     * @see ilog.views.maps.projection.IlvCylindricalEqualAreaProjection#getLatitudeOfTrueScale
     */
    public void setLatitudeOfTrueScale(double phits1) {
        latitudeOfTrueScale = phits1;
        updateScales();
    }

    /**
     * Returns the latitude of this projection's standard parallel.
     * @return A double.
     * @see ilog.views.maps.projection.IlvCylindricalEqualAreaProjection#setLatitudeOfTrueScale
     */
    public final double getLatitudeOfTrueScale() {
        return latitudeOfTrueScale;
    }

    public void setEllipsoid(IlvEllipsoid e) {
        super.setEllipsoid(e);
        updateScales();
    }

    /**
     * On a sphere xScale = cos(lat_ts); lat_ts of 60 degrees gives 0.5. polarArea is recomputed
     * only for a nonzero ES, so changing to a sphere keeps the previous value.
     */
    private void updateScales() {
        xScale = Math.cos(latitudeOfTrueScale);
        if (getEllipsoid().getES() != 0.) {
            double t = Math.sin(latitudeOfTrueScale);
            xScale /= Math.sqrt(1. - getEllipsoid().getES() * t * t);
            polarArea = IlvProjectionUtil.authalicQ(1.0, getEllipsoid().getEccentricity(), 1. - getEllipsoid().getES());
        }
    }


  /**
   * The key matches the one read by the stream constructor.
   */
  public void write(IlvOutputStream os) throws IOException {
    super.write(os);
    os.write("latitudeOfTrueScale", latitudeOfTrueScale);
  }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+proj=cea");
        // Omitted at 0, the value a parsed definition gets when +lat_ts is absent.
        if (latitudeOfTrueScale != 0.0)
            buffer.append(" +lat_ts=").append(IlvProjectionUtil.RadianToDMS(latitudeOfTrueScale, true));
        super.appendParameters(buffer);
        return buffer.toString();
    }
}
