package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.tiling.TileEvent;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvObjectSDOLayerTest {

    @Test
    void tilesOfABatchShareOneWindowQueryAlsoWhenReadBack() throws Exception {
        SdoValues.roads("layer", SdoValues.dims(0, 100, 0, 100),
            SdoValues.geometry(2001, null, new int[] { 1, 1, 1 }, 10, 90),
            SdoValues.geometry(2002, null, new int[] { 1, 2, 1 }, 60, 10, 90, 20),
            SdoValues.geometry(2003, null, new int[] { 1, 1003, 3 }, 20, 60, 40, 80),
            SdoValues.geometry(2001, null, new int[] { 1, 1, 1 }, 70, 70));

        IlvSDOConnection sdo = new IlvSDOConnection("jdbc:h2:mem:layer", "sa", "");
        IlvObjectSDOLayer layer = new IlvObjectSDOLayer(
            sdo, IlvObjectSDOUtil.GetLayerMetaData(sdo.getConnection(), "ROADS", null, null, null),
            50, 50, "X", "Y", new IlvDefaultObjectSDOKeyExtractor("ID"), null);
        assertEquals(new IlvRect(0, -100, 100, 100), layer.getSize());
        List<Integer> types = new ArrayList<Integer>();
        layer.getTileController().addTileListener(e -> types.add(e.getType()));
        showTwoTiles(layer);
        // two tiles of a batch of four load at the end of the adjustment; the refusal reaches a tile
        assertEquals(List.of(TileEvent.LOADING, TileEvent.LOADING, TileEvent.ERROR, TileEvent.END),
                     types);

        // written and read back, the layer queries the same tiles
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvOutputStream(bytes).write("layer", layer);
        IlvObjectSDOLayer read = (IlvObjectSDOLayer)new IlvInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("layer");
        assertEquals(layer.getSize(), read.getSize());
        showTwoTiles(read);
    }

    @Test
    void aRefusedFullBatchLeavesTheNextTileBound() throws Exception {
        SdoValues.roads("batch", SdoValues.dims(0, 100, 0, 100),
            SdoValues.geometry(2001, null, new int[] { 1, 1, 1 }, 10, 90),
            SdoValues.geometry(2002, null, new int[] { 1, 2, 1 }, 60, 10, 90, 20),
            SdoValues.geometry(2001, null, new int[] { 1, 1, 1 }, 70, 70));
        IlvSDOConnection sdo = new IlvSDOConnection("jdbc:h2:mem:batch", "sa", "");
        IlvObjectSDOLayer layer = new IlvObjectSDOLayer(
            sdo, IlvObjectSDOUtil.GetLayerMetaData(sdo.getConnection(), "ROADS", null, null, null),
            50, 50, "X", "Y", new IlvDefaultObjectSDOKeyExtractor("ID"), null);
        IlvDefaultObjectSDOTileLoader loader = (IlvDefaultObjectSDOTileLoader)layer.getTileLoader();
        loader.setTileGroupingCount((short)2);
        IlvManager manager = new IlvManager();
        manager.addLayer(layer, 0);
        IlvManagerView view = new IlvManagerView(manager);
        view.setSize(60, 30);
        Graphics g = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB).getGraphics();
        // tiles (0, 0) and (1, 0) fill a batch, whose load the licence check refuses
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -20, 100));
        view.paint(g);
        // then tile (1, 1) alone, y 0 to 50 in the database, is bound to the query
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -60, 40));
        view.paint(g);
        g.dispose();
        assertEquals(List.of(2), IlvObjectSDOUtilTest.ids(loader.getResultSet(null)));
    }

    private static void showTwoTiles(IlvObjectSDOLayer layer) throws SQLException {
        IlvManager manager = new IlvManager();
        manager.addLayer(layer, 0);
        IlvManagerView view = new IlvManagerView(manager);
        // tiles (0, 0) and (1, 0): y 50 to 100 in the database
        view.setSize(60, 30);
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -20, 100));
        Graphics g = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB).getGraphics();
        view.paint(g);
        g.dispose();

        // the features are read behind the licence check, which refuses; the query stays bound
        IlvDefaultObjectSDOTileLoader loader = (IlvDefaultObjectSDOTileLoader)layer.getTileLoader();
        assertEquals(List.of(1, 3, 4), IlvObjectSDOUtilTest.ids(loader.getResultSet(null)));
    }
}
