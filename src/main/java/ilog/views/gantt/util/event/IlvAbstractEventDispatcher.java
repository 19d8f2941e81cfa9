package ilog.views.gantt.util.event;

import java.util.EventObject;
import java.util.Iterator;

/**
 * An abstract implementation of <code>EventDispatcher</code> to support
 * listener management and event publication. Subclasses must implement method
 * <code>createListeners()</code> to create an appropriate collection
 * of listeners to maintain the list of listeners registered with the
 * event dispatcher.
 *
 */
public abstract class IlvAbstractEventDispatcher
    implements IlvEventDispatcher
{
    /**
     * This initializer calls the abstract createListeners while the base class is being
     * constructed, before subclass fields are set. Implementations must not depend on their own
     * instance state.
     */
    protected ilog.views.util.event.IlvEventListenerCollection _listeners = createListeners();

    protected abstract ilog.views.util.event.IlvEventListenerCollection createListeners();

    public void addListener(GenericEventListener listener) {
        _listeners.addListener(listener);
    }

    public void removeListener(GenericEventListener listener) {
        _listeners.removeListener(listener);
    }

    public void publish(EventObject evt)
    {
        // Listeners are informed in the order the collection returns them. An exception from one
        // listener stops delivery to the rest.
        for (Iterator it = _listeners.getListeners(); it.hasNext();)
            ((GenericEventListener)it.next()).inform(evt);
    }

}
