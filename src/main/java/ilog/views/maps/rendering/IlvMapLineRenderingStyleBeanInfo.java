/*
 * Describes the JavaBeans properties and icons of IlvMapLineRenderingStyle to introspection tools.
 * The target class is loaded by name once, when this class is initialized, and kept in a static
 * field. Each call to getPropertyDescriptors builds descriptors for eleven line style properties.
 * Some of them get editor classes that are loaded by name on first use and kept in static fields.
 * These descriptors come first in the returned array, followed by those of the superclass bean
 * info, and icons are chosen by type with a fallback to the inherited lookup.
 */
package ilog.views.maps.rendering;

import ilog.views.beans.IlvBeanInfo;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

// --------------------------------------------------------------------------
/**
 * A bean info class for the <code>{@link ilog.views.maps.rendering.IlvMapLineRenderingStyle}</code> class.
 */
public class IlvMapLineRenderingStyleBeanInfo extends IlvBeanInfo
{
    /**
     * Runs during class initialization, when beanClassRef is still null, so class$ loads the class
     * and the result is also stored in beanClassRef; if the class cannot be found, initialization
     * fails with NoClassDefFoundError.
     */
    private final static Class beanClass = IlvMapLineRenderingStyleBeanInfo.beanClassRef==null?IlvMapLineRenderingStyleBeanInfo.beanClassRef=class$("ilog.views.maps.rendering.IlvMapLineRenderingStyle"):IlvMapLineRenderingStyleBeanInfo.beanClassRef;

    // --------------------------------------------------------------------------
    /**
     * Returns the bean descriptor.
     */
    public java.beans.BeanDescriptor getBeanDescriptor()
    {
        return createBeanDescriptor(beanClass, null);
    }

    // --------------------------------------------------------------------------
    /**
     * Returns the information for other bean info classes.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Under the BeanInfo contract, a null result means no additional bean info is supplied.
        return null;
    }

    // --------------------------------------------------------------------------
    /**
     * Returns the property descriptors.
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public java.beans.PropertyDescriptor[] getPropertyDescriptors()
    {
        // Only the first element of the superclass bean info array is consulted, and a null
        // descriptor array from it counts as zero inherited properties.
        PropertyDescriptor[] parentProps = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int parentPropsNb = (parentProps != null)?parentProps.length:0;

        Class claz;

        // Each editor field is tested through claz: while it is still null, class$ loads the named
        // editor class and stores it, so later calls reuse the same Class object; entries with a
        // null attribute array get no custom editor.
        PropertyDescriptor[] newProps =
        {
			createPropertyDescriptor(beanClass, "stroke", null),
			createPropertyDescriptor(beanClass, "paint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "lineWidthZoomed", null),
			createPropertyDescriptor(beanClass, "paintZoomed", null),
			createPropertyDescriptor(beanClass, "paintAbsolute", null),
			createPropertyDescriptor(beanClass, "foreground",
										new Object[] {"propertyEditorClass",
										(claz=colorEditorClass)!=null?claz:
										(colorEditorClass=class$("ilog.views.util.css.BeansInterpretation$ColorPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "lineWidth", null),
			createPropertyDescriptor(beanClass, "endCap",
										new Object[] {"propertyEditorClass",
										(claz=endCapEditorClass)!=null?claz:
										(endCapEditorClass=class$("ilog.views.util.beans.editor.IlvEndCapPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "lineJoin",
										new Object[] {"propertyEditorClass",
										(claz=lineJoinEditorClass)!=null?claz:
										(lineJoinEditorClass=class$("ilog.views.util.beans.editor.IlvLineJoinPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "lineStyle",
										new Object[] {"propertyEditorClass",
										(claz=lineStyleEditorClass)!=null?claz:
										(lineStyleEditorClass=class$("ilog.views.util.beans.editor.IlvFloatArrayPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "scale", null),
        };

        // Own descriptors fill the front and inherited ones follow, so with 11 own descriptors
        // and, say, 4 inherited the array has 15 slots, own ones at 0 to 10 and inherited ones at
        // 11 to 14.
        PropertyDescriptor[] props = new PropertyDescriptor[parentPropsNb + newProps.length];
        if(parentPropsNb > 0)
           System.arraycopy(parentProps, 0, props, newProps.length, parentPropsNb);
        if(newProps.length > 0)
           System.arraycopy(newProps, 0, props, 0, newProps.length);

        return props;
        
    }

    // --------------------------------------------------------------------------
    /**
     * Returns the icon associated with the bean.
     */
    public java.awt.Image getIcon(int iconType)
    {
 		java.awt.Image result = null;
		
		// An icon type with no case here, or a null returned by loadImage, leaves result null, so
		// the superclass icon is returned instead.
		switch(iconType)
		{
			case BeanInfo.ICON_COLOR_16x16 :
				result = loadImage("IlvMapLineRenderingStyleColor16.gif");
				break;
			case BeanInfo.ICON_COLOR_32x32 :
				result = loadImage("IlvMapLineRenderingStyleColor32.gif");
				break;
			case BeanInfo.ICON_MONO_16x16 :
				result = loadImage("IlvMapLineRenderingStyleMono16.gif");
				break;
			case BeanInfo.ICON_MONO_32x32 :
				result = loadImage("IlvMapLineRenderingStyleMono32.gif");
				break;
		}
		return result==null?super.getIcon(iconType):result;
    }

	// Property editors
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class paintEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class colorEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class endCapEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class lineJoinEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class lineStyleEditorClass;
	
	// Others
	static Class beanClassRef;

	@SuppressWarnings({ "rawtypes" })
    static Class class$(String className)
	{
	    // Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
	    // initializer and the descriptor array that call this need no try block.
	    try { return Class.forName(className); }
	    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

}
