package ilog.views.gantt;

import ilog.views.gantt.event.ActivityEvent;
import ilog.views.util.collections.IlvUnaryPredicate;

import java.util.Date;

/**
 * An activity of a Gantt model: a named task over a time interval.
 */
public interface IlvActivity extends IlvHierarchyNode
{
    /** Returns the activity ID. */
    String getID();

    /** Sets the activity ID. */
    void setID(String id);

    /** Returns the activity name. */
    String getName();

    /** Sets the activity name. */
    void setName(String name);

    /** Returns the time interval of the activity. */
    IlvTimeInterval getTimeInterval();

    /** Sets the time interval of the activity. */
    void setTimeInterval(IlvTimeInterval timeInterval);

    /** Returns the start time. */
    Date getStartTime();

    /** Returns the end time. */
    Date getEndTime();

    /** Returns the duration. */
    IlvDuration getDuration();

    /**
     * Sets the model as soon as the activity is added to it; called by the model only.
     */
    void setGanttModelImpl(IlvGanttModel model);

    /**
     * Returns the filter that selects the events of child activities that
     * {@link #processChildEvent} must receive.
     */
    IlvUnaryPredicate getChildEventFilter();

    /**
     * Processes an event of a child activity accepted by the child event filter.
     */
    void processChildEvent(ActivityEvent event);
}
