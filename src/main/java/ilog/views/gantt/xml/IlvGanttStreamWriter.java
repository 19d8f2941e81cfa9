package ilog.views.gantt.xml;

import ilog.views.xml.XMLUtil;

import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Class used to write a DOM <code>document</code> to a stream
 * <p>
 * Here is how to use it:
 * <code>
 * ...
 * final OutputStream out = ...;
 * final Document doc = ...;
 * ...
 * // Do something here with your document
 * ...
 * IlvGanttStreamWriter writer = new IlvGanttStreamWriter();
 * writer.writeDocument(out, doc);
 * </code>
 */
public class IlvGanttStreamWriter {

    /**
     * These identifiers go into the document type declaration. writeDocument reads them through
     * the getters on every call, so a setter change affects later writes only.
     */
    private String systemDTD = "sdxl.dtd";
    private String publicDTD = "-//ILOG//JViews/SDXL 5.5";

    /**
     * Write the DOM Document to the output stream
     * @param out The output stream where the document will be written
     * @param document The document to write
     * @throws Exception if a problem occured while writing the document.
     */
    public void writeDocument(OutputStream out,
                              Document document) throws Exception {
        XMLUtil.WriteDocument(document, out,
                              getPublicDTD(), getSystemDTD());
    }

    /**
     * Set the public DTD. Defaults to "-//ILOG//JViews/SDXL 5.5"
     * @param dtd The DTD public identifier
     */
    public void setPublicDTD(String dtd) {
        // The value is not checked and is passed unchanged to XMLUtil.WriteDocument.
        publicDTD = dtd;
    }

    public String getPublicDTD() {
        return publicDTD;
    }

    /**
     * Set the system DTD. Defaults to sdxl.dtd
     * @param dtd The DTD system identifier
     */
    public void setSystemDTD(String dtd) {
        systemDTD = dtd;
    }

    public String getSystemDTD() {
        return systemDTD;
    }


}
