package ilog.views.gantt.model.filter;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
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
import ilog.views.gantt.model.IlvAbstractGanttModel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the {@link ilog.views.gantt.IlvGanttModel} which
 * delegates to another model and forwards the events of that model.
 * @see  ilog.views.gantt.IlvGanttModel
 */
public class IlvFilterGanttModel extends IlvAbstractGanttModel
{
    /**
     * Null until a model is set. Every query and mutation below dereferences this field without a
     * check, so calling them with no filtered model throws NullPointerException.
     */
    private IlvGanttModel filteredModel;

    /**
     * The handlers are created once per wrapper and reused for every filtered model. The same
     * instances passed to add...Listener must later be passed to remove...Listener, or the old
     * model keeps forwarding to this wrapper.
     */
    private ActivityListener activityHandler;
    private ActivityHierarchyListener activityHierarchyHandler;
    private ResourceListener resourceHandler;
    private ResourceHierarchyListener resourceHierarchyHandler;
    private ConstraintListener constraintHandler;
    private ReservationListener reservationHandler;

    /**
     * Leaves the filtered model null; setFilteredModel must be called before any delegating method
     * is used.
     */
    public IlvFilterGanttModel() {
        // The create...Handler factories are overridable and run here, during construction, before
        // a subclass's own fields are initialized.
        initListeners();
    }

    /**
     * Creates an IlvFilterGanttModel instance based on the specified model
     *
     * @param model The model on which the filter gantt model filters
     */
    public IlvFilterGanttModel(IlvGanttModel model) {
        // Must run first so the handlers exist before setFilteredModel registers them; otherwise
        // null listeners would be added to the model.
        this();
        setFilteredModel(model);
    }

    /**
     * Sets the filtered model.
     *
     * @param model The model on which the filter gantt model filters
     */
    public void setFilteredModel(IlvGanttModel model) {
        // Detach from the previous model first so its later events are no longer forwarded through
        // this wrapper. Passing the same model again removes and then re-adds the handlers, so
        // they stay registered once.
        if (filteredModel != null) {
            filteredModel.removeActivityListener(activityHandler);
            filteredModel.removeActivityHierarchyListener(activityHierarchyHandler);
            filteredModel.removeResourceListener(resourceHandler);
            filteredModel.removeResourceHierarchyListener(resourceHierarchyHandler);
            filteredModel.removeConstraintListener(constraintHandler);
            filteredModel.removeReservationListener(reservationHandler);
        }
        // Null is accepted: the old model is detached and the wrapper is left with no model.
        filteredModel = model;
        if (filteredModel != null) {
            filteredModel.addActivityListener(activityHandler);
            filteredModel.addActivityHierarchyListener(activityHierarchyHandler);
            filteredModel.addResourceListener(resourceHandler);
            filteredModel.addResourceHierarchyListener(resourceHierarchyHandler);
            filteredModel.addConstraintListener(constraintHandler);
            filteredModel.addReservationListener(reservationHandler);
        }
    }

    /**
     * Returns the filtered model.
     * @return The model on which the filter gantt model filters
     */
    public IlvGanttModel getFilteredModel() {
        return filteredModel;
    }

	/**
     * Notifies all listeners that the specified event has occurred.
     * @param	event   A <code>ActivityEvent</code> defining the event.
	 */
	public void fireActivityEvent(ActivityEvent event) {
	    // The event instance received from the filtered model is handed on as is, not rebuilt, so
	    // this wrapper's listeners see exactly what the filtered model fired.
	    Iterator it = getActivityListeners();
	    while (it.hasNext()) {
	        ((ActivityListener) it.next()).activityChanged(event);
	    }
	}

	/**
     * Notifies all listeners that the specified event has occurred.
     * @param	event   A <code>ResourceEvent</code> defining the event.
	 */
	public void fireResourceEvent(ResourceEvent event) {
	    // Same rule as for activity events: the resource event object is passed through unchanged.
	    Iterator it = getResourceListeners();
	    while (it.hasNext()) {
	        ((ResourceListener) it.next()).resourceChanged(event);
	    }
	}

