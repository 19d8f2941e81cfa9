package ilog.views.gantt.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.gantt.IlvDuration;

import java.util.Date;

import org.junit.jupiter.api.Test;

class IlvLinearTimeConverterTest
{
    private static final Date REF = new Date(1700000000000L);

    @Test
    void unitsAndTimesRoundTrip()
    {
        IlvLinearTimeConverter converter = new IlvLinearTimeConverter(REF, IlvDuration.ONE_HOUR);
        Date later = new Date(REF.getTime() + 90 * 60000L);
        assertEquals(1.5, converter.getUnits(later));
        assertEquals(-2.0, converter.getUnits(new Date(REF.getTime() - 2 * 3600000L)));
        assertEquals(later, converter.getTime(converter.getUnits(later)));

        converter.setReferenceTime(later);
        assertEquals(0.0, converter.getUnits(later));

        assertThrows(IllegalArgumentException.class, () -> converter.setUnitDuration(new IlvDuration(0)));
    }
}
