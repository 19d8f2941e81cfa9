package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityIDEvent;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.time.IlvCalendarUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A simple, default implementation of an activity.
 * The activity has an <code>id</code>, <code>name</code>,
 * and time <code>timeInterval</code>.
 * This information is maintained as normal Java fields with getters and setters.
 * Changes to the ID, name and time interval are notified through
 * <code>IlvGanttModel</code> events fired to a given <code>IlvGanttModel</code> instance.
 * <br>
 * <b>Auto Time-interval Calculation.</b><br>
 * This class additionally implements "auto time-interval 
 * calculation" from children: the time interval of the activity 
 * is recalculated whenever children are inserted, removed or moved,
 * or when the time interval of a child changes.
 *<p><br>
 * In this "auto-calculation" mode, calculation is done with a simple loop which
 * reduces the time-interval of all its direct children to its
 * enclosing interval (merging out gaps).
 * <br>
 * Auto-calculation is switched on/off only through
 * the method <code>setAutoCalcTimeIntervalFromChildren(boolean)</code>.
 * The default value is <code>true</code>.
 *
 * @see IlvSimpleActivityFactory
 */
public class IlvSimpleActivity extends IlvAbstractActivity {
    /**
     * A filter on child events: only those representing time 
     * interval changes are supported. Other changes are ignored.
     * @see #getChildEventFilter()
     */
    private static final IlvUnaryPredicate timeIntervalEventFilter =
    new IlvUnaryPredicate() {
        // Only interval changes of a child can affect this activity's interval. ID and name
        // changes are filtered out.
        public boolean evaluate(Object element) {
            return (element instanceof ActivityTimeIntervalEvent);
        }
    };

    private String id, name;
    private IlvTimeInterval timeInterval;
    /**
     * Set to true by every constructor.
     */
    private boolean autoCalcTimeInterval;
    
    /**
     * Initializes the activity with a unique ID, name and time interval.
     * @param id The activity ID.
     * @param name The activity name.
     * @param timeInterval The time interval within which the activity occurs.
     */
    public IlvSimpleActivity(String id, String name,
                             IlvTimeInterval timeInterval) {
        // Rejecting null here keeps timeInterval non-null, which setTimeInterval relies on when it
        // calls equals().
        if (timeInterval == null) {
            throw new IllegalArgumentException("Interval cannot be null");
        }
        this.autoCalcTimeInterval = true;
        this.id = id;
        this.name = name;
        this.timeInterval = timeInterval;
    }

    /**
     * Initializes the activity with a unique ID, name, start date, and end date.
     * @param id The activity ID.
     * @param name The activity name.
     * @param startDate The activity start date.
     * @param endDate The activity end date.
     */
    public IlvSimpleActivity(String id, String name,
                             Date startDate, Date endDate) {
        this(id, name, new IlvTimeInterval(startDate, endDate));
    }

    /**
     * Initializes the activity with a unique ID, name, start date, and duration.
     * @param id The activity ID.
     * @param name The activity name.
     * @param startDate The activity start date.
     * @param duration The activity duration.
     */
    public IlvSimpleActivity(String id, String name,
                             Date startDate, IlvDuration duration) {
        this(id, name, startDate, IlvTimeUtil.add(startDate, duration));
    }

    /**
     * Returns the ID of this activity.
     */
    public String getID() {
        return this.id;
    }

    /**
     * Sets the activity ID.
     * A notification is fired through the associated <code>IlvGanttModel</code>
     * instance to any Gantt listeners, so they can query if the new ID can be accepted.
     * @param id The new activity ID.
     * @see #fireIDAboutToChange(java.lang.String)
     * @see #fireIDChanged(java.lang.String)
     */
    public void setID(String id) {
        // Null-safe equality check: an unchanged ID, including null to null, fires no events.
        if (this.id == null) {
            if (id == null) return;
        } else { 
            if (this.id.equals(id)) return;
        }
        ActivityIDEvent event = fireIDAboutToChange(id);
        // On a veto the field is left as is and no changed event is fired.
        if (event.isVetoed()) { return; }
        String oldID = this.id;
        // The ID is taken from the event, not from the argument.
        this.id = event.getNewID();
        // The old value is passed explicitly because the field has already been overwritten.
        fireIDChanged(oldID);
    }

