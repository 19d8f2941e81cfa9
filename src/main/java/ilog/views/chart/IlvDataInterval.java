/*
 * A closed range of doubles, with public and mutable bounds.
 */
package ilog.views.chart;

/**
 * An interval of values in the data domain, from <code>min</code> to <code>max</code>.
 */
public class IlvDataInterval {
    /** The lower bound. */
    public double min;
    /** The upper bound. */
    public double max;

    /**
     * Creates an interval with the given bounds.
     */
    public IlvDataInterval(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Tests whether <code>v</code> lies inside this interval, bounds included.
     */
    public final boolean isInside(double v) {
        // Both bounds count as inside. If min is greater than max, nothing is inside, and NaN is
        // never inside.
        return v >= min && v <= max;
    }

    public String toString() {
        return "[" + min + ", " + max + "]";
    }
}
