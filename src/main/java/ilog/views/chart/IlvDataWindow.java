/*
 * Pairs an x interval and a y interval into a data rectangle, with an inclusive point test.
 */
package ilog.views.chart;

/**
 * A rectangle in the data domain, made of an x interval and a y interval.
 */
public class IlvDataWindow {
    /** The x range. */
    public IlvDataInterval xRange;
    /** The y range. */
    public IlvDataInterval yRange;

    /**
     * Creates a window from an x range and a y range. The intervals are copied.
     */
    public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange) {
        // The bounds are copied into new intervals, so later changes to the arguments do not move
        // the window.
        this.xRange = new IlvDataInterval(xRange.min, xRange.max);
        this.yRange = new IlvDataInterval(yRange.min, yRange.max);
    }

    /**
     * Tests whether the point (x, y) lies inside this window.
     */
    public final boolean isInside(double x, double y) {
        // A point is inside only if both coordinates are, borders included.
        return xRange.isInside(x) && yRange.isInside(y);
    }

    public String toString() {
        return "x" + xRange + " y" + yRange;
    }
}
