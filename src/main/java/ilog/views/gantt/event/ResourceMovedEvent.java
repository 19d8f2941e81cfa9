/*
 * Records one resource move, with the model as the event source and each position given as a
 * parent plus a child index; nothing changes the fields after construction.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;

import java.util.EventObject;

/**
 * Reports a resource moved to another place in the resource tree.
 */
public class ResourceMovedEvent extends EventObject
{
    private IlvResource resource;
    private IlvResource oldParent;
    /**
     * Position the resource had among oldParent's children before the move.
     */
    private int oldIndex;
    private IlvResource newParent;
    /**
     * Position the resource has among newParent's children after the move.
     */
    private int newIndex;

    public ResourceMovedEvent(IlvGanttModel model, IlvResource resource,
                              IlvResource oldParent, int oldIndex,
                              IlvResource newParent, int newIndex)
    {
        super(model);
        this.resource = resource;
        this.oldParent = oldParent;
        this.oldIndex = oldIndex;
        this.newParent = newParent;
        this.newIndex = newIndex;
    }

    /** Returns the model. */
    public IlvGanttModel getGanttModel()
    {
        // The cast holds because the constructor passes an IlvGanttModel to the superclass as the
        // source.
        return (IlvGanttModel)getSource();
    }

    /** Returns the moved resource. */
    public IlvResource getResource()
    {
        return resource;
    }

    /**
     * A move inside one parent gives the same parent here and from getNewParent, with only the
     * indices differing.
     */
    public IlvResource getOldParent()
    {
        return oldParent;
    }

    public int getOldIndex()
    {
        return oldIndex;
    }

    public IlvResource getNewParent()
    {
        return newParent;
    }

    public int getNewIndex()
    {
        return newIndex;
    }
}
