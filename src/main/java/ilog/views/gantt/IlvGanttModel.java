/*
 * Declares the contract for a Gantt data store. It offers generic tree navigation over
 * IlvHierarchyNode, parallel typed methods for the activity and resource trees, and membership
 * tests and lookups for constraints and reservations. Listeners are registered per event family,
 * and a matching fire method sends events to each family. Child indexes follow parent order, and
 * the parent index of a root is -1. Replacing a root also drops the constraints and reservations
 * attached to the old tree.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;

import java.util.Iterator;

/**
 * The data model of a Gantt chart: a tree of activities, a tree of
 * resources, the constraints between activities and the reservations of
 * resources by activities. Changes are reported to listeners.
 */
public interface IlvGanttModel
{
    // ---- generic tree navigation

    /** Returns the parent of an activity or resource, <code>null</code> for a root. */
    IlvHierarchyNode getParent(IlvHierarchyNode node);

    /** Returns the index of the node in its parent, -1 for a root. */
    int getParentIndex(IlvHierarchyNode node);

    /** Returns the number of children of the node. */
    int getChildCount(IlvHierarchyNode node);

    /** Returns the child of <code>parent</code> at <code>index</code>. */
    IlvHierarchyNode getChild(IlvHierarchyNode parent, int index);

    /** Returns the index of <code>child</code> among the children of <code>parent</code>. */
    int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child);

    /** Returns <code>true</code> if the activity or resource is in the model. */
    boolean contains(IlvHierarchyNode node);

    // ---- activities

    /** Returns the root activity, or <code>null</code>. */
    IlvActivity getRootActivity();

    /** Replaces the whole activity tree, with its constraints and reservations, by a new root. */
    void setRootActivity(IlvActivity activity);

    /** Returns the parent of the activity, <code>null</code> for the root. */
    IlvActivity getParentActivity(IlvActivity activity);

    /** Returns the index of the activity in its parent, -1 for the root. */
    int getParentActivityIndex(IlvActivity activity);

    /** Returns the number of children of the activity. */
    int getChildActivityCount(IlvActivity parent);

    /** Returns the child activity at <code>index</code>. */
    IlvActivity getChildActivity(IlvActivity parent, int index);

    /** Returns the index of <code>child</code> among the children of <code>parent</code>. */
    int getChildActivityIndex(IlvActivity parent, IlvActivity child);

    /** Adds <code>child</code> as the last child of <code>parent</code>. */
    void addActivity(IlvActivity child, IlvActivity parent);

    /** Adds <code>child</code> under <code>parent</code> at <code>index</code>. */
    void addActivity(IlvActivity child, IlvActivity parent, int index);

    /** Removes the child of <code>parent</code> at <code>index</code>, with its subtree. */
    void removeActivity(IlvActivity parent, int index);

    /** Removes the activity with its subtree. */
    void removeActivity(IlvActivity activity);

    /** Moves the activity under <code>parent</code> at <code>index</code>. */
    void moveActivity(IlvActivity activity, IlvActivity parent, int index);

    /** Returns an iterator over the children of the activity. */
    Iterator childActivityIterator(IlvActivity parent);

    /** Returns a pre-order iterator over the activity and its descendants. */
    Iterator activityPreorderIterator(IlvActivity parent);

    // ---- resources

    /** Returns the root resource, or <code>null</code>. */
    IlvResource getRootResource();

    /** Replaces the whole resource tree, with its reservations, by a new root. */
    void setRootResource(IlvResource resource);

    /** Returns the parent of the resource, <code>null</code> for the root. */
    IlvResource getParentResource(IlvResource resource);

    /** Returns the index of the resource in its parent, -1 for the root. */
    int getParentResourceIndex(IlvResource resource);

    /** Returns the number of children of the resource. */
    int getChildResourceCount(IlvResource parent);

    /** Returns the child resource at <code>index</code>. */
    IlvResource getChildResource(IlvResource parent, int index);

    /** Returns the index of <code>child</code> among the children of <code>parent</code>. */
    int getChildResourceIndex(IlvResource parent, IlvResource child);

    /** Adds <code>child</code> as the last child of <code>parent</code>. */
    void addResource(IlvResource child, IlvResource parent);

    /** Adds <code>child</code> under <code>parent</code> at <code>index</code>. */
    void addResource(IlvResource child, IlvResource parent, int index);

    /** Removes the child of <code>parent</code> at <code>index</code>, with its subtree. */
    void removeResource(IlvResource parent, int index);

    /** Removes the resource with its subtree. */
    void removeResource(IlvResource resource);

    /** Moves the resource under <code>parent</code> at <code>index</code>. */
    void moveResource(IlvResource resource, IlvResource parent, int index);

    /** Returns an iterator over the children of the resource. */
    Iterator childResourceIterator(IlvResource parent);

    /** Returns a pre-order iterator over the resource and its descendants. */
    Iterator resourcePreorderIterator(IlvResource parent);

    // ---- constraints

    /** Returns <code>true</code> if the constraint is in the model. */
    boolean contains(IlvConstraint constraint);

    /** Returns an iterator over all constraints. */
    Iterator constraintIterator();

    /** Returns an iterator over the constraints from the activity. */
    Iterator constraintIteratorFromActivity(IlvActivity activity);

    /** Returns an iterator over the constraints to the activity. */
    Iterator constraintIteratorToActivity(IlvActivity activity);

    /** Adds a constraint between two member activities. */
    void addConstraint(IlvConstraint constraint);

    /** Removes a constraint. */
    void removeConstraint(IlvConstraint constraint);

    // ---- reservations

    /** Returns <code>true</code> if the reservation is in the model. */
    boolean contains(IlvReservation reservation);

    /** Returns an iterator over all reservations. */
    Iterator reservationIterator();

    /** Returns an iterator over the reservations of the activity. */
    Iterator reservationIterator(IlvActivity activity);

    /** Returns an iterator over the reservations of the resource. */
    Iterator reservationIterator(IlvResource resource);

    /**
     * Returns an iterator over the reservations of the resource whose
     * activity overlaps the interval.
     */
    Iterator reservationIterator(IlvResource resource, IlvTimeInterval interval);

    /** Adds a reservation of a member resource by a member activity. */
    void addReservation(IlvReservation reservation);

    /** Removes a reservation. */
    void removeReservation(IlvReservation reservation);

    // ---- listeners and events

    void addActivityListener(ActivityListener listener);

    /**
     * Undoes addActivityListener, after which the listener no longer hears events sent through
     * fireActivityEvent.
     */
    void removeActivityListener(ActivityListener listener);

    /**
     * This registration is kept apart from the activity listeners and uses its own listener type.
     */
    void addActivityHierarchyListener(ActivityHierarchyListener listener);

    /**
     * Undoes addActivityHierarchyListener.
     */
    void removeActivityHierarchyListener(ActivityHierarchyListener listener);

    /**
     * Resource listeners hear the events passed to fireResourceEvent.
     */
    void addResourceListener(ResourceListener listener);

    /**
     * Undoes addResourceListener.
     */
    void removeResourceListener(ResourceListener listener);

    /**
     * This registration is kept apart from the resource listeners and uses its own listener type.
     */
    void addResourceHierarchyListener(ResourceHierarchyListener listener);

    /**
     * Undoes addResourceHierarchyListener.
     */
    void removeResourceHierarchyListener(ResourceHierarchyListener listener);

    /**
     * Constraint listeners hear the events passed to fireConstraintEvent.
     */
    void addConstraintListener(ConstraintListener listener);

    /**
     * Undoes addConstraintListener.
     */
    void removeConstraintListener(ConstraintListener listener);

    /**
     * Reservation listeners hear the events passed to fireReservationEvent. IlvCacheManager
     * registers here when it is given a model, and its cache follows these events.
     */
    void addReservationListener(ReservationListener listener);

    /**
     * IlvCacheManager removes itself here when its model is replaced, so the old model no longer
     * changes its cache.
     */
    void removeReservationListener(ReservationListener listener);

    /** Sends an activity event to the activity listeners. */
    void fireActivityEvent(ActivityEvent event);

    /** Sends a resource event to the resource listeners. */
    void fireResourceEvent(ResourceEvent event);

    /** Sends a constraint event to the constraint listeners. */
    void fireConstraintEvent(ConstraintEvent event);

    /** Sends a reservation event to the reservation listeners. */
    void fireReservationEvent(ReservationEvent event);
}
