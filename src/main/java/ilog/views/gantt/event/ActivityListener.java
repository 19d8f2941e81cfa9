package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the changes of the activities of a Gantt model.
 */
public interface ActivityListener extends EventListener
{
    /**
     * Called for every event of the model.
     */
    void activityChanged(ActivityEvent event);
}
