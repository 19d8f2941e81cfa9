/*
 * Declares a dispatcher that registers generic listeners and publishes each event object to them.
 */
package ilog.views.gantt.util.event;

import java.util.EventObject;

/**
 * Keeps listeners and publishes events to them.
 */
public interface IlvEventDispatcher
{
    void addListener(GenericEventListener listener);

    void removeListener(GenericEventListener listener);

    void publish(EventObject evt);
}