    /**
     * Returns the name of the activity.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the activity name.
     * A notification is fired through the associated <code>IlvGanttModel</code>
     * instance to any Gantt listeners, so they can query if the new name can be accepted.
     * The name can have any value and does not have to be unique.
     * @param name The new activity name.
     * @see #fireNameAboutToChange(java.lang.String)
     * @see #fireNameChanged(java.lang.String)
     */
    public void setName(String name) {
        // Null-safe equality check, as in setID. An unchanged name fires nothing.
        if (this.name == null) {
            if (name == null) return;
        } else {
            if (this.name.equals(name)) return;
        }
        ActivityNameEvent event = fireNameAboutToChange(name);
        if (event.isVetoed()) { return; }
        String oldName = this.name;
        this.name = event.getNewName();
        fireNameChanged(oldName);
    }

    /**
     * Gets the time interval of this activity.
     * @see #setTimeInterval
     */
    public IlvTimeInterval getTimeInterval() {
        return this.timeInterval;
    }

    /**
     * Sets the time interval of this activity.
     * <p>
     * An <code>ActivityTimeIntervalEvent</code> will be fired through the associated <code>IlvGanttModel</code>
     * instance to any listeners of type <code>IlvGanttChangeListener</code>, so that they can query whether
     * the new time interval is to be accepted.
     * <br>If the time interval has been unchanged, or if it has been denied by a listener, this method simply return.
     * <br>If an exception is thrown by a listener, this exception is NOT caught, and the
     * time interval of this activity is not changed.
     * <p>
     * <b>AutoCalculate Mode Warning</b>: <br>
     * If the time interval is calculated from children and this activity
     * has children, this method does nothing.
     */
    public void setTimeInterval(IlvTimeInterval timeInterval) {
        if (timeInterval == null) {
            throw new IllegalArgumentException("Interval cannot be null");
        }
        IlvGanttModel gm = getGanttModel();
        // While auto-calculated and having children, an explicit set is ignored without any event
        // or exception. This check comes before the equality test.
        if(autoCalcTimeInterval &&
           gm != null &&
           gm.getChildActivityCount(this) > 0) {
            // Cannot change the interval when auto-calculated
            // from children.
            return; 
        }
        
        // Uses equals(), so an equal interval in a different object fires nothing.
        if (this.timeInterval.equals(timeInterval)) return;
        ActivityTimeIntervalEvent event = 
            fireTimeIntervalAboutToChange(timeInterval);
        if (event.isVetoed()) { return; }
	IlvTimeInterval oldTimeInterval = this.timeInterval;
        // Stores a clone of the interval carried by the event, not the argument object itself.
        this.timeInterval = (IlvTimeInterval)event.getNewTimeInterval().clone();
        fireTimeIntervalChanged(oldTimeInterval);
    }

    /**
     * Returns <code>true</code> if the activity time interval will be 
     * recalculated each time its structure changes,
     * ie children are added, removed or moved 
     * or a child changes its time interval.
     * @see #setAutoCalcTimeIntervalFromChildren(boolean) 
     */
    public boolean getAutoCalcTimeIntervalFromChildren() { 
        return autoCalcTimeInterval;
    }

    /**
     * Sets whether or not this activity time interval will be automatically
     * recalculated from direct children.
     * @param autoCalc <code>true</code> if this activity is to recalculate
     * its time interval from children.
     * Default is <code>true</code>.
     */
    public void setAutoCalcTimeIntervalFromChildren(boolean autoCalc) {
        // Enabling twice does not recompute. Disabling keeps the last calculated interval.
        if(autoCalcTimeInterval == autoCalc) return;
        autoCalcTimeInterval = autoCalc;
        if(autoCalcTimeInterval) {
            checkGanttModel();
        } else {
            // Not necessary. Keep current time.
        }
    }

