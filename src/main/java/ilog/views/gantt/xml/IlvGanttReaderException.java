/*
 * Reports a read failure with the offending node's name in front, as in "<resource>: Attribute
 * "id" expected."
 */
package ilog.views.gantt.xml;

import org.w3c.dom.Node;

/**
 * Thrown when an SDXL document cannot be read into a Gantt model.
 */
public class IlvGanttReaderException extends Exception
{
    /**
     * Creates an exception about the given document node.
     */
    public IlvGanttReaderException(Node node, String message)
    {
        // The node must not be null, because its name is read here.
        super("<" + node.getNodeName() + ">: " + message);
    }
}
