package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.IlvSimpleActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A simple implementation of the <code>IlvActivity</code> interface,
 * where an activity can have extra properties whose values are not fixed
 * but have a type depending on the value provided at construction or
 * set time.
 */
public class IlvGeneralActivity
    extends IlvSimpleActivity
{
    /**
     * Reset value for cleared start and end times and for a cleared time interval. All instances
     * pass this same Date, so modifying it would change every later reset.
     */
    private static final Date zeroDate = new Date(0);
    /**
     * Reset value used when the duration property is cleared.
     */
    private static final IlvDuration zeroDuration = new IlvDuration(0);

    /**
     * The property name used for an activity id.
     * @see #ID_PROPERTY
     */
    public static final String ID_PROPERTY = "id";

    /**
     * The property name used for an activity name.
     * @see #NAME_PROPERTY
     */
    public static final String NAME_PROPERTY = "name";

    /**
     * The property name used for an activity starting time.
     * @see #START_TIME_PROPERTY
     */
    public static final String START_TIME_PROPERTY = "startTime";

    /**
     * The property name used for an activity ending time.
     * @see #END_TIME_PROPERTY
     */
    public static final String END_TIME_PROPERTY = "endTime";

    /**
     * The property name used for an activity duration.
     * @see #DURATION_PROPERTY
     */
    public static final String DURATION_PROPERTY = "duration";

    /**
     * The property name used for an activity time interval.
     * @see #TIME_INTERVAL_PROPERTY
     */
    public static final String TIME_INTERVAL_PROPERTY = "timeInterval";

    /**
     * Names handled by the dedicated branches of getProperty and setProperty. Because setProperty
     * routes them to the standard setters, none of them can ever be a key of userProperties.
     */
    private static final String[] standardPropertyNames =
        new String[]
        {
            ID_PROPERTY,
            NAME_PROPERTY,
            START_TIME_PROPERTY,
            END_TIME_PROPERTY,
            DURATION_PROPERTY,
            TIME_INTERVAL_PROPERTY
        };

    /**
     * Stays null until the first non-null user property is stored, so every reader checks for null
     * first.
     */
    private HashMap userProperties;

    /**
     * Creates a new activity.
     * @param id  The activity id.
     * @param name  The name of the activity.
     * @param timeInterval  The activity interval.
     */
    public IlvGeneralActivity(String id, String name, IlvTimeInterval timeInterval)
    {
        super(id, name, timeInterval);
    }

    /**
     * Creates a new activity.
     * @param id  The activity id.
     * @param name  The name of the activity.
     * @param startTime  The starting time of the activity.
     * @param endTime  The end time of the activity.
     */
    public IlvGeneralActivity(String id, String name, Date startTime, Date endTime)
    {
        super(id, name, startTime, endTime);
    }

    /**
     * Creates a new activity.
     * @param id  The activity id.
     * @param name  The name of the activity.
     * @param startTime  The starting time of the activity.
     * @param duration  The duration of the activity.
     */
    public IlvGeneralActivity(String id, String name, Date startTime, IlvDuration duration)
    {
        super(id, name, startTime, duration);
    }

    /**
     * Returns the value of the activity property
     * <code>propertyName</code>.
     * @param propertyName  The name of the property.
     * @return The value associated to the named property or <code>null</code> if
     * not defined.
     */
    public Object getProperty(String propertyName)
    {
        // Standard names are tested before the map, so they always reflect the activity's own
        // attributes.
        if (ID_PROPERTY.equals(propertyName))
            return getID();
        else if (NAME_PROPERTY.equals(propertyName))
            return getName();
        else if (START_TIME_PROPERTY.equals(propertyName))
            return getStartTime();
        else if (END_TIME_PROPERTY.equals(propertyName))
            return getEndTime();
        else if (DURATION_PROPERTY.equals(propertyName))
            return getDuration();
        else if (TIME_INTERVAL_PROPERTY.equals(propertyName))
            return getTimeInterval();
        else if (userProperties != null)
            return userProperties.get(propertyName);
        else
            return null;
    }

    /**
     * Sets the value of the activity property <code>propertyName</code>.
     * If the property is not currently used in the activity it is added as
     * a new property.
     * If <code>value</code> is <code>null</code>, a user property is removed
     * from the activity and a standard property is reset to a default value.
     * If the property is one of the standard properties, setting it causes
     * the corresponding attribute of the activity to be set.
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
        // Standard properties go straight to the setters, and this method fires no user property
        // event for them.
        if (ID_PROPERTY.equals(propertyName)) {
            if (value == null) {
                String oldValue = getID();
                setID(null);
                return oldValue;
            }
            // Any object is accepted and stored in its string form. For example, Integer 42 sets
            // the id "42", but the method returns the Integer.
            setID(value.toString());
            return value;
        }
        else if (NAME_PROPERTY.equals(propertyName)) {
            if (value == null) {
                String oldValue = getName();
                setName(null);
                return oldValue;
            }
            setName(value.toString());
            return value;
        }
        else if (START_TIME_PROPERTY.equals(propertyName)) {
            // Clearing a time does not leave it null; it moves to the epoch, Date(0).
            if (value == null) {
                Date oldValue = getStartTime();
                setStartTime(zeroDate);
                return oldValue;
            }
            if (value instanceof Date) {
                setStartTime((Date) value);
                return value;
            }
            // Values that are not Dates, such as a String, are rejected rather than parsed.
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not a Date");
        }
        else if (END_TIME_PROPERTY.equals(propertyName)) {
            if (value == null) {
                Date oldValue = getEndTime();
                setEndTime(zeroDate);
                return oldValue;
            }
            if (value instanceof Date) {
                setEndTime((Date) value);
                return value;
            }
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not a Date");
        }
        else if (DURATION_PROPERTY.equals(propertyName)) {
            if (value == null) {
                IlvDuration oldValue = getDuration();
                setDuration(zeroDuration);
                return oldValue;
            }
            if (value instanceof IlvDuration) {
                setDuration((IlvDuration) value);
                return value;
            }
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not an IlvDuration");
        }
        else if (TIME_INTERVAL_PROPERTY.equals(propertyName)) {
            // A cleared interval becomes an empty interval that starts and ends at the epoch.
            if (value == null) {
                IlvTimeInterval oldValue
                    = getTimeInterval();
                setTimeInterval
                    (new IlvTimeInterval(zeroDate, zeroDate));
                return oldValue;
            }
            if (value instanceof IlvTimeInterval) {
                setTimeInterval((IlvTimeInterval) value);
                return value;
            }
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not an IlvTimeInterval");
        }
        else {
            // Only user names reach this point, so this reads the map.
            Object oldValue = getProperty(propertyName);
            // Clearing an absent property, or setting an equal value, returns early, so a no-op
            // fires no event.
            if (value == null) {
                if (oldValue == null)
                    return null;
            } else {
                if (value.equals(oldValue)) {
                    return value;
                }
            }
            // Listeners may veto the change or replace the new value.
            ActivityUserPropertyEvent event
                = fireUserPropertyEvent(propertyName,oldValue,value);
            if (event.isVetoed())
                return oldValue;
            // The value to store is whatever the listeners left in the event, which may differ
            // from value. A null here means remove.
            Object newValue = event.getNewValue();
            Object result;
            if (newValue == null) {
                if (userProperties != null) {
                    userProperties.remove(propertyName);
                }
                // After a removal the caller gets the previous value back, as documented.
                result = oldValue;
            }
            else {
                if (userProperties == null) {
                    userProperties = new HashMap();
                }
                userProperties.put(propertyName, newValue);
                result = newValue;
            }
            // Fired after the map is updated, so listeners that call getProperty see the stored
            // value.
            fireUserPropertyChanged(propertyName,oldValue,newValue);
            return result;
        }
    }

    /**
     * Returns a collection listing all the activity's property names.
     * The name returned notably includes all the properties that have
     * been set on the activity : standard properties
     * (<em>e.g.</em> <code>ID_PROPERTY</code> <em>etc.</em>)
     * + user properties present in the activity.
     */
    public Collection getPropertyNames()
    {
        // Sized for every standard name plus the current user keys, e.g. 6 + 2 = 8.
        ArrayList names =
            new ArrayList(standardPropertyNames.length
                          + (userProperties == null ? 0 : userProperties.size()));

        // Standard names are always listed, even when their value is null.
        for (int i = 0; i < standardPropertyNames.length; i++)
            names.add(standardPropertyNames[i]);

        // User names follow in HashMap order, which is unspecified.
        if (userProperties != null)
            names.addAll(userProperties.keySet());

        // Returns a new list on each call, so callers such as paramString can remove from it
        // without affecting the activity.
        return names;
    }

    /**
     * Returns true if a property is a user property, <em>i.e</em>
     * which not a standard property (<code>id</code>, <code>name</code>,
     * <code>startTime</code>, <code>endTime</code>, <code>duration</code>
     * and <code>timeInterval</code>).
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
     * Built with true. This is the event whose veto and new value setProperty reads back.
     */
    private ActivityUserPropertyEvent fireUserPropertyEvent(String propertyName,Object oldValue,Object newValue)
    {
        ActivityUserPropertyEvent event =
            new ActivityUserPropertyEvent(this,propertyName,oldValue,newValue,true);
        fireEvent(event);
        return event;
    }

    /**
     * Same event type built with false, fired once the change has been applied.
     */
    private void fireUserPropertyChanged(String propertyName,Object oldValue,Object newValue)
    {
        ActivityUserPropertyEvent event =
            new ActivityUserPropertyEvent(this,propertyName,oldValue,newValue,false);
        fireEvent(event);
    }

    /**
     * Returns the parameter string of the superclass followed by
     * all properties other than the id and the name, as
     * <code>name=value</code> pairs.
     */
    protected String paramString() {
        Collection names = getPropertyNames();
        // Each standard name appears once in the list, so a single remove drops it. Duration,
        // times and interval stay in the output.
        names.remove(ID_PROPERTY);
        names.remove(NAME_PROPERTY);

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
     * The factory for the general activity
     */
    public static class Factory
        implements IlvActivityFactory
    {
        public IlvActivity createActivity(IlvTimeInterval timeInterval)
        {
            // The same text serves as both the id and the name of a new activity.
            return new IlvGeneralActivity ("New Activity", "New Activity", timeInterval);
        }
    }

}
