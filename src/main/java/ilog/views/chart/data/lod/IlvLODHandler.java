/*
 * Per-chart coordinator, stored as a client property of the chart, that links LOD data sets to
 * that chart. connect creates the handler on first use and registers its axis listener on the x
 * axis, and each added data set gets the shared tile listener on its controller. Loading, loaded
 * and load-error tile events are routed to the Swing event thread, where updateIndicators adds or
 * removes loading decorations and repaints tile areas. Visible-range changes on the x axis make
 * each data set shown by a viewable renderer recompute against the new range.
 */
package ilog.views.chart.data.lod;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.graphic.IlvDataIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The object responsible to maintain <code>LOD</code> data
 * (<code>IlvLODDataSet</code>) in a <code>IlvChart</code> instance.
 * It adds appropriate listeners on the IlvLODDataSets that provide the data
 * and updates the "LOD Indicators".
 */
public class IlvLODHandler {

    /**
     * Client property name under which connect stores the handler and getHandler finds it, so one
     * handler is shared by all data sets connected to a chart.
     */
    private static final String CLIENT_PROPERTY_KEY = "__IlvLODHandler";

    /**
     * The list of LoDDataSets to be updated.
     */
    private ArrayList dataSets = new ArrayList();

    /**
     * The loading indicators, keyed by tile.
     */
    private Map indicators = new HashMap();

    private IlvStyle style;

    /**
     * A chart.
     */
    private IlvChart chart;

    private DataTileListener tileListener;
    private AxisListener axisListener;

    /**
     * Constructs an IlvLODHandler object.
     */
    IlvLODHandler(IlvChart chart) {
        this.chart = chart;
    }

    /**
     * Tile events may arrive on any thread, but decoration changes are made only on the event
     * dispatch thread, either directly or through an Updater.
     */
    private synchronized void handleTileEvent(DataTileEvent e) {
        if (SwingUtilities.isEventDispatchThread())
            updateIndicators(e);
        else
            SwingUtilities.invokeLater(new Updater(e));
    }

    private synchronized void updateIndicators(DataTileEvent e) {
        IlvDataTile tile = e.getTile();
        IlvLODDataSet ds = tile.getController().getDataSet();
        // When the data set shows loading, a LOADING event puts an indicator over the tile's x
        // range, and a later LOADED or LOAD_ERROR event removes it. If no indicator was recorded
        // for the tile, its area is just repainted instead.
        if (ds.isShowingLoading()) {
            switch (e.getType()) {
            case DataTileEvent.LOADING: {
                IlvDataIndicator gr = new IlvDataIndicator(-1,
                                                           tile.getRange(), ds.getLoadingText());
                
                // Sets style
                gr.setStyle(ds.getLoadingStyle());
                
                indicators.put(tile, gr);
                
                chart.addDecoration(gr);
                
                break;
            }
            case DataTileEvent.LOAD_ERROR:
            case DataTileEvent.LOADED: {
                IlvDataIndicator gr =
                    (IlvDataIndicator) indicators.remove(tile);
                if (gr != null)
                    chart.removeDecoration(gr);
                else repaintTile(tile);
                break;
            }
            default:
            }
        } else {
            // With loading display off, any indicators left from when it was on are removed at the
            // next LOADED event, and the tile is repainted so its new data shows.
            if (e.getType() == DataTileEvent.LOADED) {
                if (indicators.size() != 0) {
                    Iterator it = indicators.values().iterator();
                    while (it.hasNext())
                        chart.removeDecoration((IlvDataIndicator) it.next());
                    indicators.clear();
                }
                // Repaints the area of the tile
                repaintTile(tile);
            }
        }
    }

    private void repaintTile(IlvDataTile tile) {
        // The repaint window spans the tile's x range and the whole visible range of the first y
        // axis, because a tile limits data only along x.
        IlvDataWindow w = new IlvDataWindow(tile.getRange(), chart.getYAxis(0).getVisibleRange());
        chart.getChartArea().repaint(w, 0);
    }

    private void addDataSet(IlvLODDataSet ds) {
        dataSets.add(ds);
        // One listener instance serves all data sets, so removeDataSet detaches the same object it
        // attached.
        ds.getController().addDataTileListener(getTileListener());
        // Runs an initial computation against the current x axis so the data set does not wait for
        // the first axis event.
        ds.axisRangeChanged(chart.getXAxis());
    }

