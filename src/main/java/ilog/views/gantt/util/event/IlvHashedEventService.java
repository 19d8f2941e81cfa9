package ilog.views.gantt.util.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides an implementation of the <code>EventService</code> interface
 * based on a HashMap.
 * <p>Instances of this class provide the following functionality:
 * <ul>
 * <li> you can specify the source  in addition to the listener when registering an event listener,
 * <li> events are filtered by source before being dispatched to listeners
 * <li> you can indicate that you only need events from a certain sub class
 *   (or all events).
 * <li> you can associate a listener with any combination of (source, event type class)
 *  subscriptions.
 * </ul>
 * <p> The last feature is very important because it gives you the opportunity to register
 * <i>different</i> listeners for specific event categories.  As an example consider these two
 * subscriptions: (src1, <i>All</i> events) and (src, SorterEvent). To implement this policy
 * you can:
 * <ol>
 * <li> create a first listener to manage all other types of events coming from src1,
 * <li> register this first listener for the subscription (src1, <i>All</i> events),
 * <li> create a second listener to manage only the SorterEvent events 
 *      (and subclasses thereof) coming from src
 * <li> register this second listener for the subscription (src, SorterEvent).
 * </ol>
 * <p>In the following example a class <code>Foo</code> uses a <code>Bar</code> object
 * as a helper. In order to track only the <code>Bar.SpecialEvent</code> events from
 * this object the <code>Foo</code> class register itself as a listener.
 * <code>Bar</code> uses a <code>IlvHashedEventService</code> to publish its events:
 * <code><pre>
 *
 * class Bar
 * {
 *     private IlvEventService _eservice =
 *     	    new IlvHashedEventService();
 *
 *     public Bar () {
 *         
 *     }
 *
 *     public void addListener(GenericEventListener ll) {
 *         _eservice.addListener(ll);
 *     }
 *
 *     public void addSpecialEventListener(GenericEventListener ll) {
 *         _eservice.addListener(ll, SpecialEvent.class);
 *     }
 * 
 *     public void foo() {
 *          some computation
 *          ...
 *          _eservice.publish(new SpecialEvent());
 *     }
 *     
 *     public void bar () {
 *         // do something
 *         ...
 *         _eservice.publish(new Event());
 *     }
 *
 *     ...
 *
 *     public static class Event
 *         extends EventObject {
 *         ...
 *     }
 *
 *     public static class SpecialEvent
 *         extends Event {
 *         ...
 *     }
 *
 * }
 *
 * class Foo
 *     implements GenericEventListener {
 *     
 *     private Bar _bar;
 *     
 *     public Foo(Bar bar) {
 *         _bar = bar;
 *         _bar.addSpecialEventListener(this);
 *     }
 *    
 *     public void inform(EventObject evt) {
 *         // do something with the event
 *         ...
 *     }
 *
 * }
 *
 * </pre></code>
 *
 * @see GenericEventListener
 * @see IlvEventDispatcher
 * @see IlvEventService
 * @see EventObject
 *
 */
