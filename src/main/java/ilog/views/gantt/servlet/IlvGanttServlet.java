/*
 * Hands each GET or POST to a lazily created support object, after a per-request session hook that
 * subclasses can override. The init method must run first, because the support receives the
 * configuration parameters built there. A request the support does not handle becomes a
 * ServletException.
 */
package ilog.views.gantt.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An abstract servlet that delegates the handling of its requests to an
 * {@link IlvGanttServletSupport}. The kind of request is given by the
 * <code>request</code> parameter.
 */
public abstract class IlvGanttServlet
    extends HttpServlet
{
    /**
     * Volatile, so the double-checked creation below publishes a fully configured support to every
     * request thread.
     */
    private volatile IlvGanttServletSupport servletSupport;
    private IlvServletConfigParameters configParameters;


    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        // Reads the servlet init parameters, with the context parameters as the parent used when a
        // name is not found.
        configParameters = new IlvServletConfigParameters(config);
    }


    /**
     * Creates the servlet support of this servlet.
     */
    protected abstract IlvGanttServletSupport createServletSupport();


    protected IlvGanttServletSupport getServletSupport()
    {
        if (servletSupport == null) {
            synchronized (this) {
                if (servletSupport == null) {
                    // Configured in a local variable and published only afterwards, so no thread
                    // ever sees a support without its parameters.
                    IlvGanttServletSupport support = createServletSupport();
                    support.setConfigParameters(getConfigParameters());
                    servletSupport = support;
                }
            }
        }

        return servletSupport;
    }


    protected IlvServletConfigParameters getConfigParameters()
    {
        return configParameters;
    }


    protected void prepareSession(HttpServletRequest request)
        throws ServletException
    {
        // Does nothing by default.
    }

    // Javadoc is inherited.
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws IOException, ServletException
    {
        prepareSession(request);

        // A false result means the request was not handled. The message tells an unknown "request"
        // value apart from a missing one; for example, request=foo gives Unrecognized request
        // "foo".
        if (!getServletSupport().handleRequest(request, response)) {
            String operation = request.getParameter("request");
            if (operation != null) {
                throw new ServletException("Unrecognized request " +
                                           "\"" + operation + "\"");
            } else {
                throw new ServletException("Parameter \"request\" not found");
            }
        }
    }


    // Javadoc is inherited.
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
        throws IOException, ServletException
    {
        // Post behaves just like get.
        doGet(request, response);
    }
}
