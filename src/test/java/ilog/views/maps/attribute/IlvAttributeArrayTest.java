/*
 * Checks that an attribute array survives persistence with its empty slots, enforces its common
 * class, and copies its elements deeply. Values are written to an output stream under a key, read
 * back under the same key, and compared slot by slot.
 */
package ilog.views.maps.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class IlvAttributeArrayTest {

    /**
     * Wraps a string in a string attribute for the tests below.
     */
    private static IlvStringAttribute string(String s) {
        IlvStringAttribute a = new IlvStringAttribute();
        a.setString(s);
        return a;
    }

    @Test
    void roundTripKeepsNullSlots() throws Exception {
        IlvAttributeArray array = new IlvAttributeArray();
        // setSize makes four slots; slot 1 is left null and must stay null after the round trip.
        array.setSize(4);
        array.setAttribute(0, new IlvDoubleAttribute(2.5));
        array.setAttribute(2, string("Paris"));
        array.setAttribute(3, new IlvBooleanAttribute(true));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes);
        // Write and read use the same key; a different key on reading would not find the object.
        out.write("array", array);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IlvAttributeArray read = (IlvAttributeArray) in.readPersistentObject("array");

        assertEquals(4, read.getSize());
        // The common class was never set, so it stays the base attribute type that all three
        // values satisfy.
        assertEquals(IlvFeatureAttribute.class, read.getCommonClass());
        assertEquals(2.5, ((IlvDoubleAttribute) read.getAttribute(0)).getValue());
        assertNull(read.getAttribute(1));
        // toString of a string attribute gives back its text.
        assertEquals("Paris", read.getAttribute(2).toString());
        assertTrue(((IlvBooleanAttribute) read.getAttribute(3)).isTrue());
    }

    @Test
    void commonClassIsEnforcedAndCopiesAreDeep() {
        IlvAttributeArray array = new IlvAttributeArray();
        array.setSize(2);
        array.setAttribute(0, new IlvIntegerAttribute(7));
        // Narrowing the common class fails while slot 0 holds an integer attribute that is not of
        // the new class.
        assertThrows(IllegalArgumentException.class,
                     () -> array.setCommonClass(IlvStringAttribute.class));
        array.setCommonClass(IlvIntegerAttribute.class);
        // Once the class is narrowed, setAttribute refuses any value outside it.
        assertThrows(IllegalArgumentException.class, () -> array.setAttribute(1, string("x")));

        IlvAttributeArray copy = (IlvAttributeArray) array.copy();
        // A different instance with the same value shows the element was copied, not shared.
        assertNotSame(array.getAttribute(0), copy.getAttribute(0));
        assertEquals(7, ((IlvIntegerAttribute) copy.getAttribute(0)).getValue());
        assertNull(copy.getAttribute(1));
    }
}
