package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.IlvMapInput;
import ilog.views.maps.projection.IlvProjection;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * <code>IlvSHPBBoxReader</code> is a class that allows to read the bounding
 * box of each shape included in a shapefile without reading
 * any additional info about these shapes.
 */
final class IlvSHPBBoxReader {

    private IlvMapInput input;
    private DataInputStream fileStream = null;

    private int shapeType; // the type of the shapefile

    // The upper left coordinate of the shapefile.
    private IlvCoordinate upperLeft = new IlvCoordinate();
    // The lower right coordinate of the shapefile
    private IlvCoordinate lowerRight = new IlvCoordinate();

    // The minimum Z value
    private double zMin;
    // The maximum Z value
    private double zMax;

    // The minimum measure value
    private double minMeasure;
    // The maximum measure value
    private double maxMeasure;

    /**
     * Shared holder that readRect fills and returns for every record, so each call overwrites the
     * rectangle returned by the previous call; callers must copy it before reading on.
     */
    private IlvGeocodedRect rect = new IlvGeocodedRect();
    private IlvCoordinate point = new IlvCoordinate();

    /** Null shape. */
    public static final int NULL = 0;

    /** A 2D point. */
    public static final int POINT = 1;

    /** A polyline. */
    public static final int POLYLINE = 3;

    /** A polygon */
    public static final int POLYGON = 5;

    /** A collection of 2D points. */
    public static final int MULTIPOINT = 8;

    /** A point with 3 coordinates. */
    public static final int POINTZ = 11;

    public static final int POLYLINEZ = 13;

    public static final int POLYGONZ = 15;

    /** A collection of points with Z values. */
    public static final int MULTIPOINTZ = 18;

    /** A point with 2D location and one Measure value. */
    public static final int POINTM = 21;

    public static final int POLYLINEM = 23;

    public static final int POLYGONM = 25;

    /** A collection of points with 2D locations and a Measure value. */
    public static final int MULTIPOINTM = 28;

    public static final int MULTIPATCH = 31;

    /**
     * Reused corners for box bounds, overwritten on each record like rect and point.
     */
    IlvCoordinate minCorner = new IlvCoordinate(0.0, 0.0);
    IlvCoordinate maxCorner = new IlvCoordinate(0.0, 0.0);

    /**
     * Constructor for a given filename.
     * It creates a <code>BufferedInputStream(FileInputStream(filename))</code>
     * and sets the input corresponding to this inputStream.
     * @param filename The shape file name.
     */
    IlvSHPBBoxReader(String filename)
        throws IOException, IlvMapFormatException {
        // Only the filename and URL constructors set fileStream, so close() closes only streams
        // this class opened; a DataInput handed in by a caller stays open.
        this(new DataInputStream(
                 new BufferedInputStream(new FileInputStream(filename))));
        fileStream = (DataInputStream)(input.getInput());
    }

    /**
     * Constructor for a given URL.
     * It creates a <code>BufferedInputStream(url.openStream())</code> and
     * sets the input corresponding to this inputStream.
     * @param url The URL of the Shape file.
     */
    IlvSHPBBoxReader(URL url) throws IOException, IlvMapFormatException {
        this(new DataInputStream(new BufferedInputStream(url.openStream())));
        fileStream = (DataInputStream)(input.getInput());
    }

    /**
     * Constructor for a given input.
     * @param input The given input.
     */
    IlvSHPBBoxReader(DataInput input) throws IOException, IlvMapFormatException
    {
        // The header is read at construction, so the stream must be at offset 0 and is left at the
        // first record header (byte 100).
        this.input = new IlvMapInput(input);
        readHeader();
    }

    /**
     * Close this shape file.
     */
    void close() {
        try {
            if (fileStream != null)
                fileStream.close ();
            // Cleared so a second close() or the finalizer does nothing; close errors are ignored.
            fileStream = null;
        } catch (Exception e) {};
        input = null;
    }

    public void finalize() {
        close ();
    }
    
    // reads the header and saves it in attributes
    private void readHeader () 
        throws IOException, IlvMapFormatException {
        // The header mixes byte orders as the shapefile format requires: file code and file length
        // are big-endian, version and everything after are little-endian.
        if (input.readBigInt() != 9994) {
            throw new IlvMapFormatException("Not a shape file (bad file code)");
        }
        // Skips the unused header words between file code and file length.
        input.skipBytes(20);
        // The file length is not needed to read records sequentially and is discarded.
        input.readBigInt();
        if (input.readLittleInt() != 1000) {
            throw new IlvMapFormatException("Bad shape file version number");
        }
        // Header total: 4 + 20 + 4 + 4 + 4 + 8 doubles of 8 bytes = 100 bytes, where the first
        // record header starts.
        shapeType  = input.readLittleInt();
        // The header stores Xmin, Ymin, Xmax, Ymax in that order. Y grows upward, so the upper
        // left corner takes Xmin and Ymax and the lower right takes Xmax and Ymin; the read order
        // must not change.
        upperLeft.x  = input.readLittleDouble();
        lowerRight.y = input.readLittleDouble();
        lowerRight.x = input.readLittleDouble();
        upperLeft.y  = input.readLittleDouble();
        zMin       = input.readLittleDouble();
        zMax       = input.readLittleDouble();
        minMeasure = input.readLittleDouble();
        maxMeasure = input.readLittleDouble();
    }