    /**
     * Each factory is called exactly once per wrapper; the results are kept in the fields above
     * and reused on every setFilteredModel call.
     */
    private void initListeners()
    {
        activityHandler = createActivityEventHandler();
        activityHierarchyHandler = createActivityHierarchyEventHandler();
        resourceHandler = createResourceEventHandler();
        resourceHierarchyHandler = createResourceHierarchyEventHandler();
        constraintHandler = createConstraintEventHandler();
        reservationHandler = createReservationEventHandler();
    }

    /**
     * Subclasses override these factories to substitute their own handlers, for example to drop or
     * alter events before they reach this wrapper's listeners.
     */
    protected ActivityListener createActivityEventHandler() {
        return new ActivityEventHandler();
    }

    protected ActivityHierarchyListener createActivityHierarchyEventHandler() {
        return new ActivityHierarchyEventHandler();
    }

    protected ResourceListener createResourceEventHandler() {
        return new ResourceEventHandler();
    }

    protected ResourceHierarchyListener createResourceHierarchyEventHandler() {
        return new ResourceHierarchyEventHandler();
    }

    protected ConstraintListener createConstraintEventHandler() {
        return new ConstraintEventHandler();
    }

    protected ReservationListener createReservationEventHandler() {
        return new ReservationEventHandler();
    }

    /**
     * No filtering happens in this class: every query answers from the filtered model as it
     * stands.
     */
    public boolean contains(IlvHierarchyNode activity) {
        return filteredModel.contains(activity);
    }


    /**
     * Returns the root activity of the hierarchy.
     * @return The root activity of the hierarchy.
     */
    public IlvActivity getRootActivity() {
        return filteredModel.getRootActivity();
    }

    /**
     * Sets the root activity of the model.
     * @param rootActivity The root activity of the hierarchy.
     */
    public void setRootActivity(IlvActivity rootActivity) {
        filteredModel.setRootActivity(rootActivity);
    }

    /**
     * Return the parent activity of the specified activity.
     * @param activity The activity.
     * @return The parent activity.
     */
    public IlvActivity getParentActivity(IlvActivity activity) {
        return filteredModel.getParentActivity(activity);
    }

    /**
     * Returns the index of the <code>activity</code> in its parent.
     * @param activity The given activity.
     * @return The index of the <code>activity</code> in its parent.
     */
    public int getParentActivityIndex(IlvActivity activity) {
        return filteredModel.getParentActivityIndex(activity);
    }

    /**
     * Returns the count of children activities.
     * @param parent The parent activity.
     * @return The count of children activities.
     */
    public int getChildActivityCount(IlvActivity parent) {
        return filteredModel.getChildActivityCount(parent);
    }

    /**
     * Returns the activity at the specified index under the parent.
     * @param parent The parent activity.
     * @param index The index of the child activity to get.
     * @return The activity at the specified index under the parent.
     */
    public IlvActivity getChildActivity(IlvActivity parent, int index) {
        return filteredModel.getChildActivity(parent, index);
    }

    /**
     * Returns the index of the activity <code>child</code> under the
     * activity <code>parent</code>.
     * @param parent The parent activity.
     * @param child The child activity.
     * @return The index of the activity <code>child</code> under the
     * activity <code>parent</code>.
     */
    public int getChildActivityIndex(IlvActivity parent, IlvActivity child) {
        return filteredModel.getChildActivityIndex(parent, child);
    }

    /**
     * Adds an activity to a parent activity of the filtered model.
     * @param parent The parent activity.
     * @param child The activity to add.
     * @param index The index under the parent activity.
     */
    public void addActivity(IlvActivity parent, IlvActivity child, int index) {
      // Mutations go straight to the filtered model. This wrapper learns of the change only
      // through the events that model fires back to the registered handlers.
      filteredModel.addActivity(parent, child, index);
    }

