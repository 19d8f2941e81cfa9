package ilog.views.maps.format.shapefile;

import ilog.jlm.Jlm;
import ilog.views.IlvUtil;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLookAheadFeatureIterator;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.attribute.IlvAttributeArray;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.IlvMapInput;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapMultiPointInterface;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.internalutil.IlvBufferedRandomAccessFile;
import ilog.views.maps.internalutil.IlvRandomAccessDataInput;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.rendering.IlvDefaultAreaRenderer;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvDefaultMultiPointRenderer;
import ilog.views.maps.rendering.IlvDefaultPointRenderer;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.shared.IlvProductCheck;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * Reader for the original (common) format for vector data introduced by ESRI. A
 * shape file consists of a main file (.shp) and index file (.shx) and a dBASE
 * file (.dbf). The main file contains the geometric data, the index file is
 * used for random access support.
 */
public class IlvSHPReader implements IlvLookAheadFeatureIterator {

    private IlvMapInput input;
    private DataInput dataInput = null;
    private boolean randomAccess = false;
    private IlvRandomAccessDataInput randomAccessInput = null;
    private IlvShapeFileIndex shapeIndex = null;
    private int shapeType;
    private IlvCoordinate upperLeft = new IlvCoordinate();
    private IlvCoordinate lowerRight = new IlvCoordinate();
    private double zMin;
    private double zMax;
    private double minMeasure;
    private double maxMeasure;
    private IlvMapFeature currentFeature = new IlvMapFeature();
    private IlvMapPoint point = new IlvMapPoint();
    private IlvMapMultiPoint multiPoint = new IlvMapMultiPoint();
    private IlvMapMultiCurve multiCurve = new IlvMapMultiCurve();
    private IlvMapMultiArea multiArea = new IlvMapMultiArea();
    private IlvDoubleAttribute[] measureAttributes = null;
    private IlvAttributeArray measureArray = null;
    private IlvDoubleAttribute[] zAttributes = null;
    private IlvAttributeArray zArray = null;
    /**
     * This holds the geometries of the current record's parts. They come from pointGeometries and
     * are refilled by each readParts call.
     */
    private Vector parts = new Vector(0, 0);
    private IlvMapMultiPointInterface[] pointGeometries = null;
    private int[] partIndices = null;
    private IlvCoordinate[] points = null;
    /**
     * This is the next free slot in points for the record being read.
     */
    private int pointOffset = 0;
    private IlvAttributeInfoProperty attributeInfo;
    private boolean attributeInfoSet = false;
    private IlvFeatureAttributeProperty attributeProperty;

    /**
     * This is the zero-based index of the next record to read. It also serves as the id given to
     * that record's feature.
     */
    int nextIndex = 0;
    private IlvCoordinateSystem coordinateSystem;
    private IlvProjection projection;

    /**
     * The NULL shape contains no data.
     */
    public final static int NULL = 0;
    /**
     * The POINT shape.
     */
    public final static int POINT = 1;
    /**
     * The POLYLINE shape (maps to a line string or a multi-curve).
     */
    public final static int POLYLINE = 3;
    /**
     * The POLYGON shape (maps to a polygon or a multi-area).
     */
    public final static int POLYGON = 5;
    /**
     * The MULTIPOINT shape.
     */
    public final static int MULTIPOINT = 8;
    /**
     * The POINTZ shape (POINT shape with three coordinates).
     */
    public final static int POINTZ = 11;
    /**
     * The POLYLINEZ shape (same as POLYLINE, but with three coordinates).
     */
    public final static int POLYLINEZ = 13;
    /**
     * The POLYGONZ shape (same as POLYGON, but with three coordinates).
     */
    public final static int POLYGONZ = 15;
    /**
     * The MULTIPOINTZ shape (same as MULTIPOINT, but with three coordinates).
     */
    public final static int MULTIPOINTZ = 18;
    /**
     * The POINTM shape (same as POINT, but with a measure).
     */
    public final static int POINTM = 21;
    /**
     * The POLYLINEM shape (same as POLYLINE, but with a measure).
     */
    public final static int POLYLINEM = 23;
    /**
     * The POLYGONM shape (same as POLYGON, but with a measure).
     */
    public final static int POLYGONM = 25;
    /**
     * The MULTIPOINTM shape (same as MULTIPOINT, but with a measure).
     */
    public final static int MULTIPOINTM = 28;
    /**
     * The MULTIPATCH shape.
     */
    public final static int MULTIPATCH = 31;

    /**
     * This is the byte position just after the current record. It is set by getNextFeature before
     * readShape runs.
     */
    private long recordEnd;

    /**
     * The flag starts true so that getAttributeInfo builds the Z/M structures before the first
     * record is read.
     */
    private boolean hasAttributes = true;

    static Class cachedDoubleAttributeClass;
    static Class cachedAttributeArrayClass;

    static {
        Jlm.registerPrettyName("JViews-Maps", "JViews Maps");
    }

    /**
     * Opens a Shapefile for reading. This is a convenience constructor.
     *
     * @param fileName the name of a Shapefile to open
     * @exception java.io.IOException if the file cannot be opened
     * @exception ilog.views.maps.format.IlvMapFormatException if the file doesn't
     *            appear to be a Shapefile
     */
    public IlvSHPReader(String fileName) throws IOException,
            IlvMapFormatException {
        this(fileName, null);
    }

