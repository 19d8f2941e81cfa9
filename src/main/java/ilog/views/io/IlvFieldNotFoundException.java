/*
 * Carries the missing key in its message, so a failed read names the field it looked for.
 */
package ilog.views.io;

/**
 * Thrown when a field is read by a key that the current object does not hold.
 */
public class IlvFieldNotFoundException extends IlvReadFileException
{
    public IlvFieldNotFoundException(String key)
    {
        super("field not found: " + key);
    }
}
