/*
 * Wraps a DataInput and counts every byte consumed through its methods, so the position is known
 * even on streams that cannot report it. Multi-byte values come from the big-endian DataInput
 * reads, and little-endian values are the same reads with their bytes reversed. setLocation seeks
 * when the input allows it and otherwise skips forward from the counted position. Reads made
 * directly on getInput() are not counted.
 */
package ilog.views.maps.format;

import ilog.views.maps.internalutil.IlvBufferedRandomAccessFile;
import ilog.views.maps.internalutil.IlvRandomAccessDataInput;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads the values of binary map files, in big-endian or little-endian byte order, from a
 * data input, and keeps the position reached.
 */
public class IlvMapInput {

    private final DataInput input;
    /** Bytes read so far, for inputs that do not know their position. */
    private long index;

    public IlvMapInput(DataInput input) {
        this.input = input;
    }

    /**
     * Returns the data input read.
     */
    public DataInput getInput() {
        return input;
    }

    /**
     * Returns the position reached in the source. For a buffered random access file, this is
     * its file pointer, which follows seeks made on the file itself.
     */
    public long getIndex() {
        // The file pointer takes precedence over the counter, so seeks made on the file itself are
        // reflected.
        if (input instanceof IlvBufferedRandomAccessFile)
            return ((IlvBufferedRandomAccessFile)input).getFilePointer();
        return index;
    }

    /**
     * Moves to position <code>location</code>: a random access input seeks, another input
     * skips forward.
     * @exception IlvMapFormatException if the input cannot move back to the location.
     */
    public void setLocation(long location) throws IOException {
        if (input instanceof IlvRandomAccessDataInput) {
            ((IlvRandomAccessDataInput)input).seek(location);
            // Keeps the counter in step with the seek.
            index = location;
            return;
        }
        // Without seeking only forward moves are possible: from 100, location 140 skips 40 bytes,
        // while location 60 throws.
        long current = getIndex();
        if (location < current)
            throw new IlvMapFormatException("Cannot move back from " + current + " to "
                                            + location);
        skipBytes(location - current);
    }

    /**
     * Skips <code>n</code> bytes.
     * @exception java.io.EOFException if the input ends first.
     */
    public void skipBytes(long n) throws IOException {
        while (n > 0) {
            // skipBytes takes an int and may skip fewer bytes than asked, so large counts go in
            // pieces of at most Integer.MAX_VALUE and the loop repeats until n reaches 0.
            int k = input.skipBytes((int)Math.min(n, Integer.MAX_VALUE));
            // When nothing is skipped, reading one byte either makes progress or throws
            // EOFException at the end, so the loop cannot spin forever.
            if (k <= 0) {
                input.readByte();
                k = 1;
            }
            n -= k;
            index += k;
        }
    }

    /**
     * Reads exactly <code>len</code> bytes into <code>b</code> at <code>off</code>.
     * @return <code>len</code>.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        // readFully returns only after all len bytes are in, or throws EOFException, so the
        // counter can add len.
        input.readFully(b, off, len);
        index += len;
        return len;
    }

    public byte readByte() throws IOException {
        byte b = input.readByte();
        index++;
        return b;
    }

    public int readUnsignedByte() throws IOException {
        int b = input.readUnsignedByte();
        index++;
        return b;
    }

    public short readBigShort() throws IOException {
        short s = input.readShort();
        index += 2;
        return s;
    }

    public int readBigUnsignedShort() throws IOException {
        int s = input.readUnsignedShort();
        index += 2;
        return s;
    }

    public int readBigInt() throws IOException {
        int i = input.readInt();
        index += 4;
        return i;
    }

    public long readBigUnsignedInt() throws IOException {
        // Undoes the sign extension: bytes FF FF FF FF give -1 as an int and 4294967295 here.
        return readBigInt() & 0xffffffffL;
    }

    public double readBigDouble() throws IOException {
        double d = input.readDouble();
        index += 8;
        return d;
    }

    public int readLittleInt() throws IOException {
        // readBigInt already counts the 4 bytes; bytes 01 00 00 00 read as 0x01000000 and reverse
        // to 1.
        return Integer.reverseBytes(readBigInt());
    }

    public double readLittleDouble() throws IOException {
        // The raw bits are reversed before they are turned into a double; reversing after the
        // conversion would scramble the value.
        long l = input.readLong();
        index += 8;
        return Double.longBitsToDouble(Long.reverseBytes(l));
    }
}
