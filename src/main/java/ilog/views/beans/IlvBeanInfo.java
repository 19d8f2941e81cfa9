/*
 * Builds BeanInfo descriptors by asking the java.beans Introspector for the plain reflected
 * property descriptors, copying the one that is needed, and then applying a flat array of
 * alternating keys and values. The helper setAttributes is shared by the bean and property
 * descriptor factories. Checked IntrospectionExceptions are always rethrown as RuntimeExceptions,
 * so callers such as getBeanDescriptor overrides need no throws clause.
 */
package ilog.views.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Enumeration;

/**
 * The base class of the library's BeanInfo classes. It builds bean and property descriptors from
 * attribute lists of key/value pairs: <code>"propertyEditorClass"</code> sets the property editor
 * class, <code>"shortDescription"</code> the short description, and any other key is stored as a
 * named attribute of the descriptor.
 */
public class IlvBeanInfo extends SimpleBeanInfo
{
    /**
     * Returns the bean infos of the superclass of the specified class, as the java.beans
     * introspector finds them. The first element is the bean info of the direct superclass.
     */
    public static BeanInfo[] getSuperClassBeanInfo(Class beanClass)
    {
        try {
            // The array always has exactly one element, whatever the depth of the class hierarchy.
            return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
        } catch (IntrospectionException e) {
            // The checked exception is wrapped, keeping its message and cause, so callers need not
            // declare it.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns a copy of the specified property descriptor, with its flags, editor and attributes.
     */
    public static PropertyDescriptor GetClone(PropertyDescriptor descriptor)
    {
        try {
            // The new descriptor is built from the same name and accessor methods. Its constructor
            // can throw IntrospectionException, which is wrapped below.
            PropertyDescriptor clone = new PropertyDescriptor(descriptor.getName(),
                                                              descriptor.getReadMethod(),
                                                              descriptor.getWriteMethod());
            // The constructor sets only the name and accessors, so the display name, description,
            // editor and every flag must be copied one by one.
            clone.setDisplayName(descriptor.getDisplayName());
            clone.setShortDescription(descriptor.getShortDescription());
            clone.setPropertyEditorClass(descriptor.getPropertyEditorClass());
            clone.setBound(descriptor.isBound());
            clone.setConstrained(descriptor.isConstrained());
            clone.setExpert(descriptor.isExpert());
            clone.setHidden(descriptor.isHidden());
            clone.setPreferred(descriptor.isPreferred());
            // Named attributes are copied by name; each value object is shared with the source
            // descriptor.
            for (Enumeration<String> e = descriptor.attributeNames(); e.hasMoreElements(); ) {
                String name = e.nextElement();
                clone.setValue(name, descriptor.getValue(name));
            }
            return clone;
        } catch (IntrospectionException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Creates the bean descriptor of the specified class with the specified attributes, a list of
     * key/value pairs, or <code>null</code>.
     */
    public static BeanDescriptor createBeanDescriptor(Class beanClass, Object[] attributes)
    {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        setAttributes(descriptor, attributes);
        return descriptor;
    }

    /**
     * Creates the descriptor of the named property of the specified class, with the specified
     * attributes, a list of key/value pairs, or <code>null</code>. Read-only and write-only
     * properties are accepted.
     * @throws IllegalArgumentException if the class has no such property.
     */
    public static PropertyDescriptor createPropertyDescriptor(Class beanClass, String name,
                                                              Object[] attributes)
    {
        PropertyDescriptor descriptor = null;
        try {
            // IGNORE_ALL_BEANINFO makes the introspector use reflection alone and skip any
            // explicit BeanInfo classes. Without it, a BeanInfo that calls this method while
            // building its own descriptors could be asked for them again.
            PropertyDescriptor[] all =
                Introspector.getBeanInfo(beanClass, Introspector.IGNORE_ALL_BEANINFO)
                .getPropertyDescriptors();
            // The loop stops at the first descriptor with a matching name.
            for (int i = 0; i < all.length && descriptor == null; i++) {
                if (all[i].getName().equals(name)) {
                    // A clone is used so the attributes set below go to a fresh descriptor and not
                    // to the one the introspector returned.
                    descriptor = GetClone(all[i]);
                }
            }
        } catch (IntrospectionException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // A name with neither a getter nor a setter on the class ends here.
        if (descriptor == null) {
            throw new IllegalArgumentException("No property " + name + " in " + beanClass.getName());
        }
        setAttributes(descriptor, attributes);
        return descriptor;
    }

    private static void setAttributes(FeatureDescriptor descriptor, Object[] attributes)
    {
        if (attributes != null) {
            // Entries are taken in pairs; with an odd length the last key has no value and is
            // ignored, so for length 5 only indices 0 to 3 are used.
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                // Every even entry must be a String, or the cast throws ClassCastException.
                String key = (String) attributes[i];
                Object value = attributes[i + 1];
                // On a bean descriptor the propertyEditorClass key is not special: it is stored as
                // an ordinary named value by the last branch.
                if (key.equals("propertyEditorClass") && descriptor instanceof PropertyDescriptor) {
                    ((PropertyDescriptor) descriptor).setPropertyEditorClass((Class) value);
                } else if (key.equals("shortDescription")) {
                    descriptor.setShortDescription((String) value);
                } else {
                    descriptor.setValue(key, value);
                }
            }
        }
    }
}
