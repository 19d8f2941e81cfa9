package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvSimpleReservation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A simple implementation of the <code>IlvReservation</code> interface,
 * where a reservation can have extra properties whose values are not fixed
 * but have a type depending on the value provided at construction or
 * set-time.
 */
public class IlvGeneralReservation
    extends IlvSimpleReservation
{


    /**
     * The property name used for a reservation activity.
     * @see #ACTIVITY_PROPERTY
     */
    public static final String ACTIVITY_PROPERTY   = "activity";

    /**
     * The property name used for a reservation resource.
     * @see #RESOURCE_PROPERTY
     */
    public static final String RESOURCE_PROPERTY   = "resource";

    /**
     * Names handled by the dedicated branches, so no user property can use either of them.
     */
    private static final String[] standardPropertyNames =
        new String[]
        {
            ACTIVITY_PROPERTY,
            RESOURCE_PROPERTY,
        };

    /**
     * Stays null until the first non-null user property is stored.
     */
    private HashMap userProperties;

    /**
     * Creates a reservation of the given resource for the given activity.
     * @param resource  The resource on which the activity is scheduled.
     * @param activity  The activity.
     */
    public IlvGeneralReservation(IlvResource     resource,
                          		 IlvActivity     activity)
    {
        super(resource,
        	  activity);
    }


    /**
     * Returns the value of the reservation property <code>propertyName</code>.
     * @param propertyName  The name of the property.
     * @return The value associated to the named property or <code>null</code> if
     * not defined.
     */
    public Object getProperty(String propertyName)
    {
        // Standard names come from the reservation itself before the map is consulted.
        if (ACTIVITY_PROPERTY.equals(propertyName)) {
           	return getActivity();
        }
        else if (RESOURCE_PROPERTY.equals(propertyName)) {
           	return getResource();
        }
        else if (userProperties != null)
            return userProperties.get(propertyName);
        else
            return null;
    }

    /**
     * Sets the value of the reservation property <code>propertyName</code>.
     * If the property is not currently used in the reservation, it is added as
     * a new property.
     * If <code>value</code> is <code>null</code>, a user property is removed
     * from the reservation.
     * If the property is equal to <code>activity</code> setting it throws 
     * an exception.
     * The value of the resource property must be a non-null
     * {@link ilog.views.gantt.IlvResource}.
     *
     * @param propertyName  The name of the property.
     * @param value  The new value of the property.
     * @return The new value of the property, or the previous value if the
     * property was cleared or the change was vetoed.
     *
     * @see #getProperty
     * @see #getPropertyNames
     */
    public Object setProperty(String propertyName, Object value)
    {
        // The activity is fixed at construction. Any value, including null, is rejected.
        if (ACTIVITY_PROPERTY.equals(propertyName)) {
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\" not supported");
        }
        else if (RESOURCE_PROPERTY.equals(propertyName)) {
            // A reservation always keeps a resource: null throws instead of resetting to a
            // default.
            if(value==null) {
                throw new IllegalArgumentException("Set \""
                                                   + propertyName
                                                   +"\", cannot be null");
            }
            if (value instanceof IlvResource) {
            	// This method fires no user property event for a resource change.
            	setResource((IlvResource) value);
                return value;
            }
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not an IlvResource");
        }
        else {
            // Only user names reach this point, so this reads the map.
            Object oldValue = getProperty(propertyName);
            // Clearing an absent property, or setting an equal value, returns early without firing
            // events.
            if (value == null) {
                if (oldValue == null)
                    return null;
            } else {
                if (value.equals(oldValue)) {
                    return value;
                }
            }
            // Listeners may veto the change or replace the new value.
            ReservationUserPropertyEvent event
                = fireUserPropertyEvent(propertyName,oldValue,value);
            if (event.isVetoed())
                return oldValue;
            // Listeners may have replaced the value. A null left in the event removes the entry
            // and returns the old value.
            Object newValue = event.getNewValue();
            Object result;
            if(newValue==null) {
                if(userProperties!=null) {
                    userProperties.remove(propertyName);
                }
                result = oldValue;
            }
            else {
                if(userProperties == null) {
                    userProperties = new HashMap();
                }
                userProperties.put(propertyName, newValue);
                result = newValue;
            }
            // Fired after the map is updated, so listeners see the stored value.
            fireUserPropertyChanged(propertyName,oldValue,newValue);
            return result;
        }
    }

    /**
     * Returns a collection listing all the reservation's property names.
     * The name returned notably includes all the properties that have
     * been set on the reservation : standard properties
     * (<em>e.g.</em> <code>ACTIVITY_PROPERTY</code> 
     * <em>etc.</em>) + user properties present in the reservation.
     */
    public Collection getPropertyNames()
    {
        // Exact capacity, e.g. 2 standard names plus 3 user keys gives 5.
        ArrayList names =
            new ArrayList(standardPropertyNames.length
                          + (userProperties == null ? 0 : userProperties.size()));

        for (int i = 0; i < standardPropertyNames.length; i++)
            names.add(standardPropertyNames[i]);

        if (userProperties != null)
            names.addAll(userProperties.keySet());

        // Returns a new list on each call; paramString removes the standard names from it.
        return names;
    }

    /**
     * Returns true if a property is a user property, <em>i.e</em>
     * which not a standard property (<code>activity</code>,
     * <code>resource</code>).
     */
    public boolean isUserProperty(String propertyName)
    {
        // Checks only the name, not whether the property is set. A null name returns true.
        for(int i = 0; i < standardPropertyNames.length; i++) {
            if(standardPropertyNames[i].equals(propertyName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The true flag marks the event whose veto and new value setProperty reads back.
     */
    private ReservationUserPropertyEvent fireUserPropertyEvent(String propertyName,Object oldValue,Object newValue)
    {
        ReservationUserPropertyEvent event =
            new ReservationUserPropertyEvent(this,propertyName,oldValue,newValue,true);
        fireEvent(event);
        return event;
    }

    /**
     * Notification sent after the change has been applied.
     */
    private void fireUserPropertyChanged(String propertyName,Object oldValue,Object newValue)
    {
        ReservationUserPropertyEvent event =
            new ReservationUserPropertyEvent(this,propertyName,oldValue,newValue,false);
        fireEvent(event);
    }

    /**
     * Returns the parameter string of the superclass followed by
     * the user properties, as <code>name=value</code> pairs.
     */
    protected String paramString()
     {
         Collection names = getPropertyNames();
         // Both standard names are dropped, so only user properties follow the superclass string.
         for(int i = 0; i < standardPropertyNames.length; i++) {
             names.remove(standardPropertyNames[i]);
         }
         StringBuffer sb = new StringBuffer(super.paramString());
         for(Iterator it=names.iterator();it.hasNext();) {
             String name = (String)it.next();
             sb.append(',');
             sb.append(name);
             sb.append('=');
             sb.append(getProperty(name));
         }
         return sb.toString();
     }
 
     /**
      * The factory for the reservation which uses IlvGeneralReservation
      */
     public static class Factory
         implements IlvReservationFactory
     {
         public IlvReservation createReservation(IlvResource resource, IlvActivity activity)
         {
             return new IlvGeneralReservation(resource, activity);
         }
     }
}
