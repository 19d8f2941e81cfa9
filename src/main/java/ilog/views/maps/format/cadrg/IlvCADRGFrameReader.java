package ilog.views.maps.format.cadrg;

import ilog.jlm.Jlm;
import ilog.views.IlvUtil;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.IlvMapInput;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.internalutil.IlvBufferedRandomAccessFile;
import ilog.views.maps.projection.IlvAzimuthalEquidistantProjection;
import ilog.views.maps.projection.IlvGeographicProjection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.shared.IlvlI;

import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * This class helps to read a frame. It accesses the contents of a frame record by record.
 * 
 * <p>When a new reader instance is created, it takes the name of the file containing the frame as a parameter. 
 * It can alternatively take the pointer to an input stream object, which might be useful when the frame file is not accessible directly.</p> 
 * <p>The purpose of an IlvCADRGFrameReader is to produce at the request of the developer the records one by one, calling the getNextFeature method. 
 * Each record is defined as being a subset of the image data within a frame that can be represented as a rectangular IlvMapImage object. 
 * The getNextFeature () method returns an object of type 
 * IlvMapFeature containing the IlvMapImage object corresponding to it, or null if there are no more records left.</p>
 * @see IlvCADRGFrame
 */
public class IlvCADRGFrameReader implements IlvMapFeatureIterator
{

    // Input buffer
    private IlvMapInput     input                = null;

    // Compression lookup tables
    private int[][]         colorTable           = null;

    /**
     * 217 entries: the 216 palette colors plus index 216, which readColorTable fills as the blank
     * pixel.
     */
    private byte[]          alpha                = null;

    private byte[]          red                  = null;
    private byte[]          green                = null;
    private byte[]          blue                 = null;
    private byte[]          reserved             = null;

    // Section status information table
    private boolean[]       sectionDone          = null;

    // Section location and type information table
    private long[][]        sectionTable         = null;
    private int             sectionCount         = 0;

    // Block offset table information
    private long            tableOffset          = 7L;
    private long[]          blockOffsets         = null;

    // Corner locations
    private double          upperLeftLatitude    = 0;
    private double          upperLeftLongitude   = 0;
    private double          lowerLeftLatitude    = 0;
    private double          lowerLeftLongitude   = 0;
    private double          projectionParameter  = 0;
    private double          spacing              = 0;
    private double          upperRightLongitude  = 0;
    private double          upperRightLatitude   = 0;
    private double          lowerRightLatitude   = 0;
    private double          lowerRightLongitude  = 0;

    private IlvProjection        projection = null;
    private IlvCoordinateSystem  coordinateSystem = null;

    // Corners of frame
    private IlvCoordinate   upperLeftCorner      = null;
    private IlvCoordinate   lowerRightCorner     = null;

    // Dimensions of one image block (one sixth of the frame)
    private double frameWidth;
    private double frameHeight;

    // Whether pixels with index 216 are transparent
    private boolean         transparent          = false;

    private IlvBufferedRandomAccessFile
                            randomAccessFile     = null;

    private DataInputStream inputStream          = null;

    private int             frameIndex           = 0;
    private IlvMapFeature   feature              = null;
    private IlvMapImage     image                = null;
    private IndexColorModel colorModel = null;

    private boolean initialized;


    static {
	Jlm.registerPrettyName("JViews-Maps", "JViews Maps");
    }

    /**
     * Creates a reader on a local file for the specified frame.
     * @param fileName frame file name
     * @param transparent false to generate opaque pixels, true to generate transparent pixels for pixel values with an Index of 216 (80h)
     * @exception FileNotFoundException when the file cannot be found
     * @exception IOException  when an I/O error occurs
     * @exception IlvMapFormatException when an error occurs when analyzing the raster data
     */
    public IlvCADRGFrameReader(String fileName, boolean transparent) throws FileNotFoundException, IOException, IlvMapFormatException {
	this(new IlvBufferedRandomAccessFile(fileName), transparent);
	// Kept so that dispose can release the file.
	this.randomAccessFile = (IlvBufferedRandomAccessFile)input.getInput();
    }

    /**
     * Creates a reader on a remote file for the specified frame.
     * @param url frame url
     * @param transparent false to generate opaque pixels, true to generate transparent pixels for pixel values with an Index of 216 (80h)
     * @exception IOException  when an I/O error occurs
     * @exception IlvMapFormatException when an error occurs when analyzing the raster data
     */
    public IlvCADRGFrameReader(URL url, boolean transparent) throws IOException, IlvMapFormatException {
	this(new DataInputStream(url.openStream()),
	     transparent);
        this.inputStream = (DataInputStream)input.getInput();
    }

