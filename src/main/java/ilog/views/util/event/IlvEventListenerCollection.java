/*
 * Declares a listener collection: listeners are added, removed and tested for membership, read
 * back through an iterator that stays usable while the collection changes, and written to an
 * object stream with a key before each serializable one.
 */
package ilog.views.util.event;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.EventListener;
import java.util.Iterator;

/**
 * A collection of event listeners.
 */
public interface IlvEventListenerCollection
{
    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    boolean contains(EventListener listener);

    /**
     * Returns an iterator over the listeners. Listeners may be added or
     * removed while it is in use.
     */
    Iterator getListeners();

    /**
     * Writes <code>key</code> followed by the listener, for each serializable
     * listener of the collection.
     */
    void save(ObjectOutputStream out, String key) throws IOException;
}
