/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package ilog.views.gantt.servlet;

/**
 * Thrown when a servlet parameter is missing or has a value that cannot be used.
 */
public class IlvParameterException
    extends Exception
{
    public IlvParameterException(String message)
    {
        super(message);
    }
}
