package ilog.views.chart.data.lod;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvSingleChartRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class IlvLODHandlerTest {

    /** Keeps the tiles to load until the test completes them. */
    static class PendingSet extends IlvLODDataSet {
        List pending = new ArrayList();

        PendingSet() {
            super(10, 10, new IlvDefaultDataTileCache());
        }

        protected void loadTile(IlvDataTile tile) {
            pending.add(tile);
        }
    }

    private static List indicators(IlvChart chart) throws Exception {
        List result = new ArrayList();
        SwingUtilities.invokeAndWait(() -> {
            Iterator it = chart.getDecorationIterator();
            while (it.hasNext()) {
                result.add(((IlvDataIndicator) it.next()).getRange().min);
            }
        });
        return result;
    }

    @Test
    void visibleRangeChangesLoadTilesUnderIndicators() throws Exception {
        IlvChart chart = new IlvChart();
        PendingSet ds = new PendingSet();
        IlvSingleChartRenderer renderer = new IlvSingleChartRenderer(ds, Color.black);
        chart.addRenderer(renderer);
        chart.getXAxis().setVisibleRange(2, 8);
        IlvLODHandler.connect(chart, ds);
        assertEquals(1, ds.pending.size());
        assertEquals(List.of(0.0), indicators(chart));

        IlvDataTile tile = (IlvDataTile) ds.pending.remove(0);
        tile.setData(new IlvDoublePoints(new double[] {1, 2}, new double[] {5, 6}, 2));
        tile.loadComplete();
        assertEquals(List.of(), indicators(chart));
        assertEquals(2, ds.getDataCount());

        chart.getXAxis().setVisibleRange(15, 25);
        assertEquals(2, ds.pending.size());
        assertEquals(List.of(10.0, 20.0), indicators(chart).stream().sorted().toList());
        ((IlvDataTile) ds.pending.remove(0)).notifyLoadError(new Exception());
        assertEquals(1, indicators(chart).size());

        // a set that no viewable renderer shows is not reloaded
        renderer.setViewable(false);
        chart.getXAxis().setVisibleRange(35, 45);
        assertEquals(1, ds.pending.size());

        IlvLODHandler.disconnect(chart, ds);
        assertNull(IlvLODHandler.getHandler(chart));
        Iterator it = ds.getController().getTiles().iterator();
        while (it.hasNext()) {
            assertFalse(((IlvDataTile) it.next()).isLocked());
        }
    }
}
