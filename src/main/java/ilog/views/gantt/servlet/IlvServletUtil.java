package ilog.views.gantt.servlet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.swing.SwingUtilities;

/**
 * The <code>IlvServletUtil</code> class contains utility methods to
 * ease the servlet interaction with the Swing model.
 */
public class IlvServletUtil
{
    private IlvServletUtil()
    {
    }


    /**
     * Invokes the specified operation in the Swing thread and waits for it to
     * complete. The operation is therefore processed in the Swing dispatch
     * event thread.
     * <p>If this method is called from the event dispatch thread,
     * the runnable will be executed directly.
     * <p>If the current thread is interrupted while waiting, a
     * <code>ServletException</code> is thrown.
     * @param runnable The servlet task to execute.
     * @exception IOException if an IO error occurs during the task execution.
     * @exception ServletException if a servlet error occurs during the task 
     * execution.
     */
    public static void invokeAndWait(final IlvServletRunnable runnable)
        throws IOException, ServletException
    {
        // On the event dispatch thread the task runs directly. SwingUtilities.invokeAndWait throws
        // an Error when called from that thread. Checked exceptions propagate unchanged.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            final Runnable runner =
                new Runnable() {
                    // Inherit javadoc.
                    public void run()
                    {
                        try {
                            runnable.run();
                        }
                        catch (IOException ex) {
                            // Runnable.run cannot throw checked exceptions, so they are wrapped
                            // here and unwrapped after invokeAndWait.
                            throw new IlvServletRuntimeException(ex);
                        }
                        catch (ServletException ex) {
                            throw new IlvServletRuntimeException(ex);
                        }
                    }
                };

            try {
                SwingUtilities.invokeAndWait(runner);
            }
            catch (InterruptedException e) {
                // An interrupt while waiting is reported as ServletException. The task may still
                // run later.
                throw new ServletException(e);
            }
            catch (InvocationTargetException e) {
                // IOException and ServletException thrown by the task are rethrown as they are,
                // matching the direct path. Other runtime exceptions and errors are wrapped in
                // ServletException.
                Throwable target = e.getTargetException();
                if (target instanceof IlvServletRuntimeException) {
                    Exception ex =
                        ((IlvServletRuntimeException) target).getException();
                    if (ex instanceof IOException) {
                        throw (IOException) ex;
                    }
                    else if (ex instanceof ServletException) {
                        throw (ServletException) ex;
                    }
                    else {
                        throw new ServletException(ex);
                    }
                }
                else {
                    throw new ServletException(target);
                }
            }
        }
    }
}
