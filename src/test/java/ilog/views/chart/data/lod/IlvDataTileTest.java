package ilog.views.chart.data.lod;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.data.IlvDataPoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvDataTileTest {

    /** Loads each tile at once with one point per unit of x, y = x * x. */
    static class LinearSet extends IlvLODDataSet {
        List loaded = new ArrayList();

        LinearSet(IlvDataTileCache cache) {
            super(10, 100, cache);
        }

        protected void loadTile(IlvDataTile tile) {
            loaded.add(tile.getIndex());
            IlvDataInterval r = tile.getRange();
            double[] x = new double[10];
            double[] y = new double[10];
            for (int i = 0; i < 10; i++) {
                x[i] = r.min + i;
                y[i] = x[i] * x[i];
            }
            tile.setData(new IlvDoublePoints(x, y, 10));
            tile.loadComplete();
        }
    }

    @Test
    void lockStatesAndPointsInWindow() {
        LinearSet ds = new LinearSet(new IlvDefaultDataTileCache());
        IlvDataTileController controller = ds.getController();
        List events = new ArrayList();
        controller.addDataTileListener(e -> events.add(e.getType()));
        IlvDataTile tile = new IlvDataTile(controller, 3);
        assertEquals(IlvDataTile.EMPTY, tile.getStatus());
        Object a = "a", b = "b";
        tile.lock(a);
        tile.lock(b);
        assertEquals(IlvDataTile.LOCKED, tile.getStatus());
        assertFalse(tile.unlock(a));
        assertTrue(tile.isLocked());
        assertTrue(tile.unlock(b));
        assertEquals(IlvDataTile.CACHED, tile.getStatus());
        assertFalse(tile.unlock(b));
        tile.lock(a);
        assertEquals(IlvDataTile.LOCKED, tile.getStatus());
        assertEquals(List.of(DataTileEvent.CACHED, DataTileEvent.LOCKED), events);

        // the points of the data set in a window over tiles 2 and 3 have the tiles' indices
        IlvAxis axis = new IlvAxis();
        axis.setVisibleRange(25, 35);
        ds.axisRangeChanged(axis);
        IlvDataInterval y = new IlvDataInterval(0, 1000);
        IlvDataWindow w = new IlvDataWindow(new IlvDataInterval(28, 31), y);
        IlvDataPoints pts = ds.getDataInside(w, 0, true);
        int[] indices = Arrays.copyOf(pts.getIndices(), pts.size());
        assertArrayEquals(new int[] {208, 209, 300, 301}, indices);
        assertArrayEquals(new double[] {28, 29, 30, 31}, Arrays.copyOf(pts.getXValues(), 4));
        // each index still names its point once tiles 0 and 1 have loaded before them
        axis.setVisibleRange(5, 35);
        ds.axisRangeChanged(axis);
        for (int i = 0; i < indices.length; i++) {
            assertEquals(pts.getXValues()[i], ds.getXData(indices[i]));
            assertEquals(pts.getYValues()[i], ds.getYData(indices[i]));
        }
        // a window between two points gives both when neighbours are asked for
        pts = ds.getDataInside(new IlvDataWindow(new IlvDataInterval(28.2, 28.8), y), 1, true);
        assertArrayEquals(new int[] {208, 209}, Arrays.copyOf(pts.getIndices(), pts.size()));
        assertNull(ds.getDataInside(new IlvDataWindow(new IlvDataInterval(50, 60), y), 0, true));
    }

    @Test
    void cacheReleasesOldestTilesPastMaximum() {
        assertThrows(IllegalArgumentException.class, () -> new IlvDefaultDataTileCache(5, 2));
        LinearSet ds = new LinearSet(new IlvDefaultDataTileCache(1, 3));
        IlvDataTileController controller = ds.getController();
        IlvAxis axis = new IlvAxis();
        List tiles = new ArrayList();
        for (int i = 0; i < 5; i++) {
            axis.setVisibleRange(i * 10 + 1, i * 10 + 9);
            ds.axisRangeChanged(axis);
            tiles.add(controller.getTiles().get(controller.getTiles().size() - 1));
        }
        // tiles 0 to 3 are cached; with 1 strong and at most 3 in all, tile 0 went first
        assertNull(((IlvDataTile) tiles.get(0)).getDataSet());
        assertFalse(controller.getTiles().contains(tiles.get(0)));
        assertNotNull(((IlvDataTile) tiles.get(1)).getDataSet());
        axis.setVisibleRange(51, 59);
        ds.axisRangeChanged(axis);
        assertNull(((IlvDataTile) tiles.get(1)).getDataSet());
        assertNotNull(((IlvDataTile) tiles.get(2)).getDataSet());
        // a released range is loaded again when it comes back into view
        axis.setVisibleRange(1, 9);
        ds.axisRangeChanged(axis);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 0), ds.loaded);
        // tiles 0, 3, 4 and 5 hold data now
        assertEquals(40, ds.getDataCount());
        assertEquals(30.0, ds.getXData(300));
    }
}
