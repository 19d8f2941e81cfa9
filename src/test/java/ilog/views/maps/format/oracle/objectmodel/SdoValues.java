/*
 * Models SDO object values and MDSYS functions inside H2. SdoStruct and SdoArray are serializable
 * Struct and Array holders, and set serializes them into JAVA_OBJECT columns. open registers the
 * public static methods below as MDSYS aliases, so SQL calling SDO_GEOMETRY or SDO_FILTER runs in
 * H2, and roads builds on open a layer table with its metadata. sdoFilter compares bounding boxes
 * only, which it gets from ordinates and box.
 */
package ilog.views.maps.format.oracle.objectmodel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;

/**
 * SDO object values (SDO_GEOMETRY, SDO_DIM_ARRAY...) as java.sql.Struct and Array, stored in
 * H2 JAVA_OBJECT columns, and the MDSYS functions of the window queries as H2 functions
 * working on them.
 */
public final class SdoValues {

    /**
     * Attributes stay in the given order. For a geometry these are gtype, srid, point, elem info
     * and ordinates, read by index in ordinates and sdoFilter. For a dimension element they are
     * name, lower bound, upper bound and tolerance. Every struct reports the SDO_GEOMETRY type
     * name, dimension elements included.
     */
    static final class SdoStruct implements Struct, Serializable {
        private final Object[] attributes;

        SdoStruct(Object... attributes) {
            this.attributes = attributes;
        }

        public String getSQLTypeName() {
            return "MDSYS.SDO_GEOMETRY";
        }

        public Object[] getAttributes() {
            return attributes;
        }

        /**
         * The type map is ignored, and the stored array itself is returned, not a copy.
         */
        public Object[] getAttributes(Map<String, Class<?>> map) {
            return attributes;
        }
    }

    /**
     * Only the whole array can be read; asking for a slice, a base type or a ResultSet throws
     * UnsupportedOperationException.
     */
    static final class SdoArray implements Array, Serializable {
        private final Object array;

        SdoArray(Object array) {
            this.array = array;
        }

        public Object getArray() {
            return array;
        }

        public String getBaseTypeName() {
            throw new UnsupportedOperationException();
        }

        public int getBaseType() {
            throw new UnsupportedOperationException();
        }

        public Object getArray(Map<String, Class<?>> map) {
            return array;
        }

        public Object getArray(long index, int count) {
            throw new UnsupportedOperationException();
        }

        public Object getArray(long index, int count, Map<String, Class<?>> map) {
            throw new UnsupportedOperationException();
        }

        public ResultSet getResultSet() {
            throw new UnsupportedOperationException();
        }

        public ResultSet getResultSet(Map<String, Class<?>> map) {
            throw new UnsupportedOperationException();
        }

        public ResultSet getResultSet(long index, int count) {
            throw new UnsupportedOperationException();
        }

        public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) {
            throw new UnsupportedOperationException();
        }