    /**
     * Creates a reader on a stream for the specified frame.
     * @param in frame input stream
     * @param transparent false to generate opaque pixels, true to generate transparent pixels for pixel values with an Index of 216 (80h)
     * @exception IOException  when an I/O error occurs
     * @exception IlvMapFormatException when an error occurs when analyzing the raster data
     */
    public IlvCADRGFrameReader(DataInput in, boolean transparent) throws IOException, IlvMapFormatException {
	IlvlI.Check(2);
	 Jlm.verifyKey("JViews-Maps", 
					(IlvUtil.GetVersion() + IlvUtil.GetMinorVersion() / 10.0f));
	
	this.transparent = transparent;
	this.input = new IlvMapInput(in);
	// Reads every section up to the image data, leaving the input at the first block.
	parseHeader();
    }

    /**
     * Processes the unread section with the lowest location. Returns true only for the image data
     * section (140), after which blocks are read sequentially from that point.
     */
    private boolean readNextSection() throws IOException, IlvMapFormatException {
	// Find the unread section with the lowest location
	int min = 0;
	boolean found = false;
	long[][] st = sectionTable;

	for (int idx = 0; idx < sectionCount; idx++) {
	    if (! sectionDone[idx]) {
		if (! found) {
		    min = idx;
		    found = true;
		}
		else if (st[idx][1] < st[min][1]) {
		    min = idx;
		}
	    }
	}
	if (! found) {
	    return false;
	}
	else {
	    sectionDone[min] = true;
	    input.setLocation(sectionTable[min][1]);
	}

	switch ((int)sectionTable[min][0]) {
	case 130:
	    // Corner coordinates
	    readCornerCoordinates();
	    break;
	case 131:
	    // Compression section
	    readCompressionSection();
	    break;
	case 132:
	    // Compression lookup table
	    readCompressionTable();
	    break;
	case 134:
	    // Ignored section
	    skipSection();
	    break;
	case 135:
	    // Color table
	    readColorTable();
	    break;
	case 136:
	    // Block offset table
	    readOffsetSection();
	    break;
	case 138:
	    // Block offsets
	    readBlockOffsets();
	    break;
	case 140:
	    // Image data
	    initImage();
	    return true;
	// Unknown section IDs are marked done and passed over.
	default:
	    return false;
	}
	return false;
    }

    private void parseHeader() throws IOException, IlvMapFormatException {
	seekHeader();
	// Get section information
	readLocationSection();
	sectionDone = new boolean[sectionCount];
	int bound = sectionCount;
	
	// At most one pass per section; the loop stops once the image data is reached.
	for (int idx = 0; idx < bound; idx++) {
	    if (readNextSection()) {
		break;
	    }
	}
    }

    private void readOffsetSection() throws IOException {
	// The value read here becomes the skip count used by readBlockOffsets.
	input.skipBytes(20);
	tableOffset = input.readBigUnsignedInt();
    }

    private void skipSection() throws IOException {
    }

    private void readColorTable() throws IOException {
	IlvMapInput in = input;

	// Skip the subheader
	in.skipBytes(57);

	alpha    = new byte[217];
	red      = new byte[217];
	green    = new byte[217];
	blue     = new byte[217];
	reserved = new byte[217];

	// 216 four-byte entries: red, green, blue and reserved. Alpha -1 is 0xFF, fully opaque.
	int size = 216;
	byte[] a = alpha;
	byte[] r = red;
	byte[] g = green;
	byte[] b = blue;
	byte[] rs = reserved;

	for (int idx = 0; idx < size; idx++) {
	    r[idx]  = in.readByte();
	    g[idx]  = in.readByte();
	    b[idx]  = in.readByte();
	    rs[idx] = in.readByte();
	    a[idx]  = -1;
	}
	// Transparent pixel
	r[216] = 0;
	g[216] = 0;
	b[216] = 0;
	rs[216] = 0;
	if (transparent) {
	    a[216] = 0;
	} else {
	    a[216] = -1;
	}
    }

    private void readBlockOffsets() throws IOException {
	IlvMapInput in = input;

	if (blockOffsets == null) {
	    // One offset per block, 6 by 6 = 36.
	    blockOffsets = new long[36];
	}

	in.skipBytes((int)tableOffset);

	long[] offsets = blockOffsets;

	int bound = 36;
	for (int idx = 0; idx < bound; idx++) {
	    offsets[idx] = in.readBigUnsignedInt();
	}
    }

