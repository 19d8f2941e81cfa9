/*
 * Keeps event listeners in a collection that a subclass creates and copies, while this class adds,
 * removes, finds, iterates and saves them. Notification iterates over a fresh copy from
 * cloneListeners, whereas save walks the live collection. initListeners runs from this
 * constructor, before any subclass field initialisers, so it must not rely on them.
 */
package ilog.views.gantt.util.event;

import ilog.views.util.event.IlvEventListenerCollection;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;

/**
 * A collection of event listeners kept in a <code>Collection</code> that
 * subclasses create.
 */
public abstract class IlvAbstractEventListenerCollection
    implements IlvEventListenerCollection
{
    protected Collection _listeners;

    protected IlvAbstractEventListenerCollection()
    {
        initListeners();
    }

    /**
     * Creates the collection <code>_listeners</code>.
     */
    protected abstract void initListeners();

    /**
     * Returns a copy of <code>_listeners</code>.
     */
    protected abstract Collection cloneListeners();

    public void addListener(EventListener listener)
    {
        _listeners.add(listener);
    }

    public void removeListener(EventListener listener)
    {
        _listeners.remove(listener);
    }

    public boolean contains(EventListener listener)
    {
        return _listeners.contains(listener);
    }

    /**
     * Iterates over a copy of the listeners, so that a listener may add or
     * remove listeners while they are being notified.
     */
    public Iterator getListeners()
    {
        return cloneListeners().iterator();
    }

    public void save(ObjectOutputStream out, String key) throws IOException
    {
        for (Iterator i = _listeners.iterator(); i.hasNext();) {
            Object listener = i.next();
            // Listeners that are not serializable are skipped without notice. Each listener
            // written is preceded by the key, so the stream holds key and listener pairs.
            if (listener instanceof Serializable) {
                out.writeObject(key);
                out.writeObject(listener);
            }
        }
    }
}
