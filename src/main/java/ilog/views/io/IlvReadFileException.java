/*
 * An IOException subclass, so callers catching IOException also catch read failures and missing
 * fields.
 */
package ilog.views.io;

import java.io.IOException;

/**
 * Thrown when a persistent stream cannot be read.
 */
public class IlvReadFileException extends IOException
{
    public IlvReadFileException()
    {
    }

    public IlvReadFileException(String message)
    {
        super(message);
    }
}
