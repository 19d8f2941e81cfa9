/*
 * Describes the JavaBeans properties and icons of IlvMapTextRenderingStyle to introspection tools.
 * The target class is loaded by name once, when this class is initialized. Each call to
 * getPropertyDescriptors builds thirteen text style descriptors, attaching editor classes that are
 * loaded by name the first time they are needed and cached in static fields. These descriptors are
 * returned ahead of the superclass bean info's descriptors. Icons are chosen by type among four
 * image files, with a fallback to the inherited lookup.
 */
package ilog.views.maps.rendering;

import ilog.views.beans.IlvBeanInfo;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

// --------------------------------------------------------------------------
/**
 * A bean info class for the <code>{@link ilog.views.maps.rendering.IlvMapTextRenderingStyle}</code> class.
 */
public class IlvMapTextRenderingStyleBeanInfo extends IlvBeanInfo
{
    /**
     * Runs during class initialization, when beanClassRef is still null, so class$ loads the text
     * style class and the result is also stored in beanClassRef; if the class cannot be found,
     * initialization fails with NoClassDefFoundError.
     */
    private final static Class beanClass = IlvMapTextRenderingStyleBeanInfo.beanClassRef==null?IlvMapTextRenderingStyleBeanInfo.beanClassRef=class$("ilog.views.maps.rendering.IlvMapTextRenderingStyle"):IlvMapTextRenderingStyleBeanInfo.beanClassRef;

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

        // Elements are evaluated left to right, so the first of the four paint properties,
        // backgroundPaint, loads paintEditorClass if it is still null, and fillPaint, strokePaint
        // and framePaint reuse that same class through the field; interline, the heights, scale,
        // antialiasing and innerMargin get no custom editor.
        PropertyDescriptor[] newProps =
        {
			createPropertyDescriptor(beanClass, "backgroundPaint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "fillPaint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "strokePaint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "framePaint",
										new Object[] {"propertyEditorClass",
										(claz=paintEditorClass)!=null?claz:
										(paintEditorClass=class$("ilog.views.util.css.BeansInterpretation$PaintEditor"))}),
			createPropertyDescriptor(beanClass, "alignment",
										new Object[] {"propertyEditorClass",
										(claz=alignmentEditorClass)!=null?claz:
										(alignmentEditorClass=class$("ilog.views.maps.beans.editor.AlignmentPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "font",
										new Object[] {"propertyEditorClass",
										(claz=fontEditorClass)!=null?claz:
										(fontEditorClass=class$("ilog.views.util.css.BeansInterpretation$FontEditor"))}),
			createPropertyDescriptor(beanClass, "interline", null),
			createPropertyDescriptor(beanClass, "attachment",
										new Object[] {"propertyEditorClass",
										(claz=attachmentEditorClass)!=null?claz:
										(attachmentEditorClass=class$("ilog.views.maps.beans.editor.AttachmentPropertyEditor"))}),
			createPropertyDescriptor(beanClass, "maximumHeight", null),
			createPropertyDescriptor(beanClass, "minimumHeight", null),
			createPropertyDescriptor(beanClass, "scale", null),
			createPropertyDescriptor(beanClass, "antialiasing", null),
			createPropertyDescriptor(beanClass, "innerMargin", null),
        };

        // Own descriptors occupy the front and inherited ones follow, so 13 own descriptors and,
        // say, 3 inherited give 16 slots, own ones at 0 to 12 and inherited ones at 13 to 15.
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
				result = loadImage("IlvMapTextRenderingStyleColor16.gif");
				break;
			case BeanInfo.ICON_COLOR_32x32 :
				result = loadImage("IlvMapTextRenderingStyleColor32.gif");
				break;
			case BeanInfo.ICON_MONO_16x16 :
				result = loadImage("IlvMapTextRenderingStyleMono16.gif");
				break;
			case BeanInfo.ICON_MONO_32x32 :
				result = loadImage("IlvMapTextRenderingStyleMono32.gif");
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
    static Class alignmentEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class fontEditorClass;
	/**
	 * @see java.beans.PropertyEditor
	 */
    static Class attachmentEditorClass;
	
	// Others
	static Class beanClassRef;

	@SuppressWarnings({ "rawtypes" })
    static Class class$(String className)
	{
	    // Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
	    // initializer and the descriptor array literal can call this without a try block.
	    try { return Class.forName(className); }
	    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

}
