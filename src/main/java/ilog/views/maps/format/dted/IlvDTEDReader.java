/*
 * Reads one DTED elevation cell from a file, a URL or any DataInput, and exposes it as a single
 * georeferenced raster feature. The constructor parses the header first: it scans for the header
 * mark, then reads the origin, the sample intervals and the matrix size. After that it allocates
 * the sample buffer and shifts the origin by half an interval. getNextFeature then reads every
 * data record, decodes the samples into a north-up row-major array, and wraps them in an
 * IlvMapRaster. It returns that feature only once. dispose closes whichever underlying file or
 * stream the constructor opened.
 */
package ilog.views.maps.format.dted;

import ilog.jlm.Jlm;
import ilog.views.IlvUtil;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.projection.IlvGeographicProjection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.rendering.IlvDefaultRasterRenderer;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.shared.IlvlI;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * <b>Use of this class requires the Maps license.</b>
 * This class allows the reading of DTED (Digital Terrain Elevation Data) files.
 * This format encodes a matrix of samples that correspond to the elevation
 * data at regular intervals along latitude and longitude within a block
 * of geographic coordinates.
 * The sample intervals along the latitude and longitude are defined in the
 * file header.
 * Samples are signed two-byte integers, ordered from south to north along
 * meridians of longitude.
 * The meridians are ordered from west to east.
 * The value -32768 indicates that no data is available.
 */
public class IlvDTEDReader implements IlvMapFeatureIterator {
    /**
     * Samples equal to this are stored as no-data and excluded from the minimum and maximum.
     */
    private static final short noDataValue = Short.MIN_VALUE;

    static {
        // Registers the product name used by the license check.
        Jlm.registerPrettyName("JViews-Maps",
                               "JViews Maps");
    }

    private IlvProjection    projection = new IlvGeographicProjection();
    /**
     * Either a RandomAccessFile or a DataInputStream, kept in file or stream so that dispose can
     * close it.
     */
    private DataInput        input;
    private RandomAccessFile file = null;
    private DataInputStream  stream = null;
    private double           originLatitude;
    private double           originLongitude;
    private double           longitudeInterval;
    private double           latitudeInterval;
    private int              rowCount = 0;
    private int              columnCount = 0;
    private short            minElevation;
    private short            maxElevation;
    private IlvMapFeature    feature = null;
    private IlvMapRaster   raster = null;
    /**
     * getNextFeature returns a feature on the first call only, because the records are consumed
     * from input.
     */
    private boolean          featureReturned = false;
    private short[]          elevations;

    /**
     * Constructor specifying the file name.
     * @param filename The name of the file
     * @throws IOException
     * @throws IlvMapFormatException
     * @throws FileNotFoundException
     */
    public IlvDTEDReader(String filename) throws IOException,
                IlvMapFormatException, FileNotFoundException {
        // The cast is valid because the delegated constructor stored this RandomAccessFile in
        // input.
        this(new RandomAccessFile(filename, "r"));
        file  = (RandomAccessFile)input;
    }

    /**
     * Constructor specifying an URL.
     * @param url The URL
     * @throws IOException
     * @throws IlvMapFormatException
     */
    public IlvDTEDReader(URL url) throws IOException,
                IlvMapFormatException {
        this(new DataInputStream(new BufferedInputStream(url.openStream())));
        stream = (DataInputStream)input;
    }

    /**
     * Constructor specifying a DataInput.
     * @param in The DataInput
     * @throws IOException
     * @throws IlvMapFormatException
     */
    public IlvDTEDReader(DataInput in) throws IOException, IlvMapFormatException {
        // The geographic projection uses the WGS84 datum, matching getCoordinateSystem.
        projection.setDatum(IlvHorizontalShiftDatum.WGS84);
        input = in;
        readHeader();
        IlvlI.Check(2);
        Jlm.verifyKey("JViews-Maps", IlvUtil.GetVersion()
                      + IlvUtil.GetMinorVersion()/10.0f);
        allocateBuffers();
        // Moves the origin from the first sample's position to the outer edge of its cell. With a
        // 30-second interval (0.008333°), an origin of 45 becomes 44.995833. This must follow
        // readHeader, which sets the intervals.
        originLatitude -= latitudeInterval / 2.0;
        originLongitude -= longitudeInterval / 2.0;
    }

