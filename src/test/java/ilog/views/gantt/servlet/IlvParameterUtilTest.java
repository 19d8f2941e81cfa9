/*
 * Checks IlvParameterUtil's parsers for the text forms servlet parameters use: delimited string
 * lists, yes/no style booleans and comma-separated dates. Each test pairs accepted inputs with
 * their expected values and pairs bad inputs with the NumberFormatException the parsers throw.
 */
package ilog.views.gantt.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

class IlvParameterUtilTest
{
    @Test
    void stringArraysDropEmptyFields() {
        // Empty fields between commas are dropped, but spaces inside a field are kept, so " b"
        // survives.
        assertArrayEquals(new String[] { "a", " b", "c" }, IlvParameterUtil.parseStringArray("a,, b,c"));
        // The second argument lists delimiter characters, and both ( and ) split.
        assertArrayEquals(new String[] { "x", "y", "z" }, IlvParameterUtil.parseStringArray("x(y)z", "()"));
    }

    @Test
    void booleans() {
        // Case does not matter, and on counts as true.
        assertTrue(IlvParameterUtil.parseBoolean("YES"));
        assertTrue(IlvParameterUtil.parseBoolean("on"));
        assertFalse(IlvParameterUtil.parseBoolean("False"));
        assertFalse(IlvParameterUtil.parseBoolean("no"));
        // An unrecognised word throws rather than reading as false.
        assertThrows(NumberFormatException.class, () -> IlvParameterUtil.parseBoolean("maybe"));
    }

    @Test
    void datesHaveAZeroBasedMonthAndOptionalTime() {
        // Month 0 is January, as in Calendar, and an omitted time means midnight.
        assertEquals(new GregorianCalendar(2024, 0, 31).getTime(), IlvParameterUtil.parseDate("2024,0,31"));
        assertEquals(new GregorianCalendar(2024, 5, 2, 13, 5, 9).getTime(),
                     IlvParameterUtil.parseDate("2024,5,2,13,5,9"));
        // The documented form, with a space after each comma.
        assertEquals(new GregorianCalendar(2024, 5, 2, 13, 5, 9).getTime(),
                     IlvParameterUtil.parseDate("2024, 5, 2, 13, 5, 9"));
        // Lenient: month 12 is January of the next year.
        assertEquals(new GregorianCalendar(2025, 0, 1).getTime(), IlvParameterUtil.parseDate("2024,12,1"));
        // Fewer than three fields, more than six, or a non-number are refused.
        assertThrows(NumberFormatException.class, () -> IlvParameterUtil.parseDate("2024,1"));
        assertThrows(NumberFormatException.class, () -> IlvParameterUtil.parseDate("2024,x,1"));
        assertThrows(NumberFormatException.class, () -> IlvParameterUtil.parseDate("2024,1,2,3,4,5,6"));
    }
}
