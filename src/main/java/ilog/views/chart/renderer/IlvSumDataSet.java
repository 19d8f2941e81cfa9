/*
 * Computes its points on each call from the two sets given to the constructor, which become
 * dataSets[0] and dataSets[1], so any change in either set shows up at once.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvDataSet;

/**
 * The point by point sum of two data sets: point i has the x of the first set and the sum of the
 * y values of point i of both sets. It has as many points as the shorter set.
 */
public class IlvSumDataSet extends IlvVirtualDataSet {

    public IlvSumDataSet(IlvDataSet ds1, IlvDataSet ds2) {
        super(new IlvDataSet[] {ds1, ds2});
    }

    public int getDataCount() {
        // The shorter set bounds the count, which keeps every index valid in both sets; for
        // example, sets of 5 and 3 points give 3.
        return Math.min(dataSets[0].getDataCount(), dataSets[1].getDataCount());
    }

    public double getXData(int idx) {
        return dataSets[0].getXData(idx);
    }

    public double getYData(int idx) {
        return dataSets[0].getYData(idx) + dataSets[1].getYData(idx);
    }
}
