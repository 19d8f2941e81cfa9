/*
 * Parses a CADRG table of contents, read from a file or a URL, into an array of coverages, each
 * holding a grid of frames. The constructors run parse, which finds the signature and jumps past
 * the header and the reserved section. It then reads the coverage records, the frame records and
 * the string table that follows them. indexFrames then matches each frame's offset to a string to
 * set its path name, and sorts frames into legend and overview lists. The input stream stays open
 * until dispose or finalization.
 */
package ilog.views.maps.format.cadrg;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.IlvMapInput;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * The <code>IlvCADRGTocReader</code> reads a CADRG table of contents file.
 * 
 * <p>
 * The table of contents file is composed of several sections:
 * <br>1/ File headers
 * <br>2/ Coverage tables
 * <br>3/ Frame tables
 * <br>
 */

public class IlvCADRGTocReader
{
    private IlvMapInput input;

    /**
     * Set by readTableHeader, which must run before readFrames and readStringTable use these
     * counts.
     */
    private int frameCount;
    private short recordCount; // not used
    private short stringCount;

    private IlvCADRGCoverage[] coverages;
    /**
     * Maps the input index where each string starts to its text; indexFrames sets it to null once
     * it has been used.
     */
    private Hashtable stringsByOffset = new Hashtable();

    private Vector legendFrames = new Vector();
    private Vector overviewFrames = new Vector();

    // the file name or URL of the table of contents file.
    String source;
    /**
     * Closed by dispose; the file constructor keeps the FileInputStream here rather than its
     * buffered wrapper.
     */
    private InputStream stream = null;
    /**
     * Passed to every coverage so that a layer can save whether its source is a URL.
     */
    private boolean fromUrl = false;
 
    /**
     * Construct a <code>IlvCADRGTocReader</code> from a table of contents
     * file where <code>filename</code> is the file name of the CADRG db.
     * 
     * @param filename the CADRG table of contents' name.
     * @see IlvCADRGTocReader#IlvCADRGTocReader(URL)
     */
    public IlvCADRGTocReader(String filename)
	throws FileNotFoundException, IOException, IlvMapFormatException
    {
	FileInputStream fileStream = new FileInputStream(filename);
	stream = fileStream;
        DataInputStream dataStream = 
            new DataInputStream(new BufferedInputStream(fileStream));

        input = new IlvMapInput(dataStream);
	this.source = filename;
	// parse must finish before indexFrames, which needs both the frame grid and the string table.
	parse();
	indexFrames();
    }

    /**
     * Construct a <code>IlvCADRGTocReader</code> from a table of contents
     * file where <code>url</code> is the URL of the CADRG db.
     * 
     * @param url the CADRG table of contents' name.
     * @see IlvCADRGTocReader#IlvCADRGTocReader(String)
     */
    public IlvCADRGTocReader(URL url)
	throws IOException, IlvMapFormatException
    {
	fromUrl = true;
	stream = url.openStream();
        DataInputStream dataStream = new DataInputStream(stream);

        input = new IlvMapInput(dataStream);
	this.source = url.toString();
	parse();
	indexFrames();
    }

    //---------------------
    // Internal Methods
    //---------------------
    
    //
    // Serial IO routines.
    //

    private void parse()
	throws IOException, IlvMapFormatException
    {
	// The order follows the file layout; each step reads from where the previous one stopped.
	readFileHeader();
	skipReservedSection();
	readCoverageSection();
	readIndexSection();
    }
    
    private void readFileHeader()
	throws IOException, IlvMapFormatException
    {
	findSignature();
	// Skips 16 bytes after the signature, then reads an int that setLocation uses to position the
	// input for the reserved section.
	input.skipBytes(16);
	
	// Now we have to move the stream to a specific location to read
	// the next section.
	int index = input.readBigInt();
	input.setLocation(index);
    }

    private void skipReservedSection()
	throws IOException
    {
	// This offset contains the size of the reserved section only 
	short offset = input.readBigShort(); 
	// Since we've read two bytes, we need to skip this amount minus two
	input.skipBytes(offset-2);
    }

