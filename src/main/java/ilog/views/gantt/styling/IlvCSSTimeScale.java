package ilog.views.gantt.styling;

import ilog.views.gantt.IlvHierarchyChart;

import java.awt.Color;
import java.awt.Font;

/**
 * Exposes the properties of a time scale as CSS properties.
 */
public class IlvCSSTimeScale {

    /**
     * No state of its own is kept. Every property reads or writes the chart, so the getters always
     * report the chart's current values.
     */
    private IlvHierarchyChart chart;

    /**
     * A null chart is accepted here, but any property access then throws NullPointerException.
     */
    public IlvCSSTimeScale(IlvHierarchyChart chart) {
        this.chart = chart;
    }

    /**
     * Sets the background color for this time scale.
     */
    public void setBackground(Color color) {
        chart.setTimeScaleBackground(color);
    }

    /**
     * Returns the background color of this time scale.
     */
    public Color getBackground() {
        return chart.getTimeScaleBackground();
    }

    /**
     * Sets the foreground color for this time scale.
     */
    public void setForeground(Color color) {
        chart.setTimeScaleForeground(color);
    }

    /**
     * Returns the foreground color of this time scale.
     */
    public Color getForeground() {
        return chart.getTimeScaleForeground();
    }

    /**
     * Sets the font for this time scale.
     */
    public void setFont(Font font) {
        chart.setTimeScaleFont(font);
    }

    /**
     * Returns the font of this time scale.
     */
    public Font getFont() {
        return chart.getTimeScaleFont();
    }

}
