/*
 * Carries the parent resource and the inserted children up to IlvHierarchyNodeChildEvent, given
 * either as child indices or as a list of children.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;

import java.util.List;

/**
 * Reports resources added under a parent resource (a <code>null</code>
 * parent for a new root).
 */
public class ResourcesInsertedEvent extends IlvHierarchyNodeChildEvent
{
    public ResourcesInsertedEvent(IlvGanttModel model, IlvResource parent, int[] childIndices)
    {
        super(model, parent, childIndices);
    }

    public ResourcesInsertedEvent(IlvGanttModel model, IlvResource parent, List children)
    {
        super(model, parent, children);
    }

    /** Returns the parent resource. */
    public IlvResource getResource()
    {
        // The cast holds because both constructors accept only an IlvResource parent; a null
        // parent stays null.
        return (IlvResource)getParent();
    }
}