    private void readCoverageSection()
	throws IOException
    {
	readCoverages();
    }

    private void readIndexSection()
	throws IOException
    {
	readTableHeader();
	readFrameSections();
    }

    private void readFrameSections()
	throws IOException
    {
	readFrames();
	readStringTable();
    }

    // Reads the strings, keyed by their offset in the input
    private void readStringTable()
	throws IOException
    {
	Long key;
	String s;

	// Each key is the input index before the length field, which is the value readFrames computes
	// as offset plus globalOffset. Strings are decoded with the platform default charset.
	for(int i=0;i<stringCount;i++) {
	    key = new Long(input.getIndex());
	    short len = input.readBigShort();
	    if (len < 0)
		throw new IOException("invalid string length: " + len);
	    byte[] stringBuffer = new byte[len];
	    input.read(stringBuffer, 0, len);
	    s = new String(stringBuffer);
	    stringsByOffset.put(key,s);
	}
    }

    private void readFrames()
	throws IOException
    {
	// Frame offsets are relative to the start of the frame table, so this index is added to each
	// of them.
	long globalOffset = input.getIndex();
	short zone, line, column;
	int offset;
	
	byte[] buffer = new byte[12];
	String s;

	// Each record takes 33 bytes: three shorts, an int, a 12-byte name and 11 skipped bytes. For
	// example, with globalOffset 1000 and offset 66, the frame key is 1066, which must be the
	// start of a string in the table.
	for(int i=0;i<frameCount;i++) {
	    zone = input.readBigShort();
	    line = input.readBigShort();
	    column = input.readBigShort();
	    offset = input.readBigInt();
	    input.read(buffer, 0, 12); 
	    s = new String(buffer, 0 ,12);
	    
	    // Skips the rest of the frame record
	    input.skipBytes(11);

	    // Zone, line and column come from the file, so they are checked before they index the
	    // coverage array and its frame grid.
	    if (zone < 0 || zone >= coverages.length)
		throw new IOException("invalid coverage index: " + zone);
	    if (line < 0 || line >= coverages[zone].getRows() ||
		column < 0 || column >= coverages[zone].getColumns())
		throw new IOException("invalid frame position: " +
				      line + ", " + column);

	    IlvCADRGFrame frame = 
		new IlvCADRGFrame(s, offset + globalOffset, line, column);
	    coverages[zone].setFrame(line, column, frame);
	}
    }

    private void readTableHeader()
	throws IOException
    {
	input.skipBytes(5);
	// frameCount and stringCount bound the loops in readFrames and readStringTable; recordCount is
	// read only to move past it.
	frameCount = input.readBigInt();
	stringCount = input.readBigShort();
	recordCount = input.readBigShort();
    }

