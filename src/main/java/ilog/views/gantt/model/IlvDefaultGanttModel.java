/*
 * Keeps a Gantt schedule in memory as two trees, activities and resources, plus constraints
 * between activities and reservations that tie an activity to a resource. Each tree node maps to a
 * state object holding its parent and its ordered children. Constraints and reservations are kept
 * in a global set and in per-endpoint sets keyed by activity or resource, so lookups from either
 * end need no scan. Mutators change these tables inside synchronized(this) and fire change events
 * only after leaving the lock, announcing removed dependents before the node they belonged to. A
 * root must be set through setRootActivity or setRootResource before children can be added,
 * because every add looks up its parent's state.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvSelectiveIterator;
import ilog.views.util.collections.IlvUnaryPredicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class IlvDefaultGanttModel
    extends IlvAbstractGanttModel
{

    /**
     * Top of the activity tree, or null when the model holds no activities; its state is created
     * with a null parent.
     */
    private IlvActivity rootActivity;

    /**
     * Maps each member activity to its ActivityState; having a key here is what makes an activity
     * count as a member for contains and for the "is not a member" checks.
     */
    private HashMap activityStates;

    /**
     * Top of the resource tree, or null when the model holds no resources; its state is created
     * with a null parent.
     */
    private IlvResource rootResource;

    /**
     * Maps each member resource to its ResourceState and plays the same membership role as
     * activityStates.
     */
    private HashMap resourceStates;

    // Constraints.
    private HashSet constraints;
    // Constraints from activity.
    private HashMap constraintsFromActivity;
    // Constraints to activity.
    private HashMap constraintsToActivity;

    // Reservations.
    private HashSet reservations;
    // Reservations by resource.
    private HashMap reservationsByResource;
    // Reservations by activity.
    private HashMap reservationsByActivity;

    /**
     * Load factor given to every HashMap and HashSet this model creates, including the lazily
     * created per-activity and per-resource buckets.
     */
    private float loadFactor;
    /**
     * Initial capacities are kept so the init methods can rebuild empty tables of the same size
     * each time the model is cleared.
     */
    private int activityTableSize;
    private int resourceTableSize;
    private int constraintSetSize;
    private int reservationSetSize;
    /**
     * Initial capacity for each per-endpoint set; these are computed once in the constructor and
     * never change.
     */
    private int constraintBucketSize;
    private int activityReservationBucketSize;
    private int resourceReservationBucketSize;

    public IlvDefaultGanttModel(int activityTableSize,
                                int resourceTableSize,
                                int constraintSetSize,
                                int reservationSetSize,
                                float loadFactor)
    {
        this.loadFactor = loadFactor;
        this.activityTableSize = activityTableSize;
        this.resourceTableSize = resourceTableSize;
        this.constraintSetSize = constraintSetSize;
        this.reservationSetSize = reservationSetSize;
        // Each bucket size is the expected number of elements per key, with a floor of 11. For
        // example, 500 constraints over 20 activities gives 25, while the defaults of 101 over 101
        // give 1 and so 11. The two table sizes are divisors here, so passing zero for either
        // throws ArithmeticException.
        this.constraintBucketSize = Math.max(11,
                                             constraintSetSize /
                                             activityTableSize);
        this.activityReservationBucketSize = Math.max(11,
                                                      reservationSetSize /
                                                      activityTableSize);
        this.resourceReservationBucketSize = Math.max(11,
                                                      reservationSetSize /
                                                      resourceTableSize);
        // Starts with both roots null and every table empty. No events are fired during
        // construction.
        initListeners();
        initResourceTables();
        initConstraintTables();
        initReservationTables();
    }

    public IlvDefaultGanttModel(int activityTableSize,
                                int resourceTableSize,
                                int constraintSetSize,
                                int reservationSetSize)
    {
        // Uses 0.75, the usual default load factor for Java hash tables.
        this(activityTableSize, resourceTableSize, constraintSetSize,
             reservationSetSize, 0.75f);
    }

    public IlvDefaultGanttModel()
    {
        // Default initial capacities are 101 for activities, resources and constraints, and 211
        // for reservations.
        this(101, 101, 101, 211);
    }

    // Resets the root activity and the activity table.
    private void initListeners()
    {
        rootActivity = null;
        activityStates = new HashMap(activityTableSize, loadFactor);
    }

    /**
     * Resets the resource root and table. It is called from the constructor, and from
     * clearResourceDependents only after every resource has been unbound.
     */
    private void initResourceTables()
    {
        rootResource = null;
        resourceStates = new HashMap(resourceTableSize, loadFactor);
    }

    /**
     * Replaces the constraint set and both endpoint indexes with new empty ones. The old objects
     * are dropped as they are, so callers must unbind each constraint first, as
     * clearActivityDependents does.
     */
    private void initConstraintTables()
    {
        constraints = new HashSet(constraintSetSize, loadFactor);
        constraintsFromActivity = new HashMap(activityTableSize, loadFactor);
        constraintsToActivity = new HashMap(activityTableSize, loadFactor);
    }

    /**
     * Replaces the reservation set and both endpoint indexes with empty ones, under the same rule
     * as initConstraintTables.
     */
    private void initReservationTables()
    {
        reservations = new HashSet(reservationSetSize, loadFactor);
        reservationsByResource = new HashMap(resourceTableSize, loadFactor);
        reservationsByActivity = new HashMap(activityTableSize, loadFactor);
    }

    public boolean contains(IlvHierarchyNode node)
    {
        // Dispatches on type, so any node that is not an IlvActivity is looked up in the resource
        // table. Unlike the other accessors, it reads the table without taking the model's lock.
        return (node instanceof IlvActivity)
            ? (activityStates.get(node) != null)
            : (resourceStates.get(node) != null);
    }

    public IlvActivity getRootActivity()
    {
        return rootActivity;
    }

    /**
     * Set the root activity in the model.
     * The old hierarchy is discarded including associated reservations and
     * constraints.
     * @fire activitiesRemoved
     * @fire activitiesInserted
     */
    public void setRootActivity(IlvActivity activity)
    {
        IlvActivity oldRoot;
        Collection removedDependents;

        // Clear old root and dependents, collecting removed elements.
        synchronized(this) {
            // The old root is read under the same lock as the clear, so the removal event reports
            // exactly the root that was discarded.
            oldRoot = rootActivity;
            // Unbinds every constraint, reservation and activity and empties their tables. It
            // returns the constraints and reservations so the loop below can announce them.
            removedDependents = clearActivityDependents();
        }
        // Remove dependent constraints, reservations.
        for (Iterator i = removedDependents.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof IlvConstraint) {
                fireConstraintRemoved((IlvConstraint)element, true);
            } else if (element instanceof IlvReservation) {
                // Reservations removed together with an activity tree are reported with the
                // argument 1; the resource-side removal paths pass 2.
                fireReservationRemoved((IlvReservation)element, 1);
            }
        }
        // Remove old root.
        if (oldRoot != null) {
            // The old root is reported as child 0 of a null parent, which is the same form used
            // for the new root's insertion.
            int[] indices = { 0 };
            List removedActivities = new ArrayList(1);
            removedActivities.add(oldRoot);
            fireActivitiesRemoved(null, removedActivities, indices);
        }

        // Set up new root.
        synchronized(this) {
            // A null argument leaves the model with no activity tree, since every activity table
            // is already empty at this point.
            rootActivity = activity;
            if (rootActivity != null) {
                // Only the root itself is entered in the table here, with a state that has no
                // parent and no children.
                activityStates.put(rootActivity, new ActivityState());
                rootActivity.setGanttModelImpl(this);
            }
        }
        // Insert new root.
        if (activity != null) {
            List insertedActivities = new ArrayList(1);
            insertedActivities.add(activity);
            fireActivitiesInserted(null, insertedActivities);
        }
    }

    public IlvActivity getParentActivity(IlvActivity child)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        synchronized(this) {
            ActivityState state = (ActivityState)activityStates.get(child);
            // A null state means the activity is not in this model. The root is in the table with
            // a null parent, so for the root this method returns null instead of throwing.
            if (state == null) {
                throw new IllegalArgumentException(child +
                                                   " is not a member of " +
                                                   this);
            }
            return state.parent;
        }
    }

    public int getParentActivityIndex(IlvActivity child)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        synchronized(this) {
            ActivityState state = (ActivityState)activityStates.get(child);
            if (state == null) {
                throw new IllegalArgumentException(child +
                                                   " is not a member of " +
                                                   this);
            }
            // The root has no parent and reports -1. Any other activity reports its position in
            // its parent's ordered child list.
            IlvActivity parent = state.parent;
            if (parent == null) {
                return -1;
            } else {
                state = (ActivityState)activityStates.get(parent);
                return state.getChildIndex(child);
            }
        }
    }

    public int getChildActivityCount(IlvActivity parent)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(parent);
        synchronized(this) {
            ActivityState state = (ActivityState)activityStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // A leaf, whose children list is null, counts as 0.
            return state.getChildCount();
        }
    }

    public IlvActivity getChildActivity(IlvActivity parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(parent);
        synchronized(this) {
            ActivityState state = (ActivityState)activityStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // An index out of range, or any index on a leaf, throws IndexOutOfBoundsException from
            // the state object.
            return state.getChild(index);
        }
    }

    public int getChildActivityIndex(IlvActivity parent, IlvActivity child)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(parent);
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        synchronized(this) {
            ActivityState state = (ActivityState)activityStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // Returns -1 when child is not a direct child of parent, including when parent is a
            // leaf.
            return state.getChildIndex(child);
        }
    }

    /**
     * Adds an activity into the model as child of a given parent activity.
     * If <code>index</code> is greater than or equal to the number of children
     * in the <code>parent</code> activity, the <code>child</code> is appended
     * to the end of the list of children.
     * @fire activitiesInserted
     */
    public void addActivity(IlvActivity child, IlvActivity parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        IlvGanttModelUtil.checkValidNonNullActivity(parent);

        synchronized(this) {
            ActivityState state = (ActivityState)activityStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // An index past the end appends: with 3 children, index 7 becomes 3. A negative index
            // passes through to ArrayList.add, which throws before the child is registered.
            index = Math.min(index, state.getChildCount());
            state.addChild(child, index);

            // The parent's list and the child's own state are both updated inside one lock, so
            // synchronized readers never see one change without the other.
            state = new ActivityState();
            state.parent = parent;
            activityStates.put(child, state);
            // Binds the activity to this model; every removal path binds it back to null.
            child.setGanttModelImpl(this);
        }
        List insertedActivities = new ArrayList(1);
        insertedActivities.add(child);
        // Fired after the lock is released, with the parent and a one-element list.
        fireActivitiesInserted(parent, insertedActivities);
    }

    /**
     * Removes the child at the specified index from the parent.
     * @fire activitiesRemoved
     */
    public void removeActivity(IlvActivity parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(parent);

        IlvActivity child;
        Collection removedElements;
        // Remove activity and associated elements.
        synchronized(this) {
            ActivityState parentState =
                (ActivityState)activityStates.get(parent);
            if (parentState == null) {
                throw new IllegalArgumentException(parent+" is not a member of "+this);
            }
            // The child is read before removeActivitySubtree so the event can name it. An invalid
            // index throws here, while nothing has changed yet.
            child = parentState.getChild(index);
            removedElements = removeActivitySubtree(parentState, index);
        }
        // Remove dependent elements.
        for (Iterator i = removedElements.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof IlvConstraint) {
                fireConstraintRemoved((IlvConstraint)element, true);
            } else if (element instanceof IlvReservation) {
                fireReservationRemoved((IlvReservation)element, 1);
            }
        }
        // Fire activities removed event.
        List removedActivities = new ArrayList(1);
        removedActivities.add(child);
        // The reported index is the child's former position under parent.
        fireActivitiesRemoved(parent, removedActivities, new int[] {index});
    }

    /**
     * Removes the activity <code>child</code> from the hierarchy.
     * @fire activitiesRemoved
     */
    public void removeActivity(IlvActivity child)
    {
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        IlvActivity parent;
        int index;
        Collection removedElements;
        // Remove activity subtree and associated elements.
        synchronized(this) {
            ActivityState childState =
                (ActivityState)activityStates.get(child);
            if (childState == null) {
                throw new IllegalArgumentException(child+" is not a member of "+this);
            }
            // The root has a null parent and so no parent state to detach it from, which is why it
            // is rejected here.
            if (child == rootActivity) {
                throw new IllegalArgumentException(child +
                                                   " is the root activity");
            }
            parent = childState.parent;
            ActivityState parentState =
                (ActivityState)activityStates.get(parent);
            // The index is derived from the parent's list, so both removeActivity overloads share
            // removeActivitySubtree.
            index = parentState.getChildIndex(child);
            removedElements = removeActivitySubtree(parentState, index);
        }
        // Remove dependents.
        for (Iterator i = removedElements.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof IlvConstraint) {
                fireConstraintRemoved((IlvConstraint)element, true);
            } else if (element instanceof IlvReservation) {
                fireReservationRemoved((IlvReservation)element, 1);
            }
        }
        // Fire activities removed event.
        List removedActivities = new ArrayList(1);
        removedActivities.add(child);
        fireActivitiesRemoved(parent, removedActivities, new int[] {index});
    }

    /**
     * Clears the activity hierarchy together with all constraints and
     * reservations, returning the removed constraints and reservations.
     */
    private final synchronized Collection clearActivityDependents()
    {
        // Collect removed elements for notification.
        List removedElements =
            new ArrayList(constraints.size() + reservations.size());
        // Clear constraints.
        if (rootActivity == null && !constraints.isEmpty()) {
            // With no root, the constraint set must already be empty; finding constraints anyway
            // throws IllegalStateException before anything is unbound.
            throw new IllegalStateException("Constraints exist for null root activity");
        }
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            IlvConstraint constraint = (IlvConstraint)i.next();
            // Each constraint is unbound before the tables are replaced. Because every constraint
            // goes, fresh tables stand in for a per-item unlinkConstraint.
            constraint.setGanttModelImpl(null);
            removedElements.add(constraint);
        }
        initConstraintTables();
        // Clear reservations.
        if (rootActivity == null && !reservations.isEmpty()) {
            throw new IllegalStateException("Reservations exist for null root activity");
        }
        for (Iterator i = reservations.iterator(); i.hasNext();) {
            IlvReservation reservation = (IlvReservation)i.next();
            reservation.setGanttModelImpl(null);
            removedElements.add(reservation);
        }
        initReservationTables();

        // This runs only after constraints and reservations are cleared. The detach loop below
        // still needs the activity keys, so the activity table is reset last.
        if (rootActivity == null) {
            if (!activityStates.isEmpty()) {
                throw new IllegalStateException("Activity table not empty for null root activity");
            }
        } else {
            // Detach from activities.
            for (Iterator i = activityStates.keySet().iterator();
                 i.hasNext();) {
                IlvActivity activity = (IlvActivity)i.next();
                activity.setGanttModelImpl(null);
            }
            // Clear activities (must be the last thing to clear).
            initListeners();
        }
        // The list holds the constraints first and then the reservations, each group in hash-set
        // order.
        return removedElements;
    }

    /**
     * Detaches the child at index together with its whole subtree, and returns every constraint
     * and reservation that refers to any activity in it. Firing events is left to the caller.
     */
    private final synchronized Collection removeActivitySubtree(ActivityState parentState, int index)
    {
        // Remove activity.
        IlvActivity child = parentState.removeChild(index);
        // Collect all activities in hierarchy.
        ArrayList activities = new ArrayList();
        // The subtree is collected in full before any activity leaves activityStates, so the walk
        // runs over an unchanged tree.
        for (Iterator i = activityPreorderIterator(child); i.hasNext();) {
            activities.add(i.next());
        }
        // Remove activities from activity table
        // and associated constraints and reservations.
        List removedElements = new ArrayList();
        for (Iterator i = activities.iterator(); i.hasNext();) {
            IlvActivity activity = (IlvActivity)i.next();
            activity.setGanttModelImpl(null);
            activityStates.remove(activity);
            // These iterators return copies, so unlinking while iterating is allowed. A constraint
            // linking two activities of the subtree is removed from both endpoint indexes the
            // first time it is met, so it is collected only once.
            for (Iterator j = constraintIteratorFromActivity(activity);
                 j.hasNext();) {
                IlvConstraint constraint = (IlvConstraint)j.next();
                removedElements.add(constraint);
                unlinkConstraint(constraint);
            }
            for (Iterator j = constraintIteratorToActivity(activity);
                 j.hasNext();) {
                IlvConstraint constraint = (IlvConstraint)j.next();
                removedElements.add(constraint);
                unlinkConstraint(constraint);
            }
            // A reservation is indexed under exactly one activity, so each one appears in the
            // result once.
            for (Iterator j = reservationIterator(activity); j.hasNext();) {
                IlvReservation reservation = (IlvReservation)j.next();
                removedElements.add(reservation);
                unlinkReservation(reservation);
            }
        }
        return removedElements;
    }

    public void moveActivity(IlvActivity child, IlvActivity parent, int index)
    {
        IlvActivity oldParent;
        int oldIndex;
        boolean moved = false;
        synchronized(this) {
            // Both checks run inside the lock, so membership cannot change between validation and
            // the move.
            IlvGanttModelUtil.checkValidNonRootMemberActivity(child, this);
            IlvGanttModelUtil.checkValidMemberActivity(parent, this);

            ActivityState state = (ActivityState)activityStates.get(child);
            oldParent = state.parent;
            ActivityState oldParentState =
                (ActivityState)activityStates.get(oldParent);
            oldIndex = oldParentState.getChildIndex(child);
            // Moving to the same parent and index changes nothing and fires no event.
            if (parent != oldParent || index != oldIndex) {
                moved = true;
                // Removing first shifts later siblings down. For example, moving the child at 1 of
                // 3 siblings to index 2 under the same parent leaves 2 siblings, so it is placed
                // at 2, the end.
                oldParentState.removeChild(oldIndex);
                ActivityState parentState =
                    (ActivityState)activityStates.get(parent);
                // The index is clamped to the target's child count, and the clamped value is the
                // one reported in the event.
                index = Math.min(index, parentState.getChildCount());
                parentState.addChild(child, index);
                state.parent = parent;
            }
        }
        if (moved) {
            fireActivityMoved(child, oldParent, oldIndex,
                              parent, index);
        }
    }

    public IlvResource getRootResource()
    {
        return rootResource;
    }

    /**
     * Set the root resource in the model.
     * The old hierarchy is discarded including associated reservations.
     * @fire resourcesRemoved
     * @fire resourcesInserted
     */
    public void setRootResource(IlvResource resource)
    {
        IlvResource oldRoot;
        Collection removedDependents;
        // Clear current root and dependents.
        synchronized(this) {
            // As with activities, the old root and the clear are taken under one lock.
            oldRoot = rootResource;
            // Clearing the resource tree removes every reservation, because every reservation
            // names a resource; constraints are left untouched.
            removedDependents = clearResourceDependents();
        }
        // Remove dependent reservations.
        for (Iterator i = removedDependents.iterator(); i.hasNext();) {
            IlvReservation reservation = (IlvReservation)i.next();
            // Reservations removed together with resources are reported with the argument 2.
            fireReservationRemoved(reservation, 2);
        }
        // Remove old root.
        if (oldRoot != null) {
            // The old root is reported as child 0 of a null parent.
            int[] indices = { 0 };
            List removedResources = new ArrayList(1);
            removedResources.add(oldRoot);
            fireResourcesRemoved(null, removedResources, indices);
        }

        // Set up new root.
        synchronized(this) {
            rootResource = resource;
            if (rootResource != null) {
                // Only the new root is registered here, with an empty state.
                resourceStates.put(rootResource, new ResourceState());
                rootResource.setGanttModelImpl(this);
            }
        }
        // Insert new root.
        if (rootResource != null) {
            List insertedResources = new ArrayList(1);
            insertedResources.add(resource);
            fireResourcesInserted(null, insertedResources);
        }
    }

    public IlvResource getParentResource(IlvResource child)
    {
        IlvGanttModelUtil.checkValidNonNullResource(child);
        synchronized(this) {
            ResourceState state = (ResourceState)resourceStates.get(child);
            // Same membership rule as for activities: the root returns null and a non-member
            // throws.
            if (state == null) {
                throw new IllegalArgumentException(child +
                                                   " is not a member of " +
                                                   this);
            }
            return state.parent;
        }
    }

    public int getParentResourceIndex(IlvResource child)
    {
        IlvGanttModelUtil.checkValidNonNullResource(child);
        synchronized(this) {
            ResourceState state = (ResourceState)resourceStates.get(child);
            if (state == null) {
                throw new IllegalArgumentException(child +
                                                   " is not a member of " +
                                                   this);
            }
            IlvResource parent = state.parent;
            // The root reports -1.
            if (parent == null) {
                return -1;
            } else {
                state = (ResourceState)resourceStates.get(parent);
                return state.getChildIndex(child);
            }
        }
    }

    public int getChildResourceCount(IlvResource parent)
    {
        IlvGanttModelUtil.checkValidNonNullResource(parent);
        synchronized(this) {
            ResourceState state = (ResourceState)resourceStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // A leaf counts as 0.
            return state.getChildCount();
        }
    }

    public IlvResource getChildResource(IlvResource parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullResource(parent);
        synchronized(this) {
            ResourceState state = (ResourceState)resourceStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // Any index on a leaf throws IndexOutOfBoundsException.
            return state.getChild(index);
        }
    }

    public int getChildResourceIndex(IlvResource parent, IlvResource child)
    {
        IlvGanttModelUtil.checkValidNonNullResource(parent);
        IlvGanttModelUtil.checkValidNonNullResource(child);
        synchronized(this) {
            ResourceState state = (ResourceState)resourceStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // Returns -1 if child is not directly under parent.
            return state.getChildIndex(child);
        }
    }

    /**
     * Adds a resource into the model as child of a given parent resource.
     * If <code>index</code> is greater than or equal to the number of children
     * in the <code>parent</code> resource, the <code>child</code> is appended
     * to the end of the list of children.
     * @fire resourcesInserted
     */
    public void addResource(IlvResource child, IlvResource parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullResource(child);
        IlvGanttModelUtil.checkValidNonNullResource(parent);

        synchronized(this) {
            ResourceState state = (ResourceState)resourceStates.get(parent);
            if (state == null) {
                throw new IllegalArgumentException(parent +
                                                   " is not a member of " +
                                                   this);
            }
            // Clamps an index past the end to the child count, so the child is appended.
            index = Math.min(index, state.getChildCount());
            state.addChild(child, index);

            // The parent's list and the child's state change under one lock.
            state = new ResourceState();
            state.parent = parent;
            resourceStates.put(child, state);
            child.setGanttModelImpl(this);
        }
        List insertedResources = new ArrayList(1);
        insertedResources.add(child);
        // Fired after the lock is released.
        fireResourcesInserted(parent, insertedResources);
    }

    /**
     * Removes the child at the specified index from the parent.
     * @fire resourcesRemoved
     */
    public void removeResource(IlvResource parent, int index)
    {
        IlvGanttModelUtil.checkValidNonNullResource(parent);

        IlvResource child;
        Collection removedReservations;
        // Remove resource and associated reservations.
        synchronized(this) {
            ResourceState parentState = (ResourceState)resourceStates.get(parent);
            if (parentState == null) {
                throw new IllegalArgumentException(parent+" is not a member of "+this);
            }
            // The child is read before the subtree is removed, so the event can name it; a bad
            // index throws with nothing changed.
            child = parentState.getChild(index);
            removedReservations = removeResourceSubtree(parentState, index);
        }
        // Remove dependent reservations.
        for (Iterator i = removedReservations.iterator(); i.hasNext();) {
            IlvReservation reservation = (IlvReservation)i.next();
            fireReservationRemoved(reservation, 2);
        }
        // Fire resources removed event.
        List removedResources = new ArrayList(1);
        removedResources.add(child);
        fireResourcesRemoved(parent, removedResources, new int[] {index});
    }

    /**
     * Removes the resource <code>child</code> from the hierarchy.
     * @fire resourcesRemoved
     */
    public void removeResource(IlvResource child)
    {
        IlvGanttModelUtil.checkValidNonNullResource(child);
        IlvResource parent;
        int index;
        Collection removedReservations;
        // Remove resource subtree and associated reservations.
        synchronized(this) {
            ResourceState childState =
                (ResourceState)resourceStates.get(child);
            if (childState == null) {
                throw new IllegalArgumentException(child+" is not a member of "+this);
            }
            // The root has no parent state to detach it from.
            if (child == rootResource) {
                throw new IllegalArgumentException(child +
                                                   " is the root resource");
            }
            parent = childState.parent;
            ResourceState parentState =
                (ResourceState)resourceStates.get(parent);
            // The index is looked up so that both overloads share removeResourceSubtree.
            index = parentState.getChildIndex(child);
            removedReservations = removeResourceSubtree(parentState, index);
        }
        // Remove dependent reservations.
        for (Iterator i = removedReservations.iterator(); i.hasNext();) {
            IlvReservation reservation = (IlvReservation)i.next();
            fireReservationRemoved(reservation, 2);
        }
        // Fire resources removed event.
        List removedResources = new ArrayList(1);
        removedResources.add(child);
        fireResourcesRemoved(parent, removedResources, new int[] {index});
    }

    /**
     * Clears the resource hierarchy together with all reservations,
     * returning the removed reservations.
     */
    private final synchronized Collection clearResourceDependents()
    {
        // Collect removed elements for notification.
        Collection removedElements = reservations;
        // With no root, no reservation may exist, so finding one throws before anything is
        // unbound.
        if (rootResource == null && !reservations.isEmpty()) {
            throw new IllegalStateException("Reservations exist for null root resource");
        }
        // Clear reservations.
        for (Iterator i = reservations.iterator(); i.hasNext();) {
            IlvReservation reservation = (IlvReservation)i.next();
            reservation.setGanttModelImpl(null);
            removedElements.add(reservation);
        }
        // The field now points at a new empty set. The collection returned is the previous set,
        // which holds every reservation that was in the model.
        initReservationTables();
        // Clear all resources (must be last thing to clear).
        if (rootResource == null) {
            if (!resourceStates.isEmpty()) {
                throw new IllegalStateException("Resource table not empty for null root resource");
            }
        } else {
            // Detach from resources.
            for (Iterator i = resourceStates.keySet().iterator();
                 i.hasNext();) {
                IlvResource resource = (IlvResource)i.next();
                resource.setGanttModelImpl(null);
            }
            // Clear resources.
            initResourceTables();
        }
        return removedElements;
    }

    /**
     * Has the same shape as removeActivitySubtree, but only reservations depend on resources, so
     * no constraint is touched.
     */
    private final synchronized Collection removeResourceSubtree(ResourceState parentState, int index)
    {
        // Remove resource.
        IlvResource child = parentState.removeChild(index);
        // Collect all resources in hierarchy.
        ArrayList resources = new ArrayList();
        // The subtree is collected before any resource leaves resourceStates.
        for (Iterator i = resourcePreorderIterator(child); i.hasNext();) {
            resources.add(i.next());
        }
        // Remove resources from resource table
        // and associated reservations.
        List removedElements = new ArrayList();
        for (Iterator i = resources.iterator(); i.hasNext();) {
            IlvResource resource = (IlvResource)i.next();
            resource.setGanttModelImpl(null);
            resourceStates.remove(resource);
            // The iterator is a copy, so unlinkReservation may modify the underlying set while
            // this loop runs.
            for (Iterator j = reservationIterator(resource); j.hasNext();) {
                IlvReservation reservation = (IlvReservation)j.next();
                removedElements.add(reservation);
                unlinkReservation(reservation);
            }
        }
        return removedElements;
    }

    public void moveResource(IlvResource child, IlvResource parent, int index)
    {
        IlvResource oldParent;
        int oldIndex;
        boolean moved = false;
        synchronized(this) {
            IlvGanttModelUtil.checkValidNonRootMemberResource(child, this);
            IlvGanttModelUtil.checkValidMemberResource(parent, this);

            ResourceState state = (ResourceState)resourceStates.get(child);
            oldParent = state.parent;
            ResourceState oldParentState =
                (ResourceState)resourceStates.get(oldParent);
            oldIndex = oldParentState.getChildIndex(child);
            // Uses the same no-op and index-shift rules as moveActivity.
            if (parent != oldParent || index != oldIndex) {
                moved = true;
                oldParentState.removeChild(oldIndex);
                ResourceState parentState =
                    (ResourceState)resourceStates.get(parent);
                index = Math.min(index, parentState.getChildCount());
                parentState.addChild(child, index);
                state.parent = parent;
            }
        }
        if (moved) {
            fireResourceMoved(child, oldParent, oldIndex,
                              parent, index);
        }
    }

    public boolean contains(IlvConstraint constraint)
    {
        // Reads the global set without taking the lock.
        return constraints.contains(constraint);
    }

    public synchronized Iterator constraintIterator()
    {
        // Iterates a shallow copy taken under the lock, so callers may add or remove constraints
        // while iterating.
        return ((HashSet)constraints.clone()).iterator();
    }

    public synchronized Iterator constraintIteratorFromActivity(IlvActivity fromActivity)
    {
        Object set = constraintsFromActivity.get(fromActivity);
        // No entry means no constraint starts at this activity. unlinkConstraint deletes empty
        // sets, so an entry that exists is never empty.
        if (set == null) {
            return IlvCollections.emptyIterator();
        }
        return ((Collection)((HashSet)set).clone()).iterator();
    }

    public synchronized Iterator constraintIteratorToActivity(IlvActivity toActivity)
    {
        Object set = constraintsToActivity.get(toActivity);
        if (set == null) {
            return IlvCollections.emptyIterator();
        }
        return ((Collection)((HashSet)set).clone()).iterator();
    }

    /**
     * Adds a constraint into the model.
     * @fire constraintInserted
     */
    public void addConstraint(IlvConstraint constraint)
    {
        synchronized(this) {
            // Validation runs under the lock so the checks and the insertion see the same state.
            IlvGanttModelUtil.checkValidNewConstraint(constraint, this);
            // Add into constraint table.
            constraints.add(constraint);
            // Add into from activity table.
            IlvActivity fromActivity = constraint.getFromActivity();
            Object activityConstraintSet =
                constraintsFromActivity.get(fromActivity);
            // The per-activity set is created on the first constraint from that activity, sized by
            // constraintBucketSize.
            if (activityConstraintSet == null) {
                HashSet newSet = new HashSet(constraintBucketSize,
                                             loadFactor);
                newSet.add(constraint);
                constraintsFromActivity.put(fromActivity, newSet);
            } else {
                ((HashSet)activityConstraintSet).add(constraint);
            }
            // Add into to activity table.
            IlvActivity toActivity = constraint.getToActivity();
            Object activityConstraintSet2 =
                constraintsToActivity.get(toActivity);
            // The to-side index uses the same lazy creation. When both ends are the same activity,
            // the constraint is stored in both indexes under that one key.
            if (activityConstraintSet2 == null) {
                HashSet newSet = new HashSet(constraintBucketSize,
                                             loadFactor);
                newSet.add(constraint);
                constraintsToActivity.put(toActivity, newSet);
            } else {
                ((HashSet)activityConstraintSet2).add(constraint);
            }
            // The constraint is bound to this model only after all three tables hold it.
            constraint.setGanttModelImpl(this);
        }
        fireConstraintInserted(constraint);
    }

    /**
     * Removes a constraint from the model.
     * @fire constraintRemoved
     */
    public void removeConstraint(IlvConstraint constraint)
    {
        synchronized(this) {
            IlvGanttModelUtil.checkValidMemberConstraint(constraint, this);
            unlinkConstraint(constraint);
        }
        // Uses the one-argument event form, whereas subtree removals pass true.
        fireConstraintRemoved(constraint);
    }

    /**
     * Removes the constraint from the global set and from both endpoint indexes, and deletes any
     * endpoint set it leaves empty, which keeps index entries non-empty.
     */
    private synchronized void unlinkConstraint(IlvConstraint constraint)
    {
        constraint.setGanttModelImpl(null);
        // Remove constraint from constraint table.
        constraints.remove(constraint);
        // Remove constraint from from activity table.
        IlvActivity fromActivity = constraint.getFromActivity();
        // The endpoints are read from the constraint itself, so they must still be the activities
        // it was indexed under.
        Object activityConstraintSet =
            constraintsFromActivity.get(fromActivity);
        if (activityConstraintSet != null) {
            HashSet set = (HashSet)activityConstraintSet;
            set.remove(constraint);
            if (set.isEmpty()) {
                constraintsFromActivity.remove(fromActivity);
            }
        }
        // Remove constraint from to activity table.
        IlvActivity toActivity = constraint.getToActivity();
        Object activityConstraintSet2 =
            constraintsToActivity.get(toActivity);
        if (activityConstraintSet2 != null) {
            HashSet set = (HashSet)activityConstraintSet2;
            set.remove(constraint);
            if (set.isEmpty()) {
                constraintsToActivity.remove(toActivity);
            }
        }
    }

    public boolean contains(IlvReservation reservation)
    {
        // Reads the global set without taking the lock.
        return reservations.contains(reservation);
    }

    public synchronized Iterator reservationIterator()
    {
        // Returns a copy taken under the lock, so the model may change during iteration.
        return ((HashSet)reservations.clone()).iterator();
    }

    public synchronized Iterator reservationIterator(IlvActivity activity)
    {
        Object rset = reservationsByActivity.get(activity);
        if (rset == null) {
            // An absent entry means the activity has no reservations.
            return IlvCollections.emptyIterator();
        }
        return ((Collection)((HashSet)rset).clone()).iterator();
    }

    public synchronized Iterator reservationIterator(IlvResource resource)
    {
        Object rset = reservationsByResource.get(resource);
        if (rset == null) {
            return IlvCollections.emptyIterator();
        }
        return ((Collection)((HashSet)rset).clone()).iterator();
    }

    public synchronized Iterator reservationIterator(final IlvResource resource,
                                                     final IlvTimeInterval interval)
    {
        // Filters a copy of the resource's reservations, keeping those whose activity's time
        // interval overlaps interval. The predicate reads each activity's interval at the moment
        // it is evaluated.
        return new IlvSelectiveIterator(reservationIterator(resource),
                                        new IlvUnaryPredicate()
                                        {

                                            public boolean evaluate(Object o)
                                            {
                                                IlvReservation reservation = (IlvReservation)o;
                                                return reservation.getActivity()
                                                    .getTimeInterval()
                                                    .overlaps(interval);
                                            }

                                        });
    }

    /**
     * Adds a reservation into the model.
     * @fire reservationInserted
     */
    public void addReservation(IlvReservation reservation)
    {
        synchronized(this) {
            IlvGanttModelUtil.checkValidNewReservation(reservation, this);
            // Validation and indexing happen under one lock; the event follows after the lock is
            // released.
            linkReservation(reservation);
        }
        fireReservationInserted(reservation);
    }

    /**
     * Removes a reservation from the model.
     * @fire reservationRemoved
     */
    public void removeReservation(IlvReservation reservation)
    {
        synchronized(this) {
            IlvGanttModelUtil.checkValidMemberReservation(reservation, this);
            // Unlinks under the reservation's current resource.
            unlinkReservation(reservation);
        }
        fireReservationRemoved(reservation);
    }

    /**
     * Indexes the reservation under its current resource and activity, creating a per-key set on
     * first use, and then binds it to this model.
     */
    private synchronized void linkReservation(IlvReservation reservation)
    {
        // Add into reservation table.
        reservations.add(reservation);
        // Add into resource table.
        IlvResource resource = reservation.getResource();
        Object resourceReservationSet =
            reservationsByResource.get(resource);
        if (resourceReservationSet == null) {
            HashSet newSet =
                new HashSet(resourceReservationBucketSize, loadFactor);
            newSet.add(reservation);
            reservationsByResource.put(resource, newSet);
        } else {
            ((HashSet)resourceReservationSet).add(reservation);
        }
        // Add into activity table.
        IlvActivity activity = reservation.getActivity();
        Object activityReservationSet =
            reservationsByActivity.get(activity);
        if (activityReservationSet == null) {
            HashSet newSet =
                new HashSet(activityReservationBucketSize, loadFactor);
            newSet.add(reservation);
            reservationsByActivity.put(activity, newSet);
        } else {
            ((HashSet)activityReservationSet).add(reservation);
        }
        reservation.setGanttModelImpl(this);
    }

    /**
     * The resource is passed in because, after a resource change, the reservation already reports
     * its new resource while its index entry is still under the old one.
     */
    private synchronized void detachReservation(IlvReservation reservation,
                                                IlvResource resource)
    {
        reservation.setGanttModelImpl(null);
        // Remove reservation from reservation table.
        reservations.remove(reservation);
        // Remove reservation from resource table.
        Object resourceReservationSet =
            reservationsByResource.get(resource);
        if (resourceReservationSet != null) {
            HashSet set = (HashSet)resourceReservationSet;
            set.remove(reservation);
            // An empty per-resource set is dropped, so an absent entry and an empty one never
            // coexist.
            if (set.isEmpty()) {
                reservationsByResource.remove(resource);
            }
        }
        // Remove reservation from activity table.
        IlvActivity activity = reservation.getActivity();
        // The activity is always read from the reservation, since re-indexing here handles only
        // resource changes.
        Object activityReservationSet =
            reservationsByActivity.get(activity);
        if (activityReservationSet != null) {
            HashSet set = (HashSet)activityReservationSet;
            set.remove(reservation);
            if (set.isEmpty()) {
                reservationsByActivity.remove(activity);
            }
        }
    }

    private void unlinkReservation(IlvReservation reservation)
    {
        // This is the normal case, where the reservation is still indexed under the resource it
        // reports now.
        detachReservation(reservation, reservation.getResource());
    }

    public void fireReservationEvent(ReservationEvent reservationEvent)
    {
        // Only a resource-change event needs the tables updated; every event is passed on below.
        if (reservationEvent instanceof ReservedResourceEvent) {
            ReservedResourceEvent rre =
                (ReservedResourceEvent)reservationEvent;
            if (rre.isChangedEvent()) {
                synchronized(this) {
                    IlvReservation reservation = rre.getReservation();
                    // Detaching and relinking happen under one lock, so synchronized readers never
                    // see the reservation indexed under neither resource or under both.
                    detachReservation(reservation, rre.getOldResource());
                    linkReservation(reservation);
                }
            }
        }
        // The tables are already updated when listeners receive the event.
        super.fireReservationEvent(reservationEvent);
    }

    /**
     * Tree node for one resource, holding its parent (null for the root) and its ordered children.
     * children is null whenever there are none, and removeChild restores null when the last child
     * leaves.
     */
    static class ResourceState
        implements Serializable
    {

        IlvResource parent;

        ArrayList children;

        public ResourceState()
        {
        }

        public final int getChildCount()
        {
            // A null list counts as 0 children.
            return (children == null) ? 0 : children.size();
        }

        public final void addChild(IlvResource child, int index)
        {
            if (children == null) {
                children = new ArrayList();
            }
            // The list is created on the first child. The index must lie between 0 and the size,
            // and the callers in this model clamp the upper end.
            children.add(index, child);
        }

        public final IlvResource removeChild(int index)
        {
            if (children == null) {
                // With no list, every index is out of range, and the message reports size 0.
                throw new IndexOutOfBoundsException("Index: " + index +
                                                    ", Size: 0");
            }
            IlvResource child = (IlvResource)children.remove(index);
            // Restores the null-when-empty rule, so getChildCount and getChildIndex take their
            // null branches.
            if (children.isEmpty()) {
                children = null;
            }
            return child;
        }

        public final IlvResource getChild(int index)
        {
            if (children == null) {
                throw new IndexOutOfBoundsException("Index: " + index +
                                                    ", Size: 0");
            }
            // ArrayList.get throws for an index outside 0 to size minus 1.
            return (IlvResource)children.get(index);
        }

        public final int getChildIndex(IlvResource child)
        {
            // Returns -1 when there are no children, the same not-found value indexOf uses.
            if (children == null) {
                return -1;
            }
            return children.indexOf(child);
        }
    }

    /**
     * Activity counterpart of ResourceState, with the same null-when-empty rule for children.
     */
    static class ActivityState
        implements Serializable
    {

        IlvActivity parent;

        ArrayList children;

        public ActivityState()
        {
        }

        public final int getChildCount()
        {
            return (children == null) ? 0 : children.size();
        }

        public final void addChild(IlvActivity child, int index)
        {
            // The list is created on the first child inserted.
            if (children == null) {
                children = new ArrayList();
            }
            children.add(index, child);
        }

        public final IlvActivity removeChild(int index)
        {
            if (children == null) {
                // Every index is out of range on a leaf.
                throw new IndexOutOfBoundsException("Index: " + index +
                                                    ", Size: 0");
            }
            IlvActivity child = (IlvActivity)children.remove(index);
            if (children.isEmpty()) {
                // Setting null after the last removal keeps a leaf's children list null.
                children = null;
            }
            return child;
        }

        public final IlvActivity getChild(int index)
        {
            if (children == null) {
                throw new IndexOutOfBoundsException("Index: " + index +
                                                    ", Size: 0");
            }
            return (IlvActivity)children.get(index);
        }

        public final int getChildIndex(IlvActivity child)
        {
            if (children == null) {
                return -1;
            }
            // indexOf compares with equals and returns the first match, or -1.
            return children.indexOf(child);
        }
    }
}
