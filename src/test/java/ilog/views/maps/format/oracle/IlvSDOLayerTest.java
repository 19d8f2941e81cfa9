/*
 * Exercises IlvSDOLayer over an in-memory H2 database laid out as a relational SDO layer. roads
 * creates the dimension, layer and geometry tables, and each test reaches them again through an
 * IlvSDOConnection on the same url. The first test paints a small view over chosen tiles and
 * reads, through gids, the query the tile loader last bound. The second writes a layer to a
 * stream, reads it against a second database, and checks that the layer stays without size or tile
 * origin until its connection is opened.
 */
package ilog.views.maps.format.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.tiling.TileEvent;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class IlvSDOLayerTest {

    /**
     * Opens a database holding the relational layer ROADS: X and Y from 0 to 100 at level 1
     * (tiles of 50), a point (gid 1), a line (2) and a polygon (3).
     */
    static Connection roads(String name) throws SQLException {
        Connection con = DriverManager.getConnection(url(name), "sa", "");
        // A geometry may span several rows of up to two points each, told apart by SDO_SEQ: gid 2
        // has the points (20, 20), (45, 30) and (95, 60), and gid 3's points end where they start.
        String[] sql = {
            "create table ROADS_SDODIM (SDO_DIMNUM int, SDO_LB double, SDO_UB double)",
            "insert into ROADS_SDODIM values (1, 0, 100), (2, 0, 100)",
            "create table ROADS_SDOLAYER (SDO_ORDCNT int, SDO_LEVEL int)",
            "insert into ROADS_SDOLAYER values (4, 1)",
            "create table ROADS_SDOGEOM (SDO_GID int, SDO_ESEQ int, SDO_ETYPE int, SDO_SEQ int,"
            + " SDO_X1 double, SDO_Y1 double, SDO_X2 double, SDO_Y2 double)",
            "insert into ROADS_SDOGEOM values (1, 0, 1, 0, 10, 90, null, null),"
            + " (2, 0, 2, 0, 20, 20, 45, 30), (2, 0, 2, 1, 95, 60, null, null),"
            + " (3, 0, 3, 0, 60, 60, 90, 60), (3, 0, 3, 1, 90, 90, 60, 60)" };
        try (Statement st = con.createStatement()) {
            for (String s : sql)
                st.execute(s);
        }
        return con;
    }

    static String url(String name) {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close,
        // so the layer's own connection, opened later by url, still sees the tables created by
        // roads.
        return "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
    }

    static List<Integer> gids(ResultSet rs) throws SQLException {
        // A geometry spread over several rows returns its gid once per row, so the TreeSet drops
        // the repeats and sorts the rest for comparison with an ordered list.
        TreeSet<Integer> gids = new TreeSet<Integer>();
        while (rs.next())
            gids.add(rs.getInt("SDO_GID"));
        rs.close();
        return new ArrayList<Integer>(gids);
    }

    @Test
    void tilesQueryTheGeometriesMeetingTheirWindowUpToTheLicenceCheck() throws SQLException {
        roads("tiles");
        IlvSDOLayer layer = new IlvSDOLayer(new IlvSDOConnection(url("tiles"), "sa", ""), "ROADS");
        // The database y range 0 to 100 is flipped, so the layer's rectangle starts at y -100.
        assertEquals(new IlvRect(0, -100, 100, 100), layer.getSize());
        IlvManager manager = new IlvManager();
        manager.addLayer(layer, 0);
        List<TileEvent> errors = new ArrayList<TileEvent>();
        // Only ERROR events are kept; each tile whose feature load is refused adds one.
        layer.getTileController().addTileListener(e -> {
            if (e.getType() == TileEvent.ERROR)
                errors.add(e);
        });
        IlvManagerView view = new IlvManagerView(manager);
        // At the offsets used below, a 30 by 30 view shows part of only one 50 by 50 tile.
        view.setSize(30, 30);
        IlvSDOTileLoader loader = layer.getSDOTileLoader();

        // tile (0, 0): x 0 to 50, y 50 to 100 in the database; the box of the line meets it
        show(view, 0, -100);
        // The point (10, 90) lies in the tile; the line's points do not, but their box x 20 to 95,
        // y 20 to 60 meets y 50 to 100, so gid 2 is queried too; the polygon's box starts at x 60
        // and misses.
        assertEquals(List.of(1, 2), gids(loader.getResultSet(null)));
        // tile (1, 1): x 50 to 100, y 0 to 50; the line crosses it with no point in it
        show(view, 60, -40);
        assertEquals(List.of(2), gids(loader.getResultSet(null)));
        // the features are read behind the licence check, which refuses
        assertEquals(2, errors.size());
    }

    private static void show(IlvManagerView view, float x, float y) {
        // Translating by -x, -y puts manager point (x, y) at the view's top left, so show(view,
        // 60, -40) displays x 60 to 90 and y -40 to -10, which is database y 10 to 40.
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -x, -y));
        Graphics g = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB).getGraphics();
        // Painting is what makes the tile controller load the visible tile and bind the loader's
        // query.
        view.paint(g);
        g.dispose();
    }

    @Test
    void layerReadFromAStreamIsSetUpWhenItsConnectionIsRestored() throws Exception {
        roads("written");
        IlvSDOLayer written =
            new IlvSDOLayer(new IlvSDOConnection(url("written"), "sa", ""), "ROADS");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvOutputStream(bytes).write("layer", written);
        // read back against a database not connected yet
        Connection con = roads("restored");
        // Level 2 gives tiles of 25 instead of 50, which shows the tile origin is taken from this
        // database once connected.
        con.createStatement().execute("update ROADS_SDOLAYER set SDO_LEVEL = 2");
        // The written stream holds the database url, so swapping it points the read layer at the
        // restored database.
        String text = bytes.toString("UTF-8").replace(url("written"), url("restored"));
        IlvSDOLayer layer = (IlvSDOLayer)new IlvInputStream(
            new ByteArrayInputStream(text.getBytes("UTF-8"))).readPersistentObject("layer");
        // Before its connection is opened, the read layer has neither size nor tile origin, and
        // its tile loader throws when asked for its size.
        assertNull(layer.getSize());
        assertNull(layer.getTileController().getTileOrigin());
        assertThrows(SQLException.class, () -> layer.getSDOTileLoader().getSize());

        // Opening the connection completes the layer's setup from the restored database.
        layer.getConnection().connect("");
        assertEquals(new IlvRect(0, -100, 100, 100), layer.getSize());
        assertEquals(new IlvRect(0, -100, 25, 25), layer.getTileController().getTileOrigin());
        assertTrue(layer.getSDOTileLoader().getConnection().getConnection() != null);
    }
}
