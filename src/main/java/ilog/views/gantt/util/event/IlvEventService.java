package ilog.views.gantt.util.event;

/**
 * An event dispatcher whose listeners may subscribe to the events of one
 * source, of one event class, or both.
 *
 * @see IlvHashedEventService
 */
public interface IlvEventService extends IlvEventDispatcher
{
    void addListener(GenericEventListener listener, Object source);

    void addListener(GenericEventListener listener, Class eventClass);

    void addListener(GenericEventListener listener, Object source, Class eventClass);
}
