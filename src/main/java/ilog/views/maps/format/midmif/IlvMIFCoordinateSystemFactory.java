package ilog.views.maps.format.midmif;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvAlbersEqualAreaProjection;
import ilog.views.maps.projection.IlvAzimuthalEquidistantProjection;
import ilog.views.maps.projection.IlvBadProjectionParameter;
import ilog.views.maps.projection.IlvCollectionParseException;
import ilog.views.maps.projection.IlvConicProjection;
import ilog.views.maps.projection.IlvCylindricalEqualAreaProjection;
import ilog.views.maps.projection.IlvEckert4Projection;
import ilog.views.maps.projection.IlvEckert6Projection;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalDatumCollection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvLambertAzimuthalEqualAreaProjection;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.projection.IlvMillerCylindricalProjection;
import ilog.views.maps.projection.IlvMollweideProjection;
import ilog.views.maps.projection.IlvPolyconicProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvRobinsonProjection;
import ilog.views.maps.projection.IlvSinusoidalProjection;
import ilog.views.maps.projection.IlvStereographicProjection;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Allows to create coordinate systems from their Mapinfo's representation.
 */
public class IlvMIFCoordinateSystemFactory {

    private static IlvHorizontalDatumCollection datumCollection = null;
    private static IlvEllipsoidCollection ellipsoidCollection = null;

