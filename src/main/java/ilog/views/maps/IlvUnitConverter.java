package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class defines a unit converter, which can be used to convert a numerical
 * value expressed in an arbitrary unit of length into a value expressed in
 * meters or to convert meters into the specified unit. To register a unit
 * converter, you must identify it by a name. The name is the character string
 * that you will use to get its reference from the method
 * {@link #GetRegisteredConverter GetRegisteredConverter}.
 */
public class IlvUnitConverter
    implements Serializable, IlvPersistentObject {

    /**
     * Always 1.0 / toMeters, so fromMeters can multiply instead of dividing. A toMeters of 0 makes
     * this infinite, because double division by zero does not throw.
     */
    double inverseFactor;
    double toMeters;
    String unit;
    String description = null;

    /**
     * The registry is static, so it is shared by every map application in the same JVM.
     */
    private static final IlvUnitCollection converters = new IlvUnitCollection(
        true);

    /**
     * Creates a new unit converter by specifying both the unit name and its
     * conversion factor to meters. The name is the character string that you
     * will use to get its reference from the method
     * {@link #GetRegisteredConverter GetRegisteredConverter}.
     * 
     * @param toMeters
     *            the value to multiply to get meters
     * @param unit
     *            a short string specifying this unit name, such as "mi" or "km"
     */
    public IlvUnitConverter(double toMeters, String unit) {
        setValues(toMeters, unit, null);
    }

    /**
     * Creates a new unit converter by specifying a unit name, a conversion
     * factor to meters, and a longer description of the unit.
     * 
     * @param toMeters
     *            the value to multiply to get meters
     * @param unit
     *            a short string specifying this unit name, such as "mi" or "km"
     * @param description
     *            a longer description of this unit
     */
    public IlvUnitConverter(double toMeters, String unit, String description) {
        setValues(toMeters, unit, description);
    }

    /**
     * The constructor that is called when a unit converter is read from a
     * stream.
     * 
     * @param stream
     *            the stream to read
     * @throws IlvReadFileException
     *             if there is a problem reading from the input stream
     */
    public IlvUnitConverter(IlvInputStream stream)
        throws IlvReadFileException {
        // Only toMeters is read outside the try blocks, so it is the one required field. A missing
        // unit or description field leaves that value null.
        double toMeters = stream.readDouble("toMeters");
        String unitName = null;
        String description = null;
        try {
            unitName = stream.readString("unit");
        } catch (IlvFieldNotFoundException e1) {
            // no "unit" field.
        }
        try {
            description = stream.readString("description");
        } catch (IlvFieldNotFoundException e) {
            // no "description" field.
        }
        setValues(toMeters, unitName, description);
    }

    /**
     * Every constructor goes through here, which keeps toMeters and inverseFactor consistent. For
     * example, a toMeters of 1609.344 gives an inverseFactor of about 0.000621371.
     */
    private void setValues(double toMeters, String unitName, String description) {
        this.toMeters = toMeters;
        this.inverseFactor = 1.0 / toMeters;
        this.unit = unitName;
        this.description = description;
    }

    /**
     * Returns the name of this unit.
     * 
     * @return the name of this unit
     * @see ilog.views.maps.IlvUnit#getName
     */
    public final String getUnit() {
        return unit;
    }

    /**
     * Returns an optional longer description of this unit.
     * 
     * @return a longer description of this unit
     * @see #IlvUnitConverter(double, java.lang.String, java.lang.String)
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Returns the value to multiply an amount expressed in this unit to obtain
     * an amount expressed in meters.
     * 
     * @return the value to multiply an amount expressed in this unit in order
     *         to get its value expressed in meters
     */
    public final double getToMeters() {
        return (toMeters);
    }

    /**
     * Converts an amount expressed in meters into the equivalent amount
     * expressed in this unit.
     * 
     * @param value
     *            the amount to convert
     * @return the amount converted into the current unit
     */
    public final double fromMeters(double value) {
        // Example with MI: 3218.688 meters times 1/1609.344 gives 2.0 miles, up to floating-point
        // rounding.
        return value * inverseFactor;
    }

    /**
     * Converts an amount expressed in this unit into an equivalent distance
     * expressed in meters.
     * 
     * @param value
     *            the value converted into meters
     * @return the value in meters
     */
    public final double toMeters(double value) {
        // Example with FT: 10 feet times 0.3048 gives 3.048 meters.
        return value * toMeters;
    }

    /**
     * Retrieves the unit converter registered in the registry and whose name is
     * the specified name. The registry is global to all the map applications
     * running in the same JVM.
     * 
     * @param name
     *            the name of the converter to get
     * @return the converter with this name, or <code>null</code> if not found
     * @see #GetRegisteredConverters
     */
    public static IlvUnitConverter GetRegisteredConverter(String name) {
        return converters.getUnitConverter(name);
    }

    /**
     * Returns all the converters registered in the opened map applications.
     * 
     * @return an enumeration of all the converters.
     * @see #GetRegisteredConverter
     */
    public static Enumeration GetRegisteredConverters() {
        return converters.getUnitConverters();
    }

    /**
     * The meter converter.
     */
    public static final IlvUnitConverter METERS = new IlvUnitConverter(1.0,
                                                                       "m",
                                                                       "Meter");

    /**
     * The kilometer converter.
     */
    public static final IlvUnitConverter KILOMETERS = new IlvUnitConverter(
        1000.0,
        "km",
        "Kilometer");

    /**
     * The International nautical mile converter.
     */
    public static final IlvUnitConverter KMI = new IlvUnitConverter(1852.0,
                                                                    "kmi",
                                                                    "International Nautical Mile");

    /**
     * The International foot converter.
     */
    public static final IlvUnitConverter FT = new IlvUnitConverter(0.3048,
                                                                   "ft",
                                                                   "International Foot");

    /**
     * The International statute mile converter.
     */
    public static final IlvUnitConverter MI = new IlvUnitConverter(1609.344,
                                                                   "mi",
                                                                   "International Statute Mile");

    /**
     * Saves the parameters of this unit converter into a stream.
     * 
     * @param stream
     *            the stream into which to write this object
     * @exception java.io.IOException
     *                if there is a problem writing its properties to the stream
     */
    public void write(IlvOutputStream stream)
        throws IOException {
        // toMeters is always written because the reading constructor requires it. The optional
        // fields are written only when they are non-null.
        stream.write("toMeters", toMeters);
        if (unit != null) {
            stream.write("unit", unit);
        }
        if (description != null) {
            stream.write("description", description);
        }
    }

}
