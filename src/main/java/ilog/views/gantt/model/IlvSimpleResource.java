package ilog.views.gantt.model;

import ilog.views.gantt.event.ResourceIDEvent;
import ilog.views.gantt.event.ResourceNameEvent;
import ilog.views.gantt.event.ResourceQuantityEvent;

/**
 * Simple implementation of a resource.
 * Each IlvSimpleResource stores three Java fields to hold the ID, name
 * and the quantity of a resource.
 * The ID, name, and quantity of this resource can be modified by the
 * <code>setID</code>, <code>setName</code>, and <code>setQuantity</code>
 * methods, respectively.
 * <br> Changes to the ID, name or quantity fire
 * <code>ResourceEvent</code> instances
 * through the <code>IlvGanttModel</code>
 * that contains this resource.
 * Each listener can refuse the property change.
 */
public class IlvSimpleResource
    extends IlvAbstractResource
{
    private String id, name;
    /**
     * Defaults to 1 when the two-argument constructor is used.
     */
    private float quantity;

    /**
     * Initializes a simple resource.
     * @param id The unique ID within the Gantt model.
     * @param name The resource name. This value can be anything.
     * @param quantity The quantity.
     */
    public IlvSimpleResource(String id, String name, float quantity) {
        this.id   = id;
        this.name = name;
        this.quantity = quantity;
    }

    /**
     * Initializes a simple resource with a quantity of 1.
     * @param id The unique ID within the Gantt model.
     * @param name The resource name. This value can be anything.
     */
    public IlvSimpleResource(String id, String name) {
        this(id,name,1.0f);
    }

    /**
     * Returns the ID of this resource.
     */
    public String getID() {
        return this.id;
    }

    /**
     * Sets the resource ID.
     * <br> Changes to the ID fire an <code>ResourceEvent</code> to any
     * Gantt listeners, asking the listeners for permissions to set this property
     * to the new value.
     * @param id The new resource ID.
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
        ResourceIDEvent event = fireIDAboutToChange(id);
        if (event.isVetoed()) { return; }
        String oldID = this.id;
        // The new ID is read from the event after the veto check.
        this.id = event.getNewID();
        fireIDChanged(oldID);
    }

    /**
     * Returns the name of the resource.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the resource name.
     * <br> Changes to the name fire an <code>ResourceEvent</code> to any
     * Gantt listeners asking the listeners for permissions to set this property
     * to the new value
     * The name can have any value and does not have to be unique.
     * @param name The new resource name.
     * @see #fireNameAboutToChange(java.lang.String)
     * @see #fireNameChanged(java.lang.String)
     */
    public void setName(String name) {
        // Null-safe equality check, as in setID.
        if (this.name == null) {
            if (name == null) return;
        } else {
            if (this.name.equals(name)) return;
        }
        ResourceNameEvent event = fireNameAboutToChange(name);
        if (event.isVetoed()) { return; }
        String oldName = this.name;
        // The name is taken from the event, not from the argument.
        this.name = event.getNewName();
        fireNameChanged(oldName);
    }

    /**
     * Gets the quantity for this resource.
     */
    public float getQuantity() {
        return this.quantity;
    }

    /**
     * Sets the quantity for this resource.
     * <br> Changes to the quantity fire an <code>ResourceEvent</code> to any
     * Gantt listeners asking the listeners for permissions to set this property
     * to the new value.
     * @param quantity The new resource quantity.
     * @see #fireQuantityAboutToChange(float)
     * @see #fireQuantityChanged(float)
     */
    public void setQuantity(float quantity) {
        // Float ==: NaN never equals itself, so setting NaN fires events every time. 0.0f and
        // -0.0f compare equal, so switching between them is a no-op.
        if (this.quantity == quantity) return;
        ResourceQuantityEvent event = fireQuantityAboutToChange(quantity);
        if (event.isVetoed()) { return; }
        float oldQuantity = this.quantity;
        // The quantity is taken from the event, and the old value is kept for the changed
        // notification.
        this.quantity = event.getNewQuantity();
        fireQuantityChanged(oldQuantity);
    }
}