    /**
     * Opens a Shapefile for reading. This is a convenience constructor.
     *
     * @param fileName The name of a Shapefile to open.
     * @param indexFile The name of an index file. It is possible to give
     *            <code>null</code> as argument. In this case, random access
     *            to the shape file will not be possible.
     * @exception java.io.IOException if the file cannot be opened
     * @exception ilog.views.maps.format.IlvMapFormatException if the file doesn't
     *            appear to be a Shapefile
     */
    public IlvSHPReader(String fileName, String indexFile) throws IOException,
            IlvMapFormatException {
        // The header is read by this(...) before the fields below are set. The cast relies on
        // getInput returning the random-access file passed to IlvMapInput.
        this(new IlvBufferedRandomAccessFile(fileName, 4096));
        dataInput = input.getInput();
        randomAccessInput = (IlvRandomAccessDataInput) dataInput;
        randomAccess = true;

        if (indexFile != null)
            shapeIndex = new IlvShapeFileIndex(indexFile);
    }

    /**
     * Opens a Shapefile for reading in streaming mode. In this mode, the file
     * has to be closed when you are done reading it (call
     * <code>dispose</code>). In this mode, random file access is not possible.
     *
     * @param url the url from which to open the shape file.
     * @exception java.io.IOException if the file cannot be opened
     * @exception ilog.views.maps.format.IlvMapFormatException if the file doesn't
     *            appear to be a Shapefile
     */
    public IlvSHPReader(URL url) throws IOException, IlvMapFormatException {
        this(new DataInputStream(new BufferedInputStream(url.openStream())));
        dataInput = input.getInput();
        randomAccess = false;
    }

    /**
     * Opens a Shapefile from an input stream.
     */
    public IlvSHPReader(DataInput in) throws IOException, IlvMapFormatException {
        // This constructor leaves dataInput null, so dispose does not close a stream supplied by
        // the caller. Random access stays off.
        input = new IlvMapInput(in);
        readHeader();
    }

    /**
     * Returns the info object for the attributes associated with the features
     * in this iterator.
     * This method returns a non null object if and only if the shape type is
     * one of: POINTZ, POLYLINEZ, POLYGONZ, MULTIPOINTZ, POINTM,
     *  POLYLINEM, POLYGONM, MULTIPOINTM.
     */
    public IlvAttributeInfoProperty getAttributeInfo() {
        if (!hasAttributes) return null;    // The last record carried no Z or M values
        if (!attributeInfoSet) {
            switch (shapeType) {
                case POINTZ:
                case POLYLINEZ:
                case POLYGONZ:
                case MULTIPOINTZ: {
                    String[] names = {"Z_shp", "Measure_shp"};
                    Class[] attrClass = new Class[2];
                    boolean[] editable = {true, true};
                    if (shapeType == POINTZ) {
                        // Point types carry one double per attribute, while other types carry an
                        // array with one value per point. The attribute classes are looked up once
                        // and kept in the static caches.
                        attrClass[0] =
                                cachedDoubleAttributeClass != null ? cachedDoubleAttributeClass :
                                        (cachedDoubleAttributeClass = findClass("ilog.views.maps.attribute.IlvDoubleAttribute"));
                        attrClass[1] =
                                cachedDoubleAttributeClass != null ? cachedDoubleAttributeClass :
                                        (cachedDoubleAttributeClass = findClass("ilog.views.maps.attribute.IlvDoubleAttribute"));
                    } else {
                        attrClass[0] =
                                cachedAttributeArrayClass != null ? cachedAttributeArrayClass :
                                        (cachedAttributeArrayClass = findClass("ilog.views.maps.attribute.IlvAttributeArray"));
                        attrClass[1] =
                                cachedAttributeArrayClass != null ? cachedAttributeArrayClass :
                                        (cachedAttributeArrayClass = findClass("ilog.views.maps.attribute.IlvAttributeArray"));
                    }
                    attributeInfo = new IlvAttributeInfoProperty(names, attrClass, editable);
                    attributeProperty =
                            new IlvFeatureAttributeProperty(attributeInfo,
                                                            new IlvFeatureAttribute[2]);
                }
                break;
                case POINTM:
                case POLYLINEM:
                case POLYGONM:
                case MULTIPOINTM: {
                    String[] names = {"Measure_shp"};
                    Class[] attrClass = new Class[1];
                    boolean[] editable = {true};
                    if (shapeType == POINTM) {
                        attrClass[0] =
                                cachedDoubleAttributeClass != null ? cachedDoubleAttributeClass :
                                        (cachedDoubleAttributeClass = findClass("ilog.views.maps.attribute.IlvDoubleAttribute"));
                    } else {
                        attrClass[0] =
                                cachedAttributeArrayClass != null ? cachedAttributeArrayClass :
                                        (cachedAttributeArrayClass = findClass("ilog.views.maps.attribute.IlvAttributeArray"));
                    }
                    attributeInfo = new IlvAttributeInfoProperty(names, attrClass, editable);
                    attributeProperty =
                            new IlvFeatureAttributeProperty(attributeInfo,
                                                            new IlvFeatureAttribute[1]);
                }
                break;
                case NULL:
                case POINT:
                case POLYLINE:
                case POLYGON:
                case MULTIPOINT:
                case MULTIPATCH:
                default:
                    attributeInfo = null;
                    break;
            }
            // The result is computed once per reader, because shapeType is fixed after the header.
            // Later calls only consult hasAttributes and the cached value.
            attributeInfoSet = true;
        }
        return attributeInfo;
    }


