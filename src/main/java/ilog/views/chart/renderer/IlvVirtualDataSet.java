/*
 * Holds the source data sets, and subclasses compute their count and values from them. The array
 * passed in is stored as given, not copied.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;

/**
 * A data set whose points are computed from other data sets, which it reads on each access.
 */
public abstract class IlvVirtualDataSet extends IlvAbstractDataSet {
    /** The data sets the points are computed from. */
    protected IlvDataSet[] dataSets;

    protected IlvVirtualDataSet(IlvDataSet[] dataSets) {
        this.dataSets = dataSets;
    }
}
