package ilog.views.gantt;

/**
 * The root interface of objects tying the activities of a resource, along with
 * their execution periods.
 * 
 */
public interface IlvReservation {
    /**
     * Returns the resource this reservation is attached to.
     * 
     * @return The attached resource.
     */
    IlvResource getResource();

    /**
     * Sets the resource this reservation is attached to.
     * 
     * @param res
     *            The new attached resource.
     */
    void setResource(IlvResource res);

    /**
     * Returns the activity this reservation is struck on.
     * 
     * @return The linked activity.
     */
    IlvActivity getActivity();

    /**
     * Sets the model as soon as the reservation is added to it.
     * 
     * @param model
     *            The attached model.
     */
    public void setGanttModelImpl(IlvGanttModel model);

    /**
     * Returns the model the object belongs to.
     * 
     * @return The attached model.
     */
    public IlvGanttModel getGanttModel();
}
