package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationInsertedEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.util.collections.IlvPreorderIterator;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * This abstract class provides a partial IlvGanttModel implementation
 * that you can use to implement a data model simply.
 * <p>
 * The model implements the generic hierarchy navigation, the activity
 * and resource iterators, as well as listener management and event firing.
 * If you subclass this, you still have to implement the
 * basic navigation methods, the root, iterator and contains methods,
 * and the indexed addActivity and addResource methods.
 */
public abstract class IlvAbstractGanttModel implements IlvGanttModel, 
						       Serializable {

    // The event listeners of the model
    private transient IlvEventListenerCollection activityHierarchyListeners;
    private transient IlvEventListenerCollection activityListeners;
    private transient IlvEventListenerCollection resourceHierarchyListeners;
    private transient IlvEventListenerCollection resourceListeners;
    private transient IlvEventListenerCollection constraintListeners;  
    private transient IlvEventListenerCollection reservationListeners;

    /**
     * These strings are written into serialized streams and matched on reading, so changing a
     * value makes previously written streams unreadable for that listener kind. They must stay
     * literals, since registerEventListener compares them by reference against interned tags.
     */
    private static final String activityTreeListenerKey = "activityTreeL";
    private static final String activityListenerKey = "activityL";
    private static final String resourceTreeListenerKey = "resourceTreeL";
    private static final String resourceListenerKey = "resourceL";
    private static final String constraintListenerKey = "constraintL";
    private static final String reservationListenerKey = "reservationL";


    /**
     * Constructs a new IlvAbstractGanttModel.
     */
    public IlvAbstractGanttModel() {
	initListeners();
    }

    /**
     * Called both from the constructor and from readObject, because deserialization does not run
     * this class's constructor for the transient fields.
     */
    private void initListeners() {
	activityHierarchyListeners = new IlvEventListenerSet();
	activityListeners = new IlvEventListenerSet();
	resourceHierarchyListeners = new IlvEventListenerSet();
	resourceListeners = new IlvEventListenerSet();
	constraintListeners = new IlvEventListenerSet();
	reservationListeners = new IlvEventListenerSet();
    }
		
    // --------------------------------------------------------------------------
    // IlvHierarchicalModel
    // --------------------------------------------------------------------------

    /**
     * Gets the parent of the node.
     * @param node
     * @return the parent, null if node is the root element.
     */
    public IlvHierarchyNode getParent(IlvHierarchyNode node) {
	// Anything that is not an IlvActivity, including null, takes the resource branch; a node of
	// any other type fails the cast with ClassCastException.
	if ( node instanceof IlvActivity ) {
	    return getParentActivity((IlvActivity) node);
	} else {
	    return getParentResource((IlvResource) node);
	}
    }

    /**
     * Returns the index of the node in its parent.
     * @param node Must be a valid node of the model
     * @return the parent's index, -1 if node is the root.
     */
    public int getParentIndex(IlvHierarchyNode node) {
	if ( node instanceof IlvActivity ) {
	    return getParentActivityIndex((IlvActivity) node);
	} else {
	    return getParentResourceIndex((IlvResource) node);
	}
    }

    /**
     * Gets the children count of a node.
     * @param node Must be a valid node of the model
     * @return int always >= 0
     */
    public int getChildCount(IlvHierarchyNode node) {
	if ( node instanceof IlvActivity ) {
	    return getChildActivityCount((IlvActivity) node);
	} else {
	    return getChildResourceCount((IlvResource) node);
	}
    }

    /**
     * Gets the child node.
     * @param parent Must be a valid node
     * @param index 0 <= index < getChildCount(parent)
     * @return the child node
     */
    public IlvHierarchyNode getChild(IlvHierarchyNode parent, int index) {
	if ( parent instanceof IlvActivity ) {
	    return getChildActivity((IlvActivity) parent, index);
	} else {
	    return getChildResource((IlvResource) parent, index);
	}
    }

    /**
     * Gets the child index.
     * @param parent Must be a valid node
     * @param child must be a child of parent
     * @return the child index 0 <= returned value < getChildCount(parent)
     */
    public int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child) {
	// The branch is chosen by the parent's type; a child of the other kind, or null, gives
	// IllegalArgumentException rather than a ClassCastException.
	if (parent instanceof IlvActivity) {
	    if (child instanceof IlvActivity) {
		return getChildActivityIndex((IlvActivity) parent, 
					     (IlvActivity) child);
	    } else {
		throw new IllegalArgumentException(child + 
						   " is not an activity");
	    }
	} else {
	    if (child instanceof IlvResource) {
		return getChildResourceIndex((IlvResource) parent, 
					     (IlvResource) child);
	    } else {
		throw new IllegalArgumentException(child + 
						   " is not a resource");
	    }
	}
    }

    // --------------------------------------------------------------------------
    // IlvGanttModel
    // --------------------------------------------------------------------------

    /**
     * Adds the activity to the data model as the last child of parent.
     * Same as addActivity(activity, parent, Integer.MAX_VALUE)
     * @param activity activity to add
     * @param parent must already be a member activity of the data model
     */
    public void addActivity(IlvActivity activity, IlvActivity parent) {
	// Integer.MAX_VALUE is passed to request appending, so the indexed overload must treat an
	// index beyond the child count as the end of the list.
	addActivity(activity, parent, Integer.MAX_VALUE);
    }

    /**
     * Returns an iterator over the children of the specified activity
     * @param parent a valid member activity of the data model
     */
    public Iterator childActivityIterator(IlvActivity parent) {
	// Membership is checked once, when the iterator is created; later model changes are not
	// rechecked while iterating.
	IlvGanttModelUtil.checkValidMemberActivity(parent, this);
	return new ActivityIterator(parent);
    }

    /**
     * Returns a pre-order iterator over the hierarchy including
     * the specified activity and all its descendants.
     * @param parent must be a valid member activity of the data model
     */
    public Iterator activityPreorderIterator(IlvActivity parent) {
	IlvGanttModelUtil.checkValidMemberActivity(parent, this);
	return new ActivityPreorderIterator(parent);
    }

    /**
     * Adds the hierarchy listener.
     * @param l non-null activity hierarchy listener to add
     */
    public void addActivityHierarchyListener(ActivityHierarchyListener l) { 
	activityHierarchyListeners.addListener(l); 
    }

    /**
     * Removes the specified hierarchy listener
     * @param l activity hierarchy listener to remove
     */
    public void removeActivityHierarchyListener(ActivityHierarchyListener l) { 
	activityHierarchyListeners.removeListener(l);
    }

    /**
     * Returns an iterator over the hierarchy listeners.
     */
    protected Iterator getActivityHierarchyListeners() { 
	return activityHierarchyListeners.getListeners(); 
    }

    /**
     * Called to notify that activities have been added to the data model
     * under the given parent. The parent is not allowed to be null.
     */
    protected void fireActivitiesInserted(IlvActivity parent, 
					  int[] childIndices) {
	// Only this int[] overload rejects a null parent; the List overloads pass the parent through
	// unchecked.
	if (parent == null) {
	    throw new IllegalArgumentException("Parent cannot be null, " +
				"do not use this method to notify " +
				"the root activity has been added");
	}
	Iterator it = activityHierarchyListeners.getListeners();
	// The event is built only when at least one listener exists, so firing with no listeners
	// allocates nothing.
	if (it.hasNext()) {
	    ActivitiesInsertedEvent ev = 
		new ActivitiesInsertedEvent(this, parent, childIndices);
	    while (it.hasNext()) {
		((ActivityHierarchyListener) it.next()).
		    activitiesInserted(ev);
	    }
	}
    }

    /**
     * No null check on parent, unlike the int[] overload; the children list goes into the event as
     * given.
     */
    protected void fireActivitiesInserted(IlvActivity parent, 
					  List children) {
	Iterator it = activityHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ActivitiesInsertedEvent ev = 
		new ActivitiesInsertedEvent(this, parent, children);
	    while (it.hasNext()) {
		((ActivityHierarchyListener) it.next()).
		    activitiesInserted(ev);
	    }
	}
    }

    protected void fireActivitiesRemoved(IlvActivity parent,
					 List children, int[] childIndices) {
	Iterator it = activityHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ActivitiesRemovedEvent ev = 
		new ActivitiesRemovedEvent(this, parent, 
					   children, childIndices);
	    while (it.hasNext()) {
		((ActivityHierarchyListener) it.next()).
		    activitiesRemoved(ev);
	    }
	}
    }

    protected void fireActivityMoved(IlvActivity activity, 
				     IlvActivity oldParent, int oldChildIndex, 
				     IlvActivity newParent, int newChildIndex) {
	Iterator it = activityHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ActivityMovedEvent ev = 
		new ActivityMovedEvent(this, activity, 
				       oldParent, oldChildIndex, 
				       newParent, newChildIndex);
	    while (it.hasNext()) {
		((ActivityHierarchyListener) it.next()).
		    activityMoved(ev);
	    }
	}
    }

    /**
     * Adds the listener to the listeners list
     * @param l a new listener to add to the list 
     */
    public void addActivityListener(ActivityListener l) { 
	activityListeners.addListener(l); 
    }

    /**
     * Removes the listener from the listeners list
     * @param l a listener to remove from the list 
     */
    public void removeActivityListener(ActivityListener l) { 
	activityListeners.removeListener(l); 
    }

    /**
     * Returns an iterator over the activity listeners.
     */
    protected Iterator getActivityListeners()  { 
	return activityListeners.getListeners();
    }

    // --------------------------------------------------------------------------
    // fireActivityEvent
    // --------------------------------------------------------------------------

    /**
     * Sends the event to the listeners
     * @param ev the event to pass to the listeners
     */
    public void fireActivityEvent(ActivityEvent ev) {
	// Let the parent process the event first if its filter accepts it
      	IlvActivity parent = getParentActivity(ev.getActivity());
	// The parent sees the event before any model listener, and only when it has a filter that
	// accepts it; a null filter means the parent is skipped. The root has no parent, so its events
	// go to the listeners only.
	if (parent != null) {
	    IlvUnaryPredicate filter = parent.getChildEventFilter();
	    if (filter != null && filter.evaluate(ev)) {
		parent.processChildEvent(ev);
	    }
	}
	// now notify any listeners
	Iterator it = activityListeners.getListeners();
	while (it.hasNext()) {
	    ((ActivityListener) it.next()).activityChanged(ev);
	}
    }

    // --------------------------------------------------------------------------
    // Resource hierarchy methods
    // --------------------------------------------------------------------------

    /**
     * Adds the resource to the specified parent. The resource is added
     * as the last part of parent's children.
     * @param node resource to add
     * @param parent must already be a member of the data model
     */
    public void addResource(IlvResource node, IlvResource parent) {
	// Integer.MAX_VALUE means append; the indexed addResource must accept an index past the last
	// child for this to work.
	addResource(node, parent, Integer.MAX_VALUE);
    }

    /**
     * Returns an iterator over the children of the specified
     * resource
     * @param parent a valid member of the data model
     */
    public Iterator childResourceIterator(IlvResource parent) {
	IlvGanttModelUtil.checkValidMemberResource(parent, this);
	return new ResourceIterator(parent);
    }

    /**
     * Returns a pre-order iterator over the resource hierarchy starting
     * at the specified resource and including all its descendants.
     * The pre-order iterator implements Iterator.
     * @param parent must be a valid member of the data model
     */
    public Iterator resourcePreorderIterator(IlvResource parent) {
	IlvGanttModelUtil.checkValidMemberResource(parent, this);
	return new ResourcePreorderIterator(parent);
    }

    /**
     * Adds the listener to the data model's resource hierarchy
     * @param l a listener to add 
     */
    public void addResourceHierarchyListener(ResourceHierarchyListener l) { 
	resourceHierarchyListeners.addListener(l); 
    }

    /**
     * Removes the listener from the data model's resource hierarchy
     * @param l a listener to remove 
     */
    public void removeResourceHierarchyListener(ResourceHierarchyListener l){
	resourceHierarchyListeners.removeListener(l);
    }

    /**
     * Returns an iterator over the hierarchy listeners.
     */
    protected Iterator getResourceHierarchyListeners() {
	return resourceHierarchyListeners.getListeners();
    }

    /**
     * Called to notify that resources have been added. The parent
     * is not allowed to be null.
     */
    protected void fireResourcesInserted(IlvResource parent, 
					 int[] childIndices) {
	if (parent == null) {
	    throw new IllegalArgumentException("Parent cannot be null, " +
				"do not use this method to notify " +
				"the root resource has been added");
	}
	Iterator it = resourceHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ResourcesInsertedEvent ev = 
		new ResourcesInsertedEvent(this, parent, childIndices);
	    while (it.hasNext()) {
		((ResourceHierarchyListener) it.next()).
		    resourcesInserted(ev);
	    }
	}
    }

    /**
     * Called to notify that resources have been added. The parent
     * is not checked and may be null.
     */
    protected void fireResourcesInserted(IlvResource parent, List children) {
	Iterator it = resourceHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ResourcesInsertedEvent ev = 
		new ResourcesInsertedEvent(this, parent, children);
	    while (it.hasNext()) {
		((ResourceHierarchyListener) it.next()).
		    resourcesInserted(ev);
	    }
	}
    }

    protected void fireResourcesRemoved(IlvResource parent, 
					List children, int[] childIndices) {
	Iterator it = resourceHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ResourcesRemovedEvent ev = 
		new ResourcesRemovedEvent(this, parent, 
					  children, childIndices);
	    while (it.hasNext()) {
		((ResourceHierarchyListener) it.next()).
		    resourcesRemoved(ev);
	    }
	}
    }

    protected void fireResourceMoved(IlvResource resource, 
				     IlvResource oldParent, int oldChildIndex, 
				     IlvResource newParent, int newChildIndex) {
	Iterator it = resourceHierarchyListeners.getListeners();
	if (it.hasNext()) {
	    ResourceMovedEvent ev = 
		new ResourceMovedEvent(this, resource, 
				       oldParent, oldChildIndex, 
				       newParent, newChildIndex);
	    while (it.hasNext()) {
		((ResourceHierarchyListener) it.next()).
		    resourceMoved(ev);
	    }
	}
    }

    /**
     * Adds the listener to the data model's resource local properties
     * @param l a listener to add 
     */
    public void addResourceListener(ResourceListener l) { 
	resourceListeners.addListener(l); 
    }

    /**
     * Removes the listener from the data model's resource local properties
     * @param l a listener to remove 
     */
    public void removeResourceListener(ResourceListener l)  { 
	resourceListeners.removeListener(l); 
    }

    /**
     * Returns an iterator over the resource listeners.
     */
    protected Iterator getResourceListeners() {
	return resourceListeners.getListeners();
    }

    /**
     * Broadcasts the event to interested listeners for the
     * resource local properties.
     */
    public void fireResourceEvent(ResourceEvent ev) {
	// Let the parent process the event first if its filter accepts it
      	IlvResource parent = getParentResource(ev.getResource());
	// Same order as for activities: an accepting parent filter runs processChildEvent first, then
	// every resource listener is called.
	if (parent != null) {
	    IlvUnaryPredicate filter = parent.getChildEventFilter();
	    if (filter != null && filter.evaluate(ev)) {
		parent.processChildEvent(ev);
	    }
	}
	// now notify any listeners
	Iterator it = resourceListeners.getListeners();
	while (it.hasNext()) {
	    ((ResourceListener) it.next()).resourceChanged(ev);
	}
    }

    // --------------------------------------------------------------------------
    // Constraint methods
    // --------------------------------------------------------------------------

    /**
     * Adds the listener to the data model's constraints
     * @param l a listener to add 
     */
    public void addConstraintListener(ConstraintListener l) { 
	constraintListeners.addListener(l); 
    }

    /**
     * Removes the listener from the data model's constraints
     * @param l a listener to remove 
     */
    public void removeConstraintListener(ConstraintListener l) { 
	constraintListeners.removeListener(l); 
    }

    /**
     * Broadcasts the event to interested listeners for
     * constraint events.
     */
    public void fireConstraintEvent(ConstraintEvent ev) {
	Iterator it = constraintListeners.getListeners();
	while (it.hasNext()) {
	    ((ConstraintListener) it.next()).constraintChanged(ev);
	}
    }

    // --------------------------------------------------------------------------

    protected void fireConstraintInserted(IlvConstraint c) {
	// Inserted and removed notifications reach listeners through the same constraintChanged
	// callback as other constraint events.
	fireConstraintEvent(new ConstraintInsertedEvent(this, c));
    }

    protected void fireConstraintRemoved(IlvConstraint c, 
					 boolean verificationsOnly) {
	fireConstraintEvent(new ConstraintRemovedEvent(this, c, 
						       verificationsOnly));
    }

    protected void fireConstraintRemoved(IlvConstraint c) {
	// Delegates with verificationsOnly set to false.
	fireConstraintRemoved(c, false);
    }
  
    // --------------------------------------------------------------------------
    // Reservation methods
    // --------------------------------------------------------------------------

    /**
     * Adds the listener to the data model's reservations
     * @param l a listener to add 
     */
    public void addReservationListener(ReservationListener l) { 
	reservationListeners.addListener(l); 
    }

    /**
     * Removes the listener from the data model's reservations
     * @param l a listener to remove 
     */
    public void removeReservationListener(ReservationListener l)  {
	reservationListeners.removeListener(l); 
    }

    /**
     * Broadcasts the event to interested listeners for the
     * reservation.
     */
    public void fireReservationEvent(ReservationEvent ev) {
	Iterator it = reservationListeners.getListeners();
	while (it.hasNext()) {
	    ((ReservationListener) it.next()).reservationChanged(ev);
	}
    }

    // --------------------------------------------------------------------------

    protected void fireReservationInserted(IlvReservation r) {
	fireReservationEvent(new ReservationInsertedEvent(this, r));
    }

    protected void fireReservationRemoved(IlvReservation r, int id) {
	fireReservationEvent(new ReservationRemovedEvent(this, r, id));
    }

    protected void fireReservationRemoved(IlvReservation r) {
	// Delegates with 0 as the id.
	fireReservationRemoved(r, 0);
    }

    // --------------------------------------------------------------------------
    // Serialization
    // --------------------------------------------------------------------------

    private void writeObject(ObjectOutputStream out) throws IOException {
	// Default fields go first, then the listeners, then a single null; readObject consumes them in
	// the same order.
	out.defaultWriteObject();
	// Save the listeners
	writeEventListeners(out);	
	// Terminate
	out.writeObject(null);
    }

    /**
     * Serializes the event listeners
     * @param out the stream to write to
     */
    protected void writeEventListeners(ObjectOutputStream out) 
	throws IOException {
	// Protected so subclasses can append their own listeners; anything added must be readable by
	// readObject as a String tag followed by the listener object.
	activityHierarchyListeners.save(out, activityTreeListenerKey);
	activityListeners.save(out, activityListenerKey);
	resourceHierarchyListeners.save(out, resourceTreeListenerKey);
	resourceListeners.save(out, resourceListenerKey);
	constraintListeners.save(out, constraintListenerKey);
	reservationListeners.save(out, reservationListenerKey);
    }

    private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	// The listener collections are transient, so defaultReadObject leaves them null; they must be
	// rebuilt here before any registerEventListener call adds to them.
	initListeners();
	Object listener, tag;
	// Reads tag/listener pairs until the null that writeObject appends after the saved listeners;
	// this loop and that terminator must change together or the stream is misread.
	while (null != (tag = in.readObject())) {
	    listener = in.readObject();
	    // The comparisons in registerEventListener use ==, which matches only interned strings;
	    // the key constants are compile-time literals and so are interned, but a tag read from the
	    // stream is a new String until intern() is applied.
	    String key = ((String) tag).intern();
	    // The boolean result is ignored, so a pair whose tag no override recognises is read and
	    // then dropped without error.
	    registerEventListener(key, listener);
	}    
    }

    /**
     * Registers the event listener
     * @param tag interned key of the saved listener
     * @param listener listener to add
     * @return true if the tag is known and the listener was added
     */
    protected boolean registerEventListener(String tag, 
					    Object listener) 
	throws IOException {
	// A cast that does not match the tag throws ClassCastException and aborts deserialization.
	if (tag == activityTreeListenerKey) {
	    addActivityHierarchyListener((ActivityHierarchyListener) listener);
	    return true;
	} else if (tag == activityListenerKey) {
	    addActivityListener((ActivityListener) listener);
	    return true;
	} else if (tag == resourceTreeListenerKey) {
	    addResourceHierarchyListener((ResourceHierarchyListener) listener);
	    return true;
	} else if (tag == resourceListenerKey) {
	    addResourceListener((ResourceListener) listener);
	    return true;
	} else if (tag == constraintListenerKey) {
	    addConstraintListener((ConstraintListener) listener);
	    return true;
	} else if (tag == reservationListenerKey) {
	    addReservationListener((ReservationListener) listener);
	    return true;
	} 
	// Subclasses that write extra tagged listeners in writeEventListeners must override this
	// method, handle their own tags, and delegate the rest here; otherwise those listeners are
	// lost on reading.
	return false;
    }

    // --------------------------------------------------------------------------
    // Consistency
    // --------------------------------------------------------------------------

    /**
     * Checks the consistency of the data model. An exception is thrown
     * if a problem is detected.
     */
    void checkConsistency() {
	// Throws IllegalStateException at the first inconsistency found; nothing is repaired. The
	// checks only read the model.
	IlvActivity rootActivity = getRootActivity();
	IlvResource rootResource = getRootResource();
	// 1) There should be no constraints or reservations if no root activity
	if (rootActivity == null) {
	    if (constraintIterator().hasNext()) {
		throw new IllegalStateException("No root activity, but constraints exist");
	    }
	    if (reservationIterator().hasNext()) {
		throw new IllegalStateException("No root activity, but reservations exist");
	    }
	}
	// 2) There should be no reservations if no root resource
	if (rootResource == null) {
	    if (reservationIterator().hasNext()) {
		throw new IllegalStateException("No root resource, but reservations exist");
	    }
	}
	// 3) Check the activity preorder tree and the consistency of its structure
	int count = 0;
	if (rootActivity != null) {
	    Iterator it = activityPreorderIterator(rootActivity);
	    while (it.hasNext()) {
		count++;
		IlvActivity a = (IlvActivity) it.next();
		// In a preorder walk the root is visited first and exactly once, so the first node and
		// only the first node must be the root.
		if ((count == 1) != (a == rootActivity)) {
		    throw new IllegalStateException("Activity #" + count + 
			", but " + a + " is " + 
			(a == rootActivity ? "" : "not ") + "the root");
		}
		if (!contains(a)) {
		    throw new IllegalStateException(a + " in preorder " +
				    "iteration, but contains() returns false");
		}
		IlvActivity parent = getParentActivity(a); 
		// Only the root may have a null parent; every other node must report one.
		int parentCount = parent == null ? 0 : 1;
		if (parentCount != (a == rootActivity ? 0 : 1)) {
		    throw new IllegalStateException(a + " is " + 
				    (a == rootActivity ? "" : "not ") +
				    "the root, but parent = " + parent);
		}
		// getParentIndex must agree with getChildActivityIndex on the parent, and getChildActivity
		// at that index must return the same object, so the three navigation methods describe one
		// tree. For example, a node at index 2 needs getParentIndex 2, getChildActivityIndex 2,
		// and getChildActivity(parent, 2) returning that node.
		int i = getParentIndex(a);
		if (parent == null) {
		    if (i != -1) {
			throw new IllegalStateException(a + 
					    " is the root, but parentIndex=" + i);
		    }
		} else {
		    int j = getChildActivityIndex(parent, a);
		    if (j < 0) {
			throw new IllegalStateException("getChildActivityIndex(" +
							parent + ", " + a +
							") returned " + j);
		    }
		    if (i != j) {
			throw new IllegalStateException(a + " parentIndex=" + i +
							", but childIndex=" + j);
		    }
		    int numChildren = getChildActivityCount(parent);
		    // A parent reached through one of its children must report at least one child.
		    if (numChildren < 1) {
			throw new IllegalStateException("Parent " + parent +
					" has child count=" + numChildren);
		    }
		    IlvActivity x = getChildActivity(parent, j);
		    if (x != a) {
			throw new IllegalStateException("Child #" + j + " of " +
							parent +
							" should be " + a +
				", but is " + x);
		    }
		}
	    }
	}
	// 4) Check the resource preorder tree and the consistency of its structure
	count = 0;
	if (rootResource != null) {
	    Iterator it = resourcePreorderIterator(rootResource);
	    while (it.hasNext()) {
		count++;
		IlvResource r = (IlvResource) it.next();
		// Same rules as the activity walk: the root comes first, only the root has no parent, and
		// the index lookups must round-trip.
		if ((count == 1) != (r == rootResource)) {
		    throw new IllegalStateException("Resource #" + count + 
			", but " + r + " is " + 
			(r == rootResource ? "" : "not ") + "the root");
		}
		if (!contains(r)) {
		    throw new IllegalStateException(r + " in preorder " +
					"iteration, but contains() returns false");
		}
		IlvResource parent = getParentResource(r); 
		int parentCount = parent == null ? 0 : 1;
		if (parentCount != (r == rootResource ? 0 : 1)) {
		    throw new IllegalStateException(r + " is " + 
			(r == rootResource ? "" : "not ") +
			"the root, but parent = " + parent);
		}
		int i = getParentIndex(r);
		if (parent == null) {
		    if (i != -1) {
			throw new IllegalStateException(r + 
					    " is the root, but parentIndex=" + i);
		    }
		} else {
		    int j = getChildResourceIndex(parent, r);
		    if (j < 0) {
			throw new IllegalStateException("getChildResourceIndex(" +
							parent + ", " + r +
							") returned " + j);
		    }
		    if (i != j) {
			throw new IllegalStateException(r + " parentIndex=" + i +
							", but childIndex=" + j);
		    }
		    int numChildren = getChildResourceCount(parent);
		    if (numChildren < 1) {
			throw new IllegalStateException("Parent " + parent +
					" has child count=" + numChildren);
		    }
		    IlvResource x = getChildResource(parent, j);
		    if (x != r) {
			throw new IllegalStateException("Child #" + j + " of " +
							parent +
							" should be " + r +
				", but is " + x);
		    }
		}
	    }
	}
	// 5) Check constraint activities are in the data model
	Iterator it = constraintIterator();
	while (it.hasNext()) {
	    IlvConstraint c = (IlvConstraint) it.next();
	    if (!contains(c)) {
		throw new IllegalStateException(c + " in iteration, but contains() returns false");
	    }
	    // Both endpoint activities of every constraint must still be in the model, so removing an
	    // activity must also remove its constraints.
	    if (!contains(c.getFromActivity())) {
		throw new IllegalStateException(c + " from activity " +
						c.getFromActivity() + " not in data model");
	    }
	    if (!contains(c.getToActivity())) {
		throw new IllegalStateException(c + " to activity " +
					c.getToActivity() + " not in data model");
	    }
	}
	// 6) Check reservation activities and resources are in the data model
	it = reservationIterator();
	while (it.hasNext()) {
	    IlvReservation r = (IlvReservation) it.next();
	    if (!contains(r)) {
		throw new IllegalStateException(r + " in iteration, but contains() returns false");
	    }
	    // A reservation's activity and resource must both be members of the model.
	    if (!contains(r.getActivity())) {
		throw new IllegalStateException(r + " activity " +
						r.getActivity() + " not in data model");
	    }
	    if (!contains(r.getResource())) {
		throw new IllegalStateException(r + " resource " +
					r.getResource() + " not in data model");
	    }
	}
    }
    
    /**
     * Returns the number of children for the specified activity.
     * @return int 0 if none
     */   
    public abstract int getChildActivityCount(IlvActivity node);

    /**
     * Returns the child at the specified index.
     */   
    public abstract IlvActivity getChildActivity(IlvActivity parent, int index);

    /**
     * Returns the number of children for the specified resource.
     * @return int 0 if none
     */   
    public abstract int getChildResourceCount(IlvResource node);

    /**
     * Returns the child at the specified index.
     */   
    public abstract IlvResource getChildResource(IlvResource parent, int index);

    /**
     * Returns the parent of the node.
     * @return IlvActivity the parent, null if there is no parent.
     */   
    public abstract IlvActivity getParentActivity(IlvActivity node);

    /**
     * Returns the parent of the node.
     * @return IlvResource the parent, null if there is no parent.
     */   
    public abstract IlvResource getParentResource(IlvResource node);

    /**
     * Returns the index of the given activity in its parent.
     * @return int -1 for the root
     */   
    public abstract int getParentActivityIndex(IlvActivity node);

    /**
     * Returns the index of the given resource in its parent.
     * @return int -1 for the root
     */   
    public abstract int getParentResourceIndex(IlvResource node);
    
    /**
     * Returns the index of the given activity in parent's
     * children list. 
     */   
    public abstract int getChildActivityIndex(IlvActivity parent, 
					      IlvActivity child);

    /**
     * Returns the index of the given resource in parent's
     * children list. 
     */   
    public abstract int getChildResourceIndex(IlvResource parent, 
					      IlvResource child);

    /**
     * Adds the activity as a child of the given parent at the given index.
     * @param child Non-null activity object to add
     * @param parent the parent activity
     * @param index position among the parent's children
     */
    public abstract void addActivity(IlvActivity child, IlvActivity parent, 
				     int index);

    /**
     * Adds the resource as a child of the given parent at the given index.
     * @param child Non-null resource object to add
     * @param parent the parent resource
     * @param index position among the parent's children
     */
    public abstract void addResource(IlvResource child, IlvResource parent, 
				     int index);

    // ------------------------------------------------------------------------------
    // Getter methods
    // ------------------------------------------------------------------------------

    /**
     * Returns the root activity, or null if there is no root.
     */
    public abstract IlvActivity getRootActivity();

    /**
     * Returns the root resource, or null if there is no root.
     */
    public abstract IlvResource getRootResource();

    // ------------------------------------------------------------------------------
    // Iterator methods
    // ------------------------------------------------------------------------------

    /**
     * Returns an iterator over all the constraints.
     * @return Iterator an iterator on the constraints
     */
    public abstract Iterator constraintIterator();

    /** 
     * Returns an iterator over all the reservations.
     * @return Iterator an iterator on the reservations
     */
    public abstract Iterator reservationIterator();   
   
    // ------------------------------------------------------------------------------
    // Contains methods
    // ------------------------------------------------------------------------------

    /**
     * @return boolean true if the node is in the model.
     */
    public abstract boolean contains(IlvHierarchyNode a);

    /**
     * @return boolean true if the constraint is in the gantt model
     */
    public abstract boolean contains(IlvConstraint c);

    /**
     * @return boolean true if the reservation is in the gantt model
     */
    public abstract boolean contains(IlvReservation r);

    // --------------------------------------------------------------------------
    // Activity preorder iterator
    // --------------------------------------------------------------------------

    final class ActivityPreorderIterator extends IlvPreorderIterator {

	private final IlvAbstractGanttModel model = 
		IlvAbstractGanttModel.this;

	public ActivityPreorderIterator(IlvActivity parent) {
	    super(parent);
	}

	/**
	 * Each node's children are obtained through childActivityIterator, so every visited node
	 * passes the membership check again.
	 */
	public Iterator getChildren(Object n) {
	    return model.childActivityIterator((IlvActivity) n);
	}
    } // ActivityPreorderIterator
	      
    // --------------------------------------------------------------------------
    // Activity Iterator 
    // --------------------------------------------------------------------------

    final class ActivityIterator implements Iterator {

	/**
	 * Holds the enclosing model; it is the same object as IlvAbstractGanttModel.this.
	 */
	private final IlvAbstractGanttModel model = 
		IlvAbstractGanttModel.this;

	IlvActivity activity;
	int index;
	public ActivityIterator(IlvActivity a)
	{
	    this.activity = a;
	    this.index = 0;
	}

	public boolean hasNext() {
	    // The child count is read again on every call, so children added or removed during
	    // iteration change where the iteration stops.
	    return (index != model.getChildActivityCount(activity));
	}

	public Object next() {
	    // There is no hasNext check here; an index past the last child goes straight to
	    // getChildActivity, and no NoSuchElementException is thrown by this class.
	    IlvActivity b = model.getChildActivity(activity, index);
	    index += 1;
	    return b;
	}

	public void remove() {
	    // Children must be removed through the model, not through this iterator.
	    throw  new UnsupportedOperationException(); 
	}
    } // ActivityIterator
	
    // --------------------------------------------------------------------------
    // Resource preorder iterator
    // --------------------------------------------------------------------------

    final class ResourcePreorderIterator extends IlvPreorderIterator {

	private final IlvAbstractGanttModel model = 
		IlvAbstractGanttModel.this;

	public ResourcePreorderIterator(IlvResource parent) {
	    super(parent);
	}

	/**
	 * Each visited resource goes through childResourceIterator and so through its membership
	 * check.
	 */
	public Iterator getChildren(Object n) {
	    return model.childResourceIterator((IlvResource) n);
	}
    } // ResourcePreorderIterator

    // --------------------------------------------------------------------------
    // Resource Iterator 
    // --------------------------------------------------------------------------

    final class ResourceIterator implements Iterator {
	IlvResource resource;
	int index;

	private final IlvAbstractGanttModel model = 
		IlvAbstractGanttModel.this;

	public ResourceIterator(IlvResource r)
	{
	    this.resource = r;
	    this.index = 0;
	}

	public boolean hasNext() {
	    // The count is read live on each call, as in ActivityIterator.
	    return (index != model.getChildResourceCount(resource));
	}

	public Object next() {
	    // No bounds check; an index past the end is passed to getChildResource as is.
	    IlvResource r = model.getChildResource(resource, index);
	    index += 1;
	    return r;
	}

	public void remove() {
	    // Structural changes go through the model; removing through the iterator is not supported.
	    throw new UnsupportedOperationException(); 
	}
    } // ResourceIterator

};
