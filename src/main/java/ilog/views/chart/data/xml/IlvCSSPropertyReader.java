/*
 * Reads a property element's text value. When the element names a Java class in its javaClass
 * attribute, the text is turned into an instance of that class through a bean property editor. The
 * reader falls back to the trimmed string when no class, editor or valid conversion is found, and
 * setProperty stores the result on a data set.
 */
package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.css.beans.IlvPropertyEditorManager;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A reader for properties interpreted as CSS properties.
 */
class IlvCSSPropertyReader implements IlvXMLPropertyReader {
    // Loads the class "ilog.views.util.css.BeansInterpretation"
    // if it is available.
    static {
        // Class.forName initializes the class if it is present. When the class is absent, the
        // reader still works with the standard editors.
        try {
            Class.forName("ilog.views.util.css.BeansInterpretation");
        } catch (ClassNotFoundException e) {
            // No matter
        }
    }

    private static final String JAVA_CLASS_ATTRIBUTE = "javaClass";

    IlvCSSPropertyReader() {}

    public Object readProperty(Element node) throws Exception {
        Object result = null;
        String value = null;
        Node n = IlvXMLDataReader.getValueNode(node);
        if (n != null) {
            value = n.getNodeValue();
            if (value != null) {
                value = value.trim();
            }
        }
        result = value;

        if (value != null && value.length()>0) {
            final String javaClass = node.getAttribute(JAVA_CLASS_ATTRIBUTE);
            // getAttribute returns an empty string for a missing attribute, so this test covers
            // both an absent and an empty javaClass.
            if (javaClass.length()>0) {
                result = convertWithEditor(value, javaClass);
            }
        }

        return result;
    }

    public void setProperty(IlvDataSet ds, String name, Object value) {
        ds.putProperty(name, value, false);
    }

    private static Object convertWithEditor(String s, String className) {
        Object value = s;
        Class cls = null;

        // Any failure to load the class, including errors that are not exceptions, leaves the
        // string value unchanged.
        try {
            cls = Class.forName(className);
        } catch (Throwable e) {
        }
        if (cls != null) {
            PropertyEditor ped = IlvPropertyEditorManager.findEditor(cls);
            // The package's own editor registry is consulted before the JavaBeans one.
            if (ped == null) {
                ped = PropertyEditorManager.findEditor(cls);
            }
            if (ped != null) {
                try {
                    ped.setAsText(s);
                    value = ped.getValue();
                } catch (Exception e) {
                    value = s;
                }
            }
        }
        return value;
    }
}
