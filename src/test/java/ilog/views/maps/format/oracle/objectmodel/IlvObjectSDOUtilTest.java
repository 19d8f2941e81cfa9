package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.oracle.IlvSDOConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IlvObjectSDOUtilTest {
    private static Connection con;

    /** A point, a line and a polygon in ROADS; ROADS and RIVERS in the metadata. */
    @BeforeAll
    static void database() throws SQLException {
        con = SdoValues.roads("util", SdoValues.dims(0, 100, 0, 50),
            SdoValues.geometry(2001, null, new int[] { 1, 1, 1 }, 10, 10),
            SdoValues.geometry(2002, null, new int[] { 1, 2, 1 }, 40, 40, 60, 45),
            SdoValues.geometry(2003, null, new int[] { 1, 1003, 3 }, 90, 5, 95, 8));
        try (Statement st = con.createStatement()) {
            st.execute("create schema SYS");
            st.execute("create table SYS.ALL_OBJECTS (OBJECT_NAME varchar(30), OWNER varchar(30))");
            st.execute("insert into SYS.ALL_OBJECTS values ('ROADS', 'SCOTT')");
            st.execute("create schema SDO_TUNE");
            st.execute("create alias SDO_TUNE.EXTENT_OF for '"
                       + SdoValues.class.getName() + ".extentOf'");
        }
        PreparedStatement ps = con.prepareStatement(
            "insert into USER_SDO_GEOM_METADATA values ('RIVERS', 'SHAPE', ?, 4326)");
        SdoValues.set(ps, 1, SdoValues.dims(-180, 180, -90, 90));
        ps.execute();
    }

    @AfterAll
    static void close() throws SQLException {
        con.close();
    }

    @Test
    void layerMetadataExistenceAndExtent() throws SQLException {
        IlvObjectSDOLayerMetaData roads =
            IlvObjectSDOUtil.GetLayerMetaData(con, "roads", null, null, null);
        assertEquals("ROADS", roads.getTableName());
        assertEquals("GEOM", roads.getGeometryColumnName());
        assertEquals("SCOTT", roads.getOwnerName());
        assertNull(roads.getSRID());
        assertEquals("Y", roads.getDimElements()[1].getDimName());
        assertEquals(50, roads.getDimElements()[1].getUpperBound());
        assertEquals(Long.valueOf(4326),
                     IlvObjectSDOUtil.GetLayerMetaData(con, "RIVERS", "shape", null, null).getSRID());
        assertNull(IlvObjectSDOUtil.GetLayerMetaData(con, "RIVERS", "GEOM", null, null));

        assertArrayEquals(new String[] { "ROADS.GEOM", "RIVERS.SHAPE" },
                          IlvObjectSDOUtil.GetAllLayers(con, null, true));

        IlvSDOConnection sdo = new IlvSDOConnection("jdbc:h2:mem:util", "sa", "");
        assertTrue(IlvObjectSDOUtil.CheckLayerExistence(sdo, "SCOTT.ROADS"));
        assertFalse(IlvObjectSDOUtil.CheckLayerExistence(sdo, "SCOTT.RIVERS"));

        // y goes down in the manager
        assertEquals(new IlvRect(0, -50, 100, 50),
                     IlvObjectSDOUtil.GetLayerExtent(con, "SCOTT.ROADS", "GEOM", "X", "Y", false));
        // a table without metadata
        assertEquals(new IlvRect(),
                     IlvObjectSDOUtil.GetLayerExtent(con, "LAKES", "GEOM", null, null, false));
        assertEquals(new IlvRect(10, -45, 85, 40),
                     IlvObjectSDOUtil.GetLayerExtent(con, "ROADS", "GEOM", null, null, true));
        SQLException e = assertThrows(SQLException.class, () ->
            IlvObjectSDOUtil.GetLayerExtent(con, "RIVERS", "SHAPE", null, null, true));
        assertInstanceOf(IlvMapFormatException.class, e.getCause());
    }

    @Test
    void windowRequestAndCount() throws SQLException {
        assertEquals(3, IlvObjectSDOUtil.GetGeometriesCount(con, "ROADS"));
        assertEquals(List.of(2), ids(IlvObjectSDOUtil.GetRequestFromRect(
            con, "ROADS", "GEOM", new IlvCoordinate(35, 35), new IlvCoordinate(70, 70))));
        assertEquals(List.of(1, 2), ids(IlvObjectSDOUtil.GetRequestFromRect(
            con, "ROADS", "GEOM", new IlvCoordinate(0, 0), new IlvCoordinate(50, 42))));
    }

    static List<Integer> ids(ResultSet rs) throws SQLException {
        List<Integer> ids = new ArrayList<Integer>();
        while (rs.next())
            ids.add(rs.getInt(1));
        rs.close();
        return ids;
    }
}
