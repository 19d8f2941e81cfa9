/*
 * Describes the JavaBeans properties and icons of IlvMapPointRenderingStyle to introspection
 * tools. The target class is loaded by name once, when this class is initialized. Each call to
 * getPropertyDescriptors builds nine point style descriptors, several of them with editor classes
 * that are loaded by name on first use and cached in static fields. These descriptors are placed
 * ahead of the superclass bean info's descriptors in one array. Icons are chosen among four image
 * files by type, with a fallback to the inherited lookup.
 */
package ilog.views.maps.rendering;

import ilog.views.beans.IlvBeanInfo;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

// --------------------------------------------------------------------------
/**
 * A bean info class for the <code>{@link ilog.views.maps.rendering.IlvMapPointRenderingStyle}</code> class.
 */
public class IlvMapPointRenderingStyleBeanInfo extends IlvBeanInfo
{
    /**
     * Runs during class initialization, when beanClassRef is still null, so class$ loads the point
     * style class and the result is also stored in beanClassRef; if the class cannot be found,
     * initialization fails with NoClassDefFoundError.
     */
    private final static Class beanClass = IlvMapPointRenderingStyleBeanInfo.beanClassRef==null?IlvMapPointRenderingStyleBeanInfo.beanClassRef=class$("ilog.views.maps.rendering.IlvMapPointRenderingStyle"):IlvMapPointRenderingStyleBeanInfo.beanClassRef;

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
        // Only the first element of the superclass bean info array is used, and a null descriptor
        // array from it counts as zero inherited properties.
        PropertyDescriptor[] parentProps = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int parentPropsNb = (parentProps != null)?parentProps.length:0;

        Class claz;

        // Array elements are evaluated left to right, so if paintEditorClass is still null,
        // fillPaint loads and stores the paint editor, and strokePaint then reuses that same class
        // through the field; the other editors are cached the same way, one field each.
        PropertyDescriptor[] newProps =
        {
			createPropertyDescriptor(beanClass, "markerType",
										new Object[] {"propertyEditorClass",
										(claz=markerTypeEditorClass)!=null?claz:
										(markerTypeEditorClass=class$("ilog.views.maps.beans.editor.MarkerTypeEditor"))}),
			createPropertyDescriptor(beanClass, "markerSize", null),
			createPropertyDescriptor(beanClass, "markerColor",
										new Object[] {"propertyEditorClass",
										(claz=colorEditorClass)!=null?claz:
										(colorEditorClass=class$("ilog.views.util.css.BeansInterpretation$ColorPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "char",
										new Object[] {"propertyEditorClass",
										(claz=charEditorClass)!=null?claz:
										(charEditorClass=class$("ilog.views.util.css.BeansInterpretation$CharEditor"))}),
			createPropertyDescriptor(beanClass, "font",
										new Object[] {"propertyEditorClass",
										(claz=fontEditorClass)!=null?claz:
										(fontEditorClass=class$("ilog.views.util.css.BeansInterpretation$FontEditor"))}),
			createPropertyDescriptor(beanClass, "antialiasing", null),
			createPropertyDescriptor(beanClass, "fillPaint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "strokePaint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "rotation", null),
        };

        // Own descriptors occupy the front and inherited ones follow, so 9 own descriptors and,
        // say, 2 inherited give 11 slots, own ones at 0 to 8 and inherited ones at 9 and 10.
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
		// the superclass icon is used.
		switch(iconType)
		{
			case BeanInfo.ICON_COLOR_16x16 :
				result = loadImage("IlvMapPointRenderingStyleColor16.gif");
				break;
			case BeanInfo.ICON_COLOR_32x32 :
				result = loadImage("IlvMapPointRenderingStyleColor32.gif");
				break;
			case BeanInfo.ICON_MONO_16x16 :
				result = loadImage("IlvMapPointRenderingStyleMono16.gif");
				break;
			case BeanInfo.ICON_MONO_32x32 :
				result = loadImage("IlvMapPointRenderingStyleMono32.gif");
				break;
		}
		return result==null?super.getIcon(iconType):result;
    }

	// Property editors
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class markerTypeEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class colorEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class charEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class fontEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class paintEditorClass;
	
	// Others
	static Class beanClassRef;

	@SuppressWarnings({ "rawtypes" })
    static Class class$(String className)
	{
	    // Turns a missing class into NoClassDefFoundError, an unchecked error, so callers inside
	    // initializers and array literals need no try block.
	    try { return Class.forName(className); }
	    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

}
