/*
 * Converts named values between DOM property elements and Java objects using JavaBeans property
 * editors. Reading collects the trimmed text of each child property element of a parent into a map
 * keyed by its name attribute. When an editor for the class named in its javaClass attribute can
 * parse the text, the value becomes an object of that class. Writing builds a property element
 * whose text comes from an editor or from toString, and records the value's class unless it is
 * String. Class objects are resolved on first use into static fields that later calls reuse.
 */
package ilog.views.gantt.xml;

import ilog.views.util.beans.editor.IlvFormattedDatePropertyEditor;
import ilog.views.util.css.beans.IlvPropertyEditorManager;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.text.DateFormat;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class IlvGeneralUtil {
   
   /**
    * Tag and attribute names shared by the read and write paths, so an element written by
    * createPropertyNode has the shape readProperties looks for.
    */
   private static final String PROPERTY_ELEMENT = "property";
   private static final String NAME_ATTRIBUTE = "name";
   private static final String JAVA_CLASS_ATTRIBUTE = "javaClass";
   
   
   static {
       // Class.forName initializes the named class, so any static setup it has runs before editors
       // are looked up here; a missing class is ignored.
       try {
           Class.forName("ilog.views.util.css.BeansInterpretation");
       } catch (ClassNotFoundException e) {
       }
   }
   

   private IlvGeneralUtil() {}

   /**
    * Hands the format to the editor found for java.util.Date, but only when that editor is a
    * formatted-date editor; a null format or any other editor leaves everything unchanged.
    */
   static void applyDateFormat(DateFormat format) {
      if (format != null) {
         PropertyEditor editor = findEditor(dateClass == null ? 
                                              (dateClass = classForName("java.util.Date")) 
                                              : dateClass);
         if (editor != null && (editor instanceof IlvFormattedDatePropertyEditor)) {
            ((IlvFormattedDatePropertyEditor)editor).setFormat(format);
         } 
      }
   }
   
   /**
    * Only direct children of parent are visited. Elements with another tag, elements without a
    * name attribute and elements whose trimmed text is empty are skipped. A later property with
    * the same name replaces the earlier one in the map.
    */
   static HashMap readProperties(Element parent, IlvGanttDocumentReader.Context context) 
      throws IlvGanttReaderException {
      NodeList children = parent.getChildNodes();
      HashMap properties = new HashMap();
      
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element)node;
            
            if (element.getTagName().equals(PROPERTY_ELEMENT)) {
               String name = element.getAttribute(NAME_ATTRIBUTE);
               
               if (element.hasAttribute(NAME_ATTRIBUTE)) {
                  String className = element.getAttribute(JAVA_CLASS_ATTRIBUTE);
                  String    content = readText(element);
                  Object    attValue = content;
                  if (content != null) {
                     // getAttribute returns an empty string, not null, when javaClass is absent,
                     // so parseValue still runs; Class.forName then fails there and the text stays
                     // a String.
                     if (className != null) 
                        attValue = parseValue(parent, content, className);
                     properties.put(name, attValue);
                  }
               }//name
            }//element
         }//node
      }//for
      return properties;
   }
   
   
   /**
    * parent only supplies the owner document; the returned element is not appended to it, so the
    * caller must attach it. value must not be null, because formatValue calls getClass on it.
    */
   public static Node createPropertyNode(Element parent, String property, Object value) throws Exception {
      Document doc = parent.getOwnerDocument();
      Element node = doc.createElement(PROPERTY_ELEMENT);
      node.setAttribute(NAME_ATTRIBUTE, property);
      // formatValue may set the javaClass attribute on node, so node must exist before the text is
      // built.
      Text text = doc.createTextNode(formatValue(node, value));
      node.appendChild(text);
      return node;
   }
   
   /**
    * Joins the element's own text children and trims the result, so "  42 " gives "42", while
    * whitespace-only or absent text gives null.
    */
   private static String readText(Element element) {
      String result = null;
      // Merges adjacent text nodes, so split text is not read in pieces.
      element.normalize();
      NodeList children = element.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         // Only plain text nodes count; CDATA sections and nested elements add nothing to the
         // result.
         if (node.getNodeType() == Node.TEXT_NODE) {
            String s = node.getNodeValue();
            if (s != null) {
               if (result == null)
                  result = s;
               else 
                  result = result + s;
            }
         }
      }
      if (result != null)
         result = result.trim();
      if (result != null && result.length() > 0)
         return result;
      return null;
   }
   
   /**
    * Returns the text unchanged if the class cannot be loaded, no editor exists, or the editor
    * rejects the text; otherwise returns the object the editor parsed.
    */
   private static Object parseValue(Element element, String text, String className) 
      throws IlvGanttReaderException {
      Object result = text;
      Class valueClass = null;
      // Any failure to load the class, including errors, just leaves valueClass null.
      try {
         valueClass = Class.forName(className);
      } catch (Throwable th) {}
      if (valueClass != null) {
         PropertyEditor editor = findEditor(valueClass);
         if (editor != null) {
            try {
               editor.setAsText(text);
               result = editor.getValue();
            } catch (Exception ex) {
            }
         } 
      }
      return result;
   }
   
   
   /**
    * The JViews editor manager is asked first, and the standard JavaBeans manager only when it has
    * nothing; a null type yields null.
    */
   private static PropertyEditor findEditor(Class type) {
      PropertyEditor editor = null;
    
      if (type != null) {
         // First, try a JViews editor.
         editor = IlvPropertyEditorManager.findEditor(type);
         // If not found, try a standard editor.
         if (editor == null) {
            editor = PropertyEditorManager.findEditor(type);
         }
      }
      return editor;
   }
   
   
   /**
    * Exact comparison with String: String values are written bare, with no javaClass attribute,
    * and read back as Strings. Any other value gets its runtime class name recorded so parseValue
    * can rebuild it.
    */
   private static String formatValue(Element element, Object value) throws Exception {
      Class valueClass = value.getClass();
      if (valueClass != (stringClass == null ? 
                           (stringClass = classForName("java.lang.String")) 
                           : stringClass)) {
         element.setAttribute(JAVA_CLASS_ATTRIBUTE, valueClass.getName());
         // Only the standard manager is used here, unlike findEditor on the read path.
         PropertyEditor editor = PropertyEditorManager.findEditor(valueClass);
         if (editor != null) {
            try {
               editor.setValue(value);
               return editor.getAsText();
            } catch (Exception ex) {
            }
         } 
      }
      // Reached for Strings, for classes with no standard editor, and when the editor throws.
      return value.toString();
   }
   
   /**
    * Registers with the standard manager an editor for each wrapper class, taken from the editor
    * class of its primitive type, and nested BeansInterpretation editors for float, double, char
    * and several AWT types and URL. Any class that cannot be loaded stops the method with
    * NoClassDefFoundError.
    */
   private static void registerEditors() {
      PropertyEditorManager.registerEditor(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : 
                                            booleanClass, 
                                           PropertyEditorManager.findEditor(Boolean.TYPE).getClass());
      PropertyEditorManager.registerEditor(byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass, 
                                           PropertyEditorManager.findEditor(Byte.TYPE).getClass());
      PropertyEditorManager.registerEditor(shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass, 
                                           PropertyEditorManager.findEditor(Short.TYPE).getClass());
      PropertyEditorManager.registerEditor(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : 
                                            integerClass, 
                                           PropertyEditorManager.findEditor(Integer.TYPE).getClass());
      PropertyEditorManager.registerEditor(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass, 
                                           PropertyEditorManager.findEditor(Long.TYPE).getClass());
      // The same float editor class is registered for both Float and float; double and char below
      // follow the same pattern.
      PropertyEditorManager.registerEditor(floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass, 
                                           floatEditorClass == null ? (floatEditorClass = classForName("ilog.views.util.css.BeansInterpretation$FloatEditor")) : floatEditorClass);
      PropertyEditorManager.registerEditor(Float.TYPE, 
                                           floatEditorClass == null ? (floatEditorClass = classForName("ilog.views.util.css.BeansInterpretation$FloatEditor")) : floatEditorClass);
      PropertyEditorManager.registerEditor(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass, 
                                           doubleEditorClass == null ? (doubleEditorClass = classForName("ilog.views.util.css.BeansInterpretation$DoubleEditor")) : doubleEditorClass);
      PropertyEditorManager.registerEditor(Double.TYPE, 
                                           doubleEditorClass == null ? (doubleEditorClass = classForName("ilog.views.util.css.BeansInterpretation$DoubleEditor")) : doubleEditorClass);
      PropertyEditorManager.registerEditor(characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass, 
                                           charEditorClass == null ? (charEditorClass = classForName("ilog.views.util.css.BeansInterpretation$CharEditor")) : charEditorClass);
      PropertyEditorManager.registerEditor(Character.TYPE, 
                                           charEditorClass == null ? (charEditorClass = classForName("ilog.views.util.css.BeansInterpretation$CharEditor")) : charEditorClass);
      PropertyEditorManager.registerEditor(pointClass == null ? (pointClass = classForName("java.awt.Point")) : pointClass, 
                                           pointEditorClass == null ? (pointEditorClass = classForName("ilog.views.util.css.BeansInterpretation$PointEditor")) : pointEditorClass);
      PropertyEditorManager.registerEditor(fontClass == null ? (fontClass = classForName("java.awt.Font")) : fontClass, 
                                           fontEditorClass == null ? (fontEditorClass = classForName("ilog.views.util.css.BeansInterpretation$FontEditor")) : fontEditorClass);
      PropertyEditorManager.registerEditor(urlClass == null ? (urlClass = classForName("java.net.URL")) : urlClass, 
                                           urlEditorClass == null ? (urlEditorClass = classForName("ilog.views.util.css.BeansInterpretation$URLEditor")) : urlEditorClass);
      PropertyEditorManager.registerEditor(insetsClass == null ? (insetsClass = classForName("java.awt.Insets")) : 
                                            insetsClass, 
                                           insetsEditorClass == null ? (insetsEditorClass = classForName("ilog.views.util.css.BeansInterpretation$InsetsEditor")) : insetsEditorClass);
      PropertyEditorManager.registerEditor(rectangleClass == null ? (rectangleClass = classForName("java.awt.Rectangle")) : 
                                            rectangleClass, 
                                           rectangleEditorClass == null ? (rectangleEditorClass = classForName("ilog.views.util.css.BeansInterpretation$RectangleEditor")) : rectangleEditorClass);
      PropertyEditorManager.registerEditor(dimensionClass == null ? (dimensionClass = classForName("java.awt.Dimension")) : 
                                            dimensionClass, 
                                           dimensionEditorClass == null ? (dimensionEditorClass = classForName("ilog.views.util.css.BeansInterpretation$DimensionEditor")) : dimensionEditorClass);
      PropertyEditorManager.registerEditor(colorClass == null ? (colorClass = classForName("java.awt.Color")) : colorClass, 
                                           colorEditorClass == null ? (colorEditorClass = classForName("ilog.views.util.css.BeansInterpretation$ColorPropertyEditor")) : colorEditorClass);
      PropertyEditorManager.registerEditor(paintClass == null ? (paintClass = classForName("java.awt.Paint")) : paintClass, 
                                           paintEditorClass == null ? (paintEditorClass = classForName("ilog.views.util.css.BeansInterpretation$PaintEditor")) : paintEditorClass);
   }
   /**
    * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can be
    * used inside field initializers and conditional expressions.
    */
   static Class classForName(String s) {
      try {
         return Class.forName(s);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   /**
    * Cached Class objects filled in on first use by the conditional expressions above; a null
    * field means not yet resolved.
    */
   static Class dateClass;
   static Class stringClass;
   
   static Class booleanClass, byteClass, shortClass,integerClass, longClass, 
      floatClass, floatEditorClass, doubleClass, doubleEditorClass; 
        
   static Class characterClass, charEditorClass; 
   static Class pointClass, pointEditorClass,fontClass, fontEditorClass; 
   static Class urlClass, urlEditorClass;
   static Class insetsClass, insetsEditorClass, rectangleClass, rectangleEditorClass, 
      dimensionClass, dimensionEditorClass; 
   static Class colorClass, colorEditorClass, paintClass, paintEditorClass;
}