    /**
     * Removes an activity from the filtered model.
     * @param activity The activity to remove.
     * @param index The index under the parent.
     */
    public void removeActivity(IlvActivity activity, int index) {
        filteredModel.removeActivity(activity, index);
    }

    /**
     * Removal without an index is delegated as well; the filtered model locates the activity
     * itself.
     */
    public void removeActivity(IlvActivity activity) {
        filteredModel.removeActivity(activity);
    }

    /**
     * Moves an activity to another parent in the filtered model.
     * @param activity The activity to move to another parent.
     * @param newParent The new parent activity.
     * @param newIndex The index under the new parent.
     */
    public void moveActivity(IlvActivity activity, IlvActivity newParent, int newIndex) {
        filteredModel.moveActivity(activity, newParent, newIndex);
    }

    /**
     * Returns the root resource.
     * @return The root resource.
     */
    public IlvResource getRootResource() {
        return filteredModel.getRootResource();
    }

    /**
     * Sets the root resource of the model.
     * @param rootResource The root resource of the model.
     */
    public void setRootResource(IlvResource rootResource) {
        filteredModel.setRootResource(rootResource);
    }

    /**
     * Return the parent resource of the specified resource.
     * @param resource The resource.
     * @return The parent resource.
     */
    public IlvResource getParentResource(IlvResource resource) {
        return filteredModel.getParentResource(resource);
    }

    /**
     * Returns the index of the <code>resource</code> in its parent.
     * @param resource The given resource.
     * @return The index of the <code>resource</code> in its parent.
     */
    public int getParentResourceIndex(IlvResource resource) {
        return filteredModel.getParentResourceIndex(resource);
    }

    /**
     * Returns the count of children resources.
     * @param parent The parent resource.
     * @return The count of children resources.
     */
    public int getChildResourceCount(IlvResource parent) {
        return filteredModel.getChildResourceCount(parent);
    }

    /**
     * Returns the resource at the specified index under the parent.
     * @param parent The parent resource.
     * @param index The index of the child resource to get.
     * @return The resource at the specified index under the parent.
     */
    public IlvResource getChildResource(IlvResource parent, int index) {
        return filteredModel.getChildResource(parent, index);
    }

    /**
     * Returns the index of the resource <code>child</code> under the
     * resource <code>parent</code>.
     * @param parent The parent resource.
     * @param child The child resource.
     * @return The index of the resource <code>child</code> under the
     * resource <code>parent</code>.
     */
    public int getChildResourceIndex(IlvResource parent, IlvResource child) {
        return filteredModel.getChildResourceIndex(parent, child);
    }

    /**
     * Adds a resource to a parent resource of the filtered model.
     * @param parent The parent resource.
     * @param child The resource to add.
     * @param index The index under the parent resource.
     */
    public void addResource(IlvResource parent, IlvResource child, int index) {
        filteredModel.addResource(parent, child, index);
    }

    /**
     * Removes a resource from the filtered model.
     * @param resource The resource to remove.
     * @param index The index under the parent.
     */
    public void removeResource(IlvResource resource, int index) {
        filteredModel.removeResource(resource, index);
    }

    /**
     * Removal without an index is delegated as well; the filtered model locates the resource
     * itself.
     */
    public void removeResource(IlvResource resource) {
        filteredModel.removeResource(resource);
    }

    /**
     * Moves a resource to another parent in the filtered model.
     * @param resource The resource to move to another parent.
     * @param newParent The new parent resource.
     * @param newIndex The index under the new parent.
     */
    public void moveResource(IlvResource resource, IlvResource newParent, int newIndex) {
        filteredModel.moveResource(resource, newParent, newIndex);
    }

    /**
     * Returns true if the specified constraint is contained in this model.
     * @param constraint The constraint.
     * @return True if the specified constraint is contained in this model.
     */
    public boolean contains(IlvConstraint constraint) {
        return filteredModel.contains(constraint);
    }

    /**
     * Returns an iterator over the constraints among the activities
     * contained in this model.
     * @return An iterator over the constraints among the activities
     * contained in this model.
     */
    public Iterator constraintIterator() {
        // Returns the filtered model's iterator itself; nothing is copied or screened here.
        return filteredModel.constraintIterator();
    }

