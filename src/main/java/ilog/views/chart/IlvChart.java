/*
 * A Swing chart component made of an inner Area, where the data are drawn, and two axes whose
 * visible ranges map data values to pixels. Adding a renderer or a decoration, or changing either
 * axis range, repaints the Area. When painting, the Area draws every viewable renderer first and
 * then every decoration, so decorations appear on top. It also offers the data-to-pixel
 * conversions, which read the current axis ranges on each call.
 */
package ilog.views.chart;

import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.graphic.IlvDataIndicator;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * A chart: an x axis, a y axis, the renderers that draw the data sets and decorations, all drawn
 * in the chart area through the visible ranges of the axes.
 */
public class IlvChart extends JComponent {
    private IlvAxis xAxis = new IlvAxis();
    private IlvAxis yAxis = new IlvAxis();
    private ArrayList renderers = new ArrayList();
    private ArrayList decorations = new ArrayList();
    /**
     * The area is the only child and fills the chart through the border layout.
     */
    private Area chartArea = new Area();

    public IlvChart() {
        setLayout(new BorderLayout());
        add(chartArea);
        // Only the event sent after a change repaints, so each range change causes one repaint and
        // it shows the new range.
        AxisListener repainter = new AxisListener() {
            public void axisRangeChanged(AxisRangeEvent ev) {
                if (!ev.isAboutToChangeEvent()) {
                    chartArea.repaint();
                }
            }
        };
        xAxis.addAxisListener(repainter);
        yAxis.addAxisListener(repainter);
    }

    public IlvAxis getXAxis() {
        return xAxis;
    }

    /**
     * Returns the y axis; this chart has only index 0.
     */
    public IlvAxis getYAxis(int index) {
        // Only index 0 is accepted; any other index throws.
        if (index != 0) {
            throw new IndexOutOfBoundsException("No y axis " + index);
        }
        return yAxis;
    }

    public void addRenderer(IlvChartRenderer renderer) {
        renderers.add(renderer);
        chartArea.repaint();
    }

    public Iterator getRendererIterator() {
        // A copy is iterated, so adding a renderer while iterating does not disturb the loop.
        return new ArrayList(renderers).iterator();
    }

    public void addDecoration(IlvDataIndicator decoration) {
        decorations.add(decoration);
        chartArea.repaint();
    }

    public void removeDecoration(IlvDataIndicator decoration) {
        decorations.remove(decoration);
        chartArea.repaint();
    }

    public Iterator getDecorationIterator() {
        return new ArrayList(decorations).iterator();
    }

    public Area getChartArea() {
        return chartArea;
    }

    /**
     * The part of the chart where the data are drawn.
     */
    public class Area extends JComponent {
        public int toPixelX(double x) {
            IlvDataInterval r = xAxis.getVisibleRange();
            // The x range is mapped linearly onto the width: with a range of 0 to 10 and a width
            // of 200, x 2.5 gives pixel 50.
            return (int) Math.round((x - r.min) / (r.max - r.min) * getWidth());
        }

        public int toPixelY(double y) {
            IlvDataInterval r = yAxis.getVisibleRange();
            // The y axis is inverted because screen y grows downward: with a range of 0 to 10 and
            // a height of 100, y 10 maps to 0 and y 0 maps to 100.
            return (int) Math.round((r.max - y) / (r.max - r.min) * getHeight());
        }

        /**
         * Returns the data window the area shows: the visible ranges of the axes.
         */
        public IlvDataWindow getDataWindow() {
            return new IlvDataWindow(xAxis.getVisibleRange(), yAxis.getVisibleRange());
        }

        /**
         * Repaints the part that shows the data window, grown by <code>margin</code> pixels.
         */
        public void repaint(IlvDataWindow w, int margin) {
            // The top-left corner comes from x min and y max, because of the inverted y mapping;
            // add then stretches the rectangle to the opposite corner.
            Rectangle r = new Rectangle(toPixelX(w.xRange.min), toPixelY(w.yRange.max), 0, 0);
            r.add(toPixelX(w.xRange.max), toPixelY(w.yRange.min));
            // One pixel beyond the margin is added to cover rounding in toPixelX and toPixelY.
            r.grow(margin + 1, margin + 1);
            repaint(r);
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            Iterator it = getRendererIterator();
            while (it.hasNext()) {
                IlvChartRenderer r = (IlvChartRenderer) it.next();
                // Renderers switched off with setViewable(false) are skipped; decorations have no
                // such switch.
                if (r.isViewable()) {
                    r.draw(g2, this);
                }
            }
            it = getDecorationIterator();
            while (it.hasNext()) {
                ((IlvDataIndicator) it.next()).draw(g2, this);
            }
        }
    }
}
