package ilog.views.gantt.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * A set of Servlet parameters loaded from an HttpServletRequest. 
 */
public class IlvServletRequestParameters
    extends IlvServletParameters
{
    private HttpServletRequest servletRequest;
    private Hashtable parameters;

    /**
     * Constructs an <code>IlvServletRequestParameters</code> from the Servlet
     * request parameters.
     */
    public IlvServletRequestParameters(HttpServletRequest request)
    {
        // No parent is given, so lookups never fall back to config or context parameters.
        this.servletRequest = request;

        // Get servlet request parameters.
        parameters = new Hashtable();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // getParameter returns only the first value of a repeated name. For a=1&a=2, "1" is
            // kept. Values are copied once, here.
            String value = request.getParameter(name);
            parameters.put(name, value);
        }
    }


    /**
     * Returns the Servlet request.
     */
    public HttpServletRequest getServletRequest()
    {
        return servletRequest;
    }


    // Javadoc is inherited.
    protected Hashtable getParameterTable()
    {
        return parameters;
    }    
}