    /**
     * Returns an iterator over the constraints for which the "from"
     * activity is the specified activity.
     * @param activity The "from" activity.
     * @return An iterator over the constraints for which the "from"
     * activity is the specified activity.
     */
    public Iterator constraintIteratorFromActivity(IlvActivity activity) {
        return filteredModel.constraintIteratorFromActivity(activity);
    }

    /**
     * Returns an iterator over the constraints for which the "to"
     * activity is the specified activity.
     * @param activity The "to" activity.
     * @return An iterator over the constraints for which the "to"
     * activity is the specified activity.
     */
    public Iterator constraintIteratorToActivity(IlvActivity activity) {
        return filteredModel.constraintIteratorToActivity(activity);
    }

    /**
     * Adds a constraint to the model.
     * @param constraint The constraint to add.
     */
    public void addConstraint(IlvConstraint constraint) {
        filteredModel.addConstraint(constraint);
    }

    /**
     * Removes a constraint from the model.
     * @param constraint The constraint to remove.
     */
    public void removeConstraint(IlvConstraint constraint) {
        filteredModel.removeConstraint(constraint);
    }

    /**
     * Tests if a reservation is contained in this model.
     * @param reservation The reservation
     * @return True if the reservation is contained in this model.
     */
    public boolean contains(IlvReservation reservation) {
        return filteredModel.contains(reservation);
    }

    /**
     * Returns an iterator over all the existing reservations between resources and activities.
     * @return An iterator over all the existing reservations between resources and activities.
     */
    public Iterator reservationIterator() {
        return filteredModel.reservationIterator();
    }

    /**
     * Returns an iterator over all the existing reservations for the
     * specified activity.
     * @param activity The activity to consider.
     * @return An iterator over all the existing reservations for the
     * specified activity.
     */
    public Iterator reservationIterator(IlvActivity activity) {
        return filteredModel.reservationIterator(activity);
    }

    /**
     * Returns an iterator over all the existing reservations using
     * the specified resource as a reservable.
     * @param resource The resource.
     * @return An iterator over all the existing reservations using
     * the specified resource as a reservable.
     */
    public Iterator reservationIterator(IlvResource resource) {
        return filteredModel.reservationIterator(resource);
    }

    /**
     * Returns an iterator over all the existing reservations using
     * the specified resource as a reservable and whose time period overlaps
     * with the time range specified by a time interval.
     * @param resource The resource.
     * @param ti A time interval defining the time range to consider.
     * @return An iterator over all the existing reservations using
     * the specified resource as a reservable and whose time period overlaps
     * with the time range specified by the time interval <code>ti</code>.
     */
    public Iterator reservationIterator(IlvResource resource, IlvTimeInterval ti) {
        return filteredModel.reservationIterator(resource, ti);
    }

    /**
     * Adds a reservation to the model.
     * @param reservation The reservation to add.
     */
    public void addReservation(IlvReservation reservation) {
        filteredModel.addReservation(reservation);
    }

    /**
     * Removes a reservation from the model.
     * @param reservation The reservation to remove.
     */
    public void removeReservation(IlvReservation reservation) {
        filteredModel.removeReservation(reservation);
    }


    ///////////////////////////////////////////////////////////////////////////
    //Forwarding of the events coming from the filtered model
    ///////////////////////////////////////////////////////////////////////////

    static void forwardActivitiesInserted(IlvFilterGanttModel model, IlvActivity parent, List children)
    {
        // Every inserted-activities event from the filtered model reaches this wrapper's listeners
        // through this call, with the same parent and children list.
        model.fireActivitiesInserted(parent, children);
    }

    static void forwardActivitiesRemoved(IlvFilterGanttModel model,
                                         IlvActivity parent, List children, int[] indices)
    {
        // The child indices array is passed on as received; its positions refer to the parent in
        // the filtered model.
        model.fireActivitiesRemoved(parent, children, indices);
    }