    /**
     * The color table must already have been read, because the color model is built from its
     * arrays. The projection is set before the feature and the corners use it.
     */
    private void initImage() {
	
	initProjection(upperLeftLongitude, upperRightLatitude,
		       upperLeftLatitude, lowerLeftLatitude);

	colorModel = new IndexColorModel(8,217,red,green,blue,alpha);

	frameIndex = 0;
	// A single feature and image are reused for every block.
	feature = new IlvMapFeature();
	image = new IlvMapImage();
	feature.setGeometry(image);
	feature.setProjection(projection);
	initGeoreference();
    }

    private void initGeoreference() {
	upperLeftCorner = new IlvCoordinate();
	lowerRightCorner = new IlvCoordinate();

	if (! isGeoreferenced()) {
	    // Without georeferencing, corners are in pixels: 6 blocks of 256 give 1536.
	    lowerRightCorner.x = 1536;
	    lowerRightCorner.y = 1536;
	    frameWidth = 256;
	    frameHeight = 256;
	}
	else {
	    try {
		upperLeftCorner.x = IlvProjectionUtil.DegreeToRadian(upperLeftLongitude);
		upperLeftCorner.y = IlvProjectionUtil.DegreeToRadian(upperLeftLatitude);
		projection.forward(upperLeftCorner);
		
		lowerRightCorner.x = IlvProjectionUtil.DegreeToRadian(lowerRightLongitude);
		lowerRightCorner.y = IlvProjectionUtil.DegreeToRadian(lowerRightLatitude);
		projection.forward(lowerRightCorner);
	    } catch(IlvProjectionException e) {
	    }

	    // Example: x from 0 to 0.6 gives blocks 0.1 wide.
	    frameWidth = (lowerRightCorner.x - upperLeftCorner.x)/6;
	    frameHeight = (upperLeftCorner.y - lowerRightCorner.y)/6;
	}
    }

    private void readCompressionSection() throws IOException, IlvMapFormatException {
	IlvMapInput      in    = input;

	in.readBigUnsignedShort();
	// The first short is read and ignored; the second must be 4.
	if (in.readBigUnsignedShort() != 4) { 
	    throw new IlvMapFormatException("Bad compression Section");
	}
    }

    private void readCompressionTable() throws IOException, IlvMapFormatException {
	IlvMapInput in = input;

	in.skipBytes(6);

	// Four tables of 4096 entries, one per pixel row of a 4 by 4 tile. Each int packs four pixel
	// indices.
	colorTable = new int[4][1024*4];

	int[][] colors = colorTable;

	for (int idx = 0; idx < 4; idx++) {
	    in.readBigUnsignedShort();
	    // Each of the four subsections must declare 4096 entries, one per 12-bit index.
	    if (in.readBigUnsignedInt() != 4*1024) { 
		throw new IlvMapFormatException("Bad compression sub section");
	    }
	    in.skipBytes(8);
	}
	
	for (int idx1 = 0; idx1 < 4; idx1++) {
	    for (int idx2 = 0; idx2 < 4*1024; idx2++) {
		// Big-endian, so the high byte is the leftmost pixel.
		colors[idx1][idx2] = in.readBigInt();
	    }
	}
    }

    private void readLocationSection() throws IOException, IlvMapFormatException {
	IlvMapInput in = input;

	in.skipBytes(6);
	sectionCount = in.readBigUnsignedShort();
	in.skipBytes(2);

	// The section lengths read below must add up to this total.
	int check = in.readBigInt();

	long total = 0L;

	sectionTable = new long[sectionCount][2];

	long[][] locations = sectionTable;

	// Each entry is a 2-byte section ID, a 4-byte length and a 4-byte location.
	for (int idx = 0; idx < sectionCount; idx++) {
	    locations[idx][0]  = in.readBigUnsignedShort();
	    total              += in.readBigUnsignedInt();
	    locations[idx][1]  = in.readBigUnsignedInt();
	}
	if (total != (long)check) {
	    throw new IlvMapFormatException("bad format: location section incorrect");
	}
    }

