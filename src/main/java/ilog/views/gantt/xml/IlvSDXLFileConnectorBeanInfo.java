/*
 * Describes IlvSDXLFileConnector to bean tools. It sets the folder and toolbar labels and exposes
 * fileName and chart ahead of the properties inherited from the superclass bean info. It supplies
 * four icons by kind and falls back to the inherited icon otherwise. The bean class is resolved
 * once through classForName and cached.
 */
package ilog.views.gantt.xml;

import ilog.views.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvSDXLFileConnectorBeanInfo extends IlvBeanInfo {

   public BeanDescriptor getBeanDescriptor() {
      return createBeanDescriptor(
         beanClass, new Object[] {
            "FOLDER", "JViews Gantt",
               "TOOLBAR", "JViews Gantt" });
   }

   public BeanInfo[] getAdditionalBeanInfo() {
      return null;
   }


   /**
    * Own descriptors go first and superclass ones after them: with 3 superclass descriptors the
    * result has 5, the two own at indexes 0 and 1 and the inherited at 2 to 4.
    */
   public PropertyDescriptor[] getPropertyDescriptors() {
      PropertyDescriptor[] superprops =
         getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
      int length = 0;
      // A null superclass array is treated as empty.
      if (superprops != null)
         length = superprops.length;
      PropertyDescriptor[] beanProps = new PropertyDescriptor[] {
        createPropertyDescriptor(beanClass, "fileName",null),
        createPropertyDescriptor(beanClass, "chart", null)
      };
      int beanLength = beanProps.length;
      PropertyDescriptor[] result =
         new PropertyDescriptor[length + beanLength];
      if (length > 0)
         System.arraycopy(superprops, 0, result, beanLength, length);
      if (beanLength > 0)
         System.arraycopy(beanProps, 0, result, 0, beanLength);
      return result;
   }

public Image getIcon(int kind) {
      Image result = null;
      switch(kind) {
      case java.beans.BeanInfo.ICON_COLOR_16x16:
         result = loadImage("beans/images/IlvSDXLFileConnectorColor16.gif");
         break;
      case java.beans.BeanInfo.ICON_COLOR_32x32:
         result = loadImage("beans/images/IlvSDXLFileConnectorColor32.gif");
         break;
      case java.beans.BeanInfo.ICON_MONO_16x16:
         result = loadImage("beans/images/IlvSDXLFileConnectorMono16.gif");
         break;
      case java.beans.BeanInfo.ICON_MONO_32x32:
         result = loadImage("beans/images/IlvSDXLFileConnectorMono32.gif");
         break;
      default:  break;
      }
      // Unknown kinds, or images that fail to load, defer to the superclass icon.
      return (result == null ? super.getIcon(kind) : result);
   }

   /**
    * Resolved through classForName and cached in connectorClass; a missing connector class throws
    * NoClassDefFoundError while this class initializes.
    */
   private static final Class beanClass = 
   (IlvSDXLFileConnectorBeanInfo.connectorClass == null ? 
      (IlvSDXLFileConnectorBeanInfo.connectorClass = 
         classForName("ilog.views.gantt.xml.IlvSDXLFileConnector")) 
         : IlvSDXLFileConnectorBeanInfo.connectorClass);
   
   static Class connectorClass;
   static Class classForName(String s)  {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
