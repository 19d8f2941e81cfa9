package ilog.views.gantt.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;

/**
 * A set of Servlet parameters loaded from the Servlet configuration parameters 
 * and the Servlet context parameters (in that order). 
 */
public class IlvServletConfigParameters
    extends IlvServletParameters
{
    private Hashtable parameters;

    /**
     * Constructs an <code>IlvServletConfigParameters</code> from the Servlet
     * configuration parameters.
     */
    public IlvServletConfigParameters(ServletConfig config)
    {
        // Context parameters become the parent, so a servlet init parameter shadows a context
        // parameter of the same name.
        super(new IlvServletContextParameters(config.getServletContext()));

        parameters = new Hashtable();
        Enumeration names = config.getInitParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = config.getInitParameter(name);
            // Copied once here. Later changes to the configuration are not seen.
            parameters.put(name, value);
        }
    }


    // Javadoc is inherited.
    protected Hashtable getParameterTable()
    {
        return parameters;
    }
}