    /**
     * Returns the type of the shapes included in this shape file.
     * @return 
     * One of 
     * {@link IlvSHPReader#NULL IlvSHPReader.NULL}
     * {@link IlvSHPReader#POINT IlvSHPReader.POINT}
     * {@link IlvSHPReader#POLYLINE IlvSHPReader.POLYLINE}
     * {@link IlvSHPReader#POLYGON IlvSHPReader.POLYGON}
     * {@link IlvSHPReader#MULTIPOINT IlvSHPReader.MULTIPOINT}
     * {@link IlvSHPReader#POINTZ IlvSHPReader.POINTZ}
     * {@link IlvSHPReader#POLYLINEZ IlvSHPReader.POLYLINEZ}
     * {@link IlvSHPReader#POLYGONZ IlvSHPReader.POLYGONZ}
     * {@link IlvSHPReader#MULTIPOINTZ IlvSHPReader.MULTIPOINTZ}
     * {@link IlvSHPReader#POINTM IlvSHPReader.POINTM}
     * {@link IlvSHPReader#POLYLINEM IlvSHPReader.POLYLINEM}
     * {@link IlvSHPReader#POLYGONM IlvSHPReader.POLYGONM}
     * {@link IlvSHPReader#MULTIPOINTM IlvSHPReader.MULTIPOINTM}
     * {@link IlvSHPReader#MULTIPATCH IlvSHPReader.MULTIPATCH}
     */
    final int getShapeType() {
        return this.shapeType;
    }

