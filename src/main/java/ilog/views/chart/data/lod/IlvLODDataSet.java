/*
 * Presents the points of all loaded tiles as one data set. getDataCount sums the point counts of
 * the tiles, getValue finds a point by splitting its index into a tile index and an offset, and
 * getDataInside joins the points each tile has in the window. Every call reads a fresh copy of the
 * controller's tile list, so tiles loaded or released in between show up on the next call. Tiles
 * with no data set yet count for nothing.
 */
package ilog.views.chart.data.lod;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A data set whose points are loaded tile by tile, for the part of the x axis that is visible
 * (see {@link IlvLODHandler#connect}). Subclasses load the tiles. Its points are those of the
 * loaded tiles, by increasing x; the index of a point is the tile index times the tile capacity
 * plus its index in the tile.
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
        // The controller is given a reference back to this data set, which it calls to load tiles.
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
        // Indices are not contiguous: with capacity 100 and tiles 0 and 2 holding 40 and 60
        // points, the count is 100, but the valid indices are 0 to 39 and 200 to 259.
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
     * Returns the x or y value of the point of index <code>idx</code>: the point
     * <code>idx % capacity</code> of the tile <code>idx / capacity</code>.
     */
    private double getValue(int idx, boolean x) {
        int capacity = controller.getTileCapacity();
        Iterator it = controller.getTiles().iterator();
        while (it.hasNext()) {
            IlvDataTile tile = (IlvDataTile) it.next();
            IlvDataSet ds = tile.getDataSet();
            // floorDiv and floorMod keep negative indices consistent with negative tile indices:
            // with capacity 100, index 235 is point 35 of tile 2, and index -5 is point 95 of tile
            // -1.
            if (ds != null && tile.getIndex().intValue() == Math.floorDiv(idx, capacity)) {
                int i = Math.floorMod(idx, capacity);
                return x ? ds.getXData(i) : ds.getYData(i);
            }
        }
        // Reached when no tile with that index currently has data, which includes a tile not yet
        // loaded or one already released.
        throw new IndexOutOfBoundsException("Index: " + idx);
    }

    /**
     * Returns the points of the loaded tiles inside the x range of the window, by increasing x,
     * with their indices, or <code>null</code> if there are none. Only the x range is tested.
     */
    public IlvDataPoints getDataInside(IlvDataWindow window, int extra, boolean xOnly) {
        List parts = new ArrayList();
        int size = 0;
        Iterator it = controller.getTiles().iterator();
        while (it.hasNext()) {
            // Tiles come by increasing index, so the parts are joined in the x order of their
            // tiles.
            IlvDataPoints pts = ((IlvDataTile) it.next()).getPointsInWindow(window, extra);
            if (pts != null) {
                parts.add(pts);
                size += pts.size();
            }
        }
        // When no tile has a point in the window, null is returned rather than an empty object.
        if (size == 0) {
            return null;
        }
        // Copies the first size() entries of each part into one set of arrays; n is the write
        // offset, so parts of 3 and 5 points land at 0 to 2 and 3 to 7.
        double[] xs = new double[size];
        double[] ys = new double[size];
        int[] indices = new int[size];
        int n = 0;
        for (int i = 0; i < parts.size(); i++) {
            IlvDataPoints pts = (IlvDataPoints) parts.get(i);
            System.arraycopy(pts.getXValues(), 0, xs, n, pts.size());
            System.arraycopy(pts.getYValues(), 0, ys, n, pts.size());
            System.arraycopy(pts.getIndices(), 0, indices, n, pts.size());
            n += pts.size();
        }
        return new IlvDataPoints(xs, ys, indices, size);
    }
}
