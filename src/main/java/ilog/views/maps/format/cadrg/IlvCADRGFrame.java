package ilog.views.maps.format.cadrg;

import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.net.URL;

/**
 * A CADRG frame is one cell of the grid of frames of a CADRG coverage. This class can be used to get information about each such frame within a coverage.
 */
public final class IlvCADRGFrame {

    private String          fileName    = null;

    private long            offset      = 0L;
    private String          pathName    = null;

    private int             row         = 0;
    private int             column      = 0;

    private IlvCADRGCoverage coverage    = null;

    private IlvCoordinate   
		upperLeftCache  = null;
    private IlvCoordinate   lowerRightCache = null;

    /**
     * The coverage stays null until IlvCADRGCoverage.setFrame links it, and the corner getters and
     * makeReader need it.
     */
    IlvCADRGFrame(String fileName,
		  long offset,
		  int row,
		  int column) {

	this.fileName = fileName;

	this.offset = offset;

	this.row = row;
	this.column = column;
    }

    /**
     * Returns the name of the file containing the frame image.
     * @return name of file containing the image of this frame
     */
    public final String getFileName() {
	return fileName;
    }

    /**
     * Returns the platform-dependent path of this CADRG frame.
     * @return path name of the frame
     */
    public final String getPathName() {
	return pathName;
    }

    final long getOffset() {
	return offset;
    }

    final void setPathName(String pathName) {
	this.pathName = pathName;
    }

    final void setCoverage(IlvCADRGCoverage coverage) {
	this.coverage = coverage;
    }

    /**
     * Returns the coverage associated with this frame.
     * @return coverage of this frame
     */
    public final IlvCADRGCoverage getCoverage() {
	return coverage;
    }

    /**
     * Returns an IlvCoordinate object that locates the UL-corner of the frame.
     * @return an IlvCoordinate corresponding to UL-corner of the frame, or null if no georeferencing information is available for this frame
     */
    public final IlvCoordinate getUpperLeftCorner() {
	if (upperLeftCache == null) {

	    // Construct it
	    
	    upperLeftCache = coverage.getUpperLeftCorner();
	    if (upperLeftCache == null)
		// no projection
		return null;
	    
	    // Offsets by whole frames. Example: frame width 5 and column 2 move x by 10.
	    upperLeftCache.x += coverage.getFrameWidth()*column;
	    upperLeftCache.y -= coverage.getFrameHeight()*row;
	}
	
	// A copy, so callers cannot alter the cache.
	return new IlvCoordinate(upperLeftCache);
    }

    /**
     * Returns an IlvCoordinate object that locates the LR-corner of the frame.
     * @return an IlvCoordinate corresponding to LR-corner of the frame, or null if no georeferencing information is available for this frame
     */
    public final IlvCoordinate getLowerRightCorner() {
	if (lowerRightCache == null) {

	    // Construct it
	    
	    lowerRightCache = coverage.getUpperLeftCorner();
	    // Nothing is cached when the coverage has no corners, so this check repeats on each call.
	    if (lowerRightCache == null)
		// no projection
		return null;
	    
	    // Shifts one frame further than the upper-left corner of this frame. Example: width 5 and
	    // column 2 add 15 to x.
	    lowerRightCache.x += coverage.getFrameWidth()*(column + 1);
	    lowerRightCache.y -= coverage.getFrameHeight()*(row + 1);
	}
	
	return new IlvCoordinate(lowerRightCache);
    }

    /**
     * Returns row index of this frame.
     * @return row index
     */
    public final int getRow() {
	return row;
    }

    /**
     * Returns column index of this frame.
     * @return column index
     */
    public final int getColumn() {
	return column;
    }

    /**
     * Returns a string representing this frame.
     * @return a string representation of this frame
     */
    public final String toString() {
	return pathName + fileName;
    }

    
    /**
     * Creates a frame reader associated with this frame.
     *
     * This method creates and returns an IlvCADRGFrameReader which is useful for reading data from the frame.
     *
     * @param transparent Flag indicating whether reader should make pixels with index 216 transparent in produced features.
     * @return a new frame reader associated with this frame 
     * @exception IOException when an I/O error occurs
     */
    public final IlvCADRGFrameReader makeReader(boolean transparent) throws IOException {
	// make a fileName
	// if fileName extension is A.TOC <-> upper case
	// else lowercase
	String tocPath = coverage.getTocPath();
	int length = tocPath.length();
	// The TOC path must have at least five characters. Its last five decide the case of the frame
	// path: A.TOC keeps it as is, anything else is lowercased.
	String ext = tocPath.substring(length-5, length);
	boolean lowercase = true;
	if (ext.equals("A.TOC")) {
	  lowercase = false;
	}
	String relativeName;
	if (lowercase) {
	  relativeName = getPathName().toLowerCase().substring(2)+getFileName().toLowerCase();
	} else {
	  relativeName = getPathName().substring(2)+getFileName();
	}
	// This check runs before the file name is built, so no '..' segment reaches the reader.
	checkRelativeName(relativeName);
	String fileName =  coverage.getTocPath().substring(0,length-5)+relativeName;
	IlvCADRGFrameReader reader;
	if (coverage.isRemote()) {
	  // Remote coverages open the composed string as a URL, so the TOC path must be in URL form.
	  reader = new IlvCADRGFrameReader(new URL(fileName), transparent);
	} else {
	  reader = new IlvCADRGFrameReader(fileName, transparent);
	}

	return reader;
  }

    private static void checkRelativeName(String name) throws IOException {
	// Splits on both forward slash and backslash, so either separator style is checked.
	String[] segments = name.split("[/\\\\]");
	for (int idx = 0; idx < segments.length; idx++) {
	    if (segments[idx].equals("..")) {
		throw new IOException("Invalid frame path: " + name);
	    }
	}
    }
}
