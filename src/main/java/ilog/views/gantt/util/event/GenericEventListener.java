/*
 * Receives every published event, of any type, through its single inform method.
 */
package ilog.views.gantt.util.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A listener that receives events of any kind.
 */
public interface GenericEventListener extends EventListener
{
    void inform(EventObject evt);
}
