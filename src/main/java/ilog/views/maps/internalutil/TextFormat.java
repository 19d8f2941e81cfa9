package ilog.views.maps.internalutil;

/**
 * Parses numbers written as text in a byte buffer, without making strings.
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
        while (beg <= end && buff[beg] == ' ')
            beg++;
        while (end >= beg && buff[end] == ' ')
            end--;
        boolean negative = beg <= end && buff[beg] == '-';
        if (beg <= end && (buff[beg] == '-' || buff[beg] == '+'))
            beg++;
        if (beg > end)
            throw new NumberFormatException("No digits");
        int value = 0;
        for (int i = beg; i <= end; i++) {
            int digit = buff[i] - '0';
            if (digit < 0 || digit > 9)
                throw new NumberFormatException(new String(buff, beg, end - beg + 1));
            value = value * 10 + digit;
        }
        return negative ? -value : value;
    }

    /**
     * Returns the number written in <code>buff</code> from <code>beg</code> to
     * <code>end</code> included, in the forms Java reads (sign, decimals, exponent).
     * @exception NumberFormatException if the bytes are not a number.
     */
    public static double DoubleValue(byte[] buff, int beg, int end) {
        return Double.parseDouble(new String(buff, beg, end - beg + 1,
                                             java.nio.charset.StandardCharsets.ISO_8859_1).trim());
    }
}
