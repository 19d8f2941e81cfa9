package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * The IlvUnit class specifies a unit of measurement, as well as spacial or
 * angular units of measure.
 */
public abstract class IlvUnit
    implements IlvPersistentObject {
    private String      name;
    private String      abbreviation;

    /**
     * Creates a new unit with a name and an abbreviation.
     * 
     * @param name
     *            the unit name
     * @param abbreviation
     *            the unit abbreviation
     */
    protected IlvUnit(String name, String abbreviation) {
        this.name = name;
        this.abbreviation = abbreviation;
    }

    /**
     * Creates a new unit by cloning an existing one.
     * 
     * @param u
     *            the unit to clone
     */
    protected IlvUnit(IlvUnit u) {
        name = u.getName();
        abbreviation = u.getAbbreviation();
    }

    /**
     * The constructor called when a unit is read from a stream.
     * 
     * @param stream
     *            the input stream to read in
     * @throws IlvReadFileException
     *             if there is a problem reading the unit
     */
    protected IlvUnit(final IlvInputStream stream)
        throws IlvReadFileException {
        // Missing fields are tolerated: each value stays null. Since write skips null fields, a
        // unit read back from a stream keeps the same missing values.
        name = null;
        abbreviation = null;
        try {
            name = stream.readString("name");
        } catch (IlvFieldNotFoundException e) {
            // No "name" field.
        }
        try {
            abbreviation = stream.readString("abbreviation");
        } catch (IlvFieldNotFoundException e) {
            // no "abbreviation" field.
        }
    }

    /**
     * Saves this unit into the specified output stream.
     * 
     * @param stream
     *            the output stream to which to write this unit
     * @exception IOException
     *                a basic I/O exception
     */
    public void write(IlvOutputStream stream)
        throws IOException {
        // Only non-null fields are written, and the stream constructor treats each field as
        // optional.
        if (getName() != null) {
            stream.write("name", getName());
        }
        if (getAbbreviation() != null) {
            stream.write("abbreviation", getAbbreviation());
        }
    }

    /**
     * Returns the full name for this unit of measure.
     * 
     * @return the full name for this unit of measure.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a short symbol for this unit of measure.
     * 
     * @return the abbreviation for this unit of measure
     */
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Returns a string representation of this unit.
     */
    public String toString() {
        // A unit without an abbreviation prints as an empty string rather than "null".
        if (getAbbreviation() == null) {
            return "";
        }
        return getAbbreviation();
    }

    /**
     * Converts a value from the current unit into the kernel unit.
     * 
     * @param value
     *            a double value in this unit to be converted into the kernel
     *            units
     * @return the given value expressed in kernel units
     */
    public abstract double toKernel(double value);

    /**
     * Converts a value from the kernel unit to the current unit.
     * 
     * @param value
     *            a double value in the kernel units to be converted into this
     *            unit
     * @return the given value expressed in this unit
     */
    public abstract double fromKernel(double value);

    /**
     * Tests whether the method receiver is the same kind of unit as the method
     * argument.
     * 
     * @param unit
     *            the unit to compare to this unit
     * @return <code>true</code> if the method argument is the same kind of unit
     *         as this one.
     */
    public abstract boolean equivalent(IlvUnit unit);

    /**
     * Two units are equal only when equivalent() accepts the argument and both the names and the
     * abbreviations match. Two nulls count as a match. For example, equivalent units named "Meter"
     * and null are not equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvUnit)) {
            return false;
        } else {
            IlvUnit other = (IlvUnit) obj;
            if (this.equivalent(other)) {
                boolean b = false;
                if (other.getName() == null && this.getName() == null) {
                    b = true;
                } else if (other.getName() != null
                           && this.getName() != null
                           && other.getName().equals(this.getName())) {
                    b = true;
                }
                if (!b) {
                    return false;
                }
                b = false;
                if (other.getAbbreviation() == null
                    && this.getAbbreviation() == null) {
                    b = true;
                } else if (other.getAbbreviation() != null
                           && this.getAbbreviation() != null
                           && other.getAbbreviation().equals(this
                                                                 .getAbbreviation())) {
                    b = true;
                }
                if (!b) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Retrieves the unit with the specified abbreviation registered in the
     * registry. The registry is global to all the maps applications running in
     * the same JVM.
     * 
     * @param abbreviation
     *            the abbreviation of the unit to search for
     * @return the corresponding unit, or <code>null</code> if such a unit is
     *         not registered
     * @see #GetRegisteredUnits
     */
    public static IlvUnit GetRegisteredUnit(String abbreviation) {
        // The lookup goes through the lazily created shared registry, which starts out holding the
        // default units.
        return getRegistry().getUnit(abbreviation);
    }

    /**
     * Returns all the units registered in the opened maps.
     * 
     * @return an enumeration of all the units.
     * @see #GetRegisteredUnit
     */
    public static Enumeration GetRegisteredUnits() {
        return getRegistry().getUnits();
    }

    /**
     * Cached Class object of IlvUnit. It is used as the lock that guards creation of the registry.
     */
    static Class unitClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
     * throws clause.
     */
    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static _UnitCollection unitCollection = null;

    /**
     * Creates the registry on first use. Creation happens while holding the lock on the IlvUnit
     * class object, so concurrent first callers share a single collection.
     */
    private static _UnitCollection getRegistry() {
        Class theClass = unitClass == null
            ? unitClass = classForName("ilog.views.maps.IlvUnit")
            : unitClass;
        synchronized (theClass) {
            if (unitCollection == null) {
                unitCollection = new _UnitCollection();
            }
            return unitCollection;
        }
    }
}
