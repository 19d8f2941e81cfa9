/*
 * Checks that the Gantt time scale picks which rows to show from the visible interval and width.
 * It also checks that a double-click zooms onto the clicked day when zoom is off, and that quarter
 * labels are formatted in both year modes. Row visibility settles only after a layout, so each
 * test first goes through shownRows. That helper sizes the scale, sets the interval and paints it
 * into an offscreen image before reading the rows.
 */
package ilog.views.gantt.scale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.gantt.IlvDuration;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvGanttTimeScaleTest
{
    /**
     * Local midnight on the first day of the year, in the default time zone, from which the
     * expected dates are computed.
     */
    private static final Date START = new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime();

    // Lays the scale out for the interval at the given width, as a paint does, and returns the
    // classes of the rows it shows.
    private static List<String> shownRows(IlvTimeScale scale, IlvDuration duration, int width)
    {
        // Installs the font, as the look and feel does on a shown component.
        scale.updateUI();
        scale.setSize(width, 40);
        scale.setVisibleInterval(START, duration);
        BufferedImage image = new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Painting lays the rows out, so their visibility is read only afterwards.
        scale.paint(g);
        g.dispose();
        List<String> shown = new ArrayList<>();
        for (IlvTimeScaleRow row : scale.getRow()) {
            if (row.isVisible()) {
                shown.add(row.getClass().getSimpleName());
            }
        }
        return shown;
    }

    @Test
    void rowsFollowTheZoom()
    {
        IlvGanttTimeScale scale = new IlvGanttTimeScale();
        // 12 hours on 1200 pixels shows days over hours, 14 days shows months over days, and a
        // year shows years over months.
        assertEquals(List.of("IlvDayTimeScaleRow", "IlvHourTimeScaleRow"),
                     shownRows(scale, IlvDuration.ONE_HOUR.multiply(12), 1200));
        assertEquals(List.of("IlvMonthTimeScaleRow", "IlvDayTimeScaleRow"),
                     shownRows(scale, IlvDuration.ONE_DAY.multiply(14), 1200));
        assertEquals(List.of("IlvGanttYearScaleRow", "IlvMonthTimeScaleRow"),
                     shownRows(scale, IlvDuration.ONE_DAY.multiply(365), 1200));
        // The zoom maps the interval onto the width.
        assertEquals(0, scale.getLocation(START), 1);
        assertEquals(600, scale.getLocation(new Date(START.getTime() + IlvDuration.ONE_DAY.getMillis() * 365 / 2)),
                     1);
    }

    @Test
    void aDoubleClickWithoutZoomSelectionZoomsOnTheClickedDay()
    {
        IlvGanttTimeScale scale = new IlvGanttTimeScale();
        shownRows(scale, IlvDuration.ONE_DAY.multiply(14), 1400);
        scale.setZoomAllowed(false);
        // The lower row shows the days, 100 pixels each: x 550 is in the sixth day.
        for (int clicks = 1; clicks <= 2; clicks++) {
            // Each click is a press and a release; the second pair carries a click count of 2.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // y 35 of a 40-pixel height lies in the lower row, the day row.
                scale.dispatchEvent(new MouseEvent(scale, id, 0, InputEvent.BUTTON1_DOWN_MASK, 550, 35, clicks,
                                                   false, MouseEvent.BUTTON1));
            }
        }
        // 1400 pixels over 14 days is 100 pixels a day, so x 550 falls in day index 5, January 6.
        assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 6).getTime(), scale.getVisibleTime());
        assertEquals(IlvDuration.ONE_DAY, scale.getVisibleDuration());
    }

    @Test
    void quarterLabelsCarryTheBundlePrefix()
    {
        IlvTimeScale scale = new IlvTimeScale();
        IlvQuarterTimeScaleRow row = new IlvQuarterTimeScaleRow();
        // A plain scale carrying only the quarter row.
        scale.addRow(row);
        shownRows(scale, IlvDuration.ONE_DAY.multiply(365), 800);
        Date august = new GregorianCalendar(2024, Calendar.AUGUST, 10).getTime();
        assertEquals("Q3 2024", row.computeDateText(august));
        row.setYearMode(false);
        assertEquals("Quarter 3", row.computeDateText(august));
    }
}
