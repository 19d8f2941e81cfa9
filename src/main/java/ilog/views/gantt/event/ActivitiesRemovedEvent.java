/*
 * Hands both the removed children and their former indices to the superclass in a single
 * constructor, unlike the insertion event, which takes one or the other.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import java.util.List;

/**
 * Reports activities removed from a parent activity (a <code>null</code>
 * parent for the old root), with their former indices.
 */
public class ActivitiesRemovedEvent extends IlvHierarchyNodeChildEvent
{
    public ActivitiesRemovedEvent(IlvGanttModel model, IlvActivity parent, List children,
                                  int[] childIndices)
    {
        super(model, parent, children, childIndices);
    }

    /** Returns the parent activity. */
    public IlvActivity getActivity()
    {
        // The cast holds because the constructor accepts only an IlvActivity parent; a null parent
        // stays null.
        return (IlvActivity)getParent();
    }
}