    /**
     * Get a coordinate system from a MapInfo description
     * <br>The MapInfo's coordsys line looks like : <br>
     * coordsys <i>csys projection datum units [par1] [,par2] [,par3]
     * [,par4] [,par5] [,par6]</i> <br> where <i>[par]</i> stands for
     * optional parameter.
     * @param csys The contents on the coordsys line :<br>
     *   1 = Longitude / Latitude (base coordinate system) <br>
     *   2 = Cylindrical equal area (par1: central meridian; par2: latitude of true scale) <br>
     *   3 = Lambert conic conformal (par1: central meridian; par2: origin latitude; par3: first standard parallel latitude; par4: second standard parallel latitude; par5: false easting; par6: false northing) <br>
     *   4 = Lambert azimuthal equal area (par1: central meridian; par2: center latitude) <br>
     *   5 = Azimuthal equidistant (par1: central meridian; par2: center latitude) <br>
     *   8 = Transverse Mercator (par1: central meridian; par2: center latitude; par3: scale factor; par4: false easting; par5: false northing)<br>
     *   9 = Alber's equal area (par1: central meridian; par2: latitude; par3: first standard parallel latitude; par4: second standard parallel latitude; par5: false easting; par6: false northing)<br>
     *   10 = Mercator <br>
     *   11 = Miller cylindrical <br>
     *   12 = Robinson <br>
     *   13 = Mollweide <br>
     *   14 = Eckert IV <br>
     *   15 = Eckert VI <br>
     *   16 = Sinusoidal <br>
     *   17 = Cylindrical Equal Area <br>
     *   19 = Lambert Conic Conformal (Belgium) (par1: central meridian; par2: origin latitude; par3: first standard parallel; par4: second standard parallel; par5: Easting; par6: Northing) <br>
     *   20 = Stereographic (par1: central meridian; par2: center latitude; par3: scale factor; par4: false easting; par5: false northing) <br>
     *   24 = Transverse Mercator (par1: central meridian; par2: center latitude; par3: scale factor; par4: false easting; par5: false northing) <br>
     *   27 = Polyconic (par1: central meridian; par2: latitude; par3: false easting; par4: false northing) <br>
     *   Any other value returns null.
     * @param datum The datum<br>
     *    Datum taken from IlvHorizontalDatumCollection (file "datums_midmif.xml")<br>
     *    or 999 for custom datum<br>
     *    or 9999 for a Personal ellipsoid.<br>
     * @param custom_datum Set the custom datum/Ellipsoïd (useful when
     * datum==999 or 9999)
     * <ul>
     *   <li>value[0] = Ellipsoïd
     *   <li>value[1] = dx (Delta Translation X)
     *   <li>value[2] = dy (Delta Translation Y)
     *   <li>value[3] = dz (Delta Translation Z)
     * </ul>
     * @param unit The name of the unit, looked up in the registered units.
     * @param projection_param The parameters of the projection
     *   (see the csys parameter).<br>
     *   The 1st parameter is the central meridian.
     * @return The coordinate system using the given datum and
     *  projection parameters, or null for an unsupported csys.
     * @exception IlvBadProjectionParameter When trying to create the
     *   projection or datum with bad parameters.
     */
    public IlvCoordinateSystem getCSFromMidMIF(int csys,
	                                     int datum,
	                                     double[] custom_datum,
	                                     String unit,
	                                     double[] projection_param)
	throws IlvBadProjectionParameter {
	int pary; // number of projection parameters

	// 1. Counting projection parameters.
	pary=0;
	// A null array counts as zero parameters here. applyCentralMeridian still reads its length, so
	// every csys other than 1 needs a non-null array, which may be empty.
	if (projection_param!=null) pary=projection_param.length;

	// 2. Creating the datum
	IlvHorizontalDatum kdatum = null;
	switch(datum) {
	// Both codes take the same path. custom_datum must hold at least four values: [0] is an
	// ellipsoid id, and [1] to [3] are the dx, dy, dz shifts. The id is truncated to int, so 7.9
	// selects ellipsoid "7".
	case 999: // User has chosen a custom datum with personal ellipsoïd
	case 9999: { // User has chosen a custom ellipsoïd
	    // Reading the ellipsoïd
	    IlvEllipsoid ellipsoid = loadEllipsoid((int)custom_datum[0]);
	    kdatum = new IlvHorizontalShiftDatum(null, null, ellipsoid,
					       custom_datum[1], custom_datum[2],
					       custom_datum[3]);
	    break;
	}
	// Any other code is looked up in datums_midmif.xml. The datum is built before csys is checked,
	// so a read or parse failure surfaces as a RuntimeException even when csys turns out to be
	// unsupported.
	default: // User has chosen a datum from list
	    kdatum = getDatum(datum);
	    break;
	}

	// 3. Looking up the unit
	IlvUnit kunit = null ;
	if (unit!=null) {
	    kunit = IlvUnit.GetRegisteredUnit(unit);
	}

	// 4. Creating the projection
	IlvProjection kproj=null;
	IlvCoordinateSystem kcs = null;

	// Angular parameters are given in degrees and converted with DEGREE.toKernel. Scale factors,
	// eastings and northings are passed unchanged. Each optional parameter is applied only when
	// the array is long enough, so a short array keeps the projection's own values for the rest.
	switch(csys) {
	// Only this case sets kcs directly and leaves kproj null, so the datum binding and the
	// projected system step below are skipped. Without a datum, WGS84 is used.
	case 1: // Longitude/Latitude
	    {
		if (kunit != null &&
		    ! (kunit instanceof IlvAngularUnit))
		    throw new IlvBadProjectionParameter("Trying to use a " +
							"linear unit with geographic coordinate system");
		kcs = new IlvGeographicCoordinateSystem("Earth coordinate",
							(kdatum == null) ? IlvHorizontalShiftDatum.WGS84 : kdatum,
							IlvMeridian.GREENWICH,
							(kunit != null) ? (IlvAngularUnit)kunit : IlvAngularUnit.DEGREE,
							null);
	    }
	    break;

	case 2: // Cylindrical equal area (base coordinate system)
	    {
		kproj=new IlvCylindricalEqualAreaProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // Apply the latitude of standard parallel
		    ((IlvCylindricalEqualAreaProjection)kproj).setLatitudeOfTrueScale(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
	    }
	    break;
	// Six-parameter layout: false easting is at index 4 and false northing at index 5. For
	// example, {4, 46, 44, 49, 100, 200} sets meridian 4°, origin 46°, parallels 44° and 49°,
	// easting 100 and northing 200.
	case 3: // Lambert conic conformal (par1: central meridian; par2: origin latitude; par3: first standard parallel latitude; par4: second standard parallel latitude)
	    {
		kproj=new IlvLambertConformalConicProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : origin latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : first standard parallel latitude
		    ((IlvConicProjection)kproj).setSecantLatitude1(IlvAngularUnit.DEGREE.toKernel(projection_param[2]));
		}
		if(pary>3) { // par4 : second standard parallel latitude
		    ((IlvConicProjection)kproj).setSecantLatitude2(IlvAngularUnit.DEGREE.toKernel(projection_param[3]));
		}
		if(pary>4) { // par5 : false easting
		    kproj.setFalseEasting(projection_param[4]);
		}
		if(pary>5) { // par6 : false northing
		    kproj.setFalseNorthing(projection_param[5]);
		}
	    }
	    break;
	case 4: // Lambert azimuthal equal area (par1: central meridian; par2: center latitude)
	    {
		kproj=new IlvLambertAzimuthalEqualAreaProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
	    }
	    break;
	case 5: // Azimuthal equidistant (par1: central meridian; par2: center latitude)
	    {
		kproj=new IlvAzimuthalEquidistantProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
	    }
	    break;
	// Five-parameter layout: the scale factor takes index 2, so false easting and northing sit at
	// indices 3 and 4, one lower than in the conic cases.
	case 8: // Transverse Mercator (par1: central meridian; par2: center latitude; par3: scale factor; par4: false easting; par5: false northing)
	    {
		kproj=new IlvTransverseMercatorProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : scale factor
		    ((IlvTransverseMercatorProjection)kproj).setScaleFactor(projection_param[2]);
		}
		if(pary>3) { // par4 : false easting
		    kproj.setFalseEasting(projection_param[3]);
		}
		if(pary>4) { // par5 : false northing
		    kproj.setFalseNorthing(projection_param[4]);
		}
	    }
	    break;
	case 9:	// Alber's equal area (par1: central meridian; par2: latitude;
		// par3: first standard parallel latitude;
		// par4: second standard parallel latitude; par5: false easting; par6: false northing)
	    {
		kproj=new IlvAlbersEqualAreaProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : first standard parallel
		    ((IlvConicProjection)kproj).setSecantLatitude1(IlvAngularUnit.DEGREE.toKernel(projection_param[2]));
		}
		if(pary>3) { // par4 : second standard parallel
		    ((IlvConicProjection)kproj).setSecantLatitude2(IlvAngularUnit.DEGREE.toKernel(projection_param[3]));
		}
		if(pary>4) { // par5 : false easting
		    kproj.setFalseEasting(projection_param[4]);
		}
		if(pary>5) { // par6 : false northing
		    kproj.setFalseNorthing(projection_param[5]);
		}
	    }
	    break;
	case 10: // Mercator
	    {
		kproj=new IlvMercatorProjection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 11: // Miller cylindrical
	    {
		kproj=new IlvMillerCylindricalProjection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 12: // Robinson
	    {
		kproj=new IlvRobinsonProjection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 13: // Mollweide
	    {
		kproj=new IlvMollweideProjection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 14: // Eckert 4
	    {
		kproj=new IlvEckert4Projection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 15: // Eckert 6
	    {
		kproj=new IlvEckert6Projection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 16: // Sinusoidal
	    {
		kproj=new IlvSinusoidalProjection();
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	// The true-scale latitude is fixed at 45 degrees. Only par1 is read, and any further
	// parameters are ignored.
	case 17: /* Cylindrical equal area (standard parallel =  45)
		  */
	    {
		kproj=new IlvCylindricalEqualAreaProjection();
		((IlvCylindricalEqualAreaProjection)kproj).setLatitudeOfTrueScale(IlvAngularUnit.DEGREE.toKernel(45));
		applyCentralMeridian(kproj, projection_param);
	    }
	    break;
	case 19: /* Lambert conic conformal (Belgium)
		  (par1: central meridian; par2: origin latitude;
		  par3: first standard parallel; par4: second standard
		  parallel; par5: Easting; par6: Northing)*/
	    {
		// Starts from the BELGIUM preset, so each parameter left out keeps the preset's value
		// rather than the class default.
		kproj = IlvLambertConformalConicProjection.BELGIUM();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : origin latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : first standard parallel
		    ((IlvConicProjection)kproj).setSecantLatitude1(IlvAngularUnit.DEGREE.toKernel(projection_param[2]));
		}
		if(pary>3) { // par4 : second standard parallel
		    ((IlvConicProjection)kproj).setSecantLatitude2(IlvAngularUnit.DEGREE.toKernel(projection_param[3]));
		}
		if(pary>4) { // par5 : Easting
		    kproj.setFalseEasting(projection_param[4]);
		}
		if(pary>5) { // par6 : Northing
		    kproj.setFalseNorthing(projection_param[5]);
		}
	    }
	    break;
	case 20: // Stereographic (par1: central meridian; par2: center latitude; par3: scale factor; par4: false easting; par5: false northing)
	    {
		kproj = new IlvStereographicProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : scale factor
		    ((IlvStereographicProjection)kproj).setScaleFactor(projection_param[2]);
		}
		if(pary>3) { // par4 : false easting
		    kproj.setFalseEasting(projection_param[3]);
		}
		if(pary>4) { // par5 : false northing
		    kproj.setFalseNorthing(projection_param[4]);
		}
	    }
	    break;
	case 24: // Transverse Mercator (par1: central meridian; par2: center latitude; par3: scale factor; par4: false easting; par5: false northing)
	    {
		kproj=new IlvTransverseMercatorProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : scale factor
		    ((IlvTransverseMercatorProjection)kproj).setScaleFactor(projection_param[2]);
		}
		if(pary>3) { // par4 : false easting
		    kproj.setFalseEasting(projection_param[3]);
		}
		if(pary>4) { // par5 : false northing
		    kproj.setFalseNorthing(projection_param[4]);
		}
	    }
	    break;
	// No scale factor here, so false easting and northing sit at indices 2 and 3.
	case 27: // Polyconic (par1: central meridian; par2: latitude; par3: false easting; par4: false northing)
	    {
		kproj = new IlvPolyconicProjection();
		applyCentralMeridian(kproj, projection_param);
		if(pary>1) { // par2 : center latitude
		    kproj.setCentralParallel(IlvAngularUnit.DEGREE.toKernel(projection_param[1]));
		}
		if(pary>2) { // par3 : false easting
		    kproj.setFalseEasting(projection_param[2]);
		}
		if(pary>3) { // par4 : false northing
		    kproj.setFalseNorthing(projection_param[3]);
		}
	    }
	    break;
	// Returns before the datum binding, although the datum has already been built above.
	default: // Unknown projection
	    return null;
	}

	// 5. Bind the datum to the projection
	if(kdatum!=null && kproj!=null)
	    kproj.setDatum(kdatum);

	// kcs is already set only for csys 1, and kproj is non-null for every other supported code, so
	// this builds the projected system. The explicit form uses a radian geographic base with the
	// same WGS84 fallback as case 1.
	if (kcs == null && kproj != null) {
	    // 6. Creating the coordinate system (if needed)
	    if (kunit != null && ! (kunit instanceof IlvLinearUnit))
		throw new IlvBadProjectionParameter("Trying to use an angular unit with projected coordinate system");
	    if (kunit != null)
		kcs = new IlvProjectedCoordinateSystem(null,
						       new IlvGeographicCoordinateSystem("Earth coordinate",
											 (kdatum == null) ? IlvHorizontalShiftDatum.WGS84 : kdatum,
											 IlvMeridian.GREENWICH,
											 IlvAngularUnit.RADIAN,
											 null),
						       kproj,
						       (IlvLinearUnit)kunit,
						       "X", "Y");
	    else
		kcs = new IlvProjectedCoordinateSystem(null, kproj);
	}
	return kcs;
    }

    /**
     * This method produces an IlvHorizontalDatum object from a user id that
     * corresponds to a MapInfo reference system id number.
     * @param id A reference system id with corresponding IlvHorizontalDatum in
     * file datums_midmif.xml
     * @return An existing horizontal datum.
     */
    public IlvHorizontalDatum getDatum(int id) {
	// Keys in the datum file are decimal strings of the id; for example, 33 becomes "33".
	String key = String.valueOf(id);
	return loadDatumCollection().getDatum(key);
    }

    /**
     * The lock is the factory's Class object, which is the same object whichever thread resolves
     * it first, so concurrent first calls load the file once. If loading throws, datumCollection
     * stays null and the next call tries again.
     */
    private static IlvHorizontalDatumCollection loadDatumCollection() {
	synchronized(factoryClass == null ?
		     (factoryClass = classForName("ilog.views.maps.format.midmif.IlvMIFCoordinateSystemFactory")) : factoryClass) {
	    try {
		if (datumCollection == null) {
		    // The relative resource name resolves against this class's package, so the XML file
		    // must sit beside the class.
		    InputStream is = (factoryClass == null ?
				      (factoryClass = classForName("ilog.views.maps.format.midmif.IlvMIFCoordinateSystemFactory")) : factoryClass).getResourceAsStream("datums_midmif.xml");
		    // A missing resource is turned into an IOException so it takes the same error path as
		    // a failed read.
		    if (is == null) {
			throw new IOException((factoryClass == null ?
					       (factoryClass = classForName("ilog.views.maps.format.midmif.IlvMIFCoordinateSystemFactory")) : factoryClass) +
					      ".getResourceAsStream(" +
					      "datums_midmif.xml) returns null");
		    }
		    // Ellipsoids named by the datums are resolved from the kernel collection, not from
		    // ellipsoids_midmif.xml.
		    datumCollection =
			new IlvHorizontalDatumCollection(is, IlvEllipsoidCollection.GetKernelCollection());
		    is.close();
		}
		return datumCollection;
	    }
	    catch (IOException ex) {
		// Checked load errors are rethrown unchecked, so getDatum and getCSFromMidMIF need not
		// declare them.
		throw new RuntimeException("Cannot read mid/mif datum collection : "+ex.getMessage());
	    }
	    catch (IlvCollectionParseException ex) {
		throw new RuntimeException("Cannot get a mid/mif datum collection : "+ex.getMessage());
	    }
	}
    }

    /**
     * Par1 is always the central meridian in degrees. An empty array leaves the projection's
     * meridian as it was, and a null array throws NullPointerException.
     */
    private static void applyCentralMeridian(IlvProjection projection,
						 double[] projection_param) {
	if (projection_param.length>0) {
	    projection.setCentralMeridian(IlvAngularUnit.DEGREE.toKernel(projection_param[0]));
	}
    }

    /**
     * Shares the lock of loadDatumCollection, so the two files are never loaded at the same time.
     * Once set, ellipsoidCollection is never replaced, so reading it after the lock is released
     * returns the loaded collection. The key is the decimal string of the id.
     */
    private IlvEllipsoid loadEllipsoid(int custom_datum0) {
	synchronized(factoryClass == null ?
		     (factoryClass = classForName("ilog.views.maps.format.midmif.IlvMIFCoordinateSystemFactory")):factoryClass) {
	    if (ellipsoidCollection == null) {
		try {
		    InputStream is = (factoryClass == null ?
				      (factoryClass = classForName("ilog.views.maps.format.midmif.IlvMIFCoordinateSystemFactory"))
				      : factoryClass).getResourceAsStream("ellipsoids_midmif.xml");
		    if (is == null) {
			throw new IOException((factoryClass == null ?
					       (factoryClass = classForName("ilog.views.maps.format.midmif.IlvMIFCoordinateSystemFactory")) : factoryClass) +
					      ".getResourceAsStream(" +
					      "ellipsoids_midmif.xml) returns null");
		    }
		    ellipsoidCollection = new IlvEllipsoidCollection(is);
		    is.close();
		}
		catch (IOException ex) {
		    throw new RuntimeException("Cannot read mid/mif ellipsoid collection : "+ex.getMessage());
		}
		catch (IlvCollectionParseException ex) {
		    throw new RuntimeException("Cannot get a mid/mif ellipsoid collection : "+ex.getMessage());
		}
	    }
	}
	return ellipsoidCollection.getEllipsoid(String.valueOf(custom_datum0));
    }

    /**
     * Resolved lazily by name and used both as the lock and as the base for resource lookups. A
     * missing class becomes NoClassDefFoundError.
     */
    static Class factoryClass;
    static Class classForName(String cname){
	try {
	    Class c = Class.forName(cname);
	    return c;
	} catch (ClassNotFoundException exc) {
	    throw new NoClassDefFoundError(exc.getMessage());
	}
    }
}
