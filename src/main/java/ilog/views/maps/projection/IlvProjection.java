package ilog.views.maps.projection;

import ilog.jlm.Jlm;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvUtil;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.IlvUnitConverter;
import ilog.views.shared.IlvLicenseCheck;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

// --------------------------------------------------------------------------
/**
 * The base class for map projections.
 *
 * <p> An
 * {@link ilog.views.maps.projection.IlvProjection IlvProjection}
 * object is used to map the geographic coordinates (latitude/longitude
 * coordinates) to a planar coordinate system in a way that is
 * appropriate for the geographic area that is shown.
 *
 * <p>For example, a
 * {@link ilog.views.maps.projection.IlvTransverseMercatorProjection IlvTransverseMercatorProjection}
 * is conformal and is more suitable for areas having a
 * dimension greater in latitude than in longitude. A
 * {@link ilog.views.maps.projection.IlvLambertConformalConicProjection IlvLambertConformalConicProjection}
 * is also conformal and is more suitable for areas greater in longitude than in
 * latitude. The Albers Equal Area projection, on the
 * other hand, is equal-area and is often used to show correctly the
 * relative size of areas in a cartographic data base.
 *
 * <p>Defining the appropriate projection for a map is a part of the
 * overall map design. There is no standard way to handle user defined
 * interactively geographic areas in a GIS (Geographic Information System)
 * application.
 *
 * <p>Equal-area (or equivalent) projections preserve area but distort the shapes
 * of individual features. They are most applicable for small scale thematic
 * maps. Equiangular, conformal, or orthomorphic projections are used in
 * topographic and navigational maps because they preserve shape. Most projections
 * have one or more specially chosen features such as standard parallels or 
 * a central meridian.
 *
 * <p>To see how to use an IlvProjection to project geographic coordinates to
 *    the appropriate coordinate system for the display, look at the
 *    description of {@link ilog.views.maps.projection.IlvProjectionTransformer IlvProjectionTransformer}.
 */
