package ilog.views.gantt;

import ilog.views.gantt.event.ResourceEvent;
import ilog.views.util.collections.IlvUnaryPredicate;

/**
 * A resource of a Gantt model.
 */
public interface IlvResource extends IlvHierarchyNode
{
    /** Returns the resource ID. */
    String getID();

    /** Sets the resource ID. */
    void setID(String id);

    /** Returns the resource name. */
    String getName();

    /** Sets the resource name. */
    void setName(String name);

    /** Returns the available quantity. */
    float getQuantity();

    /** Sets the available quantity. */
    void setQuantity(float quantity);

    /**
     * Sets the model as soon as the resource is added to it; called by the model only.
     */
    void setGanttModelImpl(IlvGanttModel model);

    /**
     * Returns the filter that selects the events of child resources that
     * {@link #processChildEvent} must receive.
     */
    IlvUnaryPredicate getChildEventFilter();

    /**
     * Processes an event of a child resource accepted by the child event filter.
     */
    void processChildEvent(ResourceEvent event);
}