    private boolean removeDataSet(IlvLODDataSet ds) {
        if (dataSets.remove(ds)) {
            // Only a set actually in the list is unlocked and detached. The method returns true
            // only when that removal empties the list, which tells disconnect to drop the client
            // property.
            ds.getController().unlockTiles(chart.getXAxis());
            ds.getController().removeDataTileListener(getTileListener());
            if (dataSets.size() == 0)
                return true;
        }
        return false;
    }

    private DataTileListener getTileListener() {
        if (tileListener == null) {
            tileListener = new DataTileListener() {

                public synchronized void dataTileChanged(DataTileEvent e) {
                    // Only the three load events change indicators; other event types are ignored.
                    if (e.getType() == DataTileEvent.LOADING ||
                        e.getType() == DataTileEvent.LOADED ||
                        e.getType() == DataTileEvent.LOAD_ERROR)
                        handleTileEventAsync(IlvLODHandler.this, e);
                }
            };
        }
        return tileListener;
    }

    private AxisListener getAxisListener() {
        if (axisListener == null) {
            axisListener = new AxisListener() {

                public void axisChanged(AxisChangeEvent ev) {
                }

                public void axisRangeChanged(AxisRangeEvent ev) {
                    // About-to-change notifications and changes other than to the visible range
                    // are skipped, so recomputation happens once, after the range is set.
                    if (!ev.isAboutToChangeEvent()) {
                        if (ev.isVisibleRangeEvent()) {
                            int len = dataSets.size();
                            IlvAxis axis = ev.getAxis();
                            for (int i=0; i<len; i++) {
                                boolean shouldRecalculate = false;
                                IlvLODDataSet ds = (IlvLODDataSet)
                                    dataSets.get(i);

                                Iterator it = chart.getRendererIterator();
                                while (it.hasNext()) {
                                    IlvChartRenderer rend = (IlvChartRenderer)
                                        it.next();
                                    // A data set that no viewable renderer displays is not
                                    // recomputed.
                                    if (rend.isViewable() && rend.isDisplayingDataSet(ds)) {
                                        shouldRecalculate = true;
                                        break;
                                    }
                                }
                                if (shouldRecalculate)
                                    ds.axisRangeChanged(axis);
                            }
                        }
                    }
                }
            };
        }
        return axisListener;
    }

    /**
     * Connects the specified dataset to the IlvChart instance.
     */
    public static void connect(IlvChart chart, IlvLODDataSet ds) {
        IlvLODHandler handler = getHandler(chart);
        // The axis listener is added only when the handler is created, so connecting several data
        // sets registers it once.
        if (handler == null) {
            handler = new IlvLODHandler(chart);
            chart.getXAxis().addAxisListener(handler.getAxisListener());
            chart.putClientProperty(CLIENT_PROPERTY_KEY, handler);
        }
        handler.addDataSet(ds);
    }

    /**
     * Disconnects the specified dataset from the IlvChart instance.
     */
    public static void disconnect(IlvChart chart, IlvLODDataSet ds) {
        IlvLODHandler handler = getHandler(chart);
        if (handler == null) {
            return;
        }
        // The handler is dropped from the chart only when its last data set is removed, and a
        // later connect call builds a new one.
        if (handler.removeDataSet(ds)) {
            chart.putClientProperty(CLIENT_PROPERTY_KEY, null);
        }
    }

    ///////////////////////////
    // Private classes
    ///////////////////////////

    final private class Updater implements Runnable {

        private DataTileEvent event;

        /**
         * Carries one event to the event thread, where run applies it through the same
         * synchronized updateIndicators.
         */
        Updater(DataTileEvent e) {
            this.event = e;
        }

        public void run() {
            updateIndicators(event);
        }
    }

    //////////////////////////
    // Static methods
    //////////////////////////

    static IlvLODHandler getHandler(IlvChart chart) {
        return (IlvLODHandler) chart.getClientProperty(CLIENT_PROPERTY_KEY);
    }

    /**
     * Package-level static accessors that let other classes of this package reach a handler's
     * private members.
     */
    static void updateTileIndicators(IlvLODHandler h, DataTileEvent e) {
        h.updateIndicators(e);
    }

    static void handleTileEventAsync(IlvLODHandler h, DataTileEvent e) {
        h.handleTileEvent(e);
    }

    static ArrayList getDataSets(IlvLODHandler h) {
        return h.dataSets;
    }

    static IlvChart getChart(IlvLODHandler h) {
        return h.chart;
    }
}
