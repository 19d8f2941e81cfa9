package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;

import org.w3c.dom.Element;

/**
 * Reads the value of a <code>property</code> element of chart data XML and stores it on a data
 * set.
 */
interface IlvXMLPropertyReader {
    /**
     * Returns the value of the property element.
     */
    Object readProperty(Element node) throws Exception;

    /**
     * Stores the value read under the name on the data set.
     */
    void setProperty(IlvDataSet ds, String name, Object value);
}
