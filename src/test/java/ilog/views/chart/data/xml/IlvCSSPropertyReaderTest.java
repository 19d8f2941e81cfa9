package ilog.views.chart.data.xml;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.util.css.beans.IlvPropertyEditorManager;

import java.beans.PropertyEditorSupport;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class IlvCSSPropertyReaderTest {

    /** Reads integers written in hexadecimal. */
    public static class HexEditor extends PropertyEditorSupport {
        public void setAsText(String text) {
            setValue(Integer.valueOf(text, 16));
        }
    }

    private static Element element(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
            .getDocumentElement();
    }

    @Test
    void propertyIsConvertedByTheEditorOfItsJavaClass() throws Exception {
        IlvCSSPropertyReader reader = new IlvCSSPropertyReader();
        Object value = reader.readProperty(element(
            "<property name='width' javaClass='java.lang.Integer'> 12 </property>"));
        assertEquals(12, value);
        IlvDefaultDataSet ds = new IlvDefaultDataSet("s");
        reader.setProperty(ds, "width", value);
        assertEquals(12, ds.getProperty("width"));
    }

    @Test
    void valueAttributeRejectedTextAndLibraryEditors() throws Exception {
        IlvCSSPropertyReader reader = new IlvCSSPropertyReader();
        assertEquals("north", reader.readProperty(element("<property name='n' value=' north '/>")));
        assertEquals("abc", reader.readProperty(element(
            "<property name='n' javaClass='java.lang.Integer'>abc</property>")));
        assertEquals("1", reader.readProperty(element(
            "<property name='n' javaClass='no.such.Type'>1</property>")));
        IlvPropertyEditorManager.registerEditor(Integer.class, HexEditor.class);
        try {
            assertEquals(255, reader.readProperty(element(
                "<property name='n' javaClass='java.lang.Integer'>ff</property>")));
        } finally {
            IlvPropertyEditorManager.registerEditor(Integer.class, null);
        }
    }
}
