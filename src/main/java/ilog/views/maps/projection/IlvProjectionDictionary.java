/*
 * Maps projection names to new projection instances. The constructor seeds a name list with
 * built-in projections. getProjection first tries a class registered under the name, built by
 * reflection through its public no-argument constructor. Otherwise it falls back to a fixed chain
 * of built-in names, and returns null when the name is not in the list. registerProjection checks
 * that the class descends from IlvProjection and adds its name once. unregisterProjection drops
 * both the class and the name, so an unregistered built-in name also stops resolving.
 */
package ilog.views.maps.projection;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that maintains the list of supported projection.
 */
public class IlvProjectionDictionary
    implements Serializable 
{
    /**
     * Stores the classes of registered projections.
     */
    private Hashtable registeredClasses = new Hashtable();
    /**
     * Stores the names of projections.
     */
    private Vector projectionNames = new Vector();
    
    /**
     * Constructor.
     */
    public IlvProjectionDictionary() {
	// These additions set the order in which getProjectionNames enumerates names; each name must
	// equal a branch string in getProjection exactly, or it is listed yet yields null.
	projectionNames.addElement("Albers Equal Area");
	projectionNames.addElement("Azimuthal Equidistant");
	projectionNames.addElement("Cassini");
	projectionNames.addElement("Cylindrical Equal Area");
	projectionNames.addElement("Eckert IV");
	projectionNames.addElement("Eckert VI");
	projectionNames.addElement("Equidistant Cylindrical Projection");
	projectionNames.addElement("French Lambert");
	projectionNames.addElement("Geographic");
	projectionNames.addElement("Gnomonic");
	projectionNames.addElement("Lambert Azimuthal Equal Area");
	projectionNames.addElement("Lambert Conformal Conic");
	projectionNames.addElement("Lambert Equal Area Conic");
	projectionNames.addElement("Mercator");
	projectionNames.addElement("Miller Cylindrical");
	projectionNames.addElement("Mollweide");
	projectionNames.addElement("Oblique Mercator");
	projectionNames.addElement("Orthographic");
	projectionNames.addElement("Polyconic");
	projectionNames.addElement("Robinson");
	projectionNames.addElement("Sinusoidal");
	projectionNames.addElement("Stereographic");
	projectionNames.addElement("Transverse Mercator");
	projectionNames.addElement("Universal Polar Stereographic");
	projectionNames.addElement("Universal Transverse Mercator");
	projectionNames.addElement("Wagner IV");
    }

    /**
     * Creates a projection instance from its name.
     * @param projectionName The projection name.
     * @return the projection.
     */
    public IlvProjection getProjection(String projectionName) {
	// Registered classes are tried before the built-in chain, so registering under a built-in name
	// such as "Mercator" replaces the built-in class for later calls.
	IlvProjection result = createRegisteredProjection(projectionName);
	if(result!=null)
	    return result;
	// This guard makes a built-in name removed by unregisterProjection return null even though a
	// branch below would still match it.
	if(!projectionNames.contains(projectionName))
	    return null;
	// Matching uses equals, so it is case-sensitive: "mercator" reaches the final else and returns
	// null.
	if(projectionName.equals("Albers Equal Area"))
	    return new IlvAlbersEqualAreaProjection();
	else if(projectionName.equals("Azimuthal Equidistant"))
	    return new IlvAzimuthalEquidistantProjection();
	else if(projectionName.equals("Cassini"))
	    return new IlvCassiniProjection();
	else if(projectionName.equals("Cylindrical Equal Area"))
	    return new IlvCylindricalEqualAreaProjection();
	else if(projectionName.equals("Eckert IV"))
	    return new IlvEckert4Projection();
	else if(projectionName.equals("Eckert VI"))
	    return new IlvEckert6Projection();
	else if(projectionName.equals("Equidistant Cylindrical Projection"))
	    return new IlvEquidistantCylindricalProjection();
	else if(projectionName.equals("French Lambert"))
	    return new IlvFrenchLambertProjection();
	else if(projectionName.equals("Geographic"))
	    return new IlvGeographicProjection();
	else if(projectionName.equals("Gnomonic"))
	    return new IlvGnomonicProjection();
	else if(projectionName.equals("Lambert Azimuthal Equal Area"))
	    return new IlvLambertAzimuthalEqualAreaProjection();
	else if(projectionName.equals("Lambert Conformal Conic"))
	    return new IlvLambertConformalConicProjection();
	else if(projectionName.equals("Lambert Equal Area Conic"))
	    return new IlvLambertEqualAreaConicProjection();
	else if(projectionName.equals("Mercator"))
	    return new IlvMercatorProjection();
	else if(projectionName.equals("Miller Cylindrical"))
	    return new IlvMillerCylindricalProjection();
	else if(projectionName.equals("Mollweide"))
	    return new IlvMollweideProjection();
	else if(projectionName.equals("Oblique Mercator"))
	    return new IlvObliqueMercatorProjection();
	else if(projectionName.equals("Orthographic"))
	    return new IlvOrthographicProjection();
	else if(projectionName.equals("Polyconic"))
	    return new IlvPolyconicProjection();
	else if(projectionName.equals("Robinson"))
	    return new IlvRobinsonProjection();
	else if(projectionName.equals("Sinusoidal"))
	    return new IlvSinusoidalProjection();
	else if(projectionName.equals("Stereographic"))
	    return new IlvStereographicProjection();
	else if(projectionName.equals("Transverse Mercator"))
	    return new IlvTransverseMercatorProjection();
	else if(projectionName.equals("Universal Polar Stereographic"))
	    return new IlvUniversalPolarStereographicProjection();
	else if(projectionName.equals("Universal Transverse Mercator"))
	    return new IlvUniversalTransverseMercatorProjection();
	else if(projectionName.equals("Wagner IV"))
	    return new IlvWagner4Projection();
	else
	    return null;
    }

    /**
     * Returns null both when no class is registered and when instantiation fails for any reason,
     * such as no public no-argument constructor, an abstract class or a throwing constructor.
     * getProjection then falls through to the built-in chain.
     */
    private IlvProjection createRegisteredProjection(String projectionName) {
	Class cls = (Class)registeredClasses.get(projectionName);
	if(cls!=null){
	    try {
		// A null parameter-type array is treated as an empty one, so this looks up the no-argument
		// constructor.
		Constructor con = cls.getConstructor(null);
		return (IlvProjection)con.newInstance(null);
	    } catch(Exception e) {
		return null;
	    }
	}
	return null;
    }
    
    /**
     * Returns the list of supported projections names.
     * @return the projection names.
     */
    public Enumeration getProjectionNames() {
	return projectionNames.elements();
    }

    /**
     * Registers a new projection.
     * Note: if the projection is already defined this will override it
     * @param name The projection name
     * @param cls The projection class
     */
    public void registerProjection(String name, Class cls) {
	// The walk starts at the direct superclass, so passing IlvProjection itself, an interface or
	// an unrelated class reaches null and is rejected.
	Class superClass = cls.getSuperclass();
	while(superClass!=null) {
	    if(superClass.equals(IlvProjection.class))
		break;
	    superClass = superClass.getSuperclass();
	}
	if(superClass==null) {
	    throw new IllegalArgumentException("Not a subclass of ilog.views.maps.projection.IlvProjection");
	}
	// The name enters the list only once; registering the same name again just replaces the class
	// in the table.
	if(!projectionNames.contains(name))
	    projectionNames.addElement(name);
	registeredClasses.put(name, cls);
    }

    /**
     * Unregisters a projection.
     * @param name The projection name
     * @return true if the projection has been unregister
     */
    public boolean unregisterProjection(String name) {
	// The name is removed even for a built-in projection, and the return value reports only
	// whether the name was in the list.
	registeredClasses.remove(name);
	return projectionNames.removeElement(name);
    }
}
