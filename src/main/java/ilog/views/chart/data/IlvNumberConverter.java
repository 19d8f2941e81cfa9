/*
 * Turns any Number cell into a double, and turns a double back into an object of the configured
 * number class.
 */
package ilog.views.chart.data;

/**
 * Converts numbers of one class (Short, Integer, Long, Float or Double). A <code>null</code> cell
 * gives NaN.
 */
public class IlvNumberConverter implements IlvDataConverter {
    private Class numberClass;

    /**
     * @param numberClass the class of the objects returned by {@link #toObject}.
     */
    public IlvNumberConverter(Class numberClass) {
        this.numberClass = numberClass;
    }

    public double toValue(Object o) {
        return (o == null) ? Double.NaN : ((Number) o).doubleValue();
    }

    public Object toObject(double v) {
        // Integral classes round half up through Math.round, so 2.5 gives 3 and -2.5 gives -2; any
        // class not listed here, null included, yields a Double.
        if (numberClass == Short.class) {
            return Short.valueOf((short) Math.round(v));
        } else if (numberClass == Integer.class) {
            return Integer.valueOf((int) Math.round(v));
        } else if (numberClass == Long.class) {
            return Long.valueOf(Math.round(v));
        } else if (numberClass == Float.class) {
            return Float.valueOf((float) v);
        }
        return Double.valueOf(v);
    }
}
