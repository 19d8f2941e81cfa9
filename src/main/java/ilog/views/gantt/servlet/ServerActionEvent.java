package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvHierarchyChart;

import java.util.EventObject;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * This event is triggered when a server action is requested.
 */
public class ServerActionEvent
    extends EventObject
{
    private IlvHierarchyChart chart;
    private String actionName;
    /**
     * Stored and returned without copying. A null array makes getParameterCount and every indexed
     * getter throw NullPointerException.
     */
    private String[] parameters;

    public ServerActionEvent(HttpServletRequest request,
                             IlvHierarchyChart c,
                             String actionName,
                             String[] parameters)
    {
        // The request is the event source. getRequest casts it back.
        super(request);
        chart = c;
        this.actionName = actionName;
        this.parameters = parameters;
    }


    /**
     * Returns the servlet action's name.
     */
    public String getActionName()
    {
        return actionName;
    }


    /**
     * Returns the string parameters sent to the servlet.
     */
    public String[] getParameters()
    {
        return parameters;
    }


    /**
     * Returns the number of parameters sent to the action.
     */
    public int getParameterCount()
    {
        return parameters.length;
    }


    /**
     * Returns the servlet request.
     */
    public HttpServletRequest getRequest()
    {
        return (HttpServletRequest) getSource();
    }


    /**
     * Returns the <code>IlvHierarchyChart</code> the action applies to.
     */
    public IlvHierarchyChart getChart()
    {
        return chart;
    }

    

    private void checkIndex(int index) throws ServletException
    {
        // Valid indexes are 0 to length - 1. With two parameters, index 2 throws "bad index 2".
        if (index < 0 || index >= parameters.length) {
            throw new ServletException("bad index " + index);
        }
    }


    /**
     * Returns the string parameter given by its index.
     */
    public String getStringParameter(int index) throws ServletException
    {
        checkIndex(index);
        return parameters[index];
    }


    /**
     * Returns the integer parameter given by its index.
     */
    public int getIntParameter(int index) throws ServletException
    {
        checkIndex(index);
        try {
            // parseInt rejects "1.0" and " 1". The error message does not include the offending
            // value.
            return Integer.parseInt(parameters[index]);
        }
        catch (NumberFormatException e) {
            throw new ServletException("bad int format");
        }
    }


    /**
     * Returns the float parameter given by its index.
     */
    public float getFloatParameter(int index) throws ServletException
    {
        checkIndex(index);
        try {
            // Surrounding whitespace, exponents and "NaN" are accepted. Other text becomes a
            // ServletException.
            return Float.parseFloat(parameters[index]);
        }
        catch (NumberFormatException e) {
            throw new ServletException("bad float format");
        }
    }
}