    /**
     * Closes the file. Additional memory and other system resources associated
     * with this stream will be released.
     *
     * After this method has been called, all operations on the stream will
     * result in undefined and probably illegal behavior.
     */
    public void dispose() {
        // Errors while closing are ignored, so dispose never throws.
        try {
            if (dataInput != null) {
                if (dataInput instanceof DataInputStream)
                    ((DataInputStream) dataInput).close();
                else if (dataInput instanceof IlvRandomAccessDataInput)
                    ((IlvRandomAccessDataInput) dataInput).close();
            }
            dataInput = null;
            randomAccessInput = null;

            if (shapeIndex != null) {
                shapeIndex.dispose();
                shapeIndex = null;
            }
        } catch (Exception ex) {
        }
        input = null;
    }

    /**
     * Closes the underlying input stream.
     */
    public void finalize() {
        dispose();
    }

    private void readHeader() throws IOException, IlvMapFormatException {
        IlvMapInput in = input;

        // The file code and file length are big-endian, while the version, shape type and bounds
        // are little-endian, as the Shapefile layout requires.
        int filecode = in.readBigInt();
        if (filecode != 9994)
            throw new IlvMapFormatException("Not a Shapefile (bad file code)");

        // This skips five unused 32-bit header fields. The file length that follows is read but
        // not used.
        in.skipBytes(20);
        in.readBigInt(); // file length
        IlvProductCheck.Check(2);
        Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion() + IlvUtil.GetMinorVersion() / (float)10);

        int version = in.readLittleInt();
        if (version != 1000)
            throw new IlvMapFormatException("Bad Shapefile version number");

