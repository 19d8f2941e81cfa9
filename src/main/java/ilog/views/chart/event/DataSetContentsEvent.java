/*
 * Event a data set sends to its listeners to say what kind of change happened to its points.
 */
package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

import java.util.EventObject;

/**
 * Tells that the points of a data set changed, from index <code>firstIdx</code> to
 * <code>lastIdx</code>.
 */
public class DataSetContentsEvent extends EventObject {
    /** Points are about to change. */
    public static final int BEFORE_DATA_CHANGED = 1;
    /** Points have changed. Sent after {@link #BEFORE_DATA_CHANGED}. */
    public static final int AFTER_DATA_CHANGED = 2;
    /** Points have changed, with no preceding {@link #BEFORE_DATA_CHANGED}. */
    public static final int DATA_CHANGED = 3;
    /** Any part of the data set may have changed, including its size. */
    public static final int FULL_UPDATE = 6;

    private int type;

    /**
     * Creates an event about the single point <code>idx</code>.
     */
    public DataSetContentsEvent(IlvDataSet dataSet, int type, int idx) {
        // A single point is a range whose first and last index are equal.
        this(dataSet, type, idx, idx);
    }

    /**
     * Creates an event about the points <code>firstIdx</code> to <code>lastIdx</code>.
     */
    public DataSetContentsEvent(IlvDataSet dataSet, int type, int firstIdx, int lastIdx) {
        // Only the data set, as source, and the type are kept; the index range is not stored, so
        // listeners learn only the kind of change.
        super(dataSet);
        this.type = type;
    }

    public final IlvDataSet getDataSet() {
        return (IlvDataSet) getSource();
    }

    public final int getType() {
        return type;
    }
}
