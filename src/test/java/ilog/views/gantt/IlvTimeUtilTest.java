package ilog.views.gantt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class IlvTimeUtilTest
{
    @Test
    void dateAndDurationArithmetic()
    {
        Date t = new Date(1000000);
        assertEquals(new Date(1000000 + 86400000), IlvTimeUtil.add(t, IlvDuration.ONE_DAY));
        assertEquals(new Date(1000000 - 3600000), IlvTimeUtil.subtract(t, IlvDuration.ONE_HOUR));
        assertEquals(new IlvDuration(-999000), IlvTimeUtil.subtract(new Date(1000), t));
        Date same = new Date(1000000);
        assertSame(same, IlvTimeUtil.min(t, same));
        assertSame(t, IlvTimeUtil.max(t, new Date(5)));
        assertEquals(new Date(1), IlvTimeUtil.coerce(Double.valueOf(1.9)));
        assertSame(t, IlvTimeUtil.coerce(t));
        assertThrows(IllegalArgumentException.class, () -> IlvTimeUtil.coerce("now"));
    }
}
