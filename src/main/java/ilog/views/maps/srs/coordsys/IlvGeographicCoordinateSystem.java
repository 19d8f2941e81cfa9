package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;

import java.io.IOException;

/**
* This class describes a
* {@link IlvGeographicCoordinateSystem geographic coordinate system}.
*
* The <code>IlvGeographicCoordinateSystem</code> includes an
* angular units, a horizontal datum, and a prime meridian.
*
* <br>Angle units can only belong to
* <code>IlvAngularUnit</code> (such as decimal degrees, grads, radians...).
* <code>Datum</code> can only belong to <code>IlvHorizontalDatum</code>
* (or its extensions).
*/
public class IlvGeographicCoordinateSystem extends IlvCoordinateSystem {

    private IlvHorizontalDatum datum;
    private IlvMeridian primeMeridian;

    /**
     * These static arrays are passed to constructors that store them without copying, so every
     * instance built from them shares them.
     */
    private static final String axisNames2D[] = new String[]
    {"longitude", "latitude"};

    private static final String axisNames3D[] = new String[]
    {"longitude", "latitude", "height"};

    /**
     * Must stay above KERNEL, because static fields initialize in textual order and KERNEL would
     * otherwise get a null array. Its three entries match axisNames3D.
     */
    private static final IlvUnit radianUnits[] = new IlvUnit[]
    {IlvAngularUnit.RADIAN, IlvAngularUnit.RADIAN, IlvLinearUnit.METER};

    /**
     * A geographic coordinate system with the <code>WGS84</code> datum,
     * radian units for the longitude and latitude axes and the
     * <code>GREENWICH</code> Prime Meridian.
     */
    public static final  IlvGeographicCoordinateSystem KERNEL =
	new IlvGeographicCoordinateSystem("KERNEL",
					  IlvMeridian.GREENWICH,
					  radianUnits,
					  axisNames3D,
					  IlvHorizontalShiftDatum.WGS84);

   /**
    * Must stay above WGS84 for the same initialization-order reason.
    */
   private static final IlvUnit degreeUnits[] = new IlvUnit[]
    {IlvAngularUnit.DEGREE, IlvAngularUnit.DEGREE, IlvLinearUnit.METER};

   /**
    * A convenience global geographic coordinate system. The datum is
    * <code>WGS84</code>, the unit for the longitude and latitude axes
    * is degrees. The Prime Meridian is <code>GREENWICH</code>.
    */
    public static final IlvGeographicCoordinateSystem WGS84 =
	new IlvGeographicCoordinateSystem("WGS84",
					  IlvMeridian.GREENWICH,
					  degreeUnits,
					  axisNames3D,
					  IlvHorizontalShiftDatum.WGS84);

    /**
     * Creates a new two-dimensional geographic coordinate system.
     * The name is the name of the datum and the angle unit is
     * the unit of the Prime Meridian.
     * @param datum the datum.
     * @param primeMeridian the meridian.
     */
    public IlvGeographicCoordinateSystem(IlvHorizontalDatum datum,
                                         IlvMeridian primeMeridian) {
        // The name comes from the datum, and both angular axes use the prime meridian's unit. A
        // null datum or meridian throws NullPointerException.
        this(datum.getName(), primeMeridian,
                      IlvCoordSysUtil.createUnitArray(2, primeMeridian.getUnit()),
                      axisNames2D, datum);
    }

    /**
     * Creates a new geographic coordinate system.
     * @param name the name.
     * @param datum the datum.
     * @param primeMeridian the meridian.
     * @param angleUnit the angle unit.
     * @param heightUnit the unit for the height.
     */
    public IlvGeographicCoordinateSystem(String name,
                                         IlvHorizontalDatum datum,
                                         IlvMeridian primeMeridian,
                                         IlvAngularUnit angleUnit,
                                         IlvLinearUnit heightUnit) {
        // A null heightUnit gives a 2D system. unitsFor and the axis-name choice both key on it,
        // so the counts match for the base check.
        this(name, primeMeridian, unitsFor(angleUnit, heightUnit),
                      (heightUnit == null) ? axisNames2D : axisNames3D,
                      datum);
    }

