/*
 * A mutable, serializable point of three doubles with value-based equals and hashCode. The
 * constructors and clone all copy field by field, so a copy never shares state with its source.
 */
package ilog.views.maps;

import java.io.Serializable;

/**
 * A coordinate with double precision: longitude/latitude in radians, or plane
 * x/y, and an optional height z.
 */
public class IlvCoordinate implements Serializable, Cloneable {
    /** The first coordinate (longitude or easting). */
    public double x;
    /** The second coordinate (latitude or northing). */
    public double y;
    /** The third coordinate (height). */
    public double z;

    /**
     * Creates the coordinate (0, 0, 0).
     */
    public IlvCoordinate() {
    }

    /**
     * Creates a coordinate.
     * @param x The first coordinate.
     * @param y The second coordinate.
     */
    public IlvCoordinate(double x, double y) {
        // z keeps its default of 0, so new IlvCoordinate(1, 2) prints as "(1.0, 2.0, 0.0)".
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a copy of a coordinate.
     * @param c The coordinate to copy.
     */
    public IlvCoordinate(IlvCoordinate c) {
        x = c.x;
        y = c.y;
        z = c.z;
    }

    /**
     * Returns a copy of this coordinate.
     */
    public Object clone() {
        // Goes through the copy constructor instead of super.clone(), so no
        // CloneNotSupportedException can arise and all three fields are copied.
        return new IlvCoordinate(this);
    }

    /**
     * Two coordinates are equal when their three values are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvCoordinate))
            return false;
        IlvCoordinate c = (IlvCoordinate) obj;
        return c.x == x && c.y == y && c.z == z;
    }

    public int hashCode() {
        // The components get different weights (31 for x, 17 for y, 1 for z), so swapping the x
        // and y values usually changes the hash.
        return Double.hashCode(x) * 31 + Double.hashCode(y) * 17 + Double.hashCode(z);
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
