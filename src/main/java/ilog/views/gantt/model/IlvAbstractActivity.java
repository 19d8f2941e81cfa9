package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityIDEvent;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvUnaryPredicate;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

/**
 * Partial implementation of the {@link IlvActivity} interface.
 * Subclasses must implement the following methods:
 * <ul>
 * <li>{@link IlvActivity#getID()}
 * <li>{@link IlvActivity#getName()}
 * <li>{@link IlvActivity#getTimeInterval()}
 * <li>{@link IlvActivity#setTimeInterval(IlvTimeInterval)}
 * </ul>
 *
 */
public abstract class IlvAbstractActivity implements IlvActivity, Serializable
{
    /**
     * The enclosing Gantt chart data model, or null if the activity is not a
     * member of a data model.
     */
    private IlvGanttModel ganttModel = null;

    /**
     * Returns the enclosing Gantt chart data model, or null if the activity is
     * not a member of a data model.
     * @see IlvGanttModel
     */
    public IlvGanttModel getGanttModel()
    {
        return ganttModel;
    }

    /**
     * Sets the enclosing Gantt chart data model.
     * @param ganttModel The enclosing Gantt chart data model.
     */
    public void setGanttModelImpl(IlvGanttModel ganttModel)
    {
        // This only stores the reference and fires no event.
        this.ganttModel = ganttModel;
    }

    /**
     * Sends the given event to listeners, if there is a registered
     * ganttModel.
     */
    protected final void fireEvent(ActivityEvent event)
    {
        IlvGanttModel ganttModel = getGanttModel();
        // Activities outside a model fire nothing, so their events are dropped without notice.
        if (ganttModel == null) {
            return;
        }

        ganttModel.fireActivityEvent(event);
    }

    public IlvUnaryPredicate getChildEventFilter()
    {
        // By default no child event passes the filter. This matches processChildEvent doing
        // nothing.
        return IlvCollections.falseUnaryPredicate();
    }

    public void processChildEvent(ActivityEvent e) {
        // does nothing
    }

    /**
     * To be called prior to changing the ID of the activity.
     * Creates an id about to change event and fires it
     * to all the listeners as well as returns it.
     */
    protected ActivityIDEvent fireIDAboutToChange(String toVal)
    {
        // This must run before the ID changes, because getID() supplies the old value and toVal
        // the new one.
        ActivityIDEvent aide = new ActivityIDEvent(this, getID(), toVal, true);
        fireEvent(aide);
        return aide;
    }

    /**
     * To be called immediatly after changing id of the activity.
     * Creates a id changed event and fires it to all the listeners.
     */
    protected void fireIDChanged(String fromVal)
    {
        // This must run after the change. getID() now returns the new value and fromVal supplies
        // the old one.
        fireEvent(new ActivityIDEvent(this, fromVal, getID(), false));
    }

    /**
     * To be called prior to changing the name of the activity.
     * Creates an name about to change event and fires it
     * to all the listeners as well as returns it.
     */
    protected ActivityNameEvent fireNameAboutToChange(String toVal)
    {
        // This follows the same rule as the ID events: call it before the change, because
        // getName() gives the old value.
        ActivityNameEvent ane = new ActivityNameEvent(this, getName(), toVal, true);
        fireEvent(ane);
        return ane;
    }

    /**
     * To be called immediatly after changing name of the activity.
     * Creates a name changed event and fires it to all the listeners.
     */
    protected void fireNameChanged(String fromVal)
    {
        fireEvent(new ActivityNameEvent(this, fromVal, getName(), false));
    }

    /**
     * To be called prior to changing the time interval of the activity.
     * Creates an time interval about to change event and fires it
     * to all the listeners as well as returns it.
     */
    protected ActivityTimeIntervalEvent fireTimeIntervalAboutToChange(IlvTimeInterval toVal)
    {
        // This must run before the interval changes, because getTimeInterval() supplies the old
        // value.
        ActivityTimeIntervalEvent atie = new
            ActivityTimeIntervalEvent(this, getTimeInterval(), toVal, true);
        fireEvent(atie);
        return atie;
    }

    /**
     * To be called immediatly after changing time interval of the activity.
     * Creates a time interval changed event and fires it to all the listeners.
     */
    protected void fireTimeIntervalChanged(IlvTimeInterval fromVal)
    {
        fireEvent(new ActivityTimeIntervalEvent(this, fromVal,
                                                getTimeInterval(),
                                                false));
    }
    // ---------------------------------------------
    // implementation of IlvTimeInterval attributes
    // ---------------------------------------------

    /**
     * Returns the activity start time.
     * @return The activity start time.
     * @see IlvTimeInterval#getStart()
     */
    public Date getStartTime()
    {
        return getTimeInterval().getStart();
    }

    /**
     * Sets the activity start time.
     * @param startTime The activity start time
     * @see IlvTimeInterval#IlvTimeInterval(Date startTime, Date endTime)
     * @see IlvTimeInterval#IlvTimeInterval(Date startTime, IlvDuration
     * duration)
     * @see #setTimeInterval(IlvTimeInterval timeInterval)
     */
    public void setStartTime(Date startTime)
    {
        // The start, end and duration setters all build a new interval and pass it to the abstract
        // setTimeInterval, so overriding that one method covers all of them. The other endpoint is
        // read from the current interval, which must not be null.
        setTimeInterval(new IlvTimeInterval(startTime, getEndTime()));
    }

    /**
     * Returns the end time.
     * @return The activity end time.
     * @see IlvTimeInterval#getEnd()
     */
    public Date getEndTime()
    {
        return getTimeInterval().getEnd();
    }

