/*
 * Checks the SQL that _IlvObjectSDOWriter builds for a feature whose geometry collection holds a
 * point and a line. The writer gets the buffer and offset state through reflection, and the owner,
 * table and column by direct assignment. Only then is getSDOGeometryString called on it.
 */
package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPoint;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

class IlvObjectSDOWriterTest {

    @Test
    void aPointAndALineAreWrittenAsACollection() throws Exception {
        // The writer, made without its constructor, which runs the licence check, and given the
        // fields its constructor sets.
        _IlvObjectSDOWriter writer = new ObjenesisStd().newInstance(_IlvObjectSDOWriter.class);
        set(writer, "sqlBuffer", new StringBuffer());
        set(writer, "offsetState", writer.new _DoubleInt());
        writer.ownerName = "MAPS";
        writer.tableName = "PLACES";
        writer.geometryColumn = "GEOM";
        writer.using816 = true;

        IlvMapLineString line = new IlvMapLineString(new IlvCoordinate(1, 1));
        line.lineTo(new IlvCoordinate(2, 3));
        IlvMapGeometryCollection collection = new IlvMapGeometryCollection();
        collection.addGeometry(new IlvMapPoint(new IlvCoordinate(0, 0)));
        collection.addGeometry(line);
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(collection);
        String sql = writer.getSDOGeometryString(feature, null);
        // 2004 is the SDO_GTYPE of a two-dimensional collection, and the element info holds one
        // triple per element: the point starts at ordinate 1, and the line at ordinate 3, after
        // the point's two ordinates.
        assertTrue(sql.contains("MDSYS.SDO_GEOMETRY(2004, NULL,NULL,MDSYS.SDO_ELEM_INFO_ARRAY(1,1,1,3,2,1)"), sql);
    }

    /**
     * The field is looked up on _IlvObjectSDOWriter itself, so only fields declared there, not
     * inherited ones, can be set this way.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = _IlvObjectSDOWriter.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
