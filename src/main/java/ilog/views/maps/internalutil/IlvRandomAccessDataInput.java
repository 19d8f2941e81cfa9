package ilog.views.maps.internalutil;

import java.io.DataInput;
import java.io.IOException;

/**
 * A data input that can move to any position of its source.
 */
public interface IlvRandomAccessDataInput extends DataInput {

    /**
     * Moves to the byte at <code>pos</code>, counted from the start of the source.
     */
    void seek(long pos) throws IOException;

    /**
     * Releases the source.
     */
    void close() throws IOException;
}
