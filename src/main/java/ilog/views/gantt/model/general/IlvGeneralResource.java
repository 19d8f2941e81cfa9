package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvResourceFactory;
import ilog.views.gantt.model.IlvSimpleResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A simple implementation of the <code>IlvResource</code> interface,
 * where a resource can have extra properties whose values are not fixed
 * but have a type depending on the value provided at construction or
 * set-time.
 */
public class IlvGeneralResource
    extends IlvSimpleResource
{

    /**
     * The property name used for a resource id.
     * @see #ID_PROPERTY
     */
    public static final String ID_PROPERTY   = "id";

    /**
     * The property name used for a resource name.
     * @see #NAME_PROPERTY
     */
    public static final String NAME_PROPERTY   = "name";

    /**
     * The property name used for a quantity.
     * @see #QUANTITY_PROPERTY
     */
    public static final String QUANTITY_PROPERTY   = "quantity";

    /**
     * Names handled by the dedicated branches, so none of them can ever be a key of
     * userProperties.
     */
    private static final String[] standardPropertyNames =
        new String[]
        {
            ID_PROPERTY,
            NAME_PROPERTY,
            QUANTITY_PROPERTY,
        };

    /**
     * Stays null until the first non-null user property is stored.
     */
    private HashMap userProperties;

    /**
     * Creates a resource.
     * @param id  The id of the resource.
     * @param name  The name of the resource.
     * @param quantity  The quantity of the resource.
     */
    public IlvGeneralResource(String     id,
                              String     name,
                              float      quantity)
    {
        super(id,
        	  name, 
        	  quantity);
    }

    /**
     * Creates a resource.
     * @param id  The id of the resource.
     * @param name  The name of the resource.
     */
    public IlvGeneralResource(String     id,
                              String     name)
    {
        super(id,
        	  name);
    }

    /**
     * Returns the value of the resource property <code>propertyName</code>.
     * @param propertyName  The name of the property.
     * @return The value associated to the named property or <code>null</code> if
     * not defined.
     */
    public Object getProperty(String propertyName)
    {
        if (ID_PROPERTY.equals(propertyName)) {
           	return getID();
        }
        else if (NAME_PROPERTY.equals(propertyName)) {
           	return getName();
        }
        else if (QUANTITY_PROPERTY.equals(propertyName)) {
           	// The float is boxed on each read, e.g. quantity 2.5 comes back as a Float of 2.5.
           	return new Float(getQuantity());
        }
        else if (userProperties != null)
            return userProperties.get(propertyName);
        else
            return null;
    }

    /**
     * Sets the value of the resource property <code>propertyName</code>.
     * If the property is not currently used in the resource, it is added as
     * a new property.
     * If <code>value</code> is <code>null</code>, a user property is removed
     * from the resource and a standard property is reset to a default value.
     * The id and name are set from the string form of the value.
     * The value of the quantity must be a <code>Number</code>.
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
            // Any object is stored in its string form. For example, Integer 7 sets the id "7" but
            // is returned unchanged.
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
        else if (QUANTITY_PROPERTY.equals(propertyName)) {
            // Clearing the quantity resets it to 0 and returns the old value boxed as a Float.
            if(value==null) {
                float oldValue = getQuantity();
                setQuantity(0);
                return new Float(oldValue);
            }
            // Any Number is narrowed with floatValue, so a Double such as 0.1 loses precision. The
            // caller's object is returned: setting Integer 3 returns Integer 3, while getProperty
            // then returns Float 3.0.
            if (value instanceof Number) {
            	setQuantity(((Number) value).floatValue());
                return value;
            }
            throw new IllegalArgumentException("Set \""
                                               + propertyName
                                               +"\", "
                                               + value
                                               + " is not a Number");
        }
        else {
            // Only user names reach this point, so this reads the map.
            Object oldValue = getProperty(propertyName);
            if (value == null) {
                if (oldValue == null)
                    return null;
            } else {
                // Values are compared with equals, so Integer 1 and Float 1.0 count as different
                // and do fire events.
                if (value.equals(oldValue)) {
                    return value;
                }
            }
            // Listeners may veto the change or replace the new value.
            ResourceUserPropertyEvent event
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
            // Fired after the map is updated, so listeners see the stored value.
            fireUserPropertyChanged(propertyName,oldValue,newValue);
            return result;
        }
    }

    /**
     * Returns a collection listing all the resource's property names.
     * The name returned notably includes all the properties that have
     * been set on the resource : standard properties
     * (<em>e.g.</em> <code>ID_PROPERTY</code> 
     * <em>etc.</em>) + user properties present in the resource.
     */
    public Collection getPropertyNames()
    {
        // Exact capacity, e.g. 3 standard names plus 2 user keys gives 5.
        ArrayList names =
            new ArrayList(standardPropertyNames.length
                          + (userProperties == null ? 0 : userProperties.size()));

        for (int i = 0; i < standardPropertyNames.length; i++)
            names.add(standardPropertyNames[i]);

        if (userProperties != null)
            names.addAll(userProperties.keySet());

        // Returns a new list on each call, so paramString can remove from it safely.
        return names;
    }

    /**
     * Returns true if a property is a user property, <em>i.e</em>
     * which not a standard property (<code>id</code>, <code>name</code>,
     * <code>quantity</code>).
     */
    public boolean isUserProperty(String propertyName)
    {
        // Checks only the name. A null name returns true.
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
    private ResourceUserPropertyEvent fireUserPropertyEvent(String propertyName,Object oldValue,Object newValue)
    {
        ResourceUserPropertyEvent event =
            new ResourceUserPropertyEvent(this,propertyName,oldValue,newValue,true);
        fireEvent(event);
        return event;
    }

    private void fireUserPropertyChanged(String propertyName,Object oldValue,Object newValue)
    {
        ResourceUserPropertyEvent event =
            new ResourceUserPropertyEvent(this,propertyName,oldValue,newValue,false);
        fireEvent(event);
    }

    /**
     * Returns the parameter string of the superclass followed by
     * all properties other than the id and the name, as
     * <code>name=value</code> pairs.
     */
    protected String paramString()
     {
         Collection names = getPropertyNames();
         // Each standard name appears once, so the quantity and user properties remain in the
         // output.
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
      * The factory for the resource which uses IlvGeneralResource
      */
     public static class Factory
         implements IlvResourceFactory
     {
         public IlvResource createResource()
         {
             // Uses the two-argument constructor, so the quantity is whatever the superclass gives
             // by default.
             return new IlvGeneralResource("New Resource", "New Resource");
         }
     }
}
