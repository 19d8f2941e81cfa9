package ilog.views.gantt.servlet;

import java.util.EventListener;

import javax.servlet.ServletException;

/**
 * A server action, registered on <code>IlvGanttServletSupport.addServerAction</code> under a
 * name and run when a request carries <code>action=name(params)</code>.
 */
public interface IlvServerAction
    extends EventListener
{
    /**
     * Performs the action before the chart is rendered or measured.
     */
    void actionPerformed(ServerActionEvent event) throws ServletException;
}
