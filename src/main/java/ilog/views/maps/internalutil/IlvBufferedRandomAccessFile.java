/*
 * Serves reads from a byte array that is refilled from the underlying file, so that reading values
 * one at a time does not reach the disk for each byte. The fields bufferStart, bufferLength and
 * bufferPos describe a window of the file. fill advances that window, and read, seek and
 * getFilePointer work in logical positions inside it rather than through the underlying file
 * pointer.
 */
package ilog.views.maps.internalutil;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A read-only random access file that reads its bytes through a buffer, so that the
 * readers of binary map formats can read values one at a time at little cost.
 */
public class IlvBufferedRandomAccessFile extends RandomAccessFile
    implements IlvRandomAccessDataInput {

    private final byte[] buffer;
    /** File position of the first byte of the buffer. */
    private long bufferStart;
    /**
     * Number of valid bytes in buffer. The underlying file pointer always sits at bufferStart +
     * bufferLength, and both fill and seek rely on that.
     */
    private int bufferLength;
    /**
     * Index of the next byte to return, from 0 to bufferLength.
     */
    private int bufferPos;

    /**
     * Opens a file for reading with a buffer of 4096 bytes.
     */
    public IlvBufferedRandomAccessFile(String name) throws IOException {
        this(name, 4096);
    }

    /**
     * Opens a file for reading with a buffer of <code>size</code> bytes.
     */
    public IlvBufferedRandomAccessFile(String name, int size) throws IOException {
        super(name, "r");
        buffer = new byte[size];
    }

    private boolean fill() throws IOException {
        // Moves the window past the bytes already consumed. For example, with 4096 bytes buffered
        // from position 0, the next fill starts at 4096, which is where the underlying pointer is.
        bufferStart += bufferLength;
        int n = super.read(buffer, 0, buffer.length);
        // super.read returns -1 at end of file; clamping it to 0 keeps the next fill from moving
        // bufferStart backwards.
        bufferLength = Math.max(n, 0);
        bufferPos = 0;
        return n > 0;
    }

    public int read() throws IOException {
        if (bufferPos >= bufferLength && !fill())
            return -1;
        // Masking turns the signed byte into 0..255, so -1 only ever means end of file.
        return buffer[bufferPos++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (bufferPos >= bufferLength && !fill())
            return -1;
        // Copies only what is left in the buffer and never refills during the call, so the count
        // may be less than len; callers that need len bytes must loop.
        int n = Math.min(len, bufferLength - bufferPos);
        System.arraycopy(buffer, bufferPos, b, off, n);
        bufferPos += n;
        return n;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public long getFilePointer() {
        return bufferStart + bufferPos;
    }

    public void seek(long pos) throws IOException {
        // The end of the window counts as inside: seeking there sets bufferPos to bufferLength,
        // and the next read refills from the matching file position. Example: with a window from
        // 4096 to 8192, seek(5000) sets bufferPos to 904 without touching the disk.
        if (pos >= bufferStart && pos <= bufferStart + bufferLength) {
            bufferPos = (int)(pos - bufferStart);
        } else {
            super.seek(pos);
            bufferStart = pos;
            bufferLength = 0;
            bufferPos = 0;
        }
    }

    /**
     * Closes the file, ignoring errors.
     */
    public void finalize() {
        try {
            close();
        } catch (IOException e) {
        }
    }
}
