package ilog.views.gantt.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * A servlet task that <code>IlvServletUtil.invokeAndWait</code> runs in the Swing event
 * dispatch thread.
 */
public interface IlvServletRunnable
{
    /**
     * Runs the task.
     */
    void run() throws IOException, ServletException;
}
