/*
 * Converts a byte range of text into an int or a double, decoding the bytes as ISO-8859-1 and
 * trimming them before handing them to the Java parsers.
 */
package ilog.views.maps.internalutil;

import java.nio.charset.StandardCharsets;

/**
 * Parses numbers written as text in a byte buffer.
 */
public class TextFormat {

    private TextFormat() {
    }

    /**
     * Returns the integer written in <code>buff</code> from <code>beg</code> to
     * <code>end</code> included; spaces around it are ignored.
     * @exception NumberFormatException if the bytes are not an integer.
     */
    public static int IntValue(byte[] buff, int beg, int end) {
        return Integer.parseInt(text(buff, beg, end));
    }

    /**
     * Returns the number written in <code>buff</code> from <code>beg</code> to
     * <code>end</code> included, in the forms Java reads (sign, decimals, exponent).
     * @exception NumberFormatException if the bytes are not a number.
     */
    public static double DoubleValue(byte[] buff, int beg, int end) {
        return Double.parseDouble(text(buff, beg, end));
    }

    private static String text(byte[] buff, int beg, int end) {
        // The range is inclusive: beg 0 and end 4 over "  42 " read five bytes and give "42".
        // ISO-8859-1 maps each byte to one char, and trim removes the spaces that Integer.parseInt
        // would reject.
        return new String(buff, beg, end - beg + 1, StandardCharsets.ISO_8859_1).trim();
    }
}
