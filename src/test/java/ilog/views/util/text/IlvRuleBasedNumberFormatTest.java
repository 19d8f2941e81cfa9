package ilog.views.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.ParsePosition;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IlvRuleBasedNumberFormatTest
{
    /** Durations in seconds, largest unit first, as the duration format uses them. */
    private static final String RULES =
        "%duration:\n"
        + "    0: =0= s;\n"
        + "    60/60: <0< min[ >>];\n"
        + "    3600/60: <0< h[ >>];\n";

    @Test
    void formatsAndParsesByTheRules()
    {
        IlvRuleBasedNumberFormat format = new IlvRuleBasedNumberFormat(RULES, Locale.ENGLISH);
        assertEquals("1 h 2 min 5 s", format.format(3725L));
        assertEquals("1 h", format.format(3600L));

        ParsePosition pos = new ParsePosition(0);
        assertEquals(3725L, format.parse("1 h 2 min 5 s", pos).longValue());
        assertEquals(13, pos.getIndex());
    }

    @Test
    void lenientParseModeAcceptsLooseSpacing()
    {
        IlvRuleBasedNumberFormat format = new IlvRuleBasedNumberFormat(RULES, Locale.ENGLISH);
        ParsePosition pos = new ParsePosition(0);
        format.parse("1h 2min 5s", pos);
        assertEquals(0, pos.getIndex());

        format.setLenientParseMode(true);
        pos = new ParsePosition(0);
        assertEquals(3725L, format.parse("1h 2min 5s", pos).longValue());
    }
}
