package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.IlvSimpleConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A simple implementation of the <code>IlvConstraint</code> interface,
 * where a constraint can have extra properties whose values are not fixed
 * but have a type depending on the value provided at construction or
 * set-time.
 */
public class IlvGeneralConstraint
    extends IlvSimpleConstraint
{
    /**
     * The property name used for a constraint type.
     * @see #TYPE_PROPERTY
     */
    public static final String TYPE_PROPERTY = "constraintType";

    /**
     * The property name used for the from activity of a constraint.
     * @see #FROM_ACTIVITY_PROPERTY
     */
    public static final String FROM_ACTIVITY_PROPERTY   = "fromActivity";

    /**
     * The property name used for the to activity of a constraint.
     * @see #TO_ACTIVITY_PROPERTY
     */
    public static final String TO_ACTIVITY_PROPERTY   = "toActivity";

    /**
     * Names handled by the dedicated branches of getProperty and setProperty, so none of them can
     * ever be a key of userProperties.
     */
    private static final String[] standardPropertyNames =
        new String[]
        {
            TYPE_PROPERTY,
            FROM_ACTIVITY_PROPERTY,
            TO_ACTIVITY_PROPERTY,
        };

    /**
     * Stays null until the first non-null user property is stored.
     */
    private HashMap userProperties;

    /**
     * Creates a constraint between two activities
     * which has a given type.
     * @param fromActivity  The first activity.
     * @param toActivity  The second activity.
     * @param type  The type.
     */
    public IlvGeneralConstraint(IlvActivity    fromActivity,
                                IlvActivity    toActivity,
                                IlvConstraintType type)
    {
        super(fromActivity,
              toActivity,
              type);
    }


    /**
     * Returns the value of the constraint property <code>propertyName</code>.
     * @param propertyName  The name of the property.
     * @return The value associated to the named property or <code>null</code> if
     * not defined.
     */
    public Object getProperty(String propertyName)
    {
        // Standard names are resolved from the constraint itself before the map is consulted.
        if (TYPE_PROPERTY.equals(propertyName))
            return getType();
        else if (FROM_ACTIVITY_PROPERTY.equals(propertyName))
            return getFromActivity();
        else if (TO_ACTIVITY_PROPERTY.equals(propertyName))
            return getToActivity();
        else if (userProperties != null)
            return userProperties.get(propertyName);
        else
            return null;
    }

    /**
     * Sets the value of the constraint property <code>propertyName</code>.
     * If the property is not currently used in the constraint it is added as
     * a new property.
     * If <code>value</code> is <code>null</code>, a user property is removed
     * from the constraint and the type is reset to
     * <code>IlvConstraintType.START_END</code>.
     * If the property is equal to <code>fromActivity</code>
     * or <code>toActivity</code>, setting it throws an exception.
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
        if (TYPE_PROPERTY.equals(propertyName)) {
            // Clearing the type does not leave it null; it falls back to START_END.
            if(value==null) {
                IlvConstraintType oldValue = getType();
                setType(IlvConstraintType.START_END);
                return oldValue;
            }
            if (value instanceof IlvConstraintType) {
                setType((IlvConstraintType) value);
                return value;
            }
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not an IlvConstraintType");
        }
        else if (FROM_ACTIVITY_PROPERTY.equals(propertyName)) {
            // The endpoints are fixed at construction. Setting either one throws, even with a null
            // value.
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\" not supported");
        }
        else if (TO_ACTIVITY_PROPERTY.equals(propertyName)) {
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\" not supported");
        }
        else {
            // Only user names reach this point, so this reads the map.
            Object oldValue = getProperty(propertyName);
            // No-op requests (clearing an absent property, or setting an equal value) return
            // without firing any event.
            if (value == null) {
                if (oldValue == null)
                    return null;
            } else {
                if (value.equals(oldValue)) {
                    return value;
                }
            }
            // Listeners may veto the change or replace the new value.
            ConstraintUserPropertyEvent event
                = fireUserPropertyEvent(propertyName,oldValue,value);
            if (event.isVetoed())
                return oldValue;
            // Listeners may have replaced the value. A null left in the event removes the
            // property.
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
            // Fired after the map changes, so listeners see the new state.
            fireUserPropertyChanged(propertyName,oldValue,newValue);
            return result;
        }
    }

    /**
     * Returns a collection listing all the constraint's property names.
     * The name returned notably includes all the properties that have
     * been set on the constraint : standard properties
     * (<em>e.g.</em> <code>TYPE_PROPERTY</code> <em>etc.</em>)
     * + user properties present in the constraint.
     */
    public Collection getPropertyNames()
    {
        // Exact capacity, e.g. 3 standard names plus 1 user key gives 4.
        ArrayList names =
            new ArrayList(standardPropertyNames.length
                          + (userProperties == null ? 0 : userProperties.size()));

        for (int i = 0; i < standardPropertyNames.length; i++)
            names.add(standardPropertyNames[i]);

        if (userProperties != null)
            names.addAll(userProperties.keySet());

        // Returns a new list on each call; paramString removes entries from it.
        return names;
    }

    /**
     * Returns true if a property is a user property, <em>i.e</em>
     * which not a standard property (<code>constraintType</code>,
     * <code>fromActivity</code>, <code>toActivity</code>).
     */
    public boolean isUserProperty(String propertyName)
    {
        // Checks only the name. An unset name such as "priority" still returns true, and so does
        // null.
        for(int i = 0; i < standardPropertyNames.length; i++) {
            if(standardPropertyNames[i].equals(propertyName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The true flag marks the event whose veto and new value are read back.
     */
    private ConstraintUserPropertyEvent fireUserPropertyEvent(String propertyName,Object oldValue,Object newValue)
    {
        ConstraintUserPropertyEvent event =
            new ConstraintUserPropertyEvent(this,propertyName,oldValue,newValue,true);
        fireEvent(event);
        return event;
    }

    /**
     * Notification after the change; no veto is read from this event.
     */
    private void fireUserPropertyChanged(String propertyName,Object oldValue,Object newValue)
    {
        ConstraintUserPropertyEvent event =
            new ConstraintUserPropertyEvent(this,propertyName,oldValue,newValue,false);
        fireEvent(event);
    }

    /**
     * Returns the parameter string of the superclass followed by
     * the user properties, as <code>name=value</code> pairs.
     */
    protected String paramString() {
        Collection names = getPropertyNames();
        // All standard names are dropped, so only user properties are appended after the
        // superclass string.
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
     * The factory for the constraint which uses IlvGeneralConstraint
     */
    public static class Factory
        implements IlvConstraintFactory
    {
        public IlvConstraint createConstraint(IlvActivity fromActivity,
                                              IlvActivity toActivity,
                                              IlvConstraintType type)
        {
            return new IlvGeneralConstraint(fromActivity,toActivity,type);
        }
    }
}
