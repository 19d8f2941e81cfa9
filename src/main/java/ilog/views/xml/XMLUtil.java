/*
 * Serializes a DOM document to a byte stream through a JAXP identity Transformer. The output
 * properties (XML method, UTF-8, indentation and an optional DOCTYPE) are all set before the
 * single transform call.
 */
package ilog.views.xml;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers.
 */
public class XMLUtil
{
    private XMLUtil()
    {
    }

    /**
     * Writes the document to the stream as indented UTF-8 text, with a document type declaration
     * that names the public and system identifiers of its DTD (none where the system identifier is
     * <code>null</code>). The stream is not closed.
     */
    public static void WriteDocument(Document document, OutputStream out,
                                     String publicDTD, String systemDTD)
        throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The indent amount is a namespaced, implementation-specific property that the JDK's
        // built-in transformer reads; here it sets two spaces per level.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        if (systemDTD != null) {
            // A public identifier is written only together with a system identifier, since XML has
            // no DOCTYPE with a public identifier alone.
            if (publicDTD != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicDTD);
            }
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDTD);
        }
        transformer.transform(new DOMSource(document), new StreamResult(out));
        // The stream is flushed so that buffered output reaches its target, since closing it is
        // left to the caller.
        out.flush();
    }
}