public abstract class IlvProjection
    implements Serializable, IlvPersistentObject 
{

    static {
	// Registers the display name under the same key that every constructor passes to
	// Jlm.verifyKey.
	Jlm.registerPrettyName("JViews-Maps", "JViews Maps");
    }

    //---------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------

    static final double HALF_PI = Math.PI/2.0;
    static final double QUARTER_PI = Math.PI/4.0;
    /**
     * Slack allowed beyond ±HALF_PI before a latitude is rejected; latitudes inside it are snapped
     * to the exact pole.
     */
    private static final double TOLERANCE = 1.e-7;

    private boolean ellipsoidEnabled;
    private boolean inverseEnabled;

    private int property;

    /** Geocentric use means the latitude is converted to
        a geocentric latitude,before doing the projection */
    private boolean geocentric = false;// see +geoc option
    /**
     * Shared by both IlvPoint overloads, which are synchronized so two threads never overwrite it
     * at once; forward(IlvCoordinate) and inverse(IlvCoordinate) do not touch it.
     */
    private IlvCoordinate scratchCoordinate = new IlvCoordinate();
    /**
     * Defaults to the sphere, so forward and inverse call sForward and sInverse unless a
     * non-spherical ellipsoid is set.
     */
    private IlvEllipsoid ellipsoid = IlvEllipsoid.SPHERE;
    // default using longitude reduction. see +over option
    private boolean longitudeReductionDisabled = false;
    /** see +to_meter and +units options */
    private IlvLinearUnit unit = IlvLinearUnit.METER;
    /** Unit converter matching the linear unit */
    private IlvUnitConverter unitConverter = null;
    /** see +lon_0 option */
    private double centralMeridian = 0;
    /** see +lat_0 option */
    private double centralParallel = 0;
    /** see +x_0 option */
    private double falseEasting = 0;
    /** see +y_0 option */
    private double falseNorthing = 0;

    /**
     * Optional: null means no datum; write stores it only when set, and the stream constructor
     * accepts its absence.
     */
    private IlvHorizontalDatum datum = null;

    /**
       No normal property, do not use.
     */ 
    public static final int NONE       = 0;
    /**
     * Conformal property.
     */
    public static final int CONFORMAL = 1;

    /**
     * A projection which is equivalent preserves the areas.
     */
    public static final int EQUAL_AREA = 2;
    
    private static String copyright =
	"Copyright \ufffd 1990-2001 by Acme Cartography.All Rights Reserved."+
        "DECOMPILATION OR ALTERATION OF THE PRESENT CODE IS ILLEGAL. " +
        "Acme Cartography is the author of and owns this byte-code. "+
        "Its source code is a trade secret of Acme Cartography. " +
        "Contact info@cartography.example for more details.";

    //---------------------------------------------------------------
    // PUBLIC CONSTRUCTOR
    //---------------------------------------------------------------

    /**
     * Constructor for subclass.
     * @param ellipsoidEnabled Does the projection support 
     *        non spherical ellipsoids ?
     * @param inverseEnabled Does the projection support inverse ?
     * @param property porperty of projection, it can be
     *      {@link ilog.views.maps.projection.IlvProjection#NONE IlvProjection.NONE},
     *      {@link ilog.views.maps.projection.IlvProjection#CONFORMAL IlvProjection.CONFORMAL} or
     *      {@link ilog.views.maps.projection.IlvProjection#EQUAL_AREA IlvProjection.EQUAL_AREA}
     */
    protected IlvProjection(boolean ellipsoidEnabled, boolean inverseEnabled, int property){
        // Fields not set here keep their defaults: sphere, meters, no geocentric conversion,
        // longitude reduction on, zero center and offsets.
        this.ellipsoidEnabled = ellipsoidEnabled;
        this.inverseEnabled   = inverseEnabled;
        this.property         = property;
	
	IlvLicenseCheck.Check(2);
	Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion() + IlvUtil.GetMinorVersion()/10.0f);
    }

    /**
     * Copy constructor for subclass.
     * @param source The source.
     * 
     */
    protected IlvProjection(IlvProjection source) {
        ellipsoidEnabled = source.ellipsoidEnabled;
        inverseEnabled   = source.inverseEnabled;
        property         = source.property;
	geocentric       = source.geocentric;
	ellipsoid        = source.ellipsoid;
	longitudeReductionDisabled = source.longitudeReductionDisabled;
	// Goes through setUnit, so the copy gets a converter rebuilt from the unit rather than the
	// source's converter. Ellipsoid and datum references are shared with the source.
	setUnit(source.unit);
	centralMeridian = source.centralMeridian;
	centralParallel = source.centralParallel;
	falseNorthing = source.falseNorthing;
	falseEasting = source.falseEasting;
        datum = source.datum;

	IlvLicenseCheck.Check(2);
	Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion()
		      + IlvUtil.GetMinorVersion()/10.0f);
    }

    /**
     * Copies the Java™ object.
     * @return The copy.
     */
    public abstract IlvProjection copy();
    
    /**
     * For internal use
     */
    IlvProjection(boolean ellipsoidEnabled, 
		  boolean inverseEnabled, 
		  int property, 
		  Properties parameters) throws IlvBadProjectionParameter {
        // Package-private path for proj4-style definitions; only keys present in parameters change
        // the defaults.
        this.ellipsoidEnabled = ellipsoidEnabled;
        this.inverseEnabled   = inverseEnabled;
        this.property         = property;
	
	//handle "geoc" parameter
	if (parameters.containsKey("+geoc")) {
	    // Only the presence of "+geoc" and "+over" matters; their values are ignored.
	    setGeocentric(true); 
	}
	if (parameters.containsKey("+over")) {
	    setUsingLongitudeReduction(false);
	}
        // handle "lon_0" parameter
	String parStr = parameters.getProperty("+lon_0");
	if (parStr != null) {
	    // "+lon_0" and "+lat_0" are degree/minute/second strings stored as radians.
	    centralMeridian = IlvProjectionUtil.DMSToRadian(parStr);
	}
        // handle "lat_0" parameter
	parStr = parameters.getProperty("+lat_0");
	if (parStr != null) {
	    centralParallel = IlvProjectionUtil.DMSToRadian(parStr);
	}
        // handle "x_0" parameter
	parStr = parameters.getProperty("+x_0");
	if (parStr != null) {
	    // "+x_0" and "+y_0" are taken as meters, because forward adds them before converting to
	    // the projection unit.
	    falseEasting = IlvStringProjectionFactory.parseDouble(parStr);
	}
        // handle "y_0" parameter
	parStr = parameters.getProperty("+y_0");
	if (parStr != null) {
	    falseNorthing = IlvStringProjectionFactory.parseDouble(parStr);
	}
        // handle linear unit parameters
	IlvLinearUnit linearUnit = parseUnit(parameters);
	// The unit is assigned directly, so unitConverter stays null here; getUnitConverter builds one
	// on demand.
	if (linearUnit != null)
	    unit = linearUnit;
	
	// Keeps the sphere unless the parameters describe an ellipsoid. Unlike setEllipsoid, this path
	// does not consult ellipsoidEnabled.
	IlvEllipsoid parsedEllipsoid = IlvEllipsoid.createFromParameters(parameters);
	if(parsedEllipsoid != null)
	    ellipsoid = parsedEllipsoid;

	IlvLicenseCheck.Check(2);
	Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion() + IlvUtil.GetMinorVersion()/10.0f);
    }

    /**
     * Constructor for persistence mechanism.
     */
    protected IlvProjection(IlvInputStream input) throws IlvReadFileException {
        // Field names must match those written by write().
        ellipsoidEnabled = input.readBoolean("ellipsoidEnabled");
        inverseEnabled   = input.readBoolean("inverseEnabled");
        property         = input.readInt("property");
	
	geocentric = input.readBoolean("geoc");
	ellipsoid = (IlvEllipsoid)input.readPersistentObject("ellipsoid");
	longitudeReductionDisabled = input.readBoolean("over");
	
	// Either "unit" or "converter" may be present; a missing field is not an error on its own.
	IlvUnitConverter unitConverter = null;
	try {
	    unitConverter = (IlvUnitConverter)input.readPersistentObject("converter");
	} catch(IlvFieldNotFoundException e) {}
	
	IlvLinearUnit unit = null;
	try {
	    unit = (IlvLinearUnit)input.readPersistentObject("unit");
	} catch(IlvFieldNotFoundException e) {}
	
	// At least one of the two is required to know the output unit.
	if(unitConverter==null && unit==null) {
	    throw new IlvReadFileException("No unit field");
	}
	// When both are present, the unit wins and the stored converter is discarded.
	if(unit!=null)
	    setUnit(unit);
	else
	    // older files store a unit converter instead of a unit
	    setUnitConverter(unitConverter);

	centralMeridian = input.readDouble("centralMeridian");
	centralParallel = input.readDouble("centralParallel");
	falseNorthing   = input.readDouble("falseNorthing");
	falseEasting    = input.readDouble("falseEasting");
        // Streams written with a null datum have no "datum" field.
        try {
            // the datum is optional in the stream
            datum = (IlvHorizontalDatum)input.readPersistentObject("datum");
        }
        catch(IlvFieldNotFoundException exc) {
            datum = null; // no datum stored
        }

	IlvLicenseCheck.Check(2);
	Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion() + IlvUtil.GetMinorVersion()/10.0f);
    }

    //---------------------------------------------------------------
    // PUBLIC METHODS
    //---------------------------------------------------------------

    /**
     * Transforms the coordinates from geographic to plane coordinate system 
     * using the projection.
     * @param data The IlvPoint object from geographic coordinate system.
     * The result will be written in this object.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    public synchronized void forward(IlvPoint data)
	throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
        // The float fields of IlvPoint widen to double here, and the results narrow back to float
        // below, losing precision on large plane coordinates.
        scratchCoordinate.x = data.x; 
	scratchCoordinate.y = data.y;
	forward(scratchCoordinate);
	data.x = (float)scratchCoordinate.x;
	data.y = (float)scratchCoordinate.y;
    } 

    /**
     * Transforms the coordinates from geographic to plane coordinate system 
     * using the projection.
     * @param data The IlvCoordinate object from geographic coordinate system.
     * The result will be written in this object.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    public void forward(IlvCoordinate data)
	throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
        // Geographic input in radians: x is longitude, y is latitude.
        double ls = data.y, ll = data.x;

	// Rejects latitudes more than TOLERANCE past a pole and longitudes above 10 radians in
	// magnitude. A latitude within TOLERANCE of ±HALF_PI is snapped to exactly ±HALF_PI.
	if ((Math.abs(ls) - HALF_PI) > TOLERANCE ||
	    (Math.abs(ll) > 10.0))
	    throw new IlvToleranceConditionException("latitude or longitude exceeded limits");
        else if (Math.abs(Math.abs(ls) - HALF_PI) <= TOLERANCE)
		if (ls < 0.00)
		    ls = -HALF_PI;
		else
		    ls = HALF_PI;
        // Geocentric conversion happens before the central meridian shift and only on a
        // non-spherical ellipsoid.
        if (this.geocentric && !ellipsoid.isSphere())
	    ls = Math.atan( ellipsoid.getGeocentricFactor() * Math.tan(ls));
	// Longitude is made relative to the central meridian before reduction. For example, ll = 3.5
	// and centralMeridian = -0.5 give 4.0, reduced to 4.0 - 2π ≈ -2.283.
	ll -= centralMeridian;
	if (isUsingLongitudeReduction()) {
	    ll = adjustLongitude(ll);
	}
	data.y = ls;
	data.x = ll;
	// sForward and eForward get radians centered on the central meridian and return unscaled plane
	// values.
	if (ellipsoid.isSphere())
	    sForward(data);
	else
	    eForward(data);
        // Scaling by getA() and adding the false offsets yields meters; the conversion to the
        // projection unit must come last, after the offsets.
        data.x = data.x *  ellipsoid.getA() + falseEasting;  /* true scaling and shifting */
        data.y = data.y *  ellipsoid.getA() + falseNorthing;
	data.x = unit.fromMeters(data.x);
	data.y = unit.fromMeters(data.y);
    }

    /**
     * Transforms the coordinates from plane to geographic coordinate 
     * system using the projection.
     * @param data The IlvPoint object from plane coordinate system.
     * The result will be written in this object.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    public synchronized void inverse(IlvPoint data)
	throws IlvUnsupportedProjectionFeature, IlvToleranceConditionException {
        scratchCoordinate.x = data.x;
	scratchCoordinate.y = data.y;
	inverse(scratchCoordinate);
	data.x = (float)scratchCoordinate.x;
	data.y = (float)scratchCoordinate.y;
    }

    /**
     * Transforms the coordinates from plane to geographic coordinate
     * system using the projection.
     * @param event The MouseEvent point data from plane coordinate system.
     * This MouseEvent will be from a view.
     * @return the geographic point.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    public synchronized IlvPoint inverse(MouseEvent event)
	throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
	// Starts from the event's pixel position. For a manager view, the view transformer maps it to
	// manager coordinates; otherwise the raw pixels are used.
	IlvPoint data = new IlvPoint(event.getX(), event.getY());
	if(event.getComponent() instanceof IlvManagerView) { 
	    ((IlvManagerView)event.getComponent())
		.getTransformer()
		.inverse(data);
	}
	// invertY runs after the view transform and before the projection inverse; keep that order.
	IlvProjectionUtil.invertY(data);
	inverse(data);
	return data;
    }

    /**
     * Transforms the coordinates from plane to geographic coordinate
     * system using the projection.
     * @param data The IlvCoordinate point data from plane coordinate system.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    public void inverse(IlvCoordinate data)
	throws IlvUnsupportedProjectionFeature, IlvToleranceConditionException {
	// Undoes the last steps of forward in reverse order: unit to meters, remove false offsets,
	// divide by getA().
	data.x = (unit.toMeters(data.x) - falseEasting)/getEllipsoid().getA();
	data.y = (unit.toMeters(data.y) - falseNorthing)/getEllipsoid().getA();
	if (ellipsoid.isSphere())
	    sInverse(data); /* sphere */
	else
	    eInverse(data); /* ellipsoid */
	// Longitudes above 2000 radians in magnitude from sInverse or eInverse are rejected before the
	// central meridian is added.
	if (Math.abs(data.x) > 2000.)
	    throw new IlvToleranceConditionException();
	data.x += centralMeridian;
	if (isUsingLongitudeReduction()) {
	    data.x = adjustLongitude(data.x);
	}
	// Skipped within 1e-12 of a pole, where tan(data.y) would blow up.
	if (geocentric && !ellipsoid.isSphere() &&
	    Math.abs(Math.abs(data.y)-HALF_PI) > 1.e-12)
	    data.y = Math.atan((1.-ellipsoid.getES()) * Math.tan(data.y));
    }

    //---------------------------------------------------------------
    // PROTECTED METHODS
    //---------------------------------------------------------------

    /*=====================  INTERNAL  ==========================
     * Projects a geographic coordinate into the plane coordinate
     * using the projection. 
     * sForward and eForward should be call only from forward(IlvCoordinate). 
     * If the projection is not invertible, you should just override sForward
     * The result will be written in IlvCoordinate.
     * data is given as radians.
     ==============================================================*/
    /**
     * Subclass implements this method see forward for detailed information
     * @param data The IlvCoordinate point data from geographic coordinate system.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     */
    protected abstract void sForward(IlvCoordinate data)
	throws IlvToleranceConditionException;
    
    /**
     * Subclass can implement this method see forward for detailed information
     * If the projection is not invertible, you should just override sForward
     * @param data The IlvCoordinate point data from geographic coordinate
     * system with an ellipsoid model
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */ 
    protected void eForward(IlvCoordinate data) 
	throws IlvToleranceConditionException, IlvUnsupportedProjectionFeature {
	// Default for projections without ellipsoid support; forward calls it whenever the ellipsoid
	// is not a sphere.
	throw new IlvUnsupportedProjectionFeature();
    }

    /*=====================  INTERNAL  ==========================
     * Projects a plane coordinate into the geographic coordinate 
     * using the projection.
     * sInverse and eInverse should be call only from inverse(IlvCoordinate). 
     * You must override one of them.
     * The result will be written in coordinate.
       Value of longitude should be given as radians.
     ==============================================================*/
    /**
     * Subclass implement this method if the projection is invertible
     * The result will be written in coordinate.
     * @param data The IlvCoordinate point data from geographic coordinate system.
     * Value of longitude should be given as radians.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    protected void sInverse(IlvCoordinate data) 
	throws IlvUnsupportedProjectionFeature, IlvToleranceConditionException {
	// A subclass must override this or eInverse; otherwise every inverse call fails on that model.
	throw new IlvUnsupportedProjectionFeature();
    }
    
    /**
     * Subclass can implement this method if the projection with ellipsoid
     * model is invertible.
     * The result will be written in coordinate.
     * @param data The IlvCoordinate point data from geographic coordinate system.
     *  Value of longitude should be given as radians.
     * @exception ilog.views.maps.projection.IlvToleranceConditionException if the condition failed.
     * @exception ilog.views.maps.projection.IlvUnsupportedProjectionFeature if the projection not supported.
     */
    protected void eInverse(IlvCoordinate data)
	throws IlvUnsupportedProjectionFeature, IlvToleranceConditionException {
	throw new IlvUnsupportedProjectionFeature();
    }

    //---------------------------------------------------------------
    // PUBLIC METHODS
    //---------------------------------------------------------------
    /**
     * Sets the reduction ellipsoid used to project a geographic coordinate into 
     * the plane coordinate. If no ellipsoid is set, we assume that the ellipsoid is 
     * spherical.
     * @param ellips The ellipsoid we used to project geographic coordinate into 
     * the plane coordinate using the projection.
     */
    public void setEllipsoid(IlvEllipsoid ellips) {
	// A null ellipsoid throws NullPointerException. A non-spherical ellipsoid is refused when the
	// projection was built with ellipsoidEnabled false.
	if(!ellips.isSphere() && !ellipsoidEnabled) {
	    throw new IllegalArgumentException("The projection doesn't "+
               "support non spherical ellipsoids");
	}
	ellipsoid = ellips;
    }
    public final IlvEllipsoid getEllipsoid() {
	return ellipsoid;
    }
    // see +geoc option
     /**
     * Is Geocentric ?
     */
    public final boolean isGeocentric() {
	return geocentric;
    }
    // see +geoc option
    /**
     * Sets geocentric option.
     * @param geo The geocentric state.
     */
    public final void setGeocentric(boolean geo) {
	geocentric = geo;
    }
    /**
     * Sets the projection  parameters central meridian(considered as longitude
     * at 0,0) and central parallel (considered latitude at 0,0).
     * @param centerMeridian The central meridian.
     * @param centerParallel The central parallel.
     * The default value are 0, 0. All angles are in radians.
     */
    public void setLLCenter(double centerMeridian, double centerParallel) {
	// Both angles are in radians. The single-value setters route through this method, so a
	// subclass overriding it sees every change.
	centralMeridian = centerMeridian;
	centralParallel = centerParallel;
    }
    public final void setCentralMeridian(double centralMeridian) {
	setLLCenter(centralMeridian, centralParallel);
    }
    /**
     * Returns the projection parameters central meridian
     * @return the central meridian (Value is returned as radians)
     */
    public final double getCentralMeridian() {
	return centralMeridian;
    }
    public final void setCentralParallel(double centralParallel) {
	setLLCenter(centralMeridian, centralParallel);
    }
    /**
     * Returns the projection parameters central parallel
     * @return the central parallel (Value is returned as radians)
     */
    public final double getCentralParallel() {
	return centralParallel;
    }
    /**
     * Sets the offset in plane coordinate where center of projection will be mapped.
     * @param centerOffset The IlvCoordinate where center of projection will be mapped
     *  after the transformation.
     */
    public final void setXYOffset(IlvCoordinate centerOffset) {
	// Only the values are copied; later changes to centerOffset have no effect.
	falseEasting = centerOffset.x;
	falseNorthing = centerOffset.y;
    }
    /**
     * Returns the offset in plane coordinate where center of projection will be mapped.
     * @return the offset after the transformation.
     */
    public final IlvCoordinate getXYOffset() {
	// Returns a new object, so changing it does not move the projection.
	return new IlvCoordinate(falseEasting, falseNorthing);
    }
    public final void setFalseNorthing(double north) {
	falseNorthing = north;
    }
    public final double getFalseNorthing() {
	return falseNorthing;
    }
    public final void setFalseEasting(double east) {
	falseEasting = east;
    }
    public final double getFalseEasting() {
	return falseEasting;
    }

     /**
     * Returns if we use or not the longitude reduction.
     * @return true if the longitude reduction is turned on.
     */
    public final boolean isUsingLongitudeReduction() {
	return !longitudeReductionDisabled;
    }

    /**
     * Sets if we use or not the longitude reduction.
     * By default it is set to true.
     * @param longRed true if the longitude reduction is turned on.
     */
    public final void setUsingLongitudeReduction(boolean longRed) {
	longitudeReductionDisabled = !longRed;
    }


    /**
     * Brings the longitude into the range [-PI, PI] by adding or
     * subtracting multiples of 2PI.
     * @param longitude The current longitude.
     * @return The reduced longitude.
     */
    protected final double adjustLongitude(double longitude) {
	double modlong = longitude;
	
        // Example: 7.0 becomes 7.0 - 2π ≈ 0.717. Values of exactly ±π are left unchanged. The loop
        // runs once per 2π of excess, so it is slow for huge inputs.
        while (Math.abs(modlong) > Math.PI) {
		if (modlong < 0.0)
		    modlong += Math.PI * 2.0;
		else
		    modlong -= Math.PI * 2.0;
	}
	return modlong;
    }
    
    /**
     * Returns the unit converter used by the projection.
     * @return the unit converter used by the projection
     */
    public IlvUnitConverter getUnitConverter() {
	// unitConverter is null only when the unit was set directly, as by the parameter constructor;
	// a converter is then derived on each call. The meter unit returns the shared METERS
	// converter.
	if (unitConverter == null) {
	    if (unit.getMetersPerUnit() == 1.0) {
		return IlvUnitConverter.METERS;
	    } else {
		return new IlvUnitConverter(unit.getMetersPerUnit(),
					    unit.getAbbreviation(),
					    unit.getName());
	    }
	} else {
	    return unitConverter;
	}
    }

    /**
     * Sets the unit converter used by the projection.
     * By default the unit is in meters and the scale is 1.0;
     * @param unitConverter unit converter used by the projection.
     */
    public void setUnitConverter(IlvUnitConverter unitConverter) {
	// The unit is rebuilt from the converter so both stay consistent; a null converter throws
	// NullPointerException.
	this.unitConverter = unitConverter;
	this.unit = new IlvLinearUnit(this.unitConverter.getToMeters(), 
				      this.unitConverter.getUnit(), 
				      this.unitConverter.getDescription());    
    }
    
    /**
     * Returns the linear unit used by the projection.
     * @return the linear unit used by the projection.
     */
    public IlvLinearUnit getUnit() {
	return unit;
    }

    /**
     * Sets the linear unit used by the projection.
     * By default the unit is the meter unit (
     * {@link ilog.views.maps.IlvLinearUnit#METER IlvLinearUnit.METER} ).
     * @param unit linear unit used by the projection.
     */
    public void setUnit(IlvLinearUnit unit) {
	this.unit = unit;
	// Every call replaces the converter with a new one matching the unit.
	this.unitConverter = new IlvUnitConverter(unit.getMetersPerUnit(),
						  unit.getAbbreviation(),
						  unit.getName());	    
    }

    /**
     * Returns if the projection supports non spherical ellipsoid models.
     * @return true if the projection supports non spherical ellipsoid models.
     */
    public final boolean isEllipsoidEnabled() {
	return ellipsoidEnabled;
    }
    /**
     * Returns if the projection is invertible.
     * @return true if the projection is invertible.
     */
    public final boolean isInverseEnabled() {
	return inverseEnabled;
    }
    /**
     * Returns the property of projection, it can be
     * {@link ilog.views.maps.projection.IlvProjection#NONE IlvProjection.NONE},
     * {@link ilog.views.maps.projection.IlvProjection#CONFORMAL IlvProjection.CONFORMAL} or
     * {@link ilog.views.maps.projection.IlvProjection#EQUAL_AREA IlvProjection.EQUAL_AREA}.
     * @return the property
     */
    public int getProperty() {
	return property;
    }

    /*
     * Appends the proj4 style parameters handled by this class to the
     * projection definition.
     */
    void appendParameters(StringBuffer sb) {

	// Only non-default values are emitted, matching what the parameter constructor reads back.
	if (isGeocentric())
	    sb.append(" +geoc");
	if (!isUsingLongitudeReduction())
	    sb.append(" +over");
	if (centralMeridian != 0)
	    sb.append(" +lon_0="+ IlvProjectionUtil.RadianToDMS(
		centralMeridian, false) );
	if (centralParallel != 0.0)
	    sb.append(" +lat_0="+ IlvProjectionUtil.RadianToDMS(
		centralParallel, true));
	if (falseEasting != 0.0)
	    sb.append(" +x_0="+falseEasting);
	if (falseNorthing != 0.0)
	    sb.append(" +y_0="+falseNorthing);
	//if the unit is not the meter, generate to_meter option
	if(unit.getMetersPerUnit() != 1.0)
	    sb.append(" +to_meter="+unit.getMetersPerUnit());
	// The ellipsoid is always appended, even for the default sphere.
	sb.append(" "+ellipsoid.toString());
    }

    /**
     * General factory to create a new projection with a proj4 compatible syntax.
     * @param def The projection definition
     * @return The new IlvProjection object (if create see IlvBadProjectionParameter).
     * @exception ilog.views.maps.projection.IlvBadProjectionParameter if we have some issue to create 
     * the projection.
     */
    public static IlvProjection GetProjection(String def) 
	throws IlvBadProjectionParameter {
	return IlvStringProjectionFactory.createProjection(def);
    }

    /**
     * Writes the contents of this object to the stream.
     * This method is used internaly. Should never be called by the user.
     * @param output The output stream.
     */
    public void write(IlvOutputStream output) throws IOException {
	// Field names and types must match the stream constructor.
	output.write("ellipsoidEnabled", ellipsoidEnabled);
	output.write("inverseEnabled", inverseEnabled);
	output.write("property", property);

	output.write("geoc", geocentric);
	output.write("ellipsoid", ellipsoid);
	output.write("over", longitudeReductionDisabled);
	// Only the unit is written, never the converter; the stream constructor still accepts a
	// converter-only stream.
	output.write("unit", unit);
	output.write("centralMeridian", centralMeridian);
	output.write("centralParallel", centralParallel);
	output.write("falseNorthing", falseNorthing);
	output.write("falseEasting", falseEasting);
        // Omitted when null; the reader treats a missing datum as null.
        if(datum!=null)
            output.write("datum", datum);

    }


    /*
     * Parse the unit parameter of the proj option.
     * @param parameters The properties where the parameters were defined.
     * @return the unit.
     */
    private static IlvLinearUnit parseUnit(Properties parameters) 
	throws IlvBadProjectionParameter{

	// "+units" takes precedence: when present, "+to_meter" is ignored. An unknown name or a
	// non-linear unit throws.
	String value = parameters.getProperty("+units");
	if(value!=null) {
	    IlvUnit unit = IlvUnit.GetRegisteredUnit(value);
	    if(unit!=null && unit instanceof IlvLinearUnit)
		return (IlvLinearUnit)unit;
	    else
		throw new IlvBadProjectionParameter("unknown unit conversion id");
	}
	value = parameters.getProperty("+to_meter");
	if(value!=null) {
	    try {
		// For example, "1200/3937" gives about 0.3048006 meters per unit.
		double toMeters = parseToMeters(value);
		// Reuses a registered linear unit with exactly this factor; otherwise creates an unnamed
		// unit with a null abbreviation and name.
		IlvLinearUnit lu = findUnitByMetersPerUnit(toMeters);
		if(lu!=null)
		    return lu;
		else {
		    return new IlvLinearUnit(toMeters, null, null);
		}
	    } catch(NumberFormatException e) {
		// Wraps a malformed number as a projection parameter error.
		throw new IlvBadProjectionParameter(e.toString());
	    }
	}
	// Neither key is present: the caller keeps its default unit.
	return null;
    }

    // accepts either a number or a fraction "numerator/denominator"
    private static double parseToMeters(String param) throws NumberFormatException{
	StringTokenizer tok = new StringTokenizer(param, "/");
	double ret = (new Double((String)tok.nextElement())).doubleValue();
	if(tok.hasMoreElements()) {
	    // Only the first two tokens are used; anything after a second "/" is ignored.
	    ret /= (new Double((String)tok.nextElement())).doubleValue();
	}
	return ret;
    }

    private static IlvLinearUnit findUnitByMetersPerUnit(double toMeter) {
	Enumeration enume = IlvUnit.GetRegisteredUnits();
	IlvLinearUnit result = null;
	while(enume.hasMoreElements()) {
	    IlvUnit unit = (IlvUnit)enume.nextElement();
	    if(unit instanceof IlvLinearUnit) {
		IlvLinearUnit linearUnit = (IlvLinearUnit)unit;
		// Exact double comparison: a factor that differs in its last digits does not match. The
		// first registered match wins.
		if(linearUnit.getMetersPerUnit()==toMeter){
		    result = linearUnit;
		    break;
		}
	    }
	}
	return result;
    }
    
    /**
     * Returns the horizontal datum used by this projection.
     * @return the current datum.
     */
    public IlvHorizontalDatum getDatum() {
        return datum;
    }
    
    /**
     * Sets the horizontal datum used by this projection
     * @param datum the new datum.
     */
    public void setDatum(IlvHorizontalDatum datum) {
        this.datum = datum;
    }
}