    /**
     * Sets the activity end time.
     * @param endTime The activity end time.
     * @see IlvTimeInterval#IlvTimeInterval(Date startTime, Date endTime)
     * @see #setTimeInterval(IlvTimeInterval timeInterval)
     */
    public void setEndTime(Date endTime)
    {
        setTimeInterval(new IlvTimeInterval(getStartTime(), endTime));
    }

    /**
     * Returns the activity duration.
     * @return The activity duration.
     * @see IlvTimeInterval#getDuration()
     */
    public IlvDuration getDuration()
    {
        return getTimeInterval().getDuration();
    }

    /**
     * Sets the activity duration.
     * If the activity already starts somewhere,
     * then this start time is kept and
     * the end time is changed depending on the new duration.
     * @param duration The activity duration.
     * @see #setTimeInterval(IlvTimeInterval timeInterval)
     */
    public void setDuration(IlvDuration duration)
    {
        // The current start is kept and the end is derived from the new duration.
        setTimeInterval(new IlvTimeInterval(getStartTime(), duration));
    }

    /**
     * Sets the activity time interval.
     * @param startTime The activity start time.
     * @param endTime The activity end time.
     * @see IlvTimeInterval
     */
    public void setTimeInterval(Date startTime, Date endTime)
    {
        setTimeInterval(new IlvTimeInterval(startTime, endTime));
    }

    /**
     * String-converion method to be called when generating
     * the debugging string.
     */
    protected String paramString()
    {
        // getID() must not be null here, because the StringBuffer(String) constructor rejects
        // null. A null name is appended as "null".
        StringBuffer sb = new StringBuffer(getID());
        sb.append(",");
        sb.append(getName());
        return sb.toString();
    }

    /**
     * Returns a string representation of this activity.
     * @return a string identifying the class and some apect of the activity.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[");
        sb.append(paramString());
        sb.append("]");
        return sb.toString();
    }


    // ----------------------------------------------
    // implementation of IlvHierarchyNode methods
    // ----------------------------------------
    /**
     * Ensures this activity is contained in a model.
     * @exception IllegalStateException Thrown if not.
     */
    private final void checkGanttModel()
    {
        // All hierarchy queries delegate to the model. Without a model they throw
        // IllegalStateException.
        if (getGanttModel() == null) {
            throw new IllegalStateException("Activity is not a member of a data model.");
        }
    }

    /**
     * Returns the activity parent node.
     */
    public IlvActivity getParent()
    {
        checkGanttModel();
        return getGanttModel().getParentActivity(this);
    }

    /**
     * Returns the activity parent node.
     */
    public IlvHierarchyNode getParentNode()
    {
        return getParent();
    }

    /**
     * Implementation of this hierarchy child node method as a no-op.
     */
    public void setParentImpl(IlvActivity parent)
    {
    }

    /**
     * Returns the index of this hierarchy child node
     * in the children list of its parent.
     */
    public int getParentIndex()
    {
        checkGanttModel();
        return getGanttModel().getParentActivityIndex(this);
    }

    /**
     * Returns the number of child nodes for this hierarchy parent node.
     * @return The number of child nodes for this hierarchy parent node.
     */
    public int getChildCount()
    {
        checkGanttModel();
        return getGanttModel().getChildActivityCount(this);
    }

    /**
     * Returns the child activity at the given index.
     */
    public IlvActivity getChild(int index)
    {
        checkGanttModel();
        return getGanttModel().getChildActivity(this, index);
    }

    /**
     * Returns the child node at the given index.
     */
    public IlvHierarchyNode getChildNode(int index)
    {
        return getChild(index);
    }

    /**
     * Returns the index of the given child node.
     */
    public int getChildIndex(IlvHierarchyNode child)
    {
        checkGanttModel();
        return getGanttModel().getChildIndex(this, child);
    }

    /**
     * Returns the children list of this hierarchy parent node.
     * @return The children list of this hierarchy parent node.
     */
    public Iterator childIterator()
    {
        checkGanttModel();
        return getGanttModel().childActivityIterator(this);
    }

    /**
     * Returns an iterator over the children, starting at the given index.
     */
    public Iterator childIterator(int fromIndex)
    {
        Iterator iterator;
        iterator = childIterator();
        // Children are skipped one by one. With 3 children, fromIndex 3 returns an exhausted
        // iterator and fromIndex 4 throws. A fromIndex of 0 or less returns the full iterator.
        for (int i=0; i<fromIndex; i++) {
            if (iterator.hasNext()) {
                iterator.next();
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
        return iterator;
    }

    /**
     * Performs a depth-first-search to see
     * if the given node is a descendant of this node.
     */
    public boolean isDescendant(IlvHierarchyNode node)
    {
        checkGanttModel();
        // The model of node is passed, not this activity's; only this activity is checked for
        // membership.
        return IlvGanttModelUtil.isDescendant(node.getGanttModel(), this, node);
    }

    /**
     * Returns the descendants of this tree node
     * by a depth-first preorder pre-order traversal
     * of the tree.
     */
    public Iterator preorderIterator()
    {
        checkGanttModel();
        return getGanttModel().activityPreorderIterator(this);
    }

    // ----------------------------------------------
    // implementation of IlvHierarchyParentNode methods
    // ----------------------------------------------
    /**
     * Implementation of this hierarchy parent node method as a no-op.
     */
    public void addChildImpl(IlvActivity child, int index)
    {
    }

    /**
     * Implementation of this hierarchy parent node method
     * as returning null.
     */
    public IlvActivity removeChildImpl(int index)
    {
        // Children are obtained from the model, so this hook and addChildImpl store nothing.
        return null;
    }

    public abstract String getID();
    public abstract String getName();
    public abstract IlvTimeInterval getTimeInterval();
    public abstract void setTimeInterval(IlvTimeInterval timeInterval);
}
