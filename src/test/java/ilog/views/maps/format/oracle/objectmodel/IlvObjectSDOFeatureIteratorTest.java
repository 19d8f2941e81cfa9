/*
 * Tests makeAttributes of IlvObjectSDOFeatureIterator on rows of H2 tables opened through
 * SdoValues. Each call reads the current row of the ResultSet, so rs.next() must come first. In
 * the first test the second call refills the same IlvFeatureAttributeProperty the first call
 * returned, which is why its assertions read the earlier object.
 */
package ilog.views.maps.format.oracle.objectmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

class IlvObjectSDOFeatureIteratorTest {

    /** The iterator, made without its constructor, which runs the licence check. */
    private final IlvObjectSDOFeatureIterator iterator =
        new ObjenesisStd().newInstance(IlvObjectSDOFeatureIterator.class);

    @Test
    void columnsBecomeAttributesAndSqlNullsNullAttributes() throws Exception {
        Connection con = SdoValues.open("attributes");
        Statement st = con.createStatement();
        st.execute("create table ROADS (ID int, GEOM java_object, OPENED date, NAME varchar(20),"
                   + " LENGTH double precision)");
        st.execute("insert into ROADS values (7, null, null, 'A1', 12.5), (0, null, null, null, 0)");
        // Nulling ID and LENGTH after the insert gives a row whose int, varchar and double columns
        // are all null.
        st.execute("update ROADS set ID = null, LENGTH = null where ID = 0");
        // Descending order with nulls last puts the row with ID 7 first.
        ResultSet rs = st.executeQuery("select * from ROADS order by ID desc nulls last");

        rs.next();
        IlvFeatureAttributeProperty attributes = iterator.makeAttributes(rs);
        // the geometry and the date have no attribute kind
        IlvAttributeInfoProperty info = attributes.getInfo();
        // Only ID, NAME and LENGTH are counted, in column order, so indexes 0, 1 and 2 map to
        // them.
        assertEquals(3, info.getAttributesCount());
        assertEquals("NAME", info.getAttributeName(1));
        assertEquals(IlvDoubleAttribute.class, info.getAttributeClass(2));
        assertEquals(7, ((IlvIntegerAttribute)attributes.getAttribute(0)).getValue());
        assertEquals("A1", ((IlvStringAttribute)attributes.getAttribute(1)).getString());
        assertEquals(12.5, ((IlvDoubleAttribute)attributes.getAttribute(2)).getValue());

        rs.next();
        iterator.makeAttributes(rs);
        // Null int and double columns leave no attribute at all, while the null varchar keeps a
        // string attribute holding null.
        assertNull(attributes.getAttribute(0));
        assertNull(((IlvStringAttribute)attributes.getAttribute(1)).getString());
        assertNull(attributes.getAttribute(2));
        con.close();
    }

    @Test
    void aCharColumnBecomesAStringAttribute() throws Exception {
        Connection con = SdoValues.open("charColumn");
        Statement st = con.createStatement();
        // GEOM comes first and has no attribute kind, so the CHAR column is the only attribute, at
        // index 0.
        st.execute("create table ROADS (GEOM java_object, CODE char(2))");
        st.execute("insert into ROADS values (null, 'A1')");
        ResultSet rs = st.executeQuery("select * from ROADS");

        rs.next();
        IlvFeatureAttributeProperty attributes = iterator.makeAttributes(rs);
        assertEquals("A1", ((IlvStringAttribute)attributes.getAttribute(0)).getString());
        con.close();
    }
}
