package ilog.views.gantt.servlet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The <code>IlvParameterUtil</code> class provides utility methods to parse
 * string parameters.
 */
public class IlvParameterUtil
{
    private IlvParameterUtil()
    {
    }


    /**
     * Parses the given string and returns the corresponding token array.
     */
    public static String[] parseStringArray(String value, String delimiter)
    {
        // Delimiters are not returned and consecutive delimiters collapse, so empty fields vanish.
        // "1,,2" gives {"1", "2"}. Each character of delimiter is a separate delimiter. Tokens are
        // not trimmed.
        StringTokenizer parser = new StringTokenizer(value, delimiter, false);
        List list = new ArrayList();

        while (parser.hasMoreTokens()) {
            list.add(parser.nextToken());
        }

        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }


    /**
     * Splits the parameter value as a list of string delimited by commas. 
     */
    public static String[] parseStringArray(String value)
    {
        return parseStringArray(value, ",");
    }


    /**
     * Parses the given string and returns its boolean value for the 
     * "true", "false", "on", "off", "yes" and "no" value.
     *
     * @exception NumberFormatException If the given string is not recognized
     * as true or false value.
     */
    public static boolean parseBoolean(String val) throws NumberFormatException
    {
        // A null val throws NullPointerException. Matching ignores case, so "YES" is true.
        val = val.toLowerCase();
        if (val.equalsIgnoreCase("true") ||
            val.equalsIgnoreCase("on") ||
            val.equalsIgnoreCase("yes")) {
            return true;
        }
        else if (val.equalsIgnoreCase("false") ||
                val.equalsIgnoreCase("off") ||
                val.equalsIgnoreCase("no")) {
            return false;
        }
        throw new NumberFormatException(val + " is not a boolean");

    }

    
    /**
     * Parses the given string and returns its {@link java.util.Date} object.
     * <p> The valid format for a date is
     * 
     * <code>y, m, d [, h [, m [, s]]]</code> <br> where y is the full year, m
     * is the month (from 0 to 11), d is the day, h is the hour, m is the
     * minute and s is the second.
     *
     * @exception NumberFormatException If the given string is not parsable.
     */
    public static Date parseDate(String val) throws NumberFormatException
    {
        Calendar cal = Calendar.getInstance();
        // Clearing makes unspecified fields such as milliseconds zero instead of the current time.
        cal.clear();

        String[] values = parseStringArray(val, ", ");
        // Three to six fields are accepted. Omitted hour, minute and second default to 0.
        if (values.length < 3 || values.length > 6) {
            throw new NumberFormatException(val + " is not a Date");
        }

        int year = Integer.parseInt(values[0]);
        int month = Integer.parseInt(values[1]);
        int day = Integer.parseInt(values[2]);
        int hh = 0;
        int mn = 0;
        int sc = 0;

        if (values.length >= 4) {
            hh = Integer.parseInt(values[3]);
        }
        if (values.length >= 5) {
            mn = Integer.parseInt(values[4]);
        }
        if (values.length >= 6) {
            sc = Integer.parseInt(values[5]);
        }

        // Month is zero-based. The default Calendar is lenient, so out-of-range fields roll over:
        // month 12 becomes January of the next year. Uses the server's default time zone.
        cal.set(year, month, day, hh, mn, sc);
        return cal.getTime();
    }
}
