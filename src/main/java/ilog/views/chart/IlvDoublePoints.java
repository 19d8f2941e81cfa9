/*
 * Holds a point list as two parallel arrays and a count; the arrays are shared with whoever
 * supplied them.
 */
package ilog.views.chart;

/**
 * A list of points held as two arrays of x and y values.
 */
public class IlvDoublePoints {
    protected double[] xValues;
    protected double[] yValues;
    protected int size;

    /**
     * Creates a list of <code>size</code> points from the given arrays, which are not copied.
     */
    public IlvDoublePoints(double[] xValues, double[] yValues, int size) {
        // The arrays are kept as given, so both must hold at least size entries, and changes made
        // through either reference are visible to both.
        this.xValues = xValues;
        this.yValues = yValues;
        this.size = size;
    }

    /**
     * Returns the x values. Only the first <code>size()</code> entries are meaningful.
     */
    public final double[] getXValues() {
        // This is the array itself, not a copy, so writing to it changes the points.
        return xValues;
    }

    /**
     * Returns the y values. Only the first <code>size()</code> entries are meaningful.
     */
    public final double[] getYValues() {
        return yValues;
    }

    /**
     * Returns the number of points.
     */
    public final int size() {
        return size;
    }
}
