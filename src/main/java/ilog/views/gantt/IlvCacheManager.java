/*
 * Serves the reservations of a resource, either straight from the Gantt model or from a cache of
 * one list per resource. ganttModelChanged must be called first: it moves the model listener,
 * which updates the cache and then relays each reservation event to this manager's own listeners.
 * Any change of model or cache setting discards the whole cache. Entries are filled lazily by
 * reservationIterator and then patched or dropped by updateCache.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationInsertedEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.event.IlvEventListenerCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gives the reservations of a resource, for the rows of a schedule chart. With the caching on, the
 * reservations of each resource asked for are kept, in a map sized by the load threshold and load
 * factor, and kept up to date from the model's reservation events; the listeners of this manager
 * hear those events once the cache is up to date.
 */
public class IlvCacheManager {

    private IlvGanttModel ganttModel;
    /**
     * Off by default, so cache stays null until setReservationCachingEnabled(true) is called.
     */
    private boolean cachingEnabled;
    private float loadThreshold = 16;
    private float loadFactor = 0.75f;
    // IlvResource -> List of IlvReservation
    private Map cache;
    /**
     * These listeners hear the model's reservation events, relayed by modelListener.
     */
    private IlvEventListenerCollection listeners = new IlvEventListenerList();

    private final ReservationListener modelListener = new ReservationListener() {
        public void reservationChanged(ReservationEvent event) {
            // The cache is updated before the event is relayed, so a listener that calls
            // reservationIterator from its callback already sees the change.
            updateCache(event);
            for (Iterator i = listeners.getListeners(); i.hasNext();)
                ((ReservationListener) i.next()).reservationChanged(event);
        }
    };

    public void setGanttConfiguration(IlvGanttConfiguration configuration) {
        // The cache needs only the model, which ganttModelChanged hands in.
    }

    /**
     * Follows the configuration's new model.
     */
    public void ganttModelChanged(IlvGanttModel model) {
        // Detaching from the old model stops its events from reaching this cache.
        if (ganttModel != null)
            ganttModel.removeReservationListener(modelListener);
        ganttModel = model;
        if (ganttModel != null)
            ganttModel.addReservationListener(modelListener);
        // Entries built from the old model would be wrong for the new one.
        clearCache();
    }

    public boolean isReservationCachingEnabled() {
        return cachingEnabled;
    }

    public void setReservationCachingEnabled(boolean enabled) {
        // Rebuilding creates or discards the map, so turning caching on starts with an empty
        // cache.
        cachingEnabled = enabled;
        clearCache();
    }

    public float getReservationCacheLoadThreshold() {
        return loadThreshold;
    }

    public void setReservationCacheLoadThreshold(float threshold) {
        loadThreshold = threshold;
        // The threshold only takes effect through a new, empty map.
        clearCache();
    }

    public float getReservationCacheLoadFactor() {
        return loadFactor;
    }

    public void setReservationCacheLoadFactor(float factor) {
        loadFactor = factor;
        clearCache();
    }

    private void clearCache() {
        // The threshold becomes the initial capacity, truncated to an int and at least 1. For
        // example, threshold 16 and factor 0.75 give new HashMap(16, 0.75f), and threshold 0.5
        // gives capacity 1. HashMap throws IllegalArgumentException for a factor that is zero,
        // negative or NaN. With caching off the map is null, which the other methods test for.
        cache = cachingEnabled ? new HashMap(Math.max(1, (int) loadThreshold), loadFactor) : null;
    }

    /**
     * Returns the reservations of the resource.
     */
    public Iterator reservationIterator(IlvResource resource) {
        // With caching off, the model's own iterator is returned; this needs a model set through
        // ganttModelChanged.
        if (cache == null)
            return ganttModel.reservationIterator(resource);
        List list = (List) cache.get(resource);
        // On the first request for a resource, the model's reservations are copied into a new list
        // that is kept.
        if (list == null) {
            list = new ArrayList();
            for (Iterator i = ganttModel.reservationIterator(resource); i.hasNext();)
                list.add(i.next());
            cache.put(resource, list);
        }
        // A copy is iterated, so updateCache can change the cached list during iteration without
        // breaking the iterator, and a remove through the iterator leaves the cache alone.
        return new ArrayList(list).iterator();
    }

    private void updateCache(ReservationEvent event) {
        // There is nothing to keep up to date when caching is off.
        if (cache == null)
            return;
        IlvReservation reservation = event.getReservation();
        if (event instanceof ReservationInsertedEvent) {
            List list = (List) cache.get(reservation.getResource());
            // Only resources already cached are patched; a resource not yet requested is read from
            // the model later.
            if (list != null)
                list.add(reservation);
        } else if (event instanceof ReservationRemovedEvent) {
            List list = (List) cache.get(reservation.getResource());
            // List.remove drops the first equal reservation and does nothing if there is none.
            if (list != null)
                list.remove(reservation);
        } else if (event instanceof ReservedResourceEvent) {
            ReservedResourceEvent e = (ReservedResourceEvent) event;
            // When the event reports a changed resource, the entries of both the old and new
            // resource are dropped, to be rebuilt on the next request. Other resource events leave
            // the cache as it is.
            if (e.isChangedEvent()) {
                cache.remove(e.getOldResource());
                cache.remove(e.getNewResource());
            }
        }
    }

    public void addReservationListener(ReservationListener listener) {
        listeners.addListener(listener);
    }

    public void removeReservationListener(ReservationListener listener) {
        listeners.removeListener(listener);
    }
}
