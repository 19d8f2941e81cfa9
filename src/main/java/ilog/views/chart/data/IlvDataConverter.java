package ilog.views.chart.data;

/**
 * Converts the values of a table cell to and from the double values of a data set.
 */
public interface IlvDataConverter {
    /**
     * Returns the double value of the cell value <code>o</code>.
     */
    double toValue(Object o);

    /**
     * Returns the cell value for the double <code>v</code>.
     */
    Object toObject(double v);
}
