/*
 * Parses a cell's text as a double and writes a double back as its decimal text.
 */
package ilog.views.chart.data;

/**
 * Converts strings that hold numbers. A <code>null</code> or empty cell gives NaN.
 */
public class IlvStringConverter implements IlvDataConverter {
    public double toValue(Object o) {
        String s = (o == null) ? "" : o.toString().trim();
        // Non-numeric text throws NumberFormatException.
        return (s.length() == 0) ? Double.NaN : Double.parseDouble(s);
    }

    public Object toObject(double v) {
        return String.valueOf(v);
    }
}
