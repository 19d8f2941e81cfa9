package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.IlvMapInput;
import ilog.views.maps.internalutil.IlvBufferedRandomAccessFile;
import ilog.views.maps.internalutil.IlvRandomAccessDataInput;

import java.io.DataInput;
import java.io.IOException;

/**
 * A shape file index provides fast access to records in an
 * ESRI shapefile.
 * You can access a record at index i of its shape file by calling
 * the method getRecordOffset(i). Note that records are numbered from 0.
 * A shape file index is built from the index file (.shx)
 * written along with the shape file.
 */
public class IlvShapeFileIndex {

    private DataInput input = null;
    private boolean randomAccess = false;
    private IlvMapInput mapInput = null;
    private int shapeType;				
    private IlvCoordinate upperLeft = new IlvCoordinate();
    private IlvCoordinate lowerRight = new IlvCoordinate();
    private double zMin;
    private double zMax;
    private double minMeasure;
    private double maxMeasure;
    private int fileLength;
    /**
     * Index of the one cached .shx entry; -1 means no entry has been loaded yet.
     */
    private int currentRecord	= -1;
    private long recordOffset	= 0;
    private int recordLength = 0;

    /**
     * Constructor for a given filename. It uses a random access
     * file, thus it is faster.
     * @param filename The shape file name.
     */
    public IlvShapeFileIndex(String filename)
	throws IOException, IlvMapFormatException {
	// Uses a buffered random-access file with a 2048-byte buffer, so entries can be reached by
	// seek in any order.
	this(new IlvBufferedRandomAccessFile(filename, 2048));
    }

    /**
     * Constructor for a given input.
     * @param input The given input.
     */
    IlvShapeFileIndex(IlvRandomAccessDataInput input)
	throws IOException, IlvMapFormatException
    {
	this.input	 = input;
	// Selects the seek path in loadRecord.
	randomAccess = true;
	mapInput = new IlvMapInput(this.input);
	readHeader();
    }


    /**
     * Constructor for a given input.  Note that this constructor is
     * less efficient than the other constructors that take a filename
     * or an IlvRandomAccessInput as parameter because of less efficient
     * file accesses.
     * @param input The given input.
     */
    public IlvShapeFileIndex(DataInput input)
	throws IOException, IlvMapFormatException
    {
	this.input	 = input;
	// A plain DataInput can only move forward: entries must be asked for in non-decreasing order
	// or loadRecord throws.
	randomAccess = false;
	mapInput = new IlvMapInput(input);
	readHeader();
    }

    /**
     * Release the resources used by this index.
     */
    public void dispose() {
	try {
	    // Only random-access inputs are closed; a DataInput passed in by a caller stays open.
	    // Exceptions on close are ignored.
	    if (input != null && input instanceof IlvRandomAccessDataInput)
		((IlvRandomAccessDataInput)input).close();
	    input = null;
	} catch (Exception e) {};
    }

    public void finalize() {
	dispose();
    }

    /**
     * Returns the offset the record located at index i in the shape file
     * described by this index. Note that records are numbered from 0.
     * Note also that this method should be called with all arguments in
     * increasing order
     * for performance to be optimal.
     * @param index the integer index of the record for which the offset
     * is returned.
     * @return the offset the record located at index i in the shape file
     * described by this index.
     * @exception UnsupportedOperationException if the input implementation
     * does not implement the method
     * <code>IlvRandomAccessDataInput.seek</code>
     */
    public long getRecordOffset(int index) 
	throws IOException, UnsupportedOperationException {
	// Offset and length come from the same cached entry, so asking both for the same index reads
	// the .shx file once.
	if (index != currentRecord)
	    loadRecord(index);
	// Stored in 16-bit words; e.g. the first record normally sits at 50 words, byte offset 100.
	return 2*recordOffset;
    }

    /**
     * Returns the size of the record located at index i in the shape file
     * described by this index. Note that records are numbered from 0.
     * Note also that this method should be called with all arguments in
     * increasing order for performance to be
     * optimal.
     * @param index the integer index of the record for which the length
     * is returned.
     * @return the length of the record located at index i in the shape
     * file described by this index.
     * @exception UnsupportedOperationException if the input implementation
     * does not implement the method
     * <code>IlvRandomAccessDataInput.seek</code>.
     */
    public int getRecordLength(int index) 
	throws IOException, UnsupportedOperationException {
	if (index != currentRecord) 
	    loadRecord(index);
	// Content length in 16-bit words, doubled to bytes; it excludes the 8-byte record header.
	return 2*recordLength;
    }

    private void loadRecord(int record)
	throws IOException, UnsupportedOperationException {

	currentRecord = record;
	// Each .shx entry is 8 bytes (offset and length) after the 100-byte header; e.g. record 3
	// starts at 3 * 8 + 100 = 124.
	long offset		= (currentRecord * 8) + 100; // 50 * 2 bytes = 100
	if (randomAccess) {
	    if (record != currentRecord + 1)
		((IlvRandomAccessDataInput)input).seek(offset);
	} else {
	    // A stream cannot move back, so an entry before the current position cannot be reached.
	    if (offset < mapInput.getIndex())
		throw new UnsupportedOperationException("Input stream is not a file.");
	    mapInput.setLocation(offset);
	}
	// Both values are big-endian and in 16-bit words; the getters convert them to bytes.
	recordOffset   = mapInput.readBigInt();
	recordLength = mapInput.readBigInt();
    }

    // reads the header and saves it in attributes
    private void readHeader () throws IOException, IlvMapFormatException{
	if (mapInput.readBigInt() != 9994) 
	    throw new IlvMapFormatException("Not a shape file (bad file code)");
	mapInput.skipBytes(20);
	// File length in 16-bit words, header included; getRecordCount depends on it.
	fileLength = mapInput.readBigInt();
	if (mapInput.readLittleInt() != 1000) 
	    throw new IlvMapFormatException("Bad shape file version number");
	shapeType	 = mapInput.readLittleInt();
	upperLeft.x  = mapInput.readLittleDouble();
	lowerRight.y = mapInput.readLittleDouble();
	lowerRight.x = mapInput.readLittleDouble();
	upperLeft.y  = mapInput.readLittleDouble();
	zMin		 = mapInput.readLittleDouble();
	zMax		 = mapInput.readLittleDouble();
	minMeasure	 = mapInput.readLittleDouble();
	maxMeasure	 = mapInput.readLittleDouble();
    }

    /**
     * Returns the upperLeft Coordinate of the bounding rectangle of
     * this shape file.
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
    public double getZMin () {
	return zMin;
    }

    /**
     * Returns the maximum z value of the shapes included into this shape file.
     * @return The maximum z value.
     */
    public double getZMax () {
	return zMax;
    }

    /**
     * Returns the minimum measure of the shapes included into this shape file.
     * @return The minimum Measure value.
     */
    public double getMinMeasure () {
	return minMeasure;
    }

    /**
     * Returns the maximum measure of the shapes included into this shape file.
     * @return The maximum Measure value.
     */
    public double getMaxMeasure () {
	return maxMeasure;
    }

    /**
     * Returns the number of records in this index.
     * @return the number of records in this index.
     */
    public int getRecordCount() {
	// Header is 50 words and each entry 4 words; e.g. fileLength 90 gives (90 - 50) / 4 = 10
	// records.
	return (fileLength - 50)/4;
    }
}