        shapeType = in.readLittleInt();
        // The header gives Xmin, Ymin, Xmax, Ymax. Ymin goes to lowerRight and Ymax to upperLeft,
        // so y grows upward.
        upperLeft.x = in.readLittleDouble();
        lowerRight.y = in.readLittleDouble();
        lowerRight.x = in.readLittleDouble();
        upperLeft.y = in.readLittleDouble();
        zMin = in.readLittleDouble();
        zMax = in.readLittleDouble();
        minMeasure = in.readLittleDouble();
        maxMeasure = in.readLittleDouble();
    }

    /**
     * Gets the numeric code for the shapes contained in this file. The values
     * are expressed in small capital characters in the description of the
     * fields.
     */
    public final int getShapeType() {
        return shapeType;
    }

    /**
     * Returns a readable description of the shape type.
     */
    public String getShapeTypeDescription() {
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
     * Get the upper-left corner of the bounding box of the features in this
     * file.
     */
    public IlvCoordinate getUpperLeftCorner() {
        return new IlvCoordinate(upperLeft);
    }

    /**
     * Get the lower-right corner of the bounding box of the features in this
     * file.
     */
    public IlvCoordinate getLowerRightCorner() {
        return new IlvCoordinate(lowerRight);
    }

    /**
     * Gets the minimum Z coordinate of the features in this file.
     */
    public double getZMin() {
        return zMin;
    }

    /**
     * Gets the maximum Z coordinate of the features in this file.
     */
    public double getZMax() {
        return zMax;
    }

    /**
     * Gets the minimum M coordinate of the features in this file.
     */
    public double getMinMeasure() {
        return minMeasure;
    }

    /**
     * Gets the maximum M coordinate of the features in this file.
     */
    public double getMaxMeasure() {
        return maxMeasure;
    }

    /**
     * Reads a particular member of this stream by its index. The index is
     * maintained by an external file, so random access is fast. Without an
     * index file, random access is not supported.
     *
     * @param index The index of the data to read. The first shape has index 0.
     * @exception java.io.IOException
     * @exception java.lang.IllegalArgumentException if index is out of range
     * @exception java.lang.UnsupportedOperationException if the reader is not
     *            constructed with random access supported.
     */
    public IlvMapFeature getFeatureAt(int index) throws IOException {
        // Random access needs both an index file and a seekable input. Only the String
        // constructors provide the second.
        if (shapeIndex == null || !randomAccess)
            throw new UnsupportedOperationException("No index file.");
        if (index < 0 || index >= shapeIndex.getRecordCount()) {
            throw new IllegalArgumentException("Index out of range");
        }
        long offset = shapeIndex.getRecordOffset(index);
        // The index offset points at a record header, which getNextFeature reads first.
        randomAccessInput.seek(offset);
        // This keeps the feature id equal to the requested index. Sequential reads then continue
        // from index plus one.
        nextIndex = index;
        return getNextFeature();
    }

    /**
     * Reads the next feature in the map input stream. This method can be called
     * repeatedly until the end of the stream has been reached. After that,
     * calling this method again will yield <code>null</code>.
     * <p>
     * This method returns the same feature object updated with the new
     * geometries and attributes.
     * This object is configured using the attribute info
     * object attached to the reader, which depends on the shape
     * type of the features.
     *
     * @exception java.io.IOException IO error
     */
    public IlvMapFeature getNextFeature() throws IOException,
            IlvMapFormatException {
        // This must run before readShape, because the M and Z readers write into
        // attributeProperty, which is created here on the first call.
        getAttributeInfo();    // initializes the structures required to create the attributes
        try {
            int length = readRecordLength();
            // The position is taken after the 8-byte record header, so recordEnd marks the first
            // byte of the next record header. checkCounts and atRecordEnd both measure against it.
            long recordStart = input.getIndex();
            recordEnd = recordStart + length;
            currentFeature = (IlvMapFeature) readShape();
            long readBytes = input.getIndex();

            // The readers may stop before the end of the record, for example when they ignore the
            // box or the M/Z ranges. Skipping the rest keeps the stream on the next record header.
            // Nothing is rewound if a reader went past recordEnd.
            if (readBytes < recordStart + length)
                input.skipBytes(length - (int) (readBytes - recordStart));
            // The id is the zero-based record position, counted from the last seek or from the
            // start.
            currentFeature.setId(new Integer(nextIndex));
            nextIndex++;
        } catch (EOFException ignored) {
            return null;
        }
        currentFeature.setCoordinateSystem(coordinateSystem);
        return currentFeature;
    }

    /**
     * Skips the next feature in the feature stream.
     *
     * @return always <code>true</code>.
     * @exception java.io.IOException IO errors, including reaching the end of
     *            the stream
     */
    public boolean skipNextFeature() throws IOException {
        // At the end of the stream this throws EOFException from the header read rather than
        // returning false.
        int length = readRecordLength();
        input.skipBytes(length);
        nextIndex++;
        return true;
    }

    /**
     * Returns the index of the next feature to be read. The first feature has
     * index 0.
     */
    public int getNextFeatureIndex() {
        return nextIndex;
    }

    /**
     * Gets the Feature Id of the next feature in the stream.
     */
    public Object getNextFeatureId() throws IOException {
        return new Integer(getNextFeatureIndex());
    }

    private final int readRecordLength() throws IOException {
        IlvMapInput in = input;
        int recordNumber = in.readBigInt();
        int contentLen = in.readBigInt();
        // The record header gives the content length in 16-bit words, so it is doubled to get
        // bytes. A POINT record with contentLen 10 holds 20 bytes: 4 for the shape type and 16 for
        // two doubles.
        int recordLength = (contentLen * 2);
        return recordLength;
    }

    private final IlvMapFeature readShape() throws IOException {
        int type = input.readLittleInt();

        switch (type) {
            case NULL:
                return readNullShape();
            case POINT:
                return readPointShape();
            case POLYLINE:
                return readPolylineShape();
            case POLYGON:
                return readPolygonShape();
            case MULTIPOINT:
                return readMultiPointShape();
            case POINTZ:
                return readPointZShape();
            case POLYLINEZ:
                return readPolylineZShape();
            case POINTM:
                return readPointMShape();
            case POLYLINEM:
                return readPolylineMShape();
            case POLYGONZ:
                return readPolygonZShape();
            case MULTIPOINTZ:
                return readMultiPointZShape();
            case MULTIPOINTM:
                return readMultiPointMShape();
            case POLYGONM:
                return readPolygonMShape();
            default:
                throw new IlvMapFormatException("unknown type " + Integer.toString(type) + "(" + Integer.toHexString(
                        type) + ")" + " at position " + input.getIndex());
        }
    }

    /**
     * The Z and M sections of a record are optional. If the x/y part already reached recordEnd,
     * the feature is left without attributes. hasAttributes is then false, so getAttributeInfo
     * returns null until a later record carries Z or M values. Only the M and Z readers update
     * this flag.
     */
    private boolean atRecordEnd() {
        if (input.getIndex() == recordEnd) {
            currentFeature.setAttributeInfo(null);
            currentFeature.setAttributes(null);
            hasAttributes = false;
            return true;
        } else {
            hasAttributes = true;
            return false;
        }

    }

    /**
     * Creates the geometry for a null shape. The geometry created is
     * <code>null</code>.
     *
     * @return The feature holding the geometry.
     * @exception java.io.IOException IO error
     */
    protected IlvMapFeature readNullShape() throws IOException {
        currentFeature.setGeometry(null);
        currentFeature.setAttributes(null);
        currentFeature.setAttributeInfo(null);
        return currentFeature;
    }

    /**
     * Creates the geometry for a point shape.
     *
     * @return The feature holding the geometry.
     * @exception java.io.IOException IO error
     */
    protected IlvMapFeature readPointShape() throws IOException {
        readCoordinate(point.getPoint());
        currentFeature.setGeometry(point);
        currentFeature.setAttributes(null);
        currentFeature.setAttributeInfo(null);
        return currentFeature;
    }

    protected IlvMapFeature readPointMShape() throws IOException {
        IlvMapFeature feature = readPointShape();
        if (atRecordEnd()) return feature;
        IlvDoubleAttribute[] measures = readMeasureAttributes(1);
        feature.setAttributeInfo(getAttributeInfo());
        attributeProperty.unsafeSetAttribute(0, measures[0]);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }


    /**
     * A POINTZ record stores Z and then M after x/y, with no range fields. Slot 0 gets Z and slot
     * 1 gets M, matching the name order "Z_shp", "Measure_shp".
     */
    protected IlvMapFeature readPointZShape() throws IOException {
        IlvMapFeature feature = readPointShape();
        if (atRecordEnd()) return feature;
        IlvDoubleAttribute[] zValues = readZAttributes(1);
        attributeProperty.unsafeSetValue(0, new IlvDoubleAttribute(zValues[0]));
        IlvDoubleAttribute[] measures = readMeasureAttributes(1);
        attributeProperty.unsafeSetValue(1, (IlvDoubleAttribute)measures[0]);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }

    /**
     * Creates the geometry for a multipoint shape.
     *
     * @return The feature holding the geometry.
     * @exception java.io.IOException IO error
     */
    protected IlvMapFeature readMultiPointShape() throws IOException {
        skipBox();
        int nPoints = input.readLittleInt();
        // A multipoint record has no part array, so only the point bytes are checked against the
        // record size.
        checkCounts(0, nPoints);
        ensurePoints(nPoints);
        // Multipoint coordinates start at slot 0 of the pooled buffer for every record.
        pointOffset = 0;
        readPoints(nPoints, multiPoint);
        currentFeature.setGeometry(multiPoint);
        currentFeature.setAttributeInfo(null);
        currentFeature.setAttributes(null);
        return currentFeature;
    }

    protected IlvMapFeature readMultiPointMShape() throws IOException {
        IlvMapFeature feature = readMultiPointShape();
        if (atRecordEnd()) return feature;
        IlvMapMultiPoint mp = (IlvMapMultiPoint)feature.getGeometry();
        // The per-record M range is read only to move past it, and the values are not used.
        float mMin = (float)input.readLittleDouble();
        float mMax = (float)input.readLittleDouble();
        int size = mp.getPointCount();
        IlvDoubleAttribute[] measures = readMeasureAttributes(size);
        storeMeasures(attributeProperty, 0, measures, size);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }

    protected IlvMapFeature readMultiPointZShape() throws IOException {
        IlvMapFeature feature = readMultiPointShape();
        if (atRecordEnd()) return feature;
        IlvMapGeometry multiPoint = feature.getGeometry();
        // The record order is the Z range, the Z values, the M range, then the M values. The reads
        // must keep this sequence.
        float zMin = (float)input.readLittleDouble();
        float zMax = (float)input.readLittleDouble();
        int size = ((IlvMapMultiPoint)multiPoint).getPointCount();
        IlvDoubleAttribute[] zValues = readZAttributes(size);
        storeZValues(attributeProperty, 0, zValues, size);
        if (input.getIndex() < recordEnd) {
            float mMin = (float)input.readLittleDouble();
            float mMax = (float)input.readLittleDouble();
            IlvDoubleAttribute[] measures = readMeasureAttributes(size);
            storeMeasures(attributeProperty, 1, measures, size);
        } else
            attributeProperty.unsafeSetAttribute(1, null);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }


    /**
     * Creates the geometry for a polyline shape.
     *
     * @return The feature holding the geometry.
     * @exception java.io.IOException IO error
     */
    protected IlvMapFeature readPolylineShape() throws IOException {
        skipBox();
        readParts();
        int nParts = parts.size();
        IlvMapFeature feature = currentFeature;
        // readParts guarantees at least one part, so this branch means two or more parts.
        if (nParts != 1) {
            // The multi-curve is reused across records and must be emptied before the new parts
            // are added.
            multiCurve.removeAll();
            for (int i = 0; i < nParts; i++) {
                IlvMapLineString part = (IlvMapLineString) parts.elementAt(i);
                multiCurve.addCurve(part);
            }
            feature.setGeometry(multiCurve);
        } else {
            // Single line string
            IlvMapLineString curve =
                    (IlvMapLineString) parts.elementAt(0);
            feature.setGeometry(curve);
        }
        feature.setAttributeInfo(null);
        feature.setAttributes(null);
        return feature;
    }

    protected IlvMapFeature readPolylineMShape() throws IOException {
        IlvMapFeature feature = readPolylineShape();
        if (atRecordEnd()) return feature;
        IlvMapGeometry shape = feature.getGeometry();
        int nParts = 1;
        if (shape instanceof IlvMapMultiCurve) {
            nParts = ((IlvMapMultiCurve)shape).getCardinal();
        }

        // M values come one per point across all parts in record order, so the count is the total
        // of every line string's points.
        int size = 0;
        if (!(shape instanceof IlvMapLineString)) {
            for (int i= 0; i < nParts; i++) {
                size += ((IlvMapLineString)((IlvMapMultiCurve)shape).getCurve(i)).getPointCount();
            }
        } else {
            size = ((IlvMapLineString)shape).getPointCount();
        }
        float mMin = (float)input.readLittleDouble();
        float mMax = (float)input.readLittleDouble();
        IlvDoubleAttribute[] measures = readMeasureAttributes(size);
        storeMeasures(attributeProperty, 0, measures, size);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }

    protected IlvMapFeature readPolylineZShape() throws IOException {
        IlvMapFeature feature = readPolylineShape();
        if (atRecordEnd()) return feature;
        IlvMapGeometry shape = feature.getGeometry();
        int nParts = 1;
        if (shape instanceof IlvMapMultiCurve) {
            nParts = ((IlvMapMultiCurve)shape).getCardinal();
        }
        int size = 0;
        if (!(shape instanceof IlvMapLineString)) {
            for (int i= 0; i < nParts; i++){
                size += ((IlvMapLineString)((IlvMapMultiCurve)shape).getCurve(i)).getPointCount();
            }
        } else {
           size = ((IlvMapLineString)shape).getPointCount();
        }
        float zMin = (float)input.readLittleDouble();
        float zMax = (float)input.readLittleDouble();
        IlvDoubleAttribute[] zValues = readZAttributes(size);
        storeZValues(attributeProperty ,0, zValues, size);
        if (input.getIndex() < recordEnd) {
            float mMin = (float)input.readLittleDouble();
            float mMax = (float)input.readLittleDouble();
            IlvDoubleAttribute[] measures = readMeasureAttributes(size);
            storeMeasures(attributeProperty, 1, measures, size);
        } else
            attributeProperty.unsafeSetAttribute(1, null);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }

    /**
     * Creates the geometry for a polygon shape.
     *
     * @return The feature holding the geometry.
     * @exception java.io.IOException IO error
     */
    protected IlvMapFeature readPolygonShape() throws IOException {
        skipBox();
        readParts();
        // The multi-area is reused across records. It must be emptied here, because its cardinal
        // decides below whether one polygon or a multi-area is returned.
        multiArea.removeAll();
        int nParts = parts.size();
        // Build areas
        IlvMapPolygon areaToAdd =
                new IlvMapPolygon(
                        new IlvMapSegmentRing((IlvMapLineString) parts.elementAt(
                                0)));
        for (int i = 1; i < nParts; i++) {
            IlvMapLineString polygonPart = (IlvMapLineString) parts.elementAt(i);

            // A part whose start point lies inside the current exterior ring becomes a hole of
            // that polygon. Any other part closes the current polygon and starts a new one. Only
            // the most recent polygon is tested, so holes are recognized only when they directly
            // follow their outer ring.
            if (areaToAdd.getExteriorRing().contains(
                    polygonPart.getStartPoint()))
                areaToAdd.addInteriorRing(
                        new IlvMapSegmentRing(polygonPart));
            else {
                multiArea.addArea(areaToAdd);
                areaToAdd =
                        new IlvMapPolygon(
                                new IlvMapSegmentRing(polygonPart));
            }
        }
        // If no polygon was closed in the loop, the record had one outer ring, and a plain polygon
        // is returned instead of the multi-area.
        if (multiArea.getCardinal() == 0)
            currentFeature.setGeometry(areaToAdd);
        else {
            multiArea.addArea(areaToAdd);
            currentFeature.setGeometry(multiArea);
        }
        currentFeature.setAttributeInfo(null);
        currentFeature.setAttributes(null);
        return currentFeature;
    }

    protected IlvMapFeature readPolygonMShape() throws IOException {
        IlvMapFeature feature = readPolygonShape();
        if (atRecordEnd()) return feature;
        IlvMapGeometry shape = feature.getGeometry();
        int nParts = 1;
        if (shape instanceof IlvMapMultiArea) {
            nParts = ((IlvMapMultiArea)shape).getCardinal();
        }
        int size = 0;
        IlvMapPolygon area;
        // Points of the exterior ring and of every interior ring are counted. This gives one
        // measure per point of the record, in the order the rings were read.
        for (int i= 0; i < nParts; i++) {
            if (shape instanceof IlvMapMultiArea )
                area = (IlvMapPolygon)((IlvMapMultiArea)shape).getArea(i);
            else
                area = (IlvMapPolygon)shape;
            size += ((IlvMapLineString)area.getExteriorRing().getOutline()).getPointCount();
            for (int ri = 0; ri < area.getInteriorRingCount(); ri++) {
                size += ((IlvMapLineString)area.getInteriorRing(ri).getOutline()).getPointCount();
            }
        }

        float mMin = (float)input.readLittleDouble();
        float mMax = (float)input.readLittleDouble();
        IlvDoubleAttribute[] measures = readMeasureAttributes(size);
        storeMeasures(attributeProperty, 0, measures, size);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }


    protected IlvMapFeature readPolygonZShape() throws IOException {
        IlvMapFeature feature = readPolygonShape();
        if (atRecordEnd()) return feature;
        IlvMapGeometry shape = feature.getGeometry();
        int nParts = 1;
        if (shape instanceof IlvMapMultiArea) {
            nParts = ((IlvMapMultiArea)shape).getCardinal();
        }
        int size = 0;
        IlvMapPolygon area;
        for (int i= 0; i < nParts; i++) {
            if (shape instanceof IlvMapMultiArea )
                area = (IlvMapPolygon)((IlvMapMultiArea)shape).getArea(i);
            else
                area = (IlvMapPolygon)shape;
            size += ((IlvMapLineString)area.getExteriorRing().getOutline()).getPointCount();
            for (int ri = 0; ri < area.getInteriorRingCount(); ri++) {
                size += ((IlvMapLineString)area.getInteriorRing(ri).getOutline()).getPointCount();
            }
        }
        float zMin = (float)input.readLittleDouble();
        float zMax = (float)input.readLittleDouble();
        IlvDoubleAttribute[] zValues = readZAttributes(size);
        storeZValues(attributeProperty, 0, zValues, size);
        if (input.getIndex() < recordEnd) {
            float mMin = (float)input.readLittleDouble();
            float mMax = (float)input.readLittleDouble();
            IlvDoubleAttribute[] measures = readMeasureAttributes(size);
            storeMeasures(attributeProperty, 1, measures, size);
        } else
            attributeProperty.unsafeSetAttribute(1, null);
        feature.setAttributeInfo(attributeInfo);
        feature.setAttributes(attributeProperty);
        return feature;
    }

    private void readCoordinate(IlvCoordinate coord) throws IOException {
        IlvMapInput in = input;
        coord.x = in.readLittleDouble();
        coord.y = in.readLittleDouble();
    }

    /**
     * The per-record box is four little-endian doubles, 32 bytes, and is not used.
     */
    private void skipBox() throws IOException {
        // Ignore box : bounding box of the shape.
        input.skipBytes(32);
    }


    /**
     * The pool grows to the larger of twice its length and size. Existing geometries are kept, and
     * new slots get fresh ones. A pool of 3 grows to 6 for size 5 and to 8 for size 8.
     */
    private void ensurePointGeometries(int size) {
        if (pointGeometries == null) {
            pointGeometries = new IlvMapMultiPointInterface[size];
            for (int i = 0; i < size; i++) {
                pointGeometries[i] = createPointGeometry();
            }
        } else if (pointGeometries.length < size) {
            IlvMapMultiPointInterface[] old = pointGeometries;
            if ((pointGeometries.length * 2) > size)
                pointGeometries = new IlvMapMultiPointInterface[pointGeometries.length * 2];
            else
                pointGeometries = new IlvMapMultiPointInterface[size];
            for (int i = 0; i < old.length; i++) {
                pointGeometries[i] = old[i];
            }
            for (int i = old.length; i < pointGeometries.length; i++) {
                pointGeometries[i] = createPointGeometry();
            }
        }
    }

    /**
     * The geometry kind follows the file's header shape type, not the type of each record.
     * Multipoint types get a multi-point, and all others get a line string.
     */
    private IlvMapMultiPointInterface createPointGeometry() {
        // Creates a geometry suited to the shape type
        if (shapeType == IlvSHPReader.POLYGON ||
                shapeType == IlvSHPReader.POLYGONZ ||
                shapeType == IlvSHPReader.POLYGONM) {
            return new IlvMapLineString();
        } else if (shapeType == IlvSHPReader.MULTIPOINT ||
                shapeType == IlvSHPReader.MULTIPOINTZ ||
                shapeType == IlvSHPReader.MULTIPOINTM) {
            return new IlvMapMultiPoint();
        } else {
            // POLYLINE and rest of types
            return new IlvMapLineString();
        }

    }

    /**
     * Old contents are not copied, because every part index is rewritten for each record before it
     * is used.
     */
    private void ensurePartIndices(int size) {
        if (partIndices == null) {
            partIndices = new int[size];
        } else if (partIndices.length < size) {
            if ((partIndices.length * 2) > size)
                partIndices = new int[partIndices.length * 2];
            else
                partIndices = new int[size];
        }
    }

    /**
     * The array grows like ensurePointGeometries, and every slot holds a coordinate object so
     * readPoints can fill it in place.
     */
    private void ensurePoints(int size) {
        if (points == null) {
            points = new IlvCoordinate[size];
            for (int i = 0; i < size; i++) {
                points[i] = new IlvCoordinate();
            }
        } else if (points.length < size) {
            IlvCoordinate[] old = points;
            if ((points.length * 2) > size)
                points = new IlvCoordinate[points.length * 2];
            else
                points = new IlvCoordinate[size];
            for (int i = 0; i < old.length; i++) {
                points[i] = old[i];
            }
            for (int i = old.length; i < points.length; i++) {
                points[i] = new IlvCoordinate();
            }
        }
    }

    private void readParts() throws IOException {
        IlvMapInput in = input;
        parts.setSize(0);
        pointOffset = 0;
        // Read number of parts and number of points
        int numParts = in.readLittleInt();
        int nPoints = in.readLittleInt();
        // At least one part is required, because the polyline and polygon readers always use
        // parts.elementAt(0).
        if (numParts < 1)
            throw new IlvMapFormatException("Bad number of parts " + numParts);
        checkCounts(numParts, nPoints);
        ensurePointGeometries(numParts);
        ensurePartIndices(numParts);
        ensurePoints(nPoints);
        int[] localPartIndices = partIndices;
        int previous = 0;
        for (int part = 0; part < numParts; part++) {
            // Read partIndices
            int partIndex = in.readLittleInt();
            // Part start indices must be non-decreasing and no greater than nPoints, so every part
            // length computed below is zero or more. With indices {0, 4} and nPoints 10, the parts
            // get 4 and 6 points.
            if (partIndex < previous || partIndex > nPoints)
                throw new IlvMapFormatException("Bad part index " + partIndex);
            localPartIndices[part] = partIndex;
            previous = partIndex;
        }
        IlvMapMultiPointInterface[] pGeometries = pointGeometries;
        for (int part = 0; part < numParts - 1; part++) {
            // Read points (all but last part)
            int n = localPartIndices[part + 1] - localPartIndices[part];
            readPoints(n, pGeometries[part]);
            parts.addElement(pGeometries[part]);
        }
        // Read last part
        // (separate because of different computation of number of points)
        int n = nPoints - (localPartIndices[numParts - 1]);
        readPoints(n, pGeometries[numParts - 1]);
        parts.addElement(pGeometries[numParts - 1]);
    }

    /**
     * Each part index takes 4 bytes and each point takes 16 bytes (two doubles). Counts that
     * cannot fit in the bytes left in the record are rejected before any buffer is grown. For
     * example, 2 parts and 10 points need 8 + 160 = 168 bytes. The products are computed in long
     * so huge counts cannot overflow into a small value.
     */
    private void checkCounts(int numParts, int nPoints) throws IlvMapFormatException {
        long remaining = recordEnd - input.getIndex();
        if (numParts < 0 || nPoints < 0 ||
                (long) numParts * 4L + (long) nPoints * 16L > remaining)
            throw new IlvMapFormatException("Bad number of points " + nPoints);
    }

    /**
     * Coordinates are written into the pooled IlvCoordinate objects starting at pointOffset.
     * pointOffset is reset once per record and advances across parts, so the parts of one record
     * never share a slot. The same objects are refilled by the next record.
     */
    private void readPoints(int nPoints,
                            IlvMapMultiPointInterface geometry) throws IOException {
        geometry.removeAll();
        IlvMapInput in = input;
        // Callers must have called ensurePoints with at least pointOffset plus nPoints, since the
        // buffer is indexed without a bounds check here.
        int offset = pointOffset;
        IlvCoordinate[] tmpPoints = points;

        for (int i = 0; i < nPoints; i++) {
            IlvCoordinate obj = tmpPoints[offset];
            obj.x = in.readLittleDouble();
            obj.y = in.readLittleDouble();
            geometry.addPoint(obj);
            offset++;
        }
        pointOffset = offset;
    }

    /**
     * The returned array is pooled and may be longer than nPoints, so only its first nPoints
     * entries belong to the current record. The same attribute objects are overwritten on the next
     * call, so attributes stored from them change with every record.
     */
    private IlvDoubleAttribute[] readMeasureAttributes(int nPoints) throws IOException {

        if (measureAttributes == null) {
            measureAttributes = new IlvDoubleAttribute[nPoints];
            for (int i = 0; i < nPoints; i++) {
                measureAttributes[i] = new IlvDoubleAttribute(0);
            }
        } else if (measureAttributes.length < nPoints) {
            IlvDoubleAttribute[] old = measureAttributes;
            int newLength = measureAttributes.length * 2;
            if (nPoints > newLength) newLength = nPoints;
            measureAttributes = new IlvDoubleAttribute[newLength];
            for (int i = 0; i < old.length; i++) {
                measureAttributes[i] = old[i];
            }
            for (int i = old.length; i < measureAttributes.length; i++) {
                measureAttributes[i] = new IlvDoubleAttribute(0);
            }
        }
        for (int i = 0; i < nPoints; i++) {
            double measure = input.readLittleDouble();
            measureAttributes[i].setValue(measure);
        }
        return measureAttributes;
    }


    /**
     * This works like readMeasureAttributes but keeps a separate pool, so Z and M values of the
     * same record do not overwrite each other.
     */
    private IlvDoubleAttribute[] readZAttributes(int nPoints) throws IOException {
        if (zAttributes == null) {
            zAttributes = new IlvDoubleAttribute[nPoints];
            for (int i = 0; i < nPoints; i++) {
                zAttributes[i] = new IlvDoubleAttribute(0);
            }
        } else if (zAttributes.length < nPoints) {
            IlvDoubleAttribute[] old = zAttributes;
            int newLength = zAttributes.length * 2;
            if (nPoints > newLength) newLength = nPoints;
            zAttributes = new IlvDoubleAttribute[newLength];
            for (int i = 0; i < old.length; i++) {
                zAttributes[i] = old[i];
            }
            for (int i = old.length; i < zAttributes.length; i++) {
                zAttributes[i] = new IlvDoubleAttribute(0);
            }
        }
        for (int i = 0; i < nPoints; i++) {
            double z = input.readLittleDouble();
            zAttributes[i].setValue(z);
        }
        return zAttributes;
    }

    /**
     * One shared IlvAttributeArray is resized and refilled for every record and placed in slot idx
     * of the shared property. A feature returned earlier therefore shows the latest record's
     * measures.
     */
    private void storeMeasures(IlvFeatureAttributeProperty fa,
                               int idx,
                               IlvDoubleAttribute[] measures,
                               int size) {
        if (measureArray == null) {
            measureArray = new IlvAttributeArray();
            measureArray.setCommonClass(
                    cachedDoubleAttributeClass != null ? cachedDoubleAttributeClass :
                            (cachedDoubleAttributeClass = findClass("ilog.views.maps.attribute.IlvDoubleAttribute")));
        }
        fa.unsafeSetAttribute(idx, measureArray);
        measureArray.setSize(size);
        for (int i = 0; i < size; i++) {
            measureArray.unsafeSetAttribute(i, measures[i]);
        }

    }

    /**
     * This uses its own array, separate from measureArray, so that slot 0 (Z) and slot 1 (M) of a
     * Z feature stay distinct.
     */
    private void storeZValues(IlvFeatureAttributeProperty fa,
                              int idx,
                              IlvDoubleAttribute[] zValues,
                              int size) {
        if (zArray == null) {
            zArray = new IlvAttributeArray();
            zArray.setCommonClass(
                    cachedDoubleAttributeClass != null ? cachedDoubleAttributeClass :
                            (cachedDoubleAttributeClass = findClass("ilog.views.maps.attribute.IlvDoubleAttribute")));
        }
        fa.unsafeSetAttribute(idx, zArray);
        zArray.setSize(size);
        for (int i = 0; i < size; i++) {
            zArray.unsafeSetAttribute(i, zValues[i]);
        }
    }


    /**
     * Get the source, for use by subclasses.
     */
    protected IlvMapInput getInput() {
        return input;
    }

    /**
     * Get the IlvProjection used by the reader
     */
    public IlvProjection getProjection() {
        return projection;
    }

    /**
     * Get the IlvCoordinateSystem used by the reader
     */
    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Set the IlvCoordinateSystem used by the reader. The projection used is
     * set accordingly.
     */
    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
        this.projection =
                IlvProjectionUtil.GetProjectionFromCoordinateSystem(coordinateSystem);
    }

    /**
     * Whether the data has a coordinate system or is simple coordinates.
     */
    public boolean isGeoreferenced() {
        return coordinateSystem != null;
    }

    /**
     * Return the default renderer for the read features.
     */
    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        // The renderer depends only on the header shape type. NULL, MULTIPATCH and unknown types
        // fall back to the generic renderer.
        switch (shapeType) {
            case POINT:
            case POINTZ:
            case POINTM:
                return new IlvDefaultPointRenderer();
            case POLYLINE:
            case POLYLINEZ:
            case POLYLINEM:
                return new IlvDefaultCurveRenderer();
            case POLYGON:
            case POLYGONZ:
            case POLYGONM:
                return new IlvDefaultAreaRenderer();
            case MULTIPOINT:
            case MULTIPOINTZ:
            case MULTIPOINTM:
                return new IlvDefaultMultiPointRenderer();
            default:
                return new IlvDefaultFeatureRenderer();
        }
    }

    /**
     * Failure to find one of the reader's own attribute classes is reported as an error, not as a
     * checked exception.
     */
    static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
