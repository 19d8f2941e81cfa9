package ilog.views.gantt.event;

import java.util.EventListener;

/**
 * Listens to the constraints of a Gantt model: insertions, removals and changes.
 */
public interface ConstraintListener extends EventListener
{
    /**
     * Called for every event of the model.
     */
    void constraintChanged(ConstraintEvent event);
}
