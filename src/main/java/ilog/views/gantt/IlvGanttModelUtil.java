/*
 * Argument checks and tree helpers for Gantt models. The checks build on each other: each member
 * check first rejects null through the non-null check, the non-root checks run the member checks
 * first, and the new-constraint and new-reservation checks end by running the member checks on the
 * objects they link. The first rule that fails throws an IllegalArgumentException whose message
 * names the object. The navigation helpers ask the model, not the node, for parents and children,
 * and choose the activity or resource iterators by the node's runtime type.
 */
package ilog.views.gantt;

import java.util.Iterator;

/**
 * Static helpers for Gantt models: argument checks that throw
 * <code>IllegalArgumentException</code>, and tree navigation that works for
 * activities and resources alike.
 */
public final class IlvGanttModelUtil
{
    private IlvGanttModelUtil()
    {
    }

    /**
     * The message is the object's string form followed by the text, as in "Activity cannot be
     * null" or "<activity> is not a member of <model>". Callers build the text before the call, so
     * the model's toString runs even when the check passes.
     */
    private static void check(boolean valid, Object object, String message)
    {
        if (!valid)
            throw new IllegalArgumentException(object + message);
    }

    public static void checkValidNonNullActivity(IlvActivity activity)
    {
        check(activity != null, "Activity", " cannot be null");
    }

    public static void checkValidNonNullResource(IlvResource resource)
    {
        check(resource != null, "Resource", " cannot be null");
    }

    /**
     * Checks that the activity is not null and is a member of the model.
     */
    public static void checkValidMemberActivity(IlvActivity activity, IlvGanttModel model)
    {
        checkValidNonNullActivity(activity);
        // The null check above runs first, so contains never receives null; a null model throws a
        // NullPointerException here.
        check(model.contains(activity), activity, " is not a member of " + model);
    }

    /**
     * Checks that the resource is not null and is a member of the model.
     */
    public static void checkValidMemberResource(IlvResource resource, IlvGanttModel model)
    {
        checkValidNonNullResource(resource);
        check(model.contains(resource), resource, " is not a member of " + model);
    }

    /**
     * Checks that the activity is a member of the model other than the root.
     */
    public static void checkValidNonRootMemberActivity(IlvActivity activity, IlvGanttModel model)
    {
        checkValidMemberActivity(activity, model);
        // The root is compared by identity, and membership was checked first, so the root of
        // another model has already failed above.
        check(activity != model.getRootActivity(), activity, " is the root activity");
    }

    /**
     * Checks that the resource is a member of the model other than the root.
     */
    public static void checkValidNonRootMemberResource(IlvResource resource, IlvGanttModel model)
    {
        checkValidMemberResource(resource, model);
        check(resource != model.getRootResource(), resource, " is the root resource");
    }

    /**
     * Checks that the constraint is not null and is a member of the model.
     */
    public static void checkValidMemberConstraint(IlvConstraint constraint, IlvGanttModel model)
    {
        check(constraint != null, "Constraint", " cannot be null");
        check(model.contains(constraint), constraint, " is not a member of " + model);
    }

    /**
     * Checks that the reservation is not null and is a member of the model.
     */
    public static void checkValidMemberReservation(IlvReservation reservation,
                                                   IlvGanttModel model)
    {
        check(reservation != null, "Reservation", " cannot be null");
        check(model.contains(reservation), reservation, " is not a member of " + model);
    }

    /**
     * Checks that the constraint is not yet in the model and that both its
     * activities are.
     */
    public static void checkValidNewConstraint(IlvConstraint constraint, IlvGanttModel model)
    {
        check(constraint != null, "Constraint", " cannot be null");
        // Membership is tested before the endpoints, so a constraint already in the model fails
        // with that message even if its activities are valid; a null endpoint fails with "Activity
        // cannot be null".
        check(!model.contains(constraint), constraint, " is already a member of " + model);
        checkValidMemberActivity(constraint.getFromActivity(), model);
        checkValidMemberActivity(constraint.getToActivity(), model);
    }

    /**
     * Checks that the reservation is not yet in the model and that its
     * activity and resource are.
     */
    public static void checkValidNewReservation(IlvReservation reservation, IlvGanttModel model)
    {
        check(reservation != null, "Reservation", " cannot be null");
        check(!model.contains(reservation), reservation, " is already a member of " + model);
        // The activity is checked before the resource, so when both are invalid the message names
        // the activity.
        checkValidMemberActivity(reservation.getActivity(), model);
        checkValidMemberResource(reservation.getResource(), model);
    }

    /**
     * Returns <code>true</code> if <code>node</code> is <code>ancestor</code>
     * or lies below it in the model. A <code>null</code> model gives
     * <code>false</code>.
     */
    public static boolean isDescendant(IlvGanttModel model, IlvHierarchyNode ancestor,
                                       IlvHierarchyNode node)
    {
        if (model == null)
            return false;
        // Walks up from node through model.getParent until it returns null, so node itself counts.
        // With root R, child A and grandchild B, asking for ancestor A and node B visits B, then
        // A, and returns true; a null node ends the loop at once with false.
        for (IlvHierarchyNode n = node; n != null; n = model.getParent(n)) {
            if (n == ancestor)
                return true;
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the node has children in the model.
     */
    public static boolean hasChildren(IlvGanttModel model, IlvHierarchyNode node)
    {
        return model.getChildCount(node) > 0;
    }

    /**
     * Returns the last child of the node in the model.
     */
    public static IlvHierarchyNode getLastChild(IlvGanttModel model, IlvHierarchyNode node)
    {
        // The last index is the count minus one, so a node with no children passes -1 to getChild.
        return model.getChild(node, model.getChildCount(node) - 1);
    }

    /**
     * Returns an iterator over the children of an activity or resource.
     */
    public static Iterator childIterator(IlvGanttModel model, IlvHierarchyNode node)
    {
        // Any node that is not an IlvActivity is cast to IlvResource, so another kind of node
        // throws a ClassCastException; preorderIterator works the same way.
        if (node instanceof IlvActivity)
            return model.childActivityIterator((IlvActivity)node);
        return model.childResourceIterator((IlvResource)node);
    }

    /**
     * Returns a pre-order iterator over an activity or resource and its
     * descendants.
     */
    public static Iterator preorderIterator(IlvGanttModel model, IlvHierarchyNode node)
    {
        if (node instanceof IlvActivity)
            return model.activityPreorderIterator((IlvActivity)node);
        return model.resourcePreorderIterator((IlvResource)node);
    }
}
