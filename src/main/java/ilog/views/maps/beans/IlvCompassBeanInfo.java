/*
 * Supplies JavaBeans metadata for the compass component. It gives a bean descriptor with a short
 * description and toolbar and folder placement, and a property list that puts the compass's own
 * nine properties ahead of those inherited from its superclass. It also supplies icons in four
 * sizes and colour depths, falling back to the base class where no image is obtained.
 */
package ilog.views.maps.beans;

import ilog.views.beans.IlvBeanInfo;
import ilog.views.maps.beans.editor.CompassNeedleStyleEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean informations about map compass.
 */
public class IlvCompassBeanInfo extends IlvBeanInfo {

    private static final Class beanClass = IlvCompass.class;
    
    public BeanDescriptor getBeanDescriptor() {
        return super.createBeanDescriptor(beanClass, new Object[] { "shortDescription", "A component to display north of map", "TOOLBAR", "JViews Maps", "FOLDER", "JViews Maps"});
    }

    /**
     * Returning null means no additional BeanInfo objects are supplied.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first element of the superclass BeanInfo array is used; a null property array
        // from it counts as zero inherited properties.
        PropertyDescriptor[] parentProps = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int len = parentProps != null ? parentProps.length : 0;
        PropertyDescriptor props[] = {
            super.createPropertyDescriptor(beanClass, "view", null),
            super.createPropertyDescriptor(beanClass, "decorationForeground", null),
            super.createPropertyDescriptor(beanClass, "decorationBackground", null),
            super.createPropertyDescriptor(beanClass, "cartographicForeground", null),
            super.createPropertyDescriptor(beanClass, "cartographicBackground", null),
            super.createPropertyDescriptor(beanClass, "geographicForeground", null),
            super.createPropertyDescriptor(beanClass, "geographicBackground", null),
            super.createPropertyDescriptor(beanClass, "cartographicNeedleStyle", new Object[] { "propertyEditorClass", CompassNeedleStyleEditor.class}),
            super.createPropertyDescriptor(beanClass, "geographicNeedleStyle", new Object[] { "propertyEditorClass", CompassNeedleStyleEditor.class})
        };
        // Own properties fill slots 0 to 8 and inherited ones follow, so with 20 inherited
        // descriptors the result holds 29, the inherited ones at 9 to 28.
        PropertyDescriptor result[] = new PropertyDescriptor[len + props.length];
        if (len > 0) {
            System.arraycopy(parentProps, 0, result, props.length, len);
        }
        if (props.length > 0) {
            System.arraycopy(props, 0, result, 0, props.length);
        }
        return result;
    }

    public Image getIcon(int iconKind) {
        Image im = null;
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16: 
            im = loadImage("data/IlvCompassColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32: 
            im = loadImage("data/IlvCompassColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16: 
            im = loadImage("data/IlvCompassMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32: 
            im = loadImage("data/IlvCompassMono32.gif");
        }
        // Icon kinds outside the four handled above, or a null from loadImage, fall back to the
        // superclass icon.
        return im != null ? im : super.getIcon(iconKind);
    }
}
