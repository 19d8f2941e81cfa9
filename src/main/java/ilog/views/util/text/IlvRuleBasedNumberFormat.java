/*
 * Adapts ICU's RuleBasedNumberFormat to java.text.NumberFormat. Every format, parse and leniency
 * call goes to one wrapped ICU instance, so what this class does is what ICU does for the given
 * rules and locale. Equality and the hash code also come from the wrapped format, so two instances
 * are equal when their ICU formats are.
 */
package ilog.views.util.text;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Locale;

import com.ibm.icu.text.RuleBasedNumberFormat;
import com.ibm.icu.util.ULocale;

/**
 * A number format that spells numbers out by a rule text, in the syntax of ICU's
 * <code>RuleBasedNumberFormat</code>, to which it hands on.
 */
public class IlvRuleBasedNumberFormat extends java.text.NumberFormat
{
    private final RuleBasedNumberFormat format;

    /**
     * Creates a format from a rule text, for the specified locale.
     * @throws IllegalArgumentException if the rule text is not valid.
     */
    public IlvRuleBasedNumberFormat(String rules, Locale locale)
    {
        // ULocale.forLocale converts the JDK locale to ICU's form; if ICU rejects the rule text,
        // this constructor fails and no instance exists.
        format = new RuleBasedNumberFormat(rules, ULocale.forLocale(locale));
    }

    public StringBuffer format(long number, StringBuffer buf, FieldPosition pos)
    {
        return format.format(number, buf, pos);
    }

    public StringBuffer format(double number, StringBuffer buf, FieldPosition pos)
    {
        return format.format(number, buf, pos);
    }

    /**
     * Parses the text from the position on; the position is left unchanged if nothing matches.
     */
    public Number parse(String text, ParsePosition pos)
    {
        return format.parse(text, pos);
    }

    /**
     * Enables or disables lenient parsing.
     */
    public void setLenientParseMode(boolean enabled)
    {
        format.setLenientParseMode(enabled);
    }

    /**
     * Returns true if lenient parsing is enabled.
     */
    public boolean isLenientParseMode()
    {
        return format.lenientParseEnabled();
    }

    public int hashCode()
    {
        return format.hashCode();
    }

    public boolean equals(Object other)
    {
        // An instance of any other NumberFormat class is never equal to this one, even if it would
        // format numbers alike.
        return other instanceof IlvRuleBasedNumberFormat
            && format.equals(((IlvRuleBasedNumberFormat) other).format);
    }
}
