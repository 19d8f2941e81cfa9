package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ReservedResourceEvent;

/**
 * This class provides a simple implementation of the <code>IlvReservation</code> interface.
 * <code>IlvSimpleReservation</code> stores two Java fields
 * referencing the resource and the activity referenced by this reservation.
 * <br>
 * The resource/activity link can be modified using the <code>setResource</code>
 * method. The activity link cannot be modified after the construction.
 * When changing the reserved resource, the <code>IlvGanttModel</code> instance 
 * that contains this reservation is checked to ensure that the new reserved
 * resource is in fact in that <code>IlvGanttModel</code>.
 */
public class IlvSimpleReservation
    extends IlvAbstractReservation
{
    /**
     * Field storing the resource part of this reservation.
     */
    private IlvResource resource;
    /**
     * Field storing the activity part of this reservation.
     */
    private IlvActivity activity;

    /**
     * Builds a <code>IlvSimpleReservation</code> with a resource and an
     * activity.
     * @param resource The reserved <code>IlvResource</code>.
     * @param activity The activity that reserves the resource.
     */

    public IlvSimpleReservation(IlvResource resource, IlvActivity activity) {
        // No validation here. The null and membership checks apply only in setResource.
        this.resource = resource;
        this.activity = activity;
    }

    /**
     * Gets the resource part of this reservation.
     */
    public IlvResource getResource() { return resource; }

    /**
     * Changes the reserved resource of this reservation.
     * Reserved resource cannot be <code>null</code> and the resource must
     * belong to the <code>IlvGanttModel</code> that contains this reservation.
     * <p>
     * A <code>ReservedResourceEvent</code> is fired through the associated <code>IlvGanttModel</code>
     * instance to any listeners so that they can query whether
     * the new resource is to be accepted.
     * <br>If the resource has been unchanged or if it has been denied by a listeners, this method has no effect.
     * <br>If an exceptions is thrown by one or several listeners, this exception is NOT caught, and the
     * resource of this reservation is unchanged.
     */
    public void setResource(IlvResource resource) {
        // This is an identity comparison, so a distinct but equal resource object still goes
        // through validation and events.
        if (this.resource == resource) return;
        IlvGanttModel gm = getGanttModel();
        // Outside a model only a non-null resource is required; inside one, the resource must
        // belong to that model. Validation runs before any event, so listeners never see a
        // rejected resource.
        if (gm == null) { IlvGanttModelUtil.checkValidNonNullResource(resource); }
        else { IlvGanttModelUtil.checkValidMemberResource(resource, gm); }

        ReservedResourceEvent event = 
            fireReservedResourceAboutToChange(resource);
        if (event.isVetoed()) { return; }
        IlvResource oldResource = this.resource;
        // The stored resource is the one carried by the event, not the argument.
        this.resource = event.getNewResource();
        fireReservedResourceChanged(oldResource);
    }

    /**
     * Returns the activity part of this reservation.
     * The activity part of a reservation cannot be changed
     */
    public IlvActivity getActivity() { return activity; }
}
