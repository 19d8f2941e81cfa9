/*
 * Holds the list of units behind IlvUnit's registry, which creates a single instance lazily while
 * locked on the IlvUnit class. The constructor fills the list with the predefined linear and
 * angular units. add appends further units, and a lookup by abbreviation scans the list in
 * insertion order.
 */
package ilog.views.maps;

import java.util.Enumeration;
import java.util.Vector;

class _UnitCollection {
    Vector units;

    public _UnitCollection() {
        units = new Vector();
        addDefaultUnits();
    }

    /**
     * Duplicates are not checked. Because getUnit returns the first match, a later unit with an
     * existing abbreviation appears in getUnits but is never returned by getUnit.
     */
    public final void add(IlvUnit u) {
        units.addElement(u);
    }

    public final Enumeration getUnits() {
        return (units.elements());
    }

    public final IlvUnit getUnit(String name) {
        for (Enumeration e = units.elements(); e.hasMoreElements();) {
            IlvUnit unit = (IlvUnit) e.nextElement();
            // Case is ignored, so "KM" and "km" both find the kilometer unit.
            if (unit.getAbbreviation().equalsIgnoreCase(name)) {
                return (unit);
            }
        }
        return (null);
    }

    /**
     * Registers the predefined linear and angular units.
     */
    void addDefaultUnits() {
        // Shared constants are added where the unit classes provide them, and new instances are
        // built for the other units. For example, getUnit("m") returns the very object
        // IlvLinearUnit.METER.
        add(IlvLinearUnit.METER);
        add(IlvLinearUnit.KILOMETER);
        add(new IlvLinearUnit(0.1, "dm", "Decimeter"));
        add(new IlvLinearUnit(0.01, "cm", "Centimeter"));
        add(new IlvLinearUnit(0.001, "mm", "Millimeter"));
        add(IlvLinearUnit.KMI);
        add(new IlvLinearUnit(0.0254, "in", "International Inch"));
        add(IlvLinearUnit.FT);
        add(new IlvLinearUnit(0.9144, "yd", "International Yard"));
        add(IlvLinearUnit.MI);
        add(new IlvLinearUnit(1.8288, "fath", "International Fathom"));
        add(new IlvLinearUnit(20.1168, "ch", "International Chain"));
        add(new IlvLinearUnit(0.201168, "link", "International Link"));

        add(new IlvLinearUnit(0.025400050800101603, "us-in",
                              "U.S. Surveyor's Inch"));
        add(new IlvLinearUnit(0.304800609601219, "us-ft",
                              "U.S. Surveyor's Foot"));
        add(new IlvLinearUnit(0.914401828803658, "us-yd",
                              "U.S. Surveyor's Yard"));
        add(new IlvLinearUnit(20.11684023368047, "us-ch",
                              "U.S. Surveyor's Chain"));
        add(new IlvLinearUnit(1609.347218694437, "us-mi",
                              "U.S. Surveyor's Statute Mile"));

        add(new IlvLinearUnit(0.91439523, "ind-yd", "Indian Yard"));
        add(new IlvLinearUnit(0.30479841, "ind-ft", "Indian Foot"));
        add(new IlvLinearUnit(20.11669506, "ind-ch", "Indian Chain"));
        add(IlvAngularUnit.RADIAN);
        add(IlvAngularUnit.DEGREE);
        add(IlvAngularUnit.GRAD);
    }

}
