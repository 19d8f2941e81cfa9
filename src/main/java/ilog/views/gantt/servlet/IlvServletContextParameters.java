/*
 * Copies the servlet context's init parameters into a table once, at construction. If reading them
 * fails, a shared flag makes every later instance start with an empty table.
 */
package ilog.views.gantt.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;

/**
 * A set of Servlet context parameters.
 */
public class IlvServletContextParameters
    extends IlvServletParameters
{
    /**
     * Static, so one failure affects all instances for as long as the class is loaded.
     */
    private static boolean contextAccessible = true;

    private Hashtable parameters;

    /**
     * Constructs an <code>IlvServletContextParameters</code> from the Servlet
     * context parameters.
     */
    public IlvServletContextParameters(ServletContext context)
    {
        parameters = new Hashtable();
        if (contextAccessible) {
            try {
                Enumeration names = context.getInitParameterNames();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    String value = context.getInitParameter(name);
                    parameters.put(name, value);
                }
            } catch (Throwable t) {
                // Any Throwable, not just exceptions, turns reading off. Parameters copied before
                // the failure stay in this instance's table.
                contextAccessible = false;
            } 
        }
    }


    // Javadoc is inherited.
    protected Hashtable getParameterTable()
    {
        return parameters;
    }
}
