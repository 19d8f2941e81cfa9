package ilog.views.util.print;

/**
 * The flow of a printable document: the content that runs from page to page. Documents that lay
 * out their own pages, such as the Gantt printable document, have none.
 */
public class IlvFlow
{
}