    /**
     * Recomputes the interval as the envelope of the direct children. For example, children [2,5]
     * and [7,9] give [2,9], so the gap from 5 to 7 is included. Only a changed event is fired,
     * never an about-to-change event, so listeners cannot veto it. Outside a model, or with no
     * children, the interval stays the same.
     */
    private void checkGanttModel() {
        IlvGanttModel gm = getGanttModel();
        if(gm==null) {
            // not in a model
        } else if(IlvGanttModelUtil.hasChildren(gm, this)) {
            // Auto Calculate interval.
            Date minStart = IlvTimeUtil.MAX_VALUE;
            // The bounds start at the extreme values, so the first child sets both of them.
            Date maxEnd   = IlvTimeUtil.MIN_VALUE;
            for(Iterator it=gm.childActivityIterator(this); it.hasNext(); ) {
                IlvActivity act = (IlvActivity)it.next();
                IlvTimeInterval ti=act.getTimeInterval();
                minStart = IlvCalendarUtil.min(minStart, ti.getStart());
                maxEnd   = IlvCalendarUtil.max(maxEnd  , ti.getEnd());
            }
	    IlvTimeInterval oldTimeInterval = timeInterval;
            timeInterval = new IlvTimeInterval(minStart, maxEnd);
	    // The changed event is fired only when the envelope actually differs from the previous
	    // interval.
	    if (!timeInterval.equals(oldTimeInterval))
		fireTimeIntervalChanged(oldTimeInterval);
        } else {
            // No change, just keep it.
        }
    }
    
    /**
     * Returns a filter for time interval changes of descendants nodes.
     * @see ilog.views.gantt.event.ActivityTimeIntervalEvent
     */
    public IlvUnaryPredicate getChildEventFilter() {
        // With auto-calculation off, every child event is rejected.
        if(autoCalcTimeInterval) {
            return timeIntervalEventFilter;
        }
        return IlvCollections.falseUnaryPredicate();
    }

    /**
     * When a time interval <i>about-to-change</i> event is detected from children,
     * an about-to-change event is fired for this activity with its current
     * time interval.
     *
     * In response to time interval change events in children activities, an
     * activity recalculates its time interval from those of its children.
     */
    public void processChildEvent(ActivityEvent e) {
        if(autoCalcTimeInterval &&
           e instanceof ActivityTimeIntervalEvent) {

            // 2 kind of time interval events:
            // - on children, on time interval about-to-change : notify
            // - on children, when actual change              : recalculate
            if(((ActivityTimeIntervalEvent)e).isChangedEvent()) {
                checkGanttModel();
            } else {
                // A child's about-to-change event is forwarded as one for this activity, using its
                // current interval. The returned event is not inspected.
                fireTimeIntervalAboutToChange(getTimeInterval());
            }
        }
    }

    /**
     * @ignore
     */
    private static class ChildEventHandler implements ActivityHierarchyListener {
        private void recalculateIfAutoCalc(IlvActivity parent) {
            // Also returns for a null parent, because instanceof is false for null.
            if(!(parent instanceof IlvSimpleActivity)) return;
            IlvSimpleActivity ma = (IlvSimpleActivity)parent;
            if(ma.getAutoCalcTimeIntervalFromChildren()) {
                recalculateTimeIntervalOf(ma);
            }
        }
        public void activitiesInserted(ActivitiesInsertedEvent e) {
            recalculateIfAutoCalc(e.getActivity());
        }
        public void activitiesRemoved(ActivitiesRemovedEvent e) {
            recalculateIfAutoCalc(e.getActivity());
        }
        public void activityMoved(ActivityMovedEvent e) {
            // Both parents are recomputed: one lost a child and the other gained one.
            recalculateIfAutoCalc(e.getOldParent());
            recalculateIfAutoCalc(e.getNewParent());
        }
    }
    static void recalculateTimeIntervalOf(IlvSimpleActivity a) {
        a.checkGanttModel();
    }

    /**
     * Weak keys let a model be garbage-collected even though it is listed here. Only the presence
     * of a key is checked; the stored value is never read.
     */
    private static WeakHashMap listenedModels = new WeakHashMap();

    public void setGanttModelImpl(IlvGanttModel aGanttModel) {
        // The superclass is called first, so getGanttModel() already returns the new model.
        // Passing null detaches the activity but leaves the model's listener registered.
        super.setGanttModelImpl(aGanttModel);
        if(aGanttModel!=null) {
            // Synchronized so that activities joining the same model from different threads
            // register a single listener, not two.
            synchronized(listenedModels) {
                if(listenedModels.get(aGanttModel)==null) {
                    // One hierarchy listener per model handles the
                    // structural changes of all activities of that model.
                    aGanttModel.addActivityHierarchyListener(new ChildEventHandler());
                    listenedModels.put(aGanttModel,"");
                }
            }
        }
    }

}
