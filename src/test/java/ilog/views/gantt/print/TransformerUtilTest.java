/*
 * Checks that TransformerUtil's zoom and translation map an interval onto a target range, both for
 * time through a linear time converter and for plain float coordinates. Each pair is verified by
 * mapping both ends of the interval with value * zoom + translation.
 */
package ilog.views.gantt.print;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TransformerUtilTest
{
    @Test
    void zoomAndTranslationMapTheIntervalOntoTheArea()
    {
        // One unit per hour, from time 0.
        IlvLinearTimeConverter converter = new IlvLinearTimeConverter(new Date(0), IlvDuration.ONE_HOUR);
        Date start = new Date(2 * 3600000L);
        // One day is 24 units spread over 480 points, a zoom of 20.
        double zoom = TransformerUtil.ComputeZoomFactor(start, IlvDuration.ONE_DAY, 480, converter);
        assertEquals(20.0, zoom, 1e-9);
        double tx = TransformerUtil.ComputeTranslation(start, 100, zoom, converter);
        // Start (2 units) goes to x = 100, start + 1 day (26 units) to 100 + 480.
        assertEquals(100.0, 2 * zoom + tx, 1e-9);
        assertEquals(580.0, 26 * zoom + tx, 1e-9);

        // 100 units over 50 points gives 0.5; the translation 10 - 40 * 0.5 = -10 then puts 40 at
        // 10.
        double yZoom = TransformerUtil.ComputeZoomFactor(40f, 140f, 50);
        assertEquals(0.5, yZoom, 1e-9);
        double ty = TransformerUtil.ComputeTranslation(40f, 10, yZoom);
        assertEquals(10.0, 40 * yZoom + ty, 1e-9);
        assertEquals(60.0, 140 * yZoom + ty, 1e-9);
    }
}