    /**
     * The buffer needs columnCount and rowCount, so it can only be allocated after readMatrixSize.
     * With 121 by 121 samples it holds 14641 shorts.
     */
    private void allocateBuffers() {
        feature = new IlvMapFeature();
        elevations = new short[columnCount * rowCount];
        feature.setProjection(projection);
    }

    /**
     * Reads columnCount records, one per meridian from west to east. Each record holds rowCount
     * samples from south to north.
     */
    private void readElevations() throws IOException {
        byte val;
        DataInput in = input;
        do {
            val = in.readByte();
        } while ( val != (byte)0xAA);
        short[] elevs = elevations;
        // Here rc counts records (meridians) and cc counts samples per record, despite the names.
        int  rc = columnCount, cc = rowCount;
        short max = -32000;
        short min =  30000;
        // Takes the rowCount samples of two bytes each and the 4 bytes that follow them.
        byte[] buffer = new byte[2 * cc + 4];
        for (int i=0; i < rc; i++) {
            // skip the rest of the record header
            in.skipBytes(4 + 3);
            in.readFully(buffer, 0, 2 * cc + 4);
            int k = 0;
            for (int j=0; j < cc; j++) {
                int e1 = buffer[k++] & 255; // unsigned byte
                int e2 = buffer[k++] & 255;
                int val1;
                // The byte pair 0x80 0x00 marks no data.
                if (e1 == 0x80 && e2 == 0) {
                    val1 = noDataValue;
                }  else {
                    // Decodes a big-endian two's-complement value. The bytes 0xFF 0xFE give
                    // 255*256+254-65536 = -2, and 0x01 0x2C give 300.
                    if ((e1 & 0x80) != 0)
                        val1 = (int)((e1*256) + e2 - (256 * 256));
                    else
                        val1 = (int)((e1*256) + e2);
                    if (val1 > max)
                        max = (short)val1;
                    if (val1 < min)
                        min = (short)val1;
                }
                // Flips the sample order so that row 0 is the northernmost sample. With rowCount
                // 121, the southernmost sample (j = 0) lands in row 120 at column i.
                elevs[(cc - 1 - j) * rc + i] = (short)val1;
            }
            // Advances to the next record's sentinel. After the last record, running off the end
            // of the input is expected and ignored.
            try {
                while ((val = in.readByte()) != (byte)0xAA);
            }  catch (EOFException exc) {
            }
        }
        // If every sample is no-data, these keep their starting values of -32000 and 30000.
        maxElevation = max;
        minElevation = min;
    }

    /**
     * The longitude comes first, then the latitude. Each is eight ASCII bytes: three for degrees,
     * two for minutes, two for seconds and a hemisphere letter.
     */
    private void readOrigin() throws IOException {
        byte[] buffer = new byte[8];
        input.readFully(buffer, 0, 8);
        // Reformats the bytes for DMSToDegree. For example, "0030000W" becomes 003D00'00"W.
        String s = new String(buffer, 0, 3) + "D" +
            new String(buffer, 3, 2) + "'" +
            new String(buffer, 5, 2) + "\"" +
            (char)buffer[7]; // hemisphere character
        try {
            originLongitude = IlvProjectionUtil.DMSToDegree(s);
        } catch (IlvProjectionException e) {
            throw new IlvMapFormatException("bad origin longitude " + s);
        }

        input.readFully(buffer, 0, 8);
        s = (new String(buffer, 0, 3) + "D" +
            new String(buffer, 3, 2) + "'" +
            new String(buffer, 5, 2) + "\"" +
            (char)buffer[7]); // hemisphere character
        try {
            originLatitude = IlvProjectionUtil.DMSToDegree(s);
        } catch (IlvProjectionException e) {
            throw new IlvMapFormatException("bad origin latitude " + s);
        }
    }

    /**
     * Each interval is four ASCII digits in tenths of an arc second. For example, "0300" gives 30
     * seconds, which is 0.008333 degrees.
     */
    private void readIntervals() throws IOException {
        byte[] buffer = new byte[8];
        input.readFully(buffer, 0, 4);
        try {
            longitudeInterval =
                Integer.parseInt(new String(buffer, 0, 4)) / 10.0;
        } catch (NumberFormatException exc) {
            throw new IlvMapFormatException("Can't read the longitude interval");
        }
        longitudeInterval /= 3600;

        input.readFully(buffer, 0, 4);
        try {
            latitudeInterval =
                Integer.parseInt(new String(buffer, 0, 4)) / 10.0;
        } catch (NumberFormatException exc) {
            throw new IlvMapFormatException("Can't read the latitude interval");
        }

        latitudeInterval /= 3600;
    }

