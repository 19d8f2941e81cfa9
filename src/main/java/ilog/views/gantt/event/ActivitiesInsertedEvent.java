/*
 * Carries the parent activity and the inserted children up to IlvHierarchyNodeChildEvent, given
 * either as child indices or as a list of children.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import java.util.List;

/**
 * Reports activities added under a parent activity (a <code>null</code>
 * parent for a new root).
 */
public class ActivitiesInsertedEvent extends IlvHierarchyNodeChildEvent
{
    public ActivitiesInsertedEvent(IlvGanttModel model, IlvActivity parent, int[] childIndices)
    {
        super(model, parent, childIndices);
    }

    public ActivitiesInsertedEvent(IlvGanttModel model, IlvActivity parent, List children)
    {
        super(model, parent, children);
    }

    /** Returns the parent activity. */
    public IlvActivity getActivity()
    {
        // The cast holds because both constructors accept only an IlvActivity parent; a null
        // parent stays null.
        return (IlvActivity)getParent();
    }
}
