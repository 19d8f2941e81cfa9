/*
 * Names used by the classes of this package that handle the XML chart-data format: element tags,
 * attribute names, the type values a series may declare, the property key for data labels, and
 * defaults for the date format and document header. It also holds the DTD identifiers and the
 * parts of the xml-stylesheet processing instruction that attaches a stylesheet.
 */
package ilog.views.chart.data.xml;

interface IlvXMLDataConstants {
    // DOM Tags 
    static final String CHARTDATA_TAG = "chartData";
    static final String DATA_TAG = "data";
    static final String SERIES_TAG = "series";
    static final String VALUE_TAG = "value";
    static final String VALUESLIST_TAG = "valuesList";
    static final String PROPERTY_TAG = "property";
    static final String VALUEOP_TAG = "valueOperator";
    static final String SERIESREF_TAG = "seriesRef";
    static final String LABELS_TAG = "labels";

    // DOM Attributes
    static final String DATAVERSION_ATTR = "version";
    static final String SERIESID_ATTR = "id";
    static final String SERIESTYPE_ATTR = "type";
    static final String SERIESDATEFMT_ATTR = "dateFormat";
    static final String DATAXSERIES_ATTR = "xSeries";
    static final String PROPERTYNAME_ATTR = "name";
    static final String PROPERTYVALUE_ATTR = "value";
    static final String VALUEOPCLASS_ATTR = "class";
    static final String SERIESREF_ATTR = "ref";
    /**
     * Both delimiter attributes have the same name and differ only by the element, valuesList or
     * labels, that carries them.
     */
    static final String VALUESLISTDELIM_ATTR = "delimiter";
    static final String LABELSDELIM_ATTR = "delimiter";

    // Specific values
    static final String SERIESDATE_TYPE = "date";
    /**
     * Values a series' type attribute can take, together with the date type above.
     */
    static final String SERIESDOUBLE_TYPE = "double";

    // Well-known property
    static final String LABELS_PROPERTY = "dataLabels";

    // Default values
    static final String DEFAULT_DATEFORMAT = "dd-MMMM-yy";
    static final String DEFAULT_DESC = "JViews Charts Data Exchange Language";
    static final String DEFAULT_TITLE = "Chart Data";

    // DTD infos
    static final String DTD_VERSION = "1.0";
    /**
     * Identifiers for the DOCTYPE declaration of the chart data DTD.
     */
    static final String DTD_SYSTEM_ID = "chartxml.dtd";
    static final String DTD_PUBLIC_ID = "-//ILOG//JVIEWS/Chart 1.0";

    /**
     * Type value for an xml-stylesheet processing instruction. The type and href names below are
     * that instruction's pseudo-attributes.
     */
    static final String JVIEWS_CSS_TYPE = "text/jviews+css";
    static final String CSS_PI_TYPE = "type";
    static final String CSS_PI_HREF = "href";
    static final String CSS_PI = "xml-stylesheet";
}