    /**
     * Reads the longitude-line count into columnCount, then the per-line sample count into
     * rowCount, each as four ASCII digits.
     */
    private void readMatrixSize() throws IOException {
        byte[] buffer = new byte[8];
        try {
            input.readFully(buffer, 0, 4);
            columnCount = Integer.parseInt((new String(buffer, 0, 4)));
            input.readFully(buffer, 0, 4);
            rowCount = Integer.parseInt((new String(buffer, 0, 4)));
        } catch (NumberFormatException exc) {
            throw new IlvMapFormatException("Can't read the matrix size");
        }
        if (columnCount < 0 || rowCount < 0)
            throw new IlvMapFormatException("Can't read the matrix size");
        // The size can only be checked against the data for files. Stream input is not checked
        // here.
        if (input instanceof RandomAccessFile) {
            RandomAccessFile raf = (RandomAccessFile)input;
            long remaining = raf.length() - raf.getFilePointer();
            // The product is computed as a long. With 121 by 121 samples, at least 29282 bytes
            // must remain.
            if ((long)columnCount * rowCount * 2 > remaining)
                throw new IlvMapFormatException("Can't read the matrix size");
        }
    }

    /**
     * Returns the maximum elevation of this DTED file.
     */
    public short getMaxElevation() {
        return maxElevation;
    }

    /**
     * Returns the minimum elevation of this DTED file.
     */
    public short getMinElevation() {
        return minElevation;
    }

    /**
     * The reads must follow the header layout exactly. After the mark come one byte, 16 origin
     * bytes, 8 interval bytes, 19 bytes that are skipped, then the 8 size bytes.
     */
    private void readHeader() throws IOException {
        try {
            // look for the "UHL" header mark
            while (input.readByte() != 0x55
                   || input.readByte() != 0x48
                   || input.readByte() != 0x4C) {
            }
        }  catch (EOFException exc) {
            throw new IlvMapFormatException("Not a DTED File");
        }
        input.skipBytes(1);
        readOrigin();
        readIntervals();
        input.skipBytes(19);
        readMatrixSize();
    }

    /**
     * Frees the resources used by this DTED file.
     */
    public void dispose() {
        // The close errors are ignored and every reference is cleared, so a second call does
        // nothing.
        try {
            if (file != null)
                file.close();
            file = null;
            if (stream != null)
                stream.close();
            stream = null;
        } catch (IOException exc) {
        }
        input = null;
    }

    /**
     * Closes the input if the reader is garbage-collected without dispose being called.
     */
    public void finalize() {
        dispose();
    }

    /**
     * Returns true to indicate that this reader is georeferenced.
     * @see #getProjection
     */
    public boolean isGeoreferenced() {
        return true;
    }

    /**
     * Returns the projection to use for this layer.
     */
    public IlvProjection getProjection() {
        return projection;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
        return IlvGeographicCoordinateSystem.WGS84;
    }

    /**
     * Returns the upper left corner of this raster layer.
     * @see #getLowerRightCorner
     */
    public IlvCoordinate getUpperLeftCorner() {
        // The originLatitude is the lower left corner latitude,
        // so the latitude extent is added to get the upper left corner latitude.
        double lat = originLatitude + (latitudeInterval * rowCount);
        return new IlvCoordinate(originLongitude, lat);
    }

    /**
     * Returns the lower right corner of this raster layer.
     * @see #getUpperLeftCorner
     */
    public IlvCoordinate getLowerRightCorner() {
        // The east edge is the shifted origin plus one interval per column. For 121 columns of
        // 0.008333°, -3.004167 becomes about -1.995833.
        double lon = originLongitude + (longitudeInterval * columnCount);
        return new IlvCoordinate(lon, originLatitude);
    }

    /**
     * This must be called before dispose, because it reads the data records from input.
     */
    public IlvMapFeature getNextFeature() throws IOException {
        if (featureReturned)
            return null;
        readElevations();
        // The raster wraps the elevations array and the constant no-data value directly. It uses
        // the half-interval-shifted corners.
        raster = new IlvMapRaster(getUpperLeftCorner(),
                                          getLowerRightCorner(),
                                          columnCount,
                                          rowCount,
                                          elevations,
                                          noDataValue);
        feature.setGeometry(raster);
        featureReturned = true;
        return feature;
    }

	public IlvFeatureRenderer getDefaultFeatureRenderer() {
		return new IlvDefaultRasterRenderer();
	}
}
