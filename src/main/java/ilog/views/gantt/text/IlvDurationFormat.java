package ilog.views.gantt.text;

import ilog.views.gantt.IlvDuration;
import ilog.views.util.text.IlvRuleBasedNumberFormat;

import java.math.BigInteger;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <code>IlvDurationFormat</code> is a rule-based duration formatter
 * built around the class <code>IlvRuleBasedNumberFormat</code>.
 * It enables you to:
 * <UL>
 * <LI>Format a value of type <code>IlvDuration</code> as a text string.</LI>
 * <LI>Parse a text string to obtain an <code>IlvDuration</code> value.</LI>
 * <LI>Format any integer or floating-point number as though it were
 *     an <code>IlvDuration</code> value.</LI>
 * <LI>Define custom duration formatting rules.</LI>
 * </UL>
 * <P>Since <code>IlvDurationFormat</code> adheres to the Java API
 * for duration formatter objects, you can call it wherever a duration
 * formatter can be used in Java.
 *
 * @see IlvRuleBasedNumberFormat
 */
public class IlvDurationFormat
    extends Format
{
    // Int formats (must match pattern constants)
    /**
     * Index to specify the English strings "10:10:20".
     */    
    public static final int H_M_S = 0;
    /**
     * Index to specify the English strings "10 d 3 h 10 mn".
     */
    public static final int LARGEST_UNIT_MEDIUM = 1;
    /**
     * Index to specify the English strings "3 day(s) 10 hour(s) 10 min".
     */
    public static int TIME_UNIT_MEDIUM = 2;
    /**
     * Index to specify the English strings "3 d 10 h 10 m".
     */
    public static int TIME_UNIT_SHORT  = 3;
    
    /**
     * The order of this array is tied to the format constants: entry i is the resource key the
     * constructor uses for format value i. A new format needs a key appended here and a constant
     * with the matching index.
     */
    private static final String[] resourceKeys = {
    "DurationFormat.HMSRule",                   // H_M_S
    "DurationFormat.LargestUnit-Medium",        // LARGEST_UNIT_MEDIUM
    "DurationFormat.TimeUnit-Medium",           // TIME_UNIT_MEDIUM
    "DurationFormat.TimeUnit-Short"             // TIME_UNIT_SHORT
    };

    // Recall that the value of IlvDuration is internally measured in milliseconds.
    private IlvRuleBasedNumberFormat numberFormat;

    /**
     * Constructs an <code>IlvDurationFormat</code> for one of the predefined
     * formats using the current default locale.
     * @param format   Select a duration format from among:
     * <UL>
     * <LI><code>H_M_S</code> ("12:10:00")
     * <LI><code>LARGEST_UNIT_MEDIUM</code> ("12 d 10 mn")
     * <LI><code>TIME_UNIT_MEDIUM</code> ("12 day(s) 10 min")
     * <LI><code>TIME_UNIT_SHORT</code> ("12 d 10 m")
     * </UL>
     * <P>The duration formats are based on their default locale.
     */
    public IlvDurationFormat(int format) { this(Locale.getDefault(), format); }

    /**
     * Constructs an <code>IlvDurationFormat</code> for one of the predefined
     * formats using the specified locale.
     * @param locale The locale used to select the appropriate locale service.
     * @param format   Select a duration format from among:
     * <UL>
     * <LI><code>H_M_S</code> ("12:10:00")
     * <LI><code>LARGEST_UNIT_MEDIUM</code> ("12 d 10 mn")
     * <LI><code>TIME_UNIT_MEDIUM</code> ("12 day(s) 10 min")
     * <LI><code>TIME_UNIT_SHORT</code> ("12 d 10 m")
     * </UL>
     * <P>The duration formats are based on the default locale you specify.
     */
    public IlvDurationFormat(Locale locale, int format) {
        // An index outside the key table is rejected before the bundle lookup, so a bad format
        // fails with IllegalArgumentException instead of an array index error.
        if (format < 0 || format >= resourceKeys.length)
            throw new IllegalArgumentException("Unrecognized format");

        // The bundle is resolved per locale, so the same format index can produce different rule
        // texts. A missing bundle or key throws MissingResourceException from getBundle or
        // getString.
        ResourceBundle bundle =
            ResourceBundle.getBundle("ilog.views.gantt.text.resources.durationformat",
                                     locale);
        String pattern = bundle.getString(resourceKeys[format]);
        // The rule set works in seconds. Every format method below hands it seconds, and parse
        // treats its result as seconds.
        numberFormat = new IlvRuleBasedNumberFormat(pattern, locale);
    }

    /**
     * Formats the specified number or duration and appends the result to a string buffer.
     * @param obj     The duration or number to format. If 
     * <code>obj</code> is a <code>Long</code>,  <code>BigInteger</code><sup>*</sup>,
     * or less than a specific size,
     * it is treated as a duration
     * and the value is assumed to be in seconds.
     * Otherwise it is treated as a floating-point number
     * and the value is assumed to be in seconds.
     * @param buf      The <code>StringBuffer</code> to which the formatted result is appended.
     * @param pos    Not used.
     * @return      The <code>StringBuffer</code> to which the formatted result was appended.
     * @see IlvDuration
     * @see IlvRuleBasedNumberFormat#format(long,StringBuffer,FieldPosition)
     */
    public final StringBuffer format(Object obj,
                               StringBuffer buf,
                               FieldPosition pos)
    {
        // The order of these checks matters. IlvDuration is tested first because its value is in
        // milliseconds, while any Number is taken as seconds. A BigInteger with bitLength below 64
        // fits in a long and takes the integral path. Larger ones, and every other Number type
        // including Integer and Double, are formatted as doubles.
        if (obj instanceof IlvDuration)
            return format((IlvDuration)obj, buf, pos);
        else if (obj instanceof Long ||
                 obj instanceof BigInteger && ((BigInteger)obj).bitLength() < 64)
            return format(((Number)obj).longValue(), buf, pos);
        else if (obj instanceof Number)
            return format(((Number)obj).doubleValue(), buf, pos);
        else
            throw new IllegalArgumentException("Cannot format given " +
                                               "object as a duration.");
    }

    /**
     * Formats the specified duration and appends the result to a string buffer.
     * @param duration   The duration to be formatted.
     * @param buf      The <code>StringBuffer</code> to which the formatted result is appended.
     * @param pos    Not used.
     * @return      The modified <code>StringBuffer</code>.
     * @see IlvRuleBasedNumberFormat#format(double,StringBuffer,FieldPosition)
     */
    public final StringBuffer format(IlvDuration duration,
                               StringBuffer buf,
                               FieldPosition pos)
    {
        // Milliseconds become seconds here. A whole number of seconds uses the long overload and
        // anything else uses the double overload: 90000 ms formats as 90, and 1500 ms formats as
        // 1.5.
        long millis = duration.getMillis();
        return millis % 1000L == 0
            ? numberFormat.format(millis / 1000, buf, pos)
            : numberFormat.format(millis / 1000.0, buf, pos);
    }

    /**
     * Formats the specified duration and returns the result in a string.
     * @param duration   The duration to be formatted.
     * @return       A string containing the formatted result.
     */
    public final String format(IlvDuration duration) {
        return format(duration, new StringBuffer(),
                      new FieldPosition(0)).toString();
    }

    /**
     * Formats the specified time and appends the result to a string buffer.
     * @param seconds The number to format, in seconds.
     * @param buf      The <code>StringBuffer</code> to which the formatted result is appended.
     * @param pos    Not used.
     * @return      The <code>StringBuffer</code> to which the formatted result was appended.
     * @see IlvRuleBasedNumberFormat#format(long,StringBuffer,FieldPosition)
     */
    public final StringBuffer format(long seconds,
                               StringBuffer buf,
                               FieldPosition pos)
    {
        return numberFormat.format(seconds, buf, pos);
    }

    /**
     * Formats the specified time and returns the result in a string.
     * @param seconds The number to format, in seconds.
     * @return       A string containing the formatted result.
     */
    public final String format(long seconds) {
        return format(seconds, new StringBuffer(),
                      new FieldPosition(0)).toString();
    }

    /**
     * Formats the specified real number and appends to a string the result as though
     * it were an <code>IlvDuration</code>.
     * @param seconds The number to format, in seconds.
     * @param buf      The <code>StringBuffer</code> to which the formatted result is appended.
     * @param pos    Not used.
     * @return      The <code>StringBuffer</code> to which the formatted result was appended.
     * @see IlvRuleBasedNumberFormat#format(double,StringBuffer,FieldPosition)
     */
    public final StringBuffer format(double seconds,
                               StringBuffer buf,
                               FieldPosition pos)
    {
        return numberFormat.format(seconds, buf, pos);
    }

    /**
     * Formats the specified real number and returns the result as though
     * it were an <code>IlvDuration</code>.
     * @param seconds The number to format.
     * @return       A string containing the formatted result.
     */
    public final String format(double seconds) {
        return format(seconds, new StringBuffer(),
                      new FieldPosition(0)).toString();
    }

    /**
     * Parses the specified text and returns an <code>IlvDuration</code> object.
     * @param text The text to be parsed.
     * @param pos  The given position is checked when parsing text.
     * @return An object of type <code>IlvDuration</code>.
     * @see IlvRuleBasedNumberFormat#parse(String,ParsePosition)
     */
    public Object parseObject(String text, ParsePosition pos) {
        return parse(text, pos);
    }

    /**
     * Parses the specified text and returns an <code>IlvDuration</code> value.
     * @param text The text to be parsed.
     * @param pos  The given position is checked when parsing text.
     * @return An <code>IlvDuration</code> object.
     * @see IlvRuleBasedNumberFormat#parse(String,ParsePosition)
     */
    public IlvDuration parse(String text, ParsePosition pos) {
        // The number parsed from the text is in seconds and is scaled to milliseconds below.
        Number num = numberFormat.parse(text, pos);

        long millis;
        // Integral results are scaled exactly: 90 seconds gives 90000 ms. A BigInteger under 60
        // bits is also converted through longValue. Every other result goes through double and is
        // truncated toward zero, so 1.2345 s gives 1234 ms.
        if (num instanceof Long || num instanceof Integer ||
            num instanceof Short || num instanceof Byte)
            millis = 1000L * num.longValue();
        else if (num instanceof BigInteger &&
                 ((BigInteger)num).bitLength() < 60)
            millis = 1000L * num.longValue();
        else
            millis = (long)(1000.0 * num.doubleValue());

        return new IlvDuration(millis);
    }

    /**
     * Parses the specified text and returns a newly allocated <code>IlvDuration</code> object.
     * @param text The text to be parsed.
     * @return a newly allocated <code>IlvDuration</code> object which represents
     * <code>text</code>
     * @exception ParseException thrown when the text given cannot be parsed.
     */
    public IlvDuration parse(String text)
        throws ParseException
    {
        // Parsing starts at the beginning of the text. Text left over after the recognized part is
        // not rejected here.
        ParsePosition pos = new ParsePosition(0);
        IlvDuration duration = parse(text, pos);
        if (pos.getIndex() == 0) // position unchanged: parsing failed
            throw new ParseException("Unparseable duration: \"" + text + "\"", 
                                     pos.getErrorIndex());
        return duration;
    }
    
    /**
     * Enables or disables lenient parsing.
     * @param enabled Pass <code>true</code> to enable lenient parsing.
     * @see #isLenientParseMode
     */
    public void setLenientParseMode(boolean enabled) {
        // The lenient flag lives only in the wrapped rule formatter. This class keeps no parse
        // state of its own.
        numberFormat.setLenientParseMode(enabled);
    }

    /**
     * Returns true if lenient parsing is enabled.
     * @see #setLenientParseMode
     */
    public boolean isLenientParseMode() {
        return numberFormat.isLenientParseMode();
    }

    /**
     * hashCode and equals both depend only on the wrapped formatter, which keeps them consistent
     * with each other.
     */
    public int hashCode() {
        return numberFormat.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        // An exact class match, rather than instanceof, keeps equals symmetric when subclasses are
        // involved.
        if (other == null || getClass() != other.getClass())
            return false;
        IlvDurationFormat durationFormat = (IlvDurationFormat)other;
        return numberFormat.equals(durationFormat.numberFormat);
    }
}
