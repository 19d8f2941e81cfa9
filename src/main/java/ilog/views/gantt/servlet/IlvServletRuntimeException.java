package ilog.views.gantt.servlet;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 * This runtime exception is thrown when a servlet task has thrown a
 * <code>ServletException</code> or <code>IOException</code> task.
 */
class IlvServletRuntimeException
    extends RuntimeException
{
    /**
     * Unchecked wrapper that lets IOException and ServletException pass through Runnable.run.
     * Never null, because each constructor dereferences its argument first.
     */
    private Exception exception;


    /**
     * Constructs a runtime exception for the given IO exception. 
     */
    public IlvServletRuntimeException(IOException ioe)
    {
        super(ioe.getMessage());
        exception = ioe;
    }


    /**
     * Constructs a runtime exception for the given servlet exception. 
     */
    public IlvServletRuntimeException(ServletException se)
    {
        super(se.getMessage());
        exception = se;
    }


    /**
     * Gets the <code>Exception</code> object that is wrapped by this
     * runtime exception.
     */
    public Exception getException()
    {
        return exception;
    }


    //
    // Overrides RuntimeException
    //

    public String toString()
    {
        String s = getClass().getName();
        // Shows the wrapped exception, not only its message.
        return s + " [" + exception + "]";
    }


    public void printStackTrace()
    {
        printStackTrace(System.err);
    }


    public void printStackTrace(PrintStream ps)
    {
        // Prints this wrapper's toString, then the wrapped exception's trace. The wrapper's own
        // trace is not printed.
        ps.println(this);
        exception.printStackTrace(ps);
    }


    public void printStackTrace(PrintWriter pw)
    {
        pw.println(this);
        exception.printStackTrace(pw);
    }
}
