package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;

import java.io.IOException;

/**
 * This class describes a {@link IlvProjectedCoordinateSystem projected coordinate
 * system}.
 * The <code>IlvProjectedCoordinateSystem</code> class is used to store the
 * information for a projection, which is based on a geographic
 * coordinate system.
 * <p>
 * This class extends
 * {@link IlvCoordinateSystem coordinate system} in that it holds other
 * pieces of information, such as a {@link IlvGeographicCoordinateSystem} and
 * a {@link IlvProjection}. The dimension of the coordinate system is 2.
 * The unit is a linear unit with the 'X' and 'Y' axis names.
 */
public class IlvProjectedCoordinateSystem extends IlvCoordinateSystem {

    /**
     * These fields are package-visible, so code in this package can reach them directly.
     */
    IlvGeographicCoordinateSystem geographicCS;
    IlvProjection projection;


     /**
      * Constructor.
      * The underlying geographic coordinate system uses the datum of the
      * projection, or a datum with no shift on the ellipsoid of the projection
      * if the projection has no datum, and a prime meridian at 0 radians.
      * @param name  The name.
      * @param projection the projection.
      */
    public IlvProjectedCoordinateSystem(String name,
                                        IlvProjection projection) {
        // Without a projection datum, a zero-shift datum on the projection's ellipsoid is built.
        // Either way the prime meridian sits at 0 radians and the axes are X and Y in the
        // projection's unit.
        this(name,
             projection.getDatum() == null
             ? new IlvGeographicCoordinateSystem(
                   new IlvHorizontalShiftDatum("", "", projection.getEllipsoid(),
                 		  0, 0, 0),
                   new IlvMeridian("", 0d, IlvAngularUnit.RADIAN))
             : new IlvGeographicCoordinateSystem(
            		     projection.getDatum(),
                         new IlvMeridian("", 0d, IlvAngularUnit.RADIAN)),
             projection, projection.getUnit(), "X", "Y");
    }

    /**
     * Constructor.
     * If the ellipsoids used in the geographic coordinate system and the
     * projection differ, the projection's ellipsoid is set to the one of the
     * geographic coordinate system, or to a sphere approximating it if the
     * projection does not support ellipsoids. If either ellipsoid is
     * <code>null</code>, the constructor raises an exception.
     * @param name          name of the coordinate system.
     * @param geographicCS  the geographic coordinate system.
     * @param projection    the projection
     * @param linearUnit    the unit
     * @param x_axis_name   the name of the x axis.
     * @param y_axis_name   the name of the y axis.
     * @see IlvProjection#setEllipsoid
     */
    public IlvProjectedCoordinateSystem(String name,
                                        IlvGeographicCoordinateSystem geographicCS,
                                        IlvProjection projection,
                                        IlvLinearUnit linearUnit,
                                        String x_axis_name,
                                        String y_axis_name) {
        // The dimension is always 2, both axes using linearUnit.
        super(name, IlvCoordSysUtil.createUnitArray(2, linearUnit),
              axisNames(x_axis_name, y_axis_name));
        // The geographic system is stored by reference, while the projection is copied.
        this.geographicCS = geographicCS;
        this.projection = projection.copy();
        // The second ellipsoid is read from the argument, and any change is applied only to
        // this.projection.
        IlvEllipsoid gecs_ellip = geographicCS.getDatum().getEllipsoid();
        IlvEllipsoid proj_ellip = projection.getEllipsoid();
        if(gecs_ellip!=null && proj_ellip!=null){
            // if ellipsoids differ, try to set projection's ellipsoid
            // to the one of the geographic coordinate system.
            if(!gecs_ellip.equivalent(proj_ellip)){
                // A spherical datum ellipsoid, or a projection that accepts ellipsoids, takes the
                // datum ellipsoid as is. Otherwise the projection gets a sphere approximating it.
                if(gecs_ellip.isSphere() || this.projection.isEllipsoidEnabled()){
                    this.projection.setEllipsoid(gecs_ellip);
                }else{
                    this.projection.setEllipsoid(gecs_ellip.getASphere());
                }
            }
        }else{
            // Either ellipsoid being null is rejected, after the base fields have already been
            // set.
            throw new IllegalArgumentException("Wrong ellipsoid");
        }
    }

