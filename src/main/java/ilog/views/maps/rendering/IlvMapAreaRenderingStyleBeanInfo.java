package ilog.views.maps.rendering;

import ilog.views.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <code>BeanInfo</code> class for <code>IlvMapAreaRenderingStyle</code>. This class overrides
 * the content of the <code>BeanInfo</code> class to control the properties of the class.
 */
public class IlvMapAreaRenderingStyleBeanInfo extends IlvBeanInfo {

    /**
     * Resolved when the class is initialized. A missing class raises NoClassDefFoundError at that
     * point.
     */
    private static final Class beanClass = classForName("ilog.views.maps.rendering.IlvMapAreaRenderingStyle");

    /**
     * Retrieves this bean's <code>BeanDescriptor</code>.
     * @return a bean descriptor created for the bean class.
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, null);
    }

    /**
     * Gets additional <code>BeanInfo</code> objects that are later in priority than the super's <code>BeanInfo</code>.
     * @return the list of additional <code>BeanInfo</code>.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // null means there are no additional BeanInfo objects.
        return null;
    }

    /**
     * Gets the <code>PropertyDescriptor</code>s of this bean, followed by those of its superclass.
     * @return the list of property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // get properties from superclasses
        PropertyDescriptor[] superProps = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        // A superclass that reports no descriptors is treated as having zero.
        int superPropsLength = (superProps != null) ? superProps.length : 0;
        // create the descriptors of this class's properties
        PropertyDescriptor[] pds = {
            createPropertyDescriptor(beanClass, "fillColor", new Object[]{ "propertyEditorClass",
                               colorEditorClass==null?(colorEditorClass=classForName("ilog.views.util.css.BeansInterpretation$ColorPropertyEditor")):colorEditorClass }
            ),
            createPropertyDescriptor(beanClass, "paint", new Object[]{ "propertyEditorClass",
                               paintEditorClass==null?(paintEditorClass=classForName("ilog.views.util.css.BeansInterpretation$PaintEditor")):paintEditorClass }
            ),
	    createPropertyDescriptor(beanClass, "paintZoomed", null),
	    createPropertyDescriptor(beanClass, "paintAbsolute", null),
	    createPropertyDescriptor(beanClass, "fillingObject", null),
            createPropertyDescriptor(beanClass, "drawingStroke", null),
            createPropertyDescriptor(beanClass, "fillPattern", null),
	    createPropertyDescriptor(beanClass, "lineRenderingStyle", null)
        };
        // put this class's properties first, followed by the superclass properties.
        PropertyDescriptor[] prop = new PropertyDescriptor[superPropsLength + pds.length];
        // This class's descriptors fill the first slots and the superclass's follow them. For
        // example, 8 own plus 3 inherited gives 11, with the inherited ones at indices 8 to 10.
        if (superPropsLength > 0)
            System.arraycopy(superProps, 0, prop, pds.length, superPropsLength);
        if (pds.length > 0)
            System.arraycopy(pds, 0, prop, 0, pds.length);
        return prop;
    }

    /**
     * Gets this bean's icon of the specified type.
     * @param kind the kind of icon to set.
     * @return the icon.
     */
    public Image getIcon(int kind) {
        Image icon = null;
        switch (kind) {
        case ICON_COLOR_16x16:
            icon = loadImage("IlvMapAreaRenderingStyleColor16.gif");
            break;
        case ICON_COLOR_32x32:
            icon = loadImage("IlvMapAreaRenderingStyleColor32.gif");
            break;
        case ICON_MONO_16x16:
            icon = loadImage("IlvMapAreaRenderingStyleMono16.gif");
            break;
        case ICON_MONO_32x32:
            icon = loadImage("IlvMapAreaRenderingStyleMono32.gif");
            break;
        default:
            break;
        }
        // Unknown kinds, or images that fail to load, fall back to the superclass icon.
        return (icon == null) ? super.getIcon(kind) : icon;
    }

    // Loads the class with the given name. If the class is not found, throw a
    // NoClassDefFoundError with the Exception's message string.
    static private Class classForName(String className) {
        try {
            // Converted to an Error because a static field initializer cannot throw the checked
            // ClassNotFoundException.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Static fields
    static Class colorEditorClass;
    /**
     * Filled on the first getPropertyDescriptors call and then reused.
     */
    static Class paintEditorClass;
}
