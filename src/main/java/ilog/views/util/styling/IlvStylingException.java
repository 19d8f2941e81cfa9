/*
 * Checked exception, carrying only a message, for a style sheet that cannot be set.
 */
package ilog.views.util.styling;

/**
 * Thrown when a style sheet cannot be set.
 */
public class IlvStylingException extends Exception
{
    public IlvStylingException(String message)
    {
        super(message);
    }
}
