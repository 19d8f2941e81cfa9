/*
 * Maps a Date to its time in milliseconds and back, for use as chart values.
 */
package ilog.views.chart.data;

import java.util.Date;

/**
 * Converts dates to and from their time in milliseconds. A <code>null</code> cell gives NaN.
 */
public class IlvDateConverter implements IlvDataConverter {
    public double toValue(Object o) {
        return (o == null) ? Double.NaN : ((Date) o).getTime();
    }

    public Object toObject(double v) {
        // Fractional milliseconds are dropped by the long cast.
        return new Date((long) v);
    }
}