    /**
     * Returns the name of the shape type of the shapes included in this
     * shape file.
     * @return 
     * One of (in upper case)
     * {@link IlvSHPReader#NULL IlvSHPReader.NULL}
     * {@link IlvSHPReader#POINT IlvSHPReader.POINT}
     * {@link IlvSHPReader#POLYLINE IlvSHPReader.POLYLINE}
     * {@link IlvSHPReader#POLYGON IlvSHPReader.POLYGON}
     * {@link IlvSHPReader#MULTIPOINT IlvSHPReader.MULTIPOINT}
     * {@link IlvSHPReader#POINTZ IlvSHPReader.POINTZ}
     * {@link IlvSHPReader#POLYLINEZ IlvSHPReader.POLYLINEZ}
     * {@link IlvSHPReader#POLYGONZ IlvSHPReader.POLYGONZ}
     * {@link IlvSHPReader#MULTIPOINTZ IlvSHPReader.MULTIPOINTZ}
     * {@link IlvSHPReader#POINTM IlvSHPReader.POINTM}
     * {@link IlvSHPReader#POLYLINEM IlvSHPReader.POLYLINEM}
     * {@link IlvSHPReader#POLYGONM IlvSHPReader.POLYGONM}
     * {@link IlvSHPReader#MULTIPOINTM IlvSHPReader.MULTIPOINTM}
     * {@link IlvSHPReader#MULTIPATCH IlvSHPReader.MULTIPATCH}
     * Return UNKNOWN if it does not match with one of the identified
     * shape types.
     */
    String getShapeTypeName() {
        switch (shapeType) {
        case NULL:
            return "NULL";
        case POINT:
            return "POINT";
        case POLYLINE:
            return "POLYLINE";
        case POLYGON:
            return "POLYGON";
        case MULTIPOINT:
            return "MULTIPOINT";
        case POINTZ:
            return "3D POINT";
        case POLYLINEZ:
            return "3D POLYLINE";
        case POLYGONZ:
            return "3D POLYGON";
        case MULTIPOINTZ:
            return "3D MULTIPOINT";
        case POINTM:
            return "VALUED POINT";
        case POLYLINEM:
            return "VALUED POLYLINE";
        case POLYGONM:
            return "VALUED POLYGON";
        case MULTIPOINTM:
            return "VALUED MULTIPOINT";
        case MULTIPATCH:
            return "MULTI PATCH SURFACE";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Returns the upperLeft Coordinate of the bounding rectangle of this 
     * shape file.
     * @return The upperLeft corner of the bounding rectangle.
     */
    public IlvCoordinate getUpperLeftCorner () {
        return new IlvCoordinate(upperLeft);
    }

    /**
     * Returns the lower right Coordinate of the bounding rectangle of
     * this shape file.
     * @return The lower right corner of the bounding rectangle.
     */
    public IlvCoordinate getLowerRightCorner () {
        return new IlvCoordinate(lowerRight);
    }

    /**
     * Returns the minimum Z value of the shapes included into this shape file.
     * @return The minimum Z value.
     */
    double getZMin () {
        return zMin;
    }

    /**
     * Returns the maximum Z value of the shapes included into this shape file.
     * @return The maximum Z value.
     */
    double getZMax () {
        return zMax;
    }

    /**
     * Returns the minimum measure of the shapes included into this shape file.
     * @return The minimum Measure value.
     */
    double getMinMeasure () {
        return minMeasure;
    }

    /**
     * Returns the maximum measure of the shapes included into this shape file.
     * @return The maximum Measure value.
     */
    double getMaxMeasure () {
        return maxMeasure;
    }

    /**
     * Reads the content of the next record from this shape file.
     * @return The content of the record , or <CODE>null</CODE>
     *                 if there's no more record.
     */
    IlvGeocodedRect readRect ()
        throws IOException, IlvMapFormatException {
        IlvGeocodedRect bounds;
        try {
            // Content length in bytes, counted from after the 8-byte record header, so start is
            // taken after that header is read.
            int length = readRecordHeader(); // length in bytes
            long start = input.getIndex();
            bounds = readShapeBounds ();
            // Only the type and the bounds are read; Z, M, parts and points are skipped so the
            // next call starts on the next record header. E.g. a 20-byte POINTZ record is left
            // with 20 - 4 - 16 = 0 bytes and skips nothing.
            if (input.getIndex() < (start + length)) {
                // Skip the unread rest of the record
                int missing  = (length - (int)(input.getIndex() - start));
                input.skipBytes(missing);
            }
        } catch (EOFException ex) {
            // An end of file during any read, including one partway through a truncated record,
            // ends iteration with null rather than an exception.
            return null;
        }
        return bounds;
    }

    /**
     * Reads the next record header in the DataInput.
     * @return The length of the next record in bytes.
      */
    final int readRecordHeader() throws IOException {
        // The record number is read only to advance past it.
        input.readBigInt(); // record number (1-based)
        int length = input.readBigInt(); // record length in 16-bits words
        // E.g. a POINT record holds 4 + 16 = 20 bytes, stored as 10 words.
        return length*2; // record length in bytes
    }

    // Read the shape bounds at the current position.
    private final IlvGeocodedRect readShapeBounds() throws IOException {
        // Shape type is little-endian. The bounding box directly follows the type for every
        // multi-coordinate type, so one reader serves them all. MULTIPATCH, like any unlisted
        // value, reaches default and raises.
        int type = input.readLittleInt(); 
        switch(type) {
            // A null shape has no coordinates; the caller gets an empty rectangle, as null means
            // the end of the file.
            case NULL: rect.setRect(0, 0, 0, 0); return rect;

            // Point types carry no box; Z and M values after x, y are left for readRect to skip.
            case POINT: case POINTZ: case POINTM: 
                return readPointBounds();

            case POLYLINE:      case POLYGON:      case MULTIPOINT:       
            case POLYLINEZ:     case POLYGONZ:     case MULTIPOINTZ:  
            case POLYLINEM:     case POLYGONM:     case MULTIPOINTM:
            return readBoxBounds();

            default:
                throw new IlvMapFormatException("unknown type "
                                                + Integer.toString(type)
                                                + "("
                                                + Integer.toHexString(type)
                                                + ")"
                                                + " at position "
                                                + input.getIndex());
        }
    }

    /**
     * A point yields a degenerate rectangle with both corners at the same position.
     */
    private IlvGeocodedRect readPointBounds() throws IOException {
        point.x = input.readLittleDouble();
        point.y = input.readLittleDouble();
        rect.setCoordinates(point,point);
        return rect;
    }

    private IlvGeocodedRect readBoxBounds() throws IOException {
        // Local copy of the field for the four reads below.
        IlvMapInput input = this.input;
        minCorner.x = input.readLittleDouble();
        minCorner.y = input.readLittleDouble();
        // Box order in each record is Xmin, Ymin, Xmax, Ymax, so these are min and max corners,
        // unlike the upper left and lower right of the header.
        maxCorner.x = input.readLittleDouble();
        maxCorner.y = input.readLittleDouble();
        rect.setCoordinates(minCorner, maxCorner);
        return rect;
    }

    protected IlvMapInput getInput() {
        return input;
    }


    // Package private methods

    IlvMapInput getMapInput() {
        return input;
    }
    
    /**
     * No projection is read from the file; always null and not georeferenced.
     */
    public IlvProjection getProjection() {
        return null;
    }

    public boolean isGeoreferenced() {
        return false;
    }
}
