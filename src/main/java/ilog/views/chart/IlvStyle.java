/*
 * A pair of paints, one for outlines and one for fills, fixed at construction.
 */
package ilog.views.chart;

import java.awt.Paint;

/**
 * The paints used to draw a graphic: one to stroke its outline and one to fill it. Either may be
 * <code>null</code>.
 */
public class IlvStyle {
    /**
     * A null paint means that part is not painted.
     */
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Creates a style with the given stroke and fill paints.
     */
    public IlvStyle(Paint strokePaint, Paint fillPaint) {
        this.strokePaint = strokePaint;
        this.fillPaint = fillPaint;
    }

    public final Paint getStrokePaint() {
        return strokePaint;
    }

    public final Paint getFillPaint() {
        return fillPaint;
    }
}
