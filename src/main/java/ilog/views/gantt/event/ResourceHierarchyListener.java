package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the structure of the resource tree of a Gantt model.
 */
public interface ResourceHierarchyListener extends EventListener
{
    /** Called after resources are added. */
    void resourcesInserted(ResourcesInsertedEvent event);

    /** Called after resources are removed. */
    void resourcesRemoved(ResourcesRemovedEvent event);

    /** Called after a resource is moved. */
    void resourceMoved(ResourceMovedEvent event);
}
