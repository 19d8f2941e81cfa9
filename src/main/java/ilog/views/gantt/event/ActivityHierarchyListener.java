package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the structure of the activity tree of a Gantt model.
 */
public interface ActivityHierarchyListener extends EventListener
{
    /** Called after activities are added. */
    void activitiesInserted(ActivitiesInsertedEvent event);

    /** Called after activities are removed. */
    void activitiesRemoved(ActivitiesRemovedEvent event);

    /** Called after an activity is moved. */
    void activityMoved(ActivityMovedEvent event);
}
