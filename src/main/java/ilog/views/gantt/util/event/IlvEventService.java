/*
 * Adds to the plain dispatcher a way to register a generic listener for one event class.
 */
package ilog.views.gantt.util.event;

/**
 * An event dispatcher whose listeners may subscribe to the events of one
 * event class.
 *
 * @see IlvHashedEventService
 */
public interface IlvEventService extends IlvEventDispatcher
{
    void addListener(GenericEventListener listener, Class eventClass);
}
