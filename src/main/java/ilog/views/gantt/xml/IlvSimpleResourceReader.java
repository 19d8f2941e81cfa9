/*
 * Builds a simple resource from an element's attributes. The required attributes are checked
 * before the optional quantity is parsed, and the values are then handed to an overridable factory
 * method.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvSimpleResource;

import org.w3c.dom.Element;

/**
 * Reads an <code>IlvSimpleResource</code> from the <code>id</code>,
 * <code>name</code> and optional <code>quantity</code> (default 1)
 * attributes of a <code>&lt;resource&gt;</code> element.
 */
public class IlvSimpleResourceReader implements IlvResourceReader {
   public IlvSimpleResourceReader() {}

   public IlvResource readResource(Element element,
                                   IlvGanttDocumentReader.Context context)
      throws IlvGanttReaderException {
      // The id is checked before the name, so an element missing both reports the id.
      if (!element.hasAttribute("id"))
         throw new IlvGanttReaderException(element, "Attribute \"id\" expected.");
      if (!element.hasAttribute("name"))
         throw new IlvGanttReaderException(element, "Attribute \"name\" expected.");
      float quantity = 1;
      if (element.hasAttribute("quantity")) {
         try {
            // Float.parseFloat accepts forms such as "2.5", "1e3" or "NaN"; any text it rejects
            // becomes a reader exception that names the element.
            quantity = Float.parseFloat(element.getAttribute("quantity"));
         } catch (NumberFormatException ex) {
            throw new IlvGanttReaderException(element, "Incorrect quantity.");
         }
      }
      return createResource(element.getAttribute("id"), element.getAttribute("name"), quantity);
   }

   /**
    * Creates the resource; subclasses return their own resource class.
    */
   protected IlvResource createResource(String id, String name, float quantity) {
      return new IlvSimpleResource(id, name, quantity);
   }
}