    private void readCornerCoordinates() throws IOException {
	IlvMapInput in = input;

	upperLeftLatitude = in.readBigDouble();
	upperLeftLongitude = in.readBigDouble();

	upperRightLongitude = in.readBigDouble();
	upperRightLatitude = in.readBigDouble();

	lowerLeftLatitude = in.readBigDouble();
	lowerLeftLongitude = in.readBigDouble();

	lowerRightLatitude = in.readBigDouble();
	lowerRightLongitude = in.readBigDouble();

	in.readBigDouble();
	in.readBigDouble();
		
	// Zero means the frame has no georeferencing; see isGeoreferenced.
	projectionParameter = in.readBigDouble();
	spacing = in.readBigDouble();
    }

    private void seekHeader() throws IOException, IlvMapFormatException {
	// Search for the "MIL-C-89038" signature
	try {
	    // Scans byte by byte for the signature. Reaching the end first is reported as not a CADRG
	    // frame.
	    for (;;) {

		if (input.readByte() != (byte)'M') {
		    continue;
		}
		if (input.readByte() != (byte)'I') {
		    continue;
		}
		if (input.readByte() != (byte)'L') {
		    continue;
		}
		if (input.readByte() != (byte)'-') {
		    continue;
		}
		if (input.readByte() != (byte)'C') {
		    continue;
		}
		if (input.readByte() != (byte)'-') {
		    continue;
		}
		if (input.readByte() != (byte)'8') {
		    continue;
		}
		if (input.readByte() != (byte)'9') {
		    continue;
		}
		if (input.readByte() != (byte)'0') {
		    continue;
		}
		if (input.readByte() != (byte)'3') {
		    continue;
		}
		if (input.readByte() == (byte)'8') {
		    break;
		}
	    }
	} catch (EOFException eof) {
	    throw new IlvMapFormatException("not a CADRG frame");
	}

	// Skips 17 bytes after the signature, then jumps to the 4-byte big-endian header location.
	input.skipBytes(17);
	int headerOffset = input.readBigInt();
	input.setLocation(headerOffset);
    }

    private void initProjection(double ulLong, double urLat,
			        double ulLat, double llLat) {
	// Same zero test as isGeoreferenced.
	if (projectionParameter == 0) {
	    // No georeferencing information
	    projection = null;
	    coordinateSystem = null;
	    return;
	}

	if (ulLong == urLat && ulLat == llLat) {
	    // Item is in geographic coordinate system
	    projection = new IlvGeographicProjection();
	    projection.setDatum(IlvHorizontalShiftDatum.WGS84);
	    coordinateSystem = IlvGeographicCoordinateSystem.WGS84;
	}
	else {
	    // Polar projection
	    
	    projection = new IlvAzimuthalEquidistantProjection();
	    projection.setDatum(IlvHorizontalShiftDatum.WGS84);
	    
	    // The sign of the upper-left latitude picks the pole; the center is given in radians.
	    if (ulLat > 0.0)
		// North frame
		projection.setLLCenter(0.0, Math.PI/2);
	    else
		// South frame
		projection.setLLCenter(0.0, -Math.PI/2);
	    
	    coordinateSystem =
		new IlvProjectedCoordinateSystem("CADRG polar coordinate system", projection);
	}
    }


    /**
     * Returns projection used for this reader.
     * @return projection associated with this reader
     */
    public IlvProjection getProjection() {
	return projection;
    }



    /**
     * Returns the coordinate system associated with this reader.
     * @return coordinate system
     */
    public IlvCoordinateSystem getCoordinateSystem() {
	return coordinateSystem;
    }


    /**
     * Returns upper-left corner of frame.
     * @return upper-left corner of frame
     */
    public IlvCoordinate getUpperLeftCorner() {
	return new IlvCoordinate(upperLeftCorner);
    }

    /**
     * Returns lower-right corner of frame.
     * @return lower-right corner of frame
     */
    public IlvCoordinate getLowerRightCorner() {
	return new IlvCoordinate(lowerRightCorner);
    }




    public IlvFeatureRenderer getDefaultFeatureRenderer() {
	return new IlvDefaultImageRenderer();
    }

    /**
     * Disposes of resources.
     */
    public void dispose() {
	colorTable    = null;
	sectionTable  = null;
	sectionDone   = null;
	reserved      = null;
	blockOffsets  = null;

	// I/O errors on closing are ignored.
	try {
	    if (inputStream != null) {
		inputStream.close();
	    }
	    inputStream = null;
	    if (randomAccessFile != null) {
	        randomAccessFile.finalize();
	    }
		randomAccessFile = null;
	} catch (IOException e) {
	}
	// The reader cannot be read from after this.
	input = null;
    }
	