    static void forwardActivityMoved(IlvFilterGanttModel model,
                                     IlvActivity child, IlvActivity oldParent, int oldIndex,
                                     IlvActivity newParent, int newIndex)
    {
        // Old and new positions are forwarded exactly as the filtered model reported them.
        model.fireActivityMoved(child, oldParent, oldIndex, newParent, newIndex);
    }

    static void forwardResourcesInserted(IlvFilterGanttModel model, IlvResource parent, List children)
    {
        model.fireResourcesInserted(parent, children);
    }

    static void forwardResourcesRemoved(IlvFilterGanttModel model,
                                        IlvResource parent, List children, int[] indices)
    {
        model.fireResourcesRemoved(parent, children, indices);
    }

    static void forwardResourceMoved(IlvFilterGanttModel model,
                                     IlvResource child, IlvResource oldParent, int oldIndex,
                                     IlvResource newParent, int newIndex)
    {
        model.fireResourceMoved(child, oldParent, oldIndex, newParent, newIndex);
    }

    static void forwardConstraintInserted(IlvFilterGanttModel model, IlvConstraint constraint)
    {
        model.fireConstraintInserted(constraint);
    }

    static void forwardConstraintRemoved(IlvFilterGanttModel model,
                                         IlvConstraint constraint, boolean removingActivity)
    {
        // removingActivity is forwarded so listeners can tell a constraint removed along with its
        // activity from one removed on its own.
        model.fireConstraintRemoved(constraint, removingActivity);
    }

    static void forwardReservationInserted(IlvFilterGanttModel model, IlvReservation reservation)
    {
        model.fireReservationInserted(reservation);
    }


    static void forwardReservationRemoved(IlvFilterGanttModel model,
                                          IlvReservation reservation, int removingReservable)
    {
        // Called for code 1, a reservation removed together with its activity.
        model.fireReservationRemoved(reservation, removingReservable);
    }

    static void forwardResourceReservationRemoved(IlvFilterGanttModel model,
                                          IlvReservation reservation, int removingReservable)
    {
        // Same body as forwardReservationRemoved; called only for code 2, a reservation removed
        // together with its resource.
        model.fireReservationRemoved(reservation, removingReservable);
    }

    static void forwardDirectReservationRemoved(IlvFilterGanttModel model,
                                          IlvReservation reservation, int removingReservable)
    {
        // Same body again; called only for code 0, a reservation removed directly.
        model.fireReservationRemoved(reservation, removingReservable);
    }

    /**
     * Inner class: each handler holds a reference to the enclosing wrapper and forwards to it, so
     * one handler instance belongs to exactly one wrapper.
     */
    protected class ReservationEventHandler implements ReservationListener, Serializable
    {
        public ReservationEventHandler() {
        }

        public void reservationChanged(ReservationEvent reservationEvent) {
            // Inserted and removed events are re-fired through the typed fire methods; any other
            // reservation event is passed through unchanged.
            if (reservationEvent instanceof ReservationInsertedEvent) {
                forwardReservationInserted(IlvFilterGanttModel.this,
                                           reservationEvent.getReservation());
            } else if (reservationEvent instanceof ReservationRemovedEvent) {
                ReservationRemovedEvent event =
                    (ReservationRemovedEvent) reservationEvent;
                // 1: removed with its activity, 2: removed with its resource, 0: removed directly
                if (event.isRemovingActivity()) {
                    // The activity flag is checked first, so an event reporting both an activity
                    // and a resource removal is forwarded as code 1.
                    forwardReservationRemoved(IlvFilterGanttModel.this,
                                              event.getReservation(),
                                              1);
                } else if (event.isRemovingResource()) {
                    forwardResourceReservationRemoved(IlvFilterGanttModel.this,
                                              event.getReservation(),
                                              2);
                } else {
                    forwardDirectReservationRemoved(IlvFilterGanttModel.this,
                                              event.getReservation(),
                                              0);
                }
            } else {
                // Covers every reservation event that is neither an insertion nor a removal; the
                // same event object is re-fired.
                fireReservationEvent(reservationEvent);
            }
        }
    }

