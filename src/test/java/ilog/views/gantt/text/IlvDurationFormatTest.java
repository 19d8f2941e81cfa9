/*
 * Checks IlvDurationFormat in the US locale: each of the predefined formats, numbered 0 to 3,
 * prints the fixed duration D and parses its own output back to D, and bad text, bad arguments and
 * unknown format numbers are rejected.
 */
package ilog.views.gantt.text;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvDuration;

import java.text.ParseException;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IlvDurationFormatTest
{
    // 3 days 10 hours 10 minutes 20 seconds
    private static final IlvDuration D = new IlvDuration(((3 * 24 + 10) * 3600 + 10 * 60 + 20) * 1000L);

    @Test
    void formatsAndParsesTheFourPredefinedFormats() throws ParseException
    {
        // Format 0 counts no days: 3 days and 10 hours print as 82 hours.
        String[] expected = { "82:10:20", "3 d 10 h 10 mn 20 s", "3 day(s) 10 hour(s) 10 min 20 sec",
                              "3 d 10 h 10 m 20 s" };
        for (int f = 0; f < expected.length; f++) {
            IlvDurationFormat format = new IlvDurationFormat(Locale.US, f);
            assertEquals(expected[f], format.format(D));
            assertEquals(D, format.parse(expected[f]));
        }
    }

    @Test
    void numbersAreSecondsAndDurationsMilliseconds() throws ParseException
    {
        IlvDurationFormat format = new IlvDurationFormat(Locale.US, IlvDurationFormat.TIME_UNIT_SHORT);
        // A Long is read as seconds and an IlvDuration as milliseconds: 90 and 90000 both print as
        // 1 m 30 s, and 1500 ms prints with a fraction as 1.5 s.
        assertEquals("1 m 30 s", format.format(Long.valueOf(90)));
        assertEquals("1 m 30 s", format.format(new IlvDuration(90000)));
        assertEquals("1.5 s", format.format(new IlvDuration(1500)));
        assertEquals(new IlvDuration(1500), format.parse("1.5 s"));
        // A negative duration of 3700000 ms survives a format and parse round trip.
        assertEquals(new IlvDuration(-3700000), format.parse(format.format(new IlvDuration(-3700000))));
    }

    @Test
    void rejectsWhatItCannotHandle()
    {
        IlvDurationFormat format = new IlvDurationFormat(Locale.US, IlvDurationFormat.H_M_S);
        assertThrows(ParseException.class, () -> format.parse("soon"));
        assertThrows(IllegalArgumentException.class, () -> format.format("ten"));
        // Only 0 to 3 are valid format numbers, so 4 is refused in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new IlvDurationFormat(Locale.US, 4));
    }
}
