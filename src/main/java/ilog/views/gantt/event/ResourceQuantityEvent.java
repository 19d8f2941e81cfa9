/*
 * Reports a resource quantity change through the object-valued IlvPropertyEvent by boxing the
 * float quantities going in and unboxing them coming out.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.util.event.IlvPropertyEvent;

/**
 * Reports a change of the quantity of a resource, once before the change
 * (listeners may veto it) and once after.
 */
public class ResourceQuantityEvent extends IlvPropertyEvent implements ResourceEvent
{
    /**
     * @param aboutToChange <code>true</code> before the change, <code>false</code> after.
     */
    public ResourceQuantityEvent(IlvResource resource, float oldQuantity, float newQuantity,
                                 boolean aboutToChange)
    {
        // Boxing is needed because the superclass holds its values as Object; for example, 2.5f is
        // stored as Float 2.5.
        super(resource, Float.valueOf(oldQuantity), Float.valueOf(newQuantity), aboutToChange);
    }

    public IlvResource getResource()
    {
        // The cast holds because the constructor passes an IlvResource as the source.
        return (IlvResource)getSource();
    }

    /** Returns the new quantity. */
    public float getNewQuantity()
    {
        // Reading the value through Number rather than Float lets any numeric type stored as the
        // new value be converted to a float.
        return ((Number)getNewValue()).floatValue();
    }
}