        /**
         * There is nothing to release, so free does nothing.
         */
        public void free() {
        }
    }

    private SdoValues() {
    }

    /** An SDO_GEOMETRY without SDO_POINT. */
    static SdoStruct geometry(int gtype, Integer srid, int[] elemInfo, double... ordinates) {
        // The values are boxed as Number arrays because sdoFilter and ordinates cast array
        // contents to Number[].
        Number[] e = new Number[elemInfo.length];
        for (int i = 0; i < e.length; i++)
            e[i] = elemInfo[i];
        Number[] o = new Number[ordinates.length];
        for (int i = 0; i < o.length; i++)
            o[i] = ordinates[i];
        // The point slot is null, so ordinates reads the ordinate array instead.
        return new SdoStruct(gtype, srid, null, new SdoArray(e), new SdoArray(o));
    }

    /** An SDO_DIM_ARRAY of X and Y. */
    static SdoArray dims(double minX, double maxX, double minY, double maxY) {
        // Each dimension element carries its name, lower bound, upper bound and a tolerance of
        // 0.5.
        return new SdoArray(new Object[] { new SdoStruct("X", minX, maxX, 0.5),
                                           new SdoStruct("Y", minY, maxY, 0.5) });
    }

    /** Binds a Struct or Array value as JAVA_OBJECT. */
    static void set(PreparedStatement ps, int index, Object value) throws SQLException {
        // Java serialization carries the value into the JAVA_OBJECT column, which works because
        // both holder classes and their boxed contents are Serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // The IOException is wrapped so that callers deal only with SQLException.
            throw new SQLException(e);
        }
        ps.setBytes(index, bytes.toByteArray());
    }

    /** Opens an in-memory H2 database with the MDSYS functions. */
    static Connection open(String name) throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the database after this connection closes, so an
        // IlvSDOConnection can later open the same name.
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1",
                                                     "sa", "");
        String me = SdoValues.class.getName();
        try (Statement st = con.createStatement()) {
            st.execute("create schema MDSYS");
            // Each alias binds an MDSYS function to a method below by class and method name, so
            // those methods must stay public, static and named as they are.
            st.execute("create alias MDSYS.SDO_ELEM_INFO_ARRAY for '" + me + ".elemInfoArray'");
            st.execute("create alias MDSYS.SDO_ORDINATE_ARRAY for '" + me + ".ordinateArray'");
            st.execute("create alias MDSYS.SDO_GEOMETRY for '" + me + ".sdoGeometry'");
            st.execute("create alias MDSYS.SDO_FILTER for '" + me + ".sdoFilter'");
        }
        return con;
    }

    /**
     * Opens a database with the user SCOTT and the layer ROADS (ID, GEOM) of the given
     * dimensions, holding <code>geometries</code> with IDs from 1.
     */
    static Connection roads(String name, SdoArray dims, Object... geometries) throws SQLException {
        Connection con = open(name);
        try (Statement st = con.createStatement()) {
            // USER_USERS holds one user, SCOTT, the owner expected in IlvObjectSDOUtilTest.
            st.execute("create table USER_USERS (USERNAME varchar(30))");
            st.execute("insert into USER_USERS values ('SCOTT')");
            st.execute("create table USER_SDO_GEOM_METADATA (TABLE_NAME varchar(30),"
                       + " COLUMN_NAME varchar(30), DIMINFO java_object, SRID bigint)");
            st.execute("create table ROADS (ID int, GEOM java_object)");
        }
        PreparedStatement ps = con.prepareStatement(
            "insert into USER_SDO_GEOM_METADATA values ('ROADS', 'GEOM', ?, null)");
        set(ps, 1, dims);
        ps.execute();
        ps = con.prepareStatement("insert into ROADS values (?, ?)");
        for (int i = 0; i < geometries.length; i++) {
            // IDs are 1-based positions in geometries, so the first geometry gets ID 1.
            ps.setInt(1, i + 1);
            set(ps, 2, geometries[i]);
            ps.execute();
        }
        return con;
    }

    /**
     * A varargs Integer or Double array is also a Number array, so sdoFilter's cast to Number[]
     * works on values built in SQL too.
     */
    public static Object elemInfoArray(Integer... values) {
        return new SdoArray(values);
    }

    public static Object ordinateArray(Double... values) {
        return new SdoArray(values);
    }

    /**
     * The point slot is kept as given; when it is not null, ordinates uses it in place of the
     * ordinate array.
     */
    public static Object sdoGeometry(Integer gtype, Integer srid, Object point, Object elemInfo,
                                     Object ordinates) {
        return new SdoStruct(gtype, srid, point, elemInfo, ordinates);
    }

    /** SDO_TUNE.EXTENT_OF: the extent of ROADS, or ordinates of the wrong type for others. */
    public static Object extentOf(String table, String column) {
        // The box x 10 to 95, y 5 to 45 is the extent that IlvObjectSDOUtilTest expects for ROADS.
        if (table.equals("ROADS"))
            return geometry(2003, null, new int[] { 1, 1003, 3 }, 10, 5, 95, 45);
        return new SdoStruct(2003, null, null, null, new SdoArray(new double[] { 0, 0, 1, 1 }));
    }

    /**
     * 'TRUE' when the bounding box of <code>geometry</code> meets one of the rectangles of
     * <code>window</code>, each given by two opposite corners.
     */
    public static String sdoFilter(Object geometry, Object window, String params)
        throws SQLException {
        double[] box = box(ordinates((SdoStruct)geometry));
        // The window's rectangles come from its ordinate array at attribute 4; its elem info is
        // not read.
        Number[] w = (Number[])((Array)((SdoStruct)window).getAttributes()[4]).getArray();
        // Every four ordinates make one rectangle, and a trailing group of fewer than four is
        // skipped, so 8 ordinates give rectangles starting at 0 and 4.
        for (int i = 0; i + 3 < w.length; i += 4) {
            // box orders the two corners, which may come in either order, into min and max.
            double[] r = box(new double[] { w[i].doubleValue(), w[i + 1].doubleValue(),
                                            w[i + 2].doubleValue(), w[i + 3].doubleValue() });
            // The intervals are closed, so boxes that only touch still match: a window ending at x
            // 50 meets a box starting at x 50.
            if (box[0] <= r[2] && r[0] <= box[2] && box[1] <= r[3] && r[1] <= box[3])
                return "TRUE";
        }
        return "FALSE";
    }

    private static double[] ordinates(SdoStruct geometry) throws SQLException {
        Object[] a = geometry.getAttributes();
        // A set point slot takes precedence over the ordinate array and gives a single x, y pair.
        if (a[2] != null) {
            Object[] p = ((Struct)a[2]).getAttributes();
            return new double[] { ((Number)p[0]).doubleValue(), ((Number)p[1]).doubleValue() };
        }
        Number[] n = (Number[])((Array)a[4]).getArray();
        double[] d = new double[n.length];
        for (int i = 0; i < d.length; i++)
            d[i] = n[i].doubleValue();
        return d;
    }

    /** The bounding box {minX, minY, maxX, maxY} of x, y pairs. */
    private static double[] box(double[] xy) {
        // The box starts inverted so the first pair sets every bound; with no pairs it stays
        // inverted, and sdoFilter then matches nothing.
        double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        // An odd trailing value has no partner and is ignored.
        for (int i = 0; i + 1 < xy.length; i += 2) {
            b[0] = Math.min(b[0], xy[i]);
            b[1] = Math.min(b[1], xy[i + 1]);
            b[2] = Math.max(b[2], xy[i]);
            b[3] = Math.max(b[3], xy[i + 1]);
        }
        return b;
    }
}
