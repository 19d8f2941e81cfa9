/*
 * Parses the dBASE header once on opening: field names, types and widths become one attribute
 * description shared by every record, and the input is left at the first record. Records are then
 * decoded field by field at fixed offsets, either in sequence through getNextRecord or by index
 * through readRecord, which moves the input and the record counter together. Text fields use the
 * chosen charset; field names are always read as ISO-8859-1.
 */
package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.IlvMapInput;
import ilog.views.maps.internalutil.IlvBufferedRandomAccessFile;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the attribute records of a dBASE III file (.dbf), the attribute file of a shapefile.
 * Character, date and memo fields give string attributes, numeric fields integer attributes
 * when they have no decimals and fewer than 10 digits, double attributes otherwise, logical
 * fields boolean attributes. A blank value gives no attribute.
 */
public class IlvDBFReader {

    private IlvMapInput input;
    private int recordCount;
    private int headerLength;
    private int recordLength;
    /**
     * Field type after mapping, one of C, I, F or L, indexed like the fields of info; lengths
     * holds each field's width in bytes.
     */
    private char[] types;
    private int[] lengths;
    private IlvAttributeInfoProperty info;
    /**
     * Index, from 0, of the record getNextRecord reads next.
     */
    private int nextRecord;
    private Charset charset = StandardCharsets.ISO_8859_1;

    /**
     * Opens a file; its records can be read in any order.
     */
    public IlvDBFReader(String filename) throws IOException {
        this(new IlvBufferedRandomAccessFile(filename));
    }

    /**
     * Opens a URL; its records can only be read forward.
     */
    public IlvDBFReader(URL url) throws IOException {
        this(new DataInputStream(new BufferedInputStream(url.openStream())));
    }

    private IlvDBFReader(DataInput in) throws IOException {
        input = new IlvMapInput(in);
        readHeader();
    }

    private void readHeader() throws IOException {
        // Only the low three bits are compared, so higher bits of the first byte are ignored.
        int version = input.readUnsignedByte() & 0x07;
        if (version != 3)
            throw new IlvMapFormatException("Not a dBASE III file");
        input.skipBytes(3);
        recordCount = input.readLittleInt();
        headerLength = readLittleShort();
        recordLength = readLittleShort();
        input.skipBytes(20);
        // The header holds 32 fixed bytes, 32 per field and one terminator byte, so a header
        // length of 97 gives (97 - 33) / 32 = 2 fields.
        int count = (headerLength - 33) / 32;
        if (count < 0)
            throw new IlvMapFormatException("Bad header length " + headerLength);
        String[] names = new String[count];
        Class[] classes = new Class[count];
        boolean[] mandatory = new boolean[count];
        types = new char[count];
        lengths = new int[count];
        byte[] name = new byte[11];
        for (int i = 0; i < count; i++) {
            // A field descriptor takes 32 bytes: 11 for the name, type, 4 skipped, length,
            // decimals, 14 skipped; the name ends at its first zero byte.
            input.read(name, 0, 11);
            int n = 0;
            while (n < 11 && name[n] != 0)
                n++;
            names[i] = new String(name, 0, n, StandardCharsets.ISO_8859_1).trim();
            types[i] = (char)input.readUnsignedByte();
            input.skipBytes(4);
            lengths[i] = input.readUnsignedByte();
            int decimals = input.readUnsignedByte();
            input.skipBytes(14);
            switch (types[i]) {
            case 'N':
            case 'F':
                // Width 9 holds at most 999999999, which fits an int; width 10 could exceed the
                // int range, so it becomes a double.
                if (decimals == 0 && lengths[i] < 10) {
                    types[i] = 'I';
                    classes[i] = IlvIntegerAttribute.class;
                } else {
                    types[i] = 'F';
                    classes[i] = IlvDoubleAttribute.class;
                }
                break;
            case 'L':
                classes[i] = IlvBooleanAttribute.class;
                break;
            default:
                types[i] = 'C';
                classes[i] = IlvStringAttribute.class;
            }
        }
        info = new IlvAttributeInfoProperty(names, classes, mandatory);
        // Moving to headerLength skips the terminator and anything else before the first record.
        input.setLocation(headerLength);
    }

    private int readLittleShort() throws IOException {
        int lo = input.readUnsignedByte();
        // Low byte first: bytes 0x61 then 0x00 give 97.
        return lo | (input.readUnsignedByte() << 8);
    }

    /**
     * Sets the character set of the text fields, by name; <code>null</code> sets ISO-8859-1.
     */
    public void setStringEncoding(String encoding) {
        charset = encoding == null ? StandardCharsets.ISO_8859_1 : Charset.forName(encoding);
    }

    /**
     * Reads the next record.
     * @return the attributes of the record, or <code>null</code> after the last one.
     */
    public IlvFeatureAttributeProperty getNextRecord() throws IOException {
        if (nextRecord >= recordCount)
            return null;
        byte[] record = new byte[recordLength];
        try {
            // An EOFException here ends the reading like the last record, and nextRecord is not
            // advanced.
            input.read(record, 0, recordLength);
        } catch (EOFException e) {
            return null;
        }
        nextRecord++;
        IlvFeatureAttribute[] attributes = new IlvFeatureAttribute[types.length];
        int pos = 1; // after the deletion flag
        for (int i = 0; i < types.length; i++) {
            attributes[i] = decode(types[i], record, pos, lengths[i]);
            pos += lengths[i];
        }
        return new IlvFeatureAttributeProperty(info, attributes);
    }

    /**
     * Reads the record at <code>index</code>, counted from 0; the next record read by
     * {@link #getNextRecord} is the one after it.
     * @exception IlvMapFormatException if the reader reads a URL and the record lies before
     * the position reached.
     */
    public IlvFeatureAttributeProperty readRecord(int index) throws IOException {
        if (index < 0 || index >= recordCount)
            throw new IllegalArgumentException("Index out of range : " + index);
        // The long product keeps large offsets from overflowing int; with a 97-byte header and
        // 200-byte records, record 3 starts at byte 697.
        input.setLocation(headerLength + (long)index * recordLength);
        // Setting nextRecord first lets getNextRecord pass its bound check and leaves the counter
        // at index + 1.
        nextRecord = index;
        return getNextRecord();
    }

    private IlvFeatureAttribute decode(char type, byte[] record, int pos, int length) {
        // Trimming drops the padding blanks; a blank character field still gives an empty string
        // attribute.
        String text = new String(record, pos, length, charset).trim();
        switch (type) {
        case 'C':
            IlvStringAttribute s = new IlvStringAttribute();
            s.setString(text);
            return s;
        case 'L':
            // A blank or '?' value gives no attribute; T, t, Y or y give true, any other letter
            // false.
            if (text.length() == 0 || text.charAt(0) == '?')
                return null;
            return new IlvBooleanAttribute("TtYy".indexOf(text.charAt(0)) >= 0);
        default:
            if (text.length() == 0)
                return null;
            try {
                if (type == 'I')
                    return new IlvIntegerAttribute(Integer.parseInt(text));
                return new IlvDoubleAttribute(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                // a value made of asterisks overflowed its field
                return null;
            }
        }
    }

    /**
     * Closes the file.
     */
    public void dispose() {
        try {
            ((Closeable)input.getInput()).close();
        } catch (IOException e) {
        }
    }
}
