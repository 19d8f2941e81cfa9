/*
 * Paints a vertical band over an x range of a chart area, filled, outlined and labelled according
 * to its style.
 */
package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvStyle;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A chart decoration that marks a range of x values with a band and a text.
 */
public class IlvDataIndicator {
    private IlvDataInterval range;
    private String text;
    /**
     * Gray stroke and no fill by default, so only the outline and the text show.
     */
    private IlvStyle style = new IlvStyle(java.awt.Color.gray, null);

    /**
     * @param axisIndex -1 for a range of the x axis, the only kind drawn.
     * @param range the marked range.
     * @param text the text shown in the band, or <code>null</code>.
     */
    public IlvDataIndicator(int axisIndex, IlvDataInterval range, String text) {
        // axisIndex is not kept.
        this.range = range;
        this.text = text;
    }

    public final IlvDataInterval getRange() {
        return range;
    }

    public void setStyle(IlvStyle style) {
        this.style = style;
    }

    /**
     * Draws the band over the whole height of the area.
     */
    public void draw(Graphics2D g, IlvChart.Area area) {
        int x1 = area.toPixelX(range.min);
        int x2 = area.toPixelX(range.max);
        int h = area.getHeight();
        if (style.getFillPaint() != null) {
            g.setPaint(style.getFillPaint());
            g.fillRect(x1, 0, x2 - x1, h);
        }
        if (style.getStrokePaint() != null) {
            g.setPaint(style.getStrokePaint());
            // The height is reduced by one so that the bottom edge of the outline falls inside the
            // area.
            g.drawRect(x1, 0, x2 - x1, h - 1);
            if (text != null) {
                FontMetrics fm = g.getFontMetrics();
                // The text is centered in the band with its baseline at mid-height: with x1 at
                // 100, x2 at 200 and a text 40 pixels wide, it starts at 130. It is drawn only
                // when there is a stroke paint.
                g.drawString(text, (x1 + x2 - fm.stringWidth(text)) / 2, h / 2);
            }
        }
    }
}
