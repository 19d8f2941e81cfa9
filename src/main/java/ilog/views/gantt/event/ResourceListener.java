package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the changes of the resources of a Gantt model.
 */
public interface ResourceListener extends EventListener
{
    /**
     * Called for every event of the model.
     */
    void resourceChanged(ResourceEvent event);
}
