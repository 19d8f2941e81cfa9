/*
 * Checks how a printable Gantt document cuts the chart into pages. Rows go into vertical slices
 * and the date range into time slices. The table appears on the first time slice only unless it is
 * repeated, and the page order decides which kind of slice runs first. Page contents are read back
 * through IlvPage's printable objects: the time scale's visible time gives each page's slice
 * start, and the count of IlvPrintableTable objects shows whether the table is printed. A second
 * test renders one page into an image and samples pixels to locate the table, time scale and
 * frame.
 */
package ilog.views.gantt.print;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.GanttTestSupport;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvPrintableTable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Date;

import org.junit.jupiter.api.Test;

class IlvGanttPrintableDocumentTest
{
    /**
     * Milliseconds in one hour.
     */
    private static final long HOUR = 3600000L;

    private static Date hours(double h)
    {
        // Fractional hours are truncated to whole milliseconds.
        return new Date(GanttTestSupport.T0.getTime() + (long) (h * HOUR));
    }

    // The start of the time slice printed on each page, in hours after T0.
    private static double[] sliceStarts(IlvGanttPrintableDocument doc)
    {
        // A page without a time scale keeps the start 0.
        double[] starts = new double[doc.getNumberOfPages()];
        for (int i = 0; i < starts.length; i++) {
            IlvPage page = (IlvPage) doc.getPrintable(i);
            for (int j = 0; j < page.getPrintableCount(); j++) {
                if (page.getPrintableObject(j) instanceof IlvPrintableTimeScale) {
                    Date t = ((IlvPrintableTimeScale) page.getPrintableObject(j))
                        .getPaintContext().getVisibleTime();
                    // Dividing milliseconds by 36000 gives hundredths of an hour; rounding and
                    // dividing by 100 yields hours to two decimals. For example, 2336400000 ms
                    // becomes 64900 hundredths, then 649.0.
                    starts[i] = Math.round((t.getTime() - GanttTestSupport.T0.getTime()) / 36000.0) / 100.0;
                }
            }
        }
        return starts;
    }

    private static int tableCount(IlvGanttPrintableDocument doc, int pageIndex)
    {
        IlvPage page = (IlvPage) doc.getPrintable(pageIndex);
        int n = 0;
        for (int j = 0; j < page.getPrintableCount(); j++) {
            if (page.getPrintableObject(j) instanceof IlvPrintableTable) {
                n++;
            }
        }
        return n;
    }

    @Test
    void pagesFollowRowsDatesColumnsAndPagesPerBand()
    {
        // 12 rows of 100 in a body of 600 - 1 - 24 points: 5 rows a page, 3 row slices. The two
        // columns end at 149, so a divider at 150 / 800 gives a scale of 1.
        IlvHierarchyChart chart = PrintTestSupport.chart(11);
        // Two table columns, table not repeated, divider 0.1875, 2 pages per band, over 1447
        // hours.
        IlvGanttPrintableDocument doc = new IlvGanttPrintableDocument(
            "doc", chart, 2, false, 0.1875, 2, hours(0), hours(1447), PrintTestSupport.pageFormat());

        // Down then over: all row slices of the first time slice, then those of the second. The
        // first slice is narrower by the table: 798 - 149 of 2 * 798 - 149 points.
        assertEquals(0, doc.getPageOrder());
        // 1447 hours spread over 2 * 798 - 149 = 1447 points is one hour a point, so the second
        // time slice starts 798 - 149 = 649 hours in.
        assertArrayEquals(new double[] {0, 0, 0, 649, 649, 649}, sliceStarts(doc));
        assertEquals(1, tableCount(doc, 0));
        // Page 3 opens the second time slice, which carries no table.
        assertEquals(0, tableCount(doc, 3));

        doc.setPageOrder(1);
        assertArrayEquals(new double[] {0, 649, 0, 649, 0, 649}, sliceStarts(doc));

        // A repeated table shares the time equally and appears on every page.
        doc.setRepeatTable(true);
        doc.setPagesPerBand(3);
        doc.setEnd(hours(900));
        // 900 hours over 3 equal pages a band gives starts 0, 300 and 600, repeated for each of
        // the 3 row slices.
        assertArrayEquals(new double[] {0, 300, 600, 0, 300, 600, 0, 300, 600}, sliceStarts(doc));
        assertEquals(1, tableCount(doc, 4));

        // Without columns there is no table, and the scale stays 1.
        doc.setTableColumnCount(0);
        // Dropping the table leaves the same 9 pages.
        assertEquals(9, doc.getNumberOfPages());
        assertEquals(0, tableCount(doc, 0));
        // 3 is more columns than the chart's table has.
        assertThrows(IllegalArgumentException.class, () -> doc.setTableColumnCount(3));
        assertThrows(IllegalArgumentException.class, () -> doc.setPagesPerBand(0));
        // An empty date range is refused when the document is built.
        assertThrows(IllegalArgumentException.class, () -> new IlvGanttPrintableDocument(
            "doc", chart, 2, false, 0.5, 2, hours(5), hours(5), PrintTestSupport.pageFormat()));
    }

    @Test
    void aPagePrintsItsTableTimeScaleAndFrame()
        throws Exception
    {
        IlvHierarchyChart chart = PrintTestSupport.chart(1);
        chart.getTable().setBackground(Color.red);
        chart.getTimeScale().setOpaque(true);
        chart.getTimeScale().setBackground(Color.green);
        // Divider 0.375, one page per band, over 24 hours.
        IlvGanttPrintableDocument doc = new IlvGanttPrintableDocument(
            "doc", chart, 2, false, 0.375, 1, hours(0), hours(24), PrintTestSupport.pageFormat());
        assertEquals(1, doc.getNumberOfPages());

        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 800, 600);
        doc.getPrintable(0).print(g, doc.getPageFormat(0), 0);
        g.dispose();

        // Scale 2 (the table and margin, 150, fill 300 of 800 points): the frame runs round the
        // available area, the header fills 2 to 50, the rows below it, the time scale right of
        // the table.
        int black = Color.black.getRGB();
        // x 2 on the left edge and y 2 on the top edge both fall on the frame.
        assertEquals(black, image.getRGB(2, 300));
        assertEquals(black, image.getRGB(400, 2));
        // Red at x 290 lies inside the scaled table, whose 150 points end at 300.
        assertEquals(Color.red.getRGB(), image.getRGB(290, 120));
        assertEquals(Color.green.getRGB(), image.getRGB(500, 30));
        // White under the time scale at the same x shows that the sheet area prints no background.
        assertEquals(Color.white.getRGB(), image.getRGB(500, 120));
    }
}