    private void readCoverages()
	throws IOException
    {
	// Layout: 4 skipped bytes, a short count and 2 skipped bytes; then, for each coverage, 28
	// skipped bytes, eight corner doubles, four padding doubles and two ints.
	input.skipBytes(4);

	short coverageCount = input.readBigShort();
	if (coverageCount < 0)
	    throw new IOException("invalid coverage count: " + coverageCount);

	input.skipBytes(2);

	coverages = new IlvCADRGCoverage[coverageCount];

	// These four objects are refilled for every coverage record and passed to each coverage
	// constructor.
	IlvCoordinate ulc = new IlvCoordinate();
	IlvCoordinate urc = new IlvCoordinate();
	IlvCoordinate lrc = new IlvCoordinate();
	IlvCoordinate llc = new IlvCoordinate();

	double xl; // left xPaddLeft
	double xi; // inner left xPaddLeft
	double yt; // top yPaddTop
	double yi; // inner top yPaddTop

	int rows, columns;
	
	for(short i=0;i<coverageCount;i++) {
	    input.skipBytes(28);
	    // yPaddUlc
	    ulc.y = input.readBigDouble();
	    // xPaddUlc
	    ulc.x = input.readBigDouble();
	    // yPaddUrc
	    urc.y = input.readBigDouble();
	    // xPaddUrc
	    urc.x = input.readBigDouble(); 
	    // yPaddLrc
	    lrc.y = input.readBigDouble();
	    // xPaddLrc
	    lrc.x = input.readBigDouble();
	    // yPaddLlc
	    llc.y = input.readBigDouble();
	    // xPaddLlc
	    llc.x = input.readBigDouble();

	    xl = input.readBigDouble();
	    xi = input.readBigDouble();
	    yt = input.readBigDouble();
	    yi = input.readBigDouble();

	    rows = input.readBigInt();
	    columns = input.readBigInt();
	    
	    // Only coverages whose lower-right y lies within -90 to 90 receive corners and padding;
	    // the others are built from their row and column counts alone.
	    if(Math.abs(lrc.y)<= 90) {
		// The loop index becomes the coverage zone, which frame records refer to and which the
		// layer saves as coverageIndex.
		coverages[i] = 
		    new IlvCADRGCoverage(i, 
					 ulc, urc, lrc, llc, 
					 xl, xi, yt, yi, 
					 rows, columns,
					 source, fromUrl);
	    } else {
		coverages[i] = 
		    new IlvCADRGCoverage(i, rows, columns, source, fromUrl);
	    }
	}
    }

    private void findSignature()
	throws IOException, IlvMapFormatException
    {
	// Reads bytes until twelve comparisons in a row succeed; reaching end of input first raises a
	// format exception.
	try {
	    // Read until we found the "MIL-STD-2411" signature
	    while(input.readByte() != 'M' ||
		  input.readByte() != 'I' || 
		  input.readByte() != 'L' || 
		  input.readByte() != '-' || 
		  input.readByte() != 'S' || 
		  input.readByte() != 'T' || 
		  input.readByte() != 'D' || 
		  input.readByte() != '-' || 
		  input.readByte() != '2' || 
		  input.readByte() != '4' || 
		  input.readByte() != '1' || 
		  input.readByte() != '1') {
	    }
	} catch (EOFException e) {
	    throw new IlvMapFormatException("not a CADRG file");
	}
    }

    // Sets the path name of each frame from the string table and
    // collects the legend and overview frames
    private void indexFrames() {
	// Can run only once, from the constructors, because stringsByOffset is set to null at the end.
	IlvCADRGCoverage coverage;
	IlvCADRGFrame frame;
	for (int i=0; i<coverages.length; i++) {
	    coverage = coverages[i];
	    for(int row=0; row<coverage.getRows(); row++) {
		for(int column=0; column<coverage.getColumns(); column++) {
		    frame = coverage.getFrame(row, column);
		    if (frame != null) {
			long offset = frame.getOffset();
			String fname = (String)stringsByOffset.get(new Long(offset));
			frame.setPathName(fname);
			// A frame whose path is ./LEGEND/ is also listed as a legend frame, and one whose path
			// is ./ as an overview frame; both stay in the coverage grid.
			if (fname.equals("./LEGEND/"))
			    legendFrames.addElement(frame);
			else if (fname.equals("./"))
			    overviewFrames.addElement(frame);
		    }
		}
	    }
	}
	stringsByOffset = null;
    }

    //---------------------
    // Public Methods
    //---------------------

    public Enumeration getLegendFrames() {
	// Enumerates the lists that indexFrames filled.
	return legendFrames.elements();
    }

    public Enumeration getOverviewFrames() {
	return overviewFrames.elements();
    }

    public IlvCADRGCoverage[] getCoverages() {
	// Returns the internal array itself; the layer picks coverages from it by index.
	return coverages;
    }

    public void dispose() {
	// stream is set to null afterwards, so a second call does nothing; errors raised while closing
	// are ignored.
	if (stream!=null) {
	    try {
		stream.close();
	    } catch (IOException exc) {
	    }
	    stream=null;
	}
    }

    public void finalize() {
	// Closes the stream if dispose was never called.
	dispose();
    }
}
