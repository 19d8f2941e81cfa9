package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservedResourceEvent;

import java.io.Serializable;

/**
 * Basic implementation of the <code>IlvReservation</code> interface.
 * This class provides a minimal implementation of the
 * <code>IlvReservation</code> interface.
 * In particular, it handles the storage of the associated
 * <code>IlvGanttModel</code> using the
 * <code>getGanttModel</code> and <code>setGanttModelImpl</code>.
 * It also processes the firing of reservation events.
 *
 * @see IlvSimpleReservation
 */
public abstract class IlvAbstractReservation implements
                                                                       IlvReservation,
                                                                       Serializable
{
    /**
     * Null until a model adopts this reservation. While it is null, every fire* call below returns
     * without notifying anyone.
     */
    private IlvGanttModel ganttModel = null;

    /**
     * Returns the <code>IlvGanttModel</code> that contains this
     * reservation.
     * <br>If the reservation does not belong to a model, this method
     * returns <code>null</code>.
     * @see #setGanttModelImpl(ilog.views.gantt.IlvGanttModel)
     */
    public IlvGanttModel getGanttModel() { return ganttModel; }

    /**
     * Sets the <code>IlvGanttModel</code> that contains this
     * reservation.
     * @param ganttModel The <code>IlvGanttModel</code> containing this reservation.
     * @see #getGanttModel()
     */
    public void setGanttModelImpl(IlvGanttModel ganttModel) {
        this.ganttModel = ganttModel;
    }

    /**
     * Fires a <code>ReservationEvent</code> to the associated
     * <code>IlvGanttModel</code> instance.
     * @param event The event object.
     * @see IlvGanttModel#fireReservationEvent(ilog.views.gantt.event.ReservationEvent)
     */
    protected final void fireEvent(ReservationEvent event) {
        IlvGanttModel gm = getGanttModel();
        // A reservation outside any model has no listeners, so the event is dropped, not queued.
        if (gm == null) { return; }
        gm.fireReservationEvent(event);
    }

    /**
     * Fires a 'reserved resource about to change' notification through
     * the associated <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setResource</code> method before
     * actually changing the reserved resource.
     * @param newResource The new <code>IlvResource</code>.
     * @see #fireReservedResourceChanged(ilog.views.gantt.IlvResource)
     */
    protected ReservedResourceEvent fireReservedResourceAboutToChange
    (IlvResource newResource) {
        // The old value is read before the field changes. The event is returned so the setter can
        // test isVetoed() and take the new resource from the event rather than from its own
        // argument.
        ReservedResourceEvent event =
            new ReservedResourceEvent(this, getResource(), newResource, true);
        fireEvent(event);
        return event;
    }

    /**
     * Fires a 'reserved resource changed' notification through
     * the associated <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setResource</code>
     * method after having changed the resource.
     * @param oldResource The old <code>IlvResource</code>.
     * @see #fireReservedResourceAboutToChange(ilog.views.gantt.IlvResource)
     */
    protected void fireReservedResourceChanged(IlvResource oldResource) {
        // Must run after the field is updated, because getResource() supplies the new value
        // carried by this event.
        fireEvent(new ReservedResourceEvent(this, oldResource,
                                            getResource(), false));
    }

    /**
     * Returns a <code>String</code> object that can be used for 
     * debugging this reservation.
     */
    protected String paramString() {
        // A null resource makes this throw NullPointerException, and so toString() throws too. A
        // null activity is appended as "null".
        StringBuffer s = new StringBuffer(getResource().toString());
        s.append(",");
        s.append(getActivity());
        return s.toString();
    }

    /**
     * Returns a string representation of this instance.
     */
    public String toString() {
        // Produces the fully qualified class name followed by paramString() in brackets, for
        // example "ilog.views.gantt.model.IlvSimpleReservation[<resource>,<activity>]".
        return new StringBuffer().append(getClass().getName()).append("[").
            append(paramString()).append("]").toString();
    }

    /**
     * Returns the reserved resource.
     */
    public abstract IlvResource getResource();

    /**
     * Returns the activity that reserves the resource.
     */
    public abstract IlvActivity getActivity();
}
