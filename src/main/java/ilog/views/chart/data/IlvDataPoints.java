/*
 * Pairs the x and y arrays of a point set with a parallel array holding each point's index in its
 * source data set, so that a point found inside a window can be traced back to that data set.
 */
package ilog.views.chart.data;

import ilog.views.chart.IlvDoublePoints;

/**
 * Points taken from a data set, with the index of each point in that data set.
 */
public class IlvDataPoints extends IlvDoublePoints {
    private int[] indices;

    public IlvDataPoints(double[] xValues, double[] yValues, int[] indices, int size) {
        super(xValues, yValues, size);
        this.indices = indices;
    }

    /**
     * Returns the indices of the points. Only the first <code>size()</code> entries are meaningful.
     */
    public final int[] getIndices() {
        return indices;
    }

    /**
     * Replaces the indices and the number of points.
     */
    public void setIndices(int[] indices, int size) {
        this.indices = indices;
        // The superclass size is replaced together with the indices, so the two always change as
        // one.
        this.size = size;
    }
}
