/*
 * Describes the default Gantt model class as a JavaBean by supplying its bean descriptor, property
 * descriptors and icons. The described class is loaded by name once, when this class is
 * initialized. Each method then builds its answer from that class, from the superclass BeanInfo or
 * from image resources.
 */
package ilog.views.gantt.model;

import ilog.views.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * This class is the BeanInfo class of the <code>IlvDefaultGanttModel</code> class.
 */
public class IlvDefaultGanttModelBeanInfo
    extends IlvBeanInfo
{
    /**
     * Resolved during class initialization; if the name cannot be found, class$ throws
     * NoClassDefFoundError and this BeanInfo class fails to initialize.
     */
    private static final Class beanClass =
    class$("ilog.views.gantt.model.IlvDefaultGanttModel");

    public IlvDefaultGanttModelBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, 
                                    new Object[] { "FOLDER", 
                                                   "JViews Gantt",
                                                   "TOOLBAR", 
                                                   "JViews Gantt" });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] all = 
            IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        // A null descriptor array counts as zero inherited properties.
        int first = (all != null) ? all.length : 0;
        PropertyDescriptor[] result;

        PropertyDescriptor[] add = new PropertyDescriptor[0];
        result = new PropertyDescriptor[first + add.length];
        if (first > 0) {
            // Inherited descriptors are placed after the added ones. Since add is empty, result is
            // a plain copy of all; for example, 5 inherited descriptors give a 5-element result.
            System.arraycopy(all, 0, result, add.length, first);
        }
        if (add.length > 0) {
            System.arraycopy(add, 0, result, 0, add.length);
        }
        return result;
    }

    public Image getIcon(int iconKind) {
        Image img = null;

        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            img = loadImage("beans/images/IlvDefaultGanttModelColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img = loadImage("beans/images/IlvDefaultGanttModelColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            img = loadImage("beans/images/IlvDefaultGanttModelMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img = loadImage("beans/images/IlvDefaultGanttModelMono32.gif");
            break;
        }

        // An icon kind outside the four handled cases, or a null result from loadImage, falls back
        // to the superclass icon.
        return ((img == null) ? super.getIcon(iconKind) : img);
    }

    // Helper method used by the above. 
    static Class class$(String className) {
        Class newClass = null;
        try {
            newClass = Class.forName(className);
            
        } catch(ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked Error so that the static field
            // initializer can call this method.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return newClass;
    }
}