    protected class ConstraintEventHandler
    implements ConstraintListener, Serializable
    {
        public ConstraintEventHandler() {
        }

        public void constraintChanged(ConstraintEvent constraintEvent) {
            // Inserted and removed constraint events are rebuilt through the typed fire methods;
            // other constraint events are passed through unchanged.
            if (constraintEvent instanceof ConstraintInsertedEvent) {
                forwardConstraintInserted(IlvFilterGanttModel.this, constraintEvent.getConstraint());
            } else if (constraintEvent instanceof ConstraintRemovedEvent) {
                ConstraintRemovedEvent event = (ConstraintRemovedEvent) constraintEvent;
                forwardConstraintRemoved(IlvFilterGanttModel.this,
                                         event.getConstraint(), event.isRemovingActivity());
            } else {
                fireConstraintEvent(constraintEvent);
            }
        }
    }

    /**
     * Inserted, removed and moved resource events are each rebuilt through the matching forward
     * method with the source event's values.
     */
    protected class ResourceHierarchyEventHandler
    implements ResourceHierarchyListener, Serializable
    {
        public ResourceHierarchyEventHandler() {
        }

        /**
         * getResource is the parent under which the children were inserted.
         */
        public void resourcesInserted(ResourcesInsertedEvent event) {
            forwardResourcesInserted(IlvFilterGanttModel.this,
                                     event.getResource(), event.getChildren());
        }

        public void resourcesRemoved(ResourcesRemovedEvent event) {
            // The child indices are passed on unchanged, so they refer to positions under that
            // parent in the filtered model.
            forwardResourcesRemoved(IlvFilterGanttModel.this,
                                    event.getResource(), event.getChildren(), event.getChildIndices());
        }

        public void resourceMoved(ResourceMovedEvent event) {
            forwardResourceMoved(IlvFilterGanttModel.this,
                                 event.getResource(), event.getOldParent(), event.getOldIndex(),
                                 event.getNewParent(), event.getNewIndex());
        }
    }


    protected class ResourceEventHandler
    implements ResourceListener, Serializable
    {
        public ResourceEventHandler() {
        }

        public void resourceChanged(ResourceEvent resourceEvent) {
            // Goes through the public fireResourceEvent, so a subclass that overrides it sees
            // every forwarded resource change.
            fireResourceEvent(resourceEvent);
        }
    }


    /**
     * Inserted, removed and moved activity events are each rebuilt through the matching forward
     * method with the source event's values.
     */
    protected class ActivityHierarchyEventHandler
    implements ActivityHierarchyListener, Serializable
    {
        public ActivityHierarchyEventHandler() {
        }

        /**
         * getActivity is the parent under which the children were inserted.
         */
        public void activitiesInserted(ActivitiesInsertedEvent event) {
            forwardActivitiesInserted(IlvFilterGanttModel.this,
                                      event.getActivity(), event.getChildren());
        }

        public void activitiesRemoved(ActivitiesRemovedEvent event) {
            // The child indices are passed on unchanged, so they refer to positions under that
            // parent in the filtered model.
            forwardActivitiesRemoved(IlvFilterGanttModel.this,
                                     event.getActivity(), event.getChildren(), event.getChildIndices());
        }

        public void activityMoved(ActivityMovedEvent event) {
            forwardActivityMoved(IlvFilterGanttModel.this, event.getActivity(),
                                 event.getOldParent(), event.getOldIndex(),
                                 event.getNewParent(), event.getNewIndex());
        }
    }

    protected class ActivityEventHandler
    implements ActivityListener, Serializable
    {
        public ActivityEventHandler() {
        }

        public void activityChanged(ActivityEvent activityEvent) {
            // Goes through the public fireActivityEvent, so a subclass that overrides it sees
            // every forwarded activity change.
            fireActivityEvent(activityEvent);
        }
    }
}