public class IlvHashedEventService
    implements IlvEventService
{

    /**
     * These sentinels stand for "no source filter" and "no class filter". ANY_SOURCE is private,
     * so it never equals a real event source. ANY_CLASS is Object.class, so isAssignableFrom
     * matches every event class during dispatch.
     */
    private final static Object ANY_SOURCE = new Object();
    private final static Class ANY_CLASS = Object.class;

    // HashMap<source, HashMap<event class, HashSet<listener>>>
    private HashMap listenersBySource = new HashMap();
    /**
     * This is a reverse index from each listener to its Subscription records, so removeListener
     * can reach every nested set without scanning all sources. It must be updated together with
     * listenersBySource under the same lock.
     */
    private HashMap subscriptionsByListener = new HashMap();


    // a utility class to simplify listener removal
    private class Subscription
    {
        private Object source;
        private Class eventClass;
        Subscription(Object source, Class eventClass) {
            this.source = source;
            this.eventClass = eventClass;
        }
    }

    /**
     * Constructs a new simple event manager.
     */
    public IlvHashedEventService() {
    }


    /**
     * Add a new listener. Any events matching are transmitted to the specified
     * listener.
     * @param listener the event listener to add
     */
    public synchronized void addListener(GenericEventListener listener) {
        addListener(listener, ANY_SOURCE, ANY_CLASS);
    }

    /**
     * Add a new listener where event selection is determined by the
     * source parameter as follows:
     * <ul>
     * <li> if <code>source</code> is <code>null</code>, all events matching the specified
     *      type are transmitted to the specified listener.
     * <li> if <code>source</code> is not <code>null</code>, only events originated
     *      from this source and matching the specified type
     * are transmitted to the specified listener.
     * </ul>
     * @param listener the listener to add
     * @param source the source for which events are listened
     */
    public void addListener(GenericEventListener listener, Object source) {
        addListener(listener, source, ANY_CLASS);
    }

    /**
     * Add a new listener where event selection is determined by the
     * eventClass parameter as follows:
     * <ul>
     * <li> if <code>eventClass</code> is <code>null</code>, all events matching the specified
     *      source are transmitted to the specified listener.
     * <li> if <code>eventClass</code> is not <code>null</code>, only events instance of this class
     *      and matching the specified source
     * are transmitted to the specified listener.
     * </ul>
     * @param listener the listener to add
     * @param eventClass the event class for which events are listened
     */
    public void addListener(GenericEventListener listener, Class eventClass) {
        addListener(listener, ANY_SOURCE, eventClass);
    }

    /**
     * Add a new listener where event selection is determined by the
     * eventClass parameter as follows:
     * <ul>
     * <li> if <code>eventClass</code> is <code>null</code>, all events matching the specified
     *      source are transmitted to the specified listener.
     * <li> if <code>eventClass</code> is not <code>null</code>, only events instance of this class
     *      and matching the specified source
     * are transmitted to the specified listener.
     * </ul>
     * <p>Note that in order to exhaustively listen for all events of type
     * <code>MyParentEvent</code>, registering with parameter <code>eventClass</code>
     * set to <code>MyParentEvent.class</code> is not enough - the call
     * <code>addListener(GenericEventListener listener, Object source)</code>
     * must be prefered.
     * @param listener the listener to add
     * @param source the source for which events are listened
     * @param eventClass the event class for which events are listened
     */
    public void addListener(GenericEventListener listener, Object source, Class eventClass)
    {
        // A null filter means "any". It is mapped to the sentinels so that such registrations
        // share the wildcard buckets.
        if (source == null)
            source = ANY_SOURCE;
        if (eventClass == null)
            eventClass = ANY_CLASS;
        addListenerInternal(listener, source, eventClass);
    }

    /**
     * The nested map and set are created on demand. Adding the same listener twice for the same
     * pair leaves one set entry but two Subscription records. That is harmless, because removing
     * an absent element from a set does nothing.
     */
    private synchronized void addListenerInternal(GenericEventListener listener, Object source, Class eventClass)
    {
        // find or create (source <-> HashMap)
        Object o = listenersBySource.get(source);
        HashMap byClass;
        if (o == null) {
            byClass = new HashMap();
            listenersBySource.put(source, byClass);
        } else
            byClass = (HashMap)o;

        // find or create (className <-> HashSet)
        Object li = byClass.get(eventClass);
        HashSet listeners;
        if (li == null) {
            listeners = new HashSet();
            byClass.put(eventClass, listeners);
        } else
            listeners = (HashSet)li;
        listeners.add(listener);

        Subscription sub = new Subscription(source, eventClass);
        o = subscriptionsByListener.get(listener);
        List list;
        if (o == null) {
            list = new ArrayList();
            subscriptionsByListener.put(listener, list);
        } else
            list = (List)o;
        list.add(sub);
    }

    /**
     * Remove a listener. The specified listener is not notified any longer
     * of events.
     * @param listener the event listener to remove
     */
    public synchronized void removeListener(GenericEventListener listener)
    {
        // All of the listener's subscriptions are dropped at once. A single (source, class)
        // subscription cannot be removed on its own.
        Object o = subscriptionsByListener.remove(listener);
        if (o == null)
            return;

        List subs = (List)o;
        for (Iterator it = subs.iterator(); it.hasNext();)
        {
            Subscription sub = (Subscription)it.next();
            Object src = sub.source;
            Class eventClass = sub.eventClass;
            o = listenersBySource.get(src);
            if (o == null)
                continue; // Internal error
            HashMap byClass = (HashMap)o;

            o = byClass.get(eventClass);
            if (o == null)
                continue;
            HashSet listeners = (HashSet)o;
            listeners.remove(listener);
            // Empty sets and maps are pruned, so publish finds no buckets for sources and classes
            // that no longer have listeners.
            if (listeners.isEmpty()) {
                byClass.remove(eventClass);
                if (byClass.isEmpty())
                    listenersBySource.remove(src);
            }
        }
    }

    /**
     * Sends an event.
     *
     * @param evt the event to send.
     */
    public void publish(EventObject evt)
    {
        // Dispatch has two passes: wildcard-source buckets first, then buckets for the event's own
        // source. A listener registered under both receives the event twice.
        HashMap anySource = null;
        // Tables are cloned under the lock and listeners are called outside it. A listener can
        // therefore add or remove listeners during dispatch, and such changes take effect from the
        // next publish.
        synchronized(this) {
            // may garantee state duplication to avoid ConcurrentModificationException
            Object o = listenersBySource.get(ANY_SOURCE);
            if (o != null)
                anySource = (HashMap)((HashMap)o).clone();
        }
        if (anySource != null)
            dispatchToMatching(evt, anySource);

        HashMap byClass = null;
        synchronized(this) {
            Object o = listenersBySource.get(evt.getSource());
            if (o != null)
                byClass = (HashMap)((HashMap)o).clone();
        }
        if (byClass != null)
            dispatchToMatching(evt, byClass);
    }

    private void dispatchToMatching(EventObject evt, HashMap table)
    {

        // An entry matches when its class is the event's class or a supertype of it. A listener
        // for Event therefore also receives SpecialEvent, and one registered for both classes on
        // the same source gets it twice.
        Class eventClass = evt.getClass();
        for (Iterator it = table.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            Class sourceClass = (Class)entry.getKey();
            if (sourceClass.isAssignableFrom(eventClass))
            {
                HashSet listeners = null;
                synchronized(this) {
                    // may garantee state duplication
                    Object o = entry.getValue();
                    // The set is copied again because the cloned map still shares its set
                    // instances with the live table.
                    listeners = (HashSet)((HashSet)o).clone();
                }
                notifyListeners(evt, listeners);
            }
        }
    }

    /**
     * An exception thrown by a listener propagates to the caller of publish and skips the
     * remaining deliveries.
     */
    private void notifyListeners(EventObject evt, Collection listeners) {
        for (Iterator it = listeners.iterator(); it.hasNext();)
            ((GenericEventListener)it.next()).inform(evt);
    }

}
