/*
 * Records one activity move, with the model as the event source and each position given as a
 * parent plus a child index; nothing changes the fields after construction.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import java.util.EventObject;

/**
 * Reports an activity moved to another place in the activity tree.
 */
public class ActivityMovedEvent extends EventObject
{
    private IlvActivity activity;
    private IlvActivity oldParent;
    /**
     * Position the activity had among oldParent's children before the move.
     */
    private int oldIndex;
    private IlvActivity newParent;
    /**
     * Position the activity has among newParent's children after the move.
     */
    private int newIndex;

    public ActivityMovedEvent(IlvGanttModel model, IlvActivity activity,
                              IlvActivity oldParent, int oldIndex,
                              IlvActivity newParent, int newIndex)
    {
        super(model);
        this.activity = activity;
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

    /** Returns the moved activity. */
    public IlvActivity getActivity()
    {
        return activity;
    }

    /**
     * A move inside one parent gives the same parent here and from getNewParent, with only the
     * indices differing.
     */
    public IlvActivity getOldParent()
    {
        return oldParent;
    }

    public int getOldIndex()
    {
        return oldIndex;
    }

    public IlvActivity getNewParent()
    {
        return newParent;
    }

    public int getNewIndex()
    {
        return newIndex;
    }
}
