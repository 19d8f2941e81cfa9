/*
 * Static helpers, one pair per axis: a zoom factor stretches a range onto a page length, and a
 * translation then puts the range's start at a page position, so page = zoom * units +
 * translation. The time overloads first turn dates into units through the time converter. For
 * example, units 200 to 400 onto width 100 give zoom 0.5, and start 200 at x 10 gives translation
 * 10 - 100 = -90.
 */
package ilog.views.gantt.print;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.graphic.IlvTimeConverter;

import java.util.Date;

/**
 * Computes the zoom factor and translation of the transformer that maps a part of a Gantt sheet
 * onto an area of a page.
 */
class TransformerUtil
{
    private TransformerUtil()
    {
    }

    /**
     * Returns the zoom factor that maps the time interval from start, lasting duration, onto
     * the given width.
     */
    static double ComputeZoomFactor(Date start, IlvDuration duration, int width,
                                    IlvTimeConverter converter)
    {
        return width / (converter.getUnits(IlvTimeUtil.add(start, duration))
                        - converter.getUnits(start));
    }

    /**
     * Returns the zoom factor that maps the coordinates from min to max onto the given length.
     */
    static double ComputeZoomFactor(float min, float max, int length)
    {
        // The cast makes the subtraction and division double, so an empty range gives infinity
        // rather than an exception.
        return length / ((double) max - min);
    }

    /**
     * Returns the translation that puts the start date at the position x, with the given zoom.
     */
    static double ComputeTranslation(Date start, int x, double zoom, IlvTimeConverter converter)
    {
        return x - zoom * converter.getUnits(start);
    }

    /**
     * Returns the translation that puts the coordinate min at the position, with the given zoom.
     */
    static double ComputeTranslation(float min, int position, double zoom)
    {
        return position - zoom * min;
    }
}