    /**
     * Disposes of resources.
     */
    public void finalize() {
	// A second dispose only reassigns null fields.
	dispose();
    }

    /**
     * Returns the feature holding the image of the next block of this frame. The same feature object is reused for each block.
     * @return the feature for the next block, or null if there are no more blocks to iterate
     * @exception IOException when an I/O error occurs
     */
    public IlvMapFeature getNextFeature() throws IOException {
	// Blocks are read in order from the current position. Each takes 64 by 32 groups of 3 bytes,
	// 6144 bytes in all, decoded into 256 by 256 pixels.
	if (frameIndex < 36) {
	    // An offset of 0xFFFFFFFF marks an absent block, which reads no bytes. With no offset
	    // table, every block is read.
	    if (blockOffsets == null || blockOffsets[frameIndex] != 0xFFFFFFFFl) {
		byte[] bytes = new byte[256*256];
		IlvMapInput tdb = input;
		int[][] ct = colorTable;
		boolean tr = transparent;
		for (int row = 0; row < 64; row++) {
		    for (int col = 0; col < 64; col += 2) {
			// Three bytes hold two 12-bit lookup indices
			int w = tdb.readUnsignedByte();
			int m = tdb.readUnsignedByte();
			int n = tdb.readUnsignedByte();
			// Example: bytes 0xAB, 0xCD, 0xEF give 0xABC here and 0xDEF below.
			int i = ((w << 4) | ((m >> 4) & 0xf));
			// In transparent mode, index 4095 fills the 4 by 4 tile with -40, which is 216
			// unsigned, the transparent palette entry.
			if (tr && i == 4095) {
			    // Tile origin, with four pixel rows per tile row. Example: row 1, column 2 give
			    // 1024 + 8 = 1032.
			    int bidx = (row*4*256 + col*4);
    			    for (int l = 0; l < 4; l++) {
				bytes[bidx] = -40;
				bytes[bidx+1] = -40;
				bytes[bidx+2] = -40;
				bytes[bidx+3] = -40;
				bidx += 256;
			    }
			} else {
		      for (int k = 0; k < 4; k++) {
  			// Row k of the tile; the high byte goes to the leftmost pixel.
  			int c = ct[k][i];
 			int bidx =  ((row*4 + k)*256 + col*4);
			bytes[bidx++] = (byte)((c >> 24) & 0xff);
			bytes[bidx++] = (byte)((c >> 16) & 0xff);
			bytes[bidx++] = (byte)((c >>  8) & 0xff);
			bytes[bidx  ] = (byte)(c & 0xff);
  			} //for(k
			  }
			i = ((m & 0xf) << 8) | (n);
			if (tr && i == 4095) {
			  int bidx = (row*4*256 + col*4);
    			  for (int l = 0; l < 4; l++) {
				// The +4 addresses the second tile, just right of the first.
				bytes[bidx+4] = -40;
				bytes[bidx+5] = -40;
				bytes[bidx+6] = -40;
				bytes[bidx+7] = -40;
				bidx += 256;
			    }
			} else {
		          for (int k = 0; k < 4; k++) {
  			    int c = ct[k][i];
 			    int bidx = ((row*4 + k)*256 + col*4);
			    bytes[bidx++ + 4] = (byte)((c >> 24) & 0xff);
			    bytes[bidx++ + 4] = (byte)((c >> 16) & 0xff);
			    bytes[bidx++ + 4] = (byte)((c >>  8) & 0xff);
			    bytes[bidx   + 4] = (byte)(c & 0xff);
  		   	  } // for(k
			} // else
		    } // for(col
		} // for(row
		image.imageProducer = new MemoryImageSource(256, 256, colorModel, bytes, 0, 256);
		// Blocks run row by row. Example: index 8 is column 2, row 1.
		image.upperLeftCorner.x = upperLeftCorner.x + (frameIndex % 6) * frameWidth;
		image.upperLeftCorner.y = upperLeftCorner.y - (frameIndex / 6) * frameHeight;
		image.lowerRightCorner.x = image.upperLeftCorner.x + frameWidth;
		image.lowerRightCorner.y = image.upperLeftCorner.y - frameHeight;
		frameIndex++;
		return feature;
	    }
			frameIndex++;
			// Recursion depth is at most 36.
			return getNextFeature();

	    }
	    // Returns null once all 36 blocks are done.
	    return null;
    }
  
  /**
   * Returns true if the image has some geo-referencing information.
   */
  
  public boolean isGeoreferenced(){
    return projectionParameter != 0;
  }
}
