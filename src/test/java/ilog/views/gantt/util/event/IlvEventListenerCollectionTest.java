/*
 * Tests IlvEventListenerList and IlvEventListenerSet through the IlvEventListenerCollection
 * interface. The list keeps insertion order, and its iterator is unaffected by later removals.
 * save writes one tag and listener pair per serializable listener. Named is serializable and
 * Transient is not, so only Named instances reach the stream.
 */
package ilog.views.gantt.util.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.util.event.IlvEventListenerCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvEventListenerCollectionTest
{
    static class Named implements GenericEventListener, Serializable
    {
        final String name;

        Named(String name)
        {
            this.name = name;
        }

        public void inform(EventObject evt)
        {
        }
    }

    static class Transient implements GenericEventListener
    {
        public void inform(EventObject evt)
        {
        }
    }

    @Test
    void listKeepsOrderAndIteratesOverACopy()
    {
        IlvEventListenerCollection c = new IlvEventListenerList();
        Named a = new Named("a"), b = new Named("b");
        c.addListener(a);
        c.addListener(b);
        // The iterator is taken before a is removed, yet it still yields a and then b, so
        // getListeners iterates over a snapshot, while contains reflects the current contents.
        Iterator it = c.getListeners();
        c.removeListener(a);
        assertEquals(a, it.next());
        assertEquals(b, it.next());
        assertFalse(c.contains(a));
        assertTrue(c.contains(b));
    }

    @Test
    void saveWritesKeyAndListenerPairsForSerializableListeners()
        throws Exception
    {
        IlvEventListenerCollection first = new IlvEventListenerSet();
        IlvEventListenerCollection second = new IlvEventListenerList();
        first.addListener(new Named("x"));
        // Transient does not implement Serializable, so save leaves it out instead of failing on
        // it.
        first.addListener(new Transient());
        second.addListener(new Named("y"));
        second.addListener(new Named("z"));

        // written as IlvAbstractGanttModel.writeObject does
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        first.save(out, "first");
        second.save(out, "second");
        // The null written after both collections marks the end; the reading loop below stops on
        // it.
        out.writeObject(null);
        out.close();

        // read back as IlvAbstractGanttModel.readObject does
        ObjectInputStream in =
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        List read = new ArrayList();
        Object tag;
        // Each entry is a tag followed by a listener; the tags are the keys given to save, so the
        // pairs come out in collection order and then in insertion order.
        while (null != (tag = in.readObject()))
            read.add(tag + "=" + ((Named)in.readObject()).name);
        assertEquals(Arrays.asList("first=x", "second=y", "second=z"), read);
    }
}
