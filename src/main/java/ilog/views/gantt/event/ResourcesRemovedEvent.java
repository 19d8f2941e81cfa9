/*
 * Hands both the removed children and their former indices to the superclass in a single
 * constructor, unlike the insertion event, which takes one or the other.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;

import java.util.List;

/**
 * Reports resources removed from a parent resource (a <code>null</code>
 * parent for the old root), with their former indices.
 */
public class ResourcesRemovedEvent extends IlvHierarchyNodeChildEvent
{
    public ResourcesRemovedEvent(IlvGanttModel model, IlvResource parent, List children,
                                 int[] childIndices)
    {
        super(model, parent, children, childIndices);
    }

    /** Returns the parent resource. */
    public IlvResource getResource()
    {
        // The cast holds because the constructor accepts only an IlvResource parent; a null parent
        // stays null.
        return (IlvResource)getParent();
    }
}
