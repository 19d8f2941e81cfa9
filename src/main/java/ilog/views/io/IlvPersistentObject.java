package ilog.views.io;

import java.io.IOException;

/**
 * An object that can be written to an <code>IlvOutputStream</code>.
 * Each implementation also has a public constructor taking an
 * <code>IlvInputStream</code>, through which it is read back.
 */
public interface IlvPersistentObject
{
    /**
     * Writes the fields of the object to the stream.
     */
    void write(IlvOutputStream stream) throws IOException;
}