    /**
     * An utility method used to choose the desired units.
     * @param angleUnit the angular unit.
     * @param heightUnit the linear unit.
     */
    private static IlvUnit[] unitsFor(IlvAngularUnit angleUnit,
				      IlvLinearUnit heightUnit){
	// Returns two angle units, plus the height unit as a third entry when it is non-null.
	int nUnit=2;
	if(heightUnit!=null)
	    nUnit++;
	IlvUnit units[]=new IlvUnit[nUnit];
	units[0]=units[1]=angleUnit;
	if(heightUnit!=null)
	    units[2]=heightUnit;
	return units;
    }

    /**
     * Constructor.
     * @param name the name.
     * @param pm the Prime Meridian.
     * @param units the units.
     * @param axisNames the axis names.
     * @param datum the horizontal datum.
     */
    protected IlvGeographicCoordinateSystem(String name, IlvMeridian pm,
					    IlvUnit units[],
					    String[] axisNames,
					    IlvHorizontalDatum datum) {
	// The base constructor rejects unit and axis arrays of different lengths.
	super(name, units, axisNames);
	this.datum = datum;
	this.primeMeridian = pm;
    }

    /**
     * Copy constructor.
     * @param cs the geographic coordinate system to copy.
     */
    public IlvGeographicCoordinateSystem(IlvGeographicCoordinateSystem cs) {
        // The datum and prime meridian objects are shared with cs, not copied.
        super(cs);
        datum = cs.getDatum();
        primeMeridian = cs.getPrimeMeridian();
    }

    /**
     * The persistent constructor.
     * @param input the input stream.
     */
    public IlvGeographicCoordinateSystem(IlvInputStream input)
         throws IlvReadFileException {
        super(input);

	// These are read after the base fields, matching the order in write().
	datum = (IlvHorizontalDatum)input.readPersistentObject("datum");
	primeMeridian = (IlvMeridian)
            input.readPersistentObject("primeMeridian");
    }

    /**
     * Writes this object to the output stream.
     * @param output the output stream.
     */
    public @Override void write(IlvOutputStream output) throws IOException {
        super.write(output);

        output.write("datum", getDatum());
        output.write("primeMeridian", getPrimeMeridian());
    }

    /**
     * Returns the Prime Meridian of this coordinate system.
     * @return this Prime Meridian of this coordinate system.
     */
    public IlvMeridian getPrimeMeridian()       {return primeMeridian;}

    /**
     * Returns the horizontal datum of this coordinate system.
     * @return this horizontal datum of this coordinate system.
     */
    public IlvHorizontalDatum getDatum()        {return datum;}

    /**
     * Creates a copy of this object.
     * @return A copy of this object of the same class.
     */
    public @Override IlvCoordinateSystem copy() {
        return new IlvGeographicCoordinateSystem(this);
    }

    /**
     * Compares this coordinate system to another object.
     * @param obj the object to compare it with.
     * @return <code>true</code> if the objects are the same.
     */
    public @Override boolean equals(Object obj) {
        boolean ok = (obj instanceof IlvGeographicCoordinateSystem) &&
                      super.equals(obj);
        // Beyond the base fields, only the datum is compared. A null datum on this side throws
        // NullPointerException.
        if (ok) {
            IlvGeographicCoordinateSystem gcs =
                                         (IlvGeographicCoordinateSystem)obj;
            // the Prime Meridian is not compared
            if (getDatum().equals(gcs.getDatum()) == false)
                return false;
        }
        return ok;
    }

    /**
     * Returns a textual representation of an object.
     * @return the textual representation of this object.
     */
    public String toString() {
        return "geographicCS(name=" + getName() + ", PM=" +
	    getPrimeMeridian() + ", datum=" + getDatum() + ")";
    }

    /**
     * Creates an equivalent linear unit.
     * The linear distance is measured along the equator of the
     * ellipsoid of the coordinate system's datum: the value is the
     * semi-major axis of the ellipsoid multiplied by the number of
     * radians per unit of the coordinate system.
     * @return a linear unit equivalent to a unit of the coordinate system.
     */
    public IlvLinearUnit equivalentLinearUnit(){
	// Unit 0 must be an IlvAngularUnit or the cast fails. For the WGS84 ellipsoid in degrees, the
	// factor is 6378137 * 0.0174533, about 111319.5.
	IlvEllipsoid ellipsoid=getDatum().getEllipsoid();
	double semiMajorAxis=ellipsoid.getA();
	double radiansPerUnit=((IlvAngularUnit)getUnit(0)).getRadiansPerUnit();
	String name=getUnit(0).getAbbreviation();
	return new IlvLinearUnit(semiMajorAxis*radiansPerUnit,
	   name, "Default conversion at equator");
    }
}