    /**
     * A convenient method generating axis names.
     * @param x_axis_name the name of the x axis.
     * @param y_axis_name the name of the y axis.
     */
    private static String[] axisNames(String x_axis_name, String y_axis_name){
        String[] axisNames = new String[2];
        axisNames[0]=x_axis_name;
        axisNames[1]=y_axis_name;
        return axisNames;
    }

    /**
     * Creates a new projected coordinate system as a copy of the given one.
     * @param ipcs the projected coordinate system to copy.
     */
    public IlvProjectedCoordinateSystem(IlvProjectedCoordinateSystem ipcs) {
        // The geographic system is shared, and the projection is copied as in the main
        // constructor.
        super(ipcs);

        geographicCS = ipcs.getGeographicCoordinateSystem();
	projection = ipcs.getProjection().copy();
    }

    /**
     * The persistent constructor.
     * @param input   The input stream used to read persistent definition.
     */
    public IlvProjectedCoordinateSystem(IlvInputStream input)
         throws IlvReadFileException {
        // No ellipsoid reconciliation happens here, so the values are taken exactly as written.
        super(input);

        geographicCS =
            (IlvGeographicCoordinateSystem)
            input.readPersistentObject("gcs");
	projection = (IlvProjection)input.readPersistentObject("projection");
    }

    /**
     * Writes this object to the data output stream.
     * @param out The output stream.
     * @see ilog.views.io.IlvPersistentObject#write
     */
    public @Override void write(IlvOutputStream out)  throws IOException {
        super.write(out);

        // The keys must match the persistent constructor's "gcs" and "projection".
        out.write("gcs", getGeographicCoordinateSystem());
        out.write("projection", getProjection());
    }

    /**
     * Returns the underlying geographic coordinate system.
     * @return the geographic coordinate system.
     */
    public IlvGeographicCoordinateSystem getGeographicCoordinateSystem() {
        return geographicCS;
    }

    /**
     * Returns the underlying projection used by this coordinate system.
     * @return the projection that is used.
     */
    public IlvProjection getProjection() {
        return projection;
    }

    /**
     * Returns the linear unit of the projected coordinate system.
     * @return the coordinate system linear unit.
     */
    public IlvLinearUnit getLinearUnit() {
        // The x-axis unit is cast. The persistent constructor does not check unit types, so a
        // non-linear unit fails here.
        return (IlvLinearUnit) getUnit(0);
    }

    public @Override String toString() {
        return "IlvProjectedCS(\"" + getName() + "\", " +
                                     getProjection().toString() +
                                     ", geogcs = " +
                                     getGeographicCoordinateSystem().toString() +
                                     ", linear unit = " +
                                     getLinearUnit() +
                                     ")";
    }

    /**
     * Creates a copy of this object.
     * @return A copy of this object of the same class.
     */
    public @Override IlvCoordinateSystem copy() {
        return new IlvProjectedCoordinateSystem(this);
    }

    /**
     * Tests for equality between this projected coordinate system and
     * an object of a compatible class.
     */
    public @Override boolean equals(Object obj) {
        boolean ret = obj instanceof IlvProjectedCoordinateSystem &&
                      super.equals(obj);
        // Beyond the base fields, the geographic system and the projection definition are compared.
        if (ret) {
            IlvProjectedCoordinateSystem pcs = (IlvProjectedCoordinateSystem) obj;

            if (!getGeographicCoordinateSystem().equals(pcs.getGeographicCoordinateSystem()))
                return false;
            if (!getProjection().toString().equals(pcs.getProjection().toString()))
                return false;

        }
        return ret;
    }
}
