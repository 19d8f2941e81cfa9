/*
 * Keeps a list of unit converters, optionally seeded from every registered linear unit, and finds
 * one by name with a case-insensitive linear search. The search runs in insertion order, so when
 * two converters have unit strings that differ only in case, the first one added is always
 * returned.
 */
package ilog.views.maps;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The registry of unit converters, looked up by unit name.
 */
class IlvUnitCollection {
    private Vector converters = new Vector();

    /**
     * Creates the registry.
     * @param addDefaults Whether the default converters are registered. They
     * are created here, since the constants of IlvUnitConverter are not yet set
     * when its registry is built.
     */
    IlvUnitCollection(boolean addDefaults) {
        // Registered units that are not linear are skipped; each linear unit gives one converter
        // built from its meters-per-unit factor, abbreviation and name.
        if (addDefaults) {
            Enumeration e = IlvUnit.GetRegisteredUnits();
            while (e.hasMoreElements()) {
                Object u = e.nextElement();
                if (u instanceof IlvLinearUnit) {
                    IlvLinearUnit lu = (IlvLinearUnit) u;
                    converters.addElement(new IlvUnitConverter(lu.getMetersPerUnit(),
                                                               lu.getAbbreviation(),
                                                               lu.getName()));
                }
            }
        }
    }

    /**
     * Returns the converter with the given unit name, ignoring case, or null.
     */
    IlvUnitConverter getUnitConverter(String name) {
        for (Enumeration e = converters.elements(); e.hasMoreElements();) {
            IlvUnitConverter c = (IlvUnitConverter) e.nextElement();
            // A null name never matches, because equalsIgnoreCase returns false for null, so the
            // method then returns null.
            if (c.getUnit().equalsIgnoreCase(name))
                return c;
        }
        return null;
    }

    /**
     * Returns the registered converters.
     */
    Enumeration getUnitConverters() {
        // The enumeration reads the stored list directly rather than a snapshot of it.
        return converters.elements();
    }
}
