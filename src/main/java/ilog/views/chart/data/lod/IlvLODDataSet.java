package ilog.views.chart.data.lod;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.util.Iterator;

/**
 * A data set whose points are loaded tile by tile, for the part of the x axis that is visible
 * (see {@link IlvLODHandler#connect}). Subclasses load the tiles. Its points are those of the
 * loaded tiles, by increasing x.
 */
public abstract class IlvLODDataSet extends IlvAbstractDataSet {
    private IlvDataTileController controller;
    private boolean showingLoading = true;
    private String loadingText = "Loading...";
    private IlvStyle loadingStyle = new IlvStyle(Color.gray, new Color(192, 192, 192, 128));

    /**
     * @param tileWidth the x width of a tile.
     * @param tileCapacity the greatest number of points in a tile.
     * @param cache the cache of the unlocked tiles.
     */
    protected IlvLODDataSet(double tileWidth, int tileCapacity, IlvDataTileCache cache) {
        controller = new IlvDataTileController(this, tileWidth, tileCapacity, cache);
    }

    public final IlvDataTileController getController() {
        return controller;
    }

    /**
     * Returns whether an indicator is shown over the tiles that are loading.
     */
    public boolean isShowingLoading() {
        return showingLoading;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public IlvStyle getLoadingStyle() {
        return loadingStyle;
    }

    /**
     * Locks and loads the tiles that cover the visible range of the axis.
     */
    public void axisRangeChanged(IlvAxis axis) {
        controller.lockTiles(axis);
    }

    /**
     * Loads the points of the tile: calls {@link IlvDataTile#setData} then
     * {@link IlvDataTile#loadComplete}, or {@link IlvDataTile#notifyLoadError}. It may do so later,
     * from another thread.
     */
    protected abstract void loadTile(IlvDataTile tile);

    public int getDataCount() {
        int count = 0;
        Iterator it = controller.getTiles().iterator();
        while (it.hasNext()) {
            IlvDataSet ds = ((IlvDataTile) it.next()).getDataSet();
            count += (ds == null) ? 0 : ds.getDataCount();
        }
        return count;
    }

    public double getXData(int idx) {
        return getValue(idx, true);
    }

    public double getYData(int idx) {
        return getValue(idx, false);
    }

    /**
     * Returns the x or y value of the point <code>idx</code> of the loaded points.
     */
    private double getValue(int idx, boolean x) {
        Iterator it = controller.getTiles().iterator();
        while (it.hasNext()) {
            IlvDataSet ds = ((IlvDataTile) it.next()).getDataSet();
            int n = (ds == null) ? 0 : ds.getDataCount();
            if (idx < n) {
                return x ? ds.getXData(idx) : ds.getYData(idx);
            }
            idx -= n;
        }
        throw new IndexOutOfBoundsException("Index: " + idx);
    }
}
