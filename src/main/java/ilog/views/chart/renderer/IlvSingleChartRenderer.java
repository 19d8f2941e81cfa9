/*
 * Draws a single data set in one color as line segments between consecutive points. draw asks
 * getDisplayedDataSet which set to read, and that goes through the static getVirtualDataSet. A
 * virtual set installed with setVirtualDataSet therefore replaces the real one only for the
 * renderer that owns that exact data set. Only the points of the area's data window, with their
 * neighbours, are fetched, and each consecutive pair becomes one line in pixel coordinates.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws one data set as a polyline through the points it gives inside the visible window of the
 * area, in their order. A virtual data set may stand in for it, in which case the virtual one is
 * drawn.
 */
public class IlvSingleChartRenderer extends IlvChartRenderer {
    private IlvDataSet dataSet;
    /**
     * Null until setVirtualDataSet installs one, and while it is null the real data set is drawn.
     */
    private IlvVirtualDataSet virtualDataSet;
    private Color color;

    public IlvSingleChartRenderer(IlvDataSet dataSet, Color color) {
        this.dataSet = dataSet;
        this.color = color;
    }

    public final IlvDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Returns the set drawn for <code>dataSet</code>: its virtual data set if it has one, or
     * itself.
     */
    public IlvDataSet getDisplayedDataSet(IlvDataSet dataSet) {
        // The static lookup returns null unless this renderer draws exactly this data set, so any
        // other set is returned unchanged.
        IlvVirtualDataSet vds = getVirtualDataSet(this, dataSet);
        return (vds != null) ? vds : dataSet;
    }

    public boolean isDisplayingDataSet(IlvDataSet dataSet) {
        // True for the real data set, and for the virtual one once it is set. The null check keeps
        // a null argument from matching the null virtual field when none is installed.
        return dataSet == this.dataSet || (dataSet != null && dataSet == virtualDataSet);
    }

    public void draw(Graphics2D g, IlvChart.Area area) {
        // The points in the visible x range, with their neighbours for the lines that leave it.
        IlvDataPoints pts =
            getDisplayedDataSet(dataSet).getDataInside(area.getDataWindow(), 1, true);
        // Nothing is drawn when the set gives no points for the window.
        if (pts == null) {
            return;
        }
        double[] xs = pts.getXValues();
        double[] ys = pts.getYValues();
        g.setColor(color);
        // Starting at 1 joins point i-1 to point i, so n points give n-1 segments; for example, 3
        // points draw 2 lines and a single point draws nothing.
        for (int i = 1; i < pts.size(); i++) {
            g.drawLine(area.toPixelX(xs[i - 1]), area.toPixelY(ys[i - 1]),
                       area.toPixelX(xs[i]), area.toPixelY(ys[i]));
        }
    }

    /**
     * Returns the virtual data set the renderer draws in place of <code>dataSet</code>, or
     * <code>null</code>.
     */
    public static IlvVirtualDataSet getVirtualDataSet(IlvChartRenderer renderer, IlvDataSet dataSet) {
        // Identity, not equals, decides the match, and a renderer of any other type never has a
        // virtual set here.
        if (renderer instanceof IlvSingleChartRenderer
            && ((IlvSingleChartRenderer) renderer).dataSet == dataSet) {
            return ((IlvSingleChartRenderer) renderer).virtualDataSet;
        }
        return null;
    }

    /**
     * Makes the renderer draw <code>virtualDataSet</code> in place of <code>dataSet</code>, or
     * <code>dataSet</code> itself if it is <code>null</code>.
     */
    public static void setVirtualDataSet(IlvChartRenderer renderer, IlvDataSet dataSet,
                                         IlvVirtualDataSet virtualDataSet) {
        // The call is silently ignored when the renderer is of another type or draws a different
        // set, so a virtual set is only ever attached next to its own real set.
        if (renderer instanceof IlvSingleChartRenderer
            && ((IlvSingleChartRenderer) renderer).dataSet == dataSet) {
            ((IlvSingleChartRenderer) renderer).virtualDataSet = virtualDataSet;
        }
    }
}
