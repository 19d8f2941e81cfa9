package ilog.views.maps.format.cadrg;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvAzimuthalEquidistantProjection;
import ilog.views.maps.projection.IlvGeographicProjection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

/**
 * A class used to describe a CADRG coverage area of a data set.
 * 
 * <p>A coverage is a grid of frames, read from a CADRG Table Of Contents (TOC).</p>
 * 
 * <p>
 * A georeferenced coverage uses a geographic projection with the WGS84 datum, or an
 * azimuthal equidistant projection centered on the pole for polar coverages.
 * A coverage without georeferencing information has no projection and no coordinate system.</p>
 */
public class IlvCADRGCoverage {

    private boolean georeferenced;
    private IlvCoordinate upperLeftCorner;
    private IlvCoordinate lowerRightCorner;

    private double gridWidth;
    private double gridHeight;

    private double verticalInterval;
    private double horizontalInterval;

    private int rows;
    private int columns;

    int zone;

    private IlvProjection projection;
    private IlvCoordinateSystem coordinateSystem;

    private IlvCADRGFrame[][] frames;

    String tocPath;
    private boolean remote = false;

    
    /**
     * Builds a georeferenced coverage. Corner arguments are in degrees. Only the upper-left and
     * lower-right corners are kept, after being projected with the coverage projection.
     */
    IlvCADRGCoverage(int zone, 
		     IlvCoordinate upperLeft,
		     IlvCoordinate upperRight,
		     IlvCoordinate lowerLeft,
		     IlvCoordinate lowerRight,
		     double gridWidth,
		     double gridHeight,
		     double verticalInterval,
		     double horizontalInterval,
		     int rows,
		     int columns,
		     String tocPath,
		     boolean remote) {
	
	// This must be set before initProjection, which leaves the projection null when this flag is
	// false.
	georeferenced = true;
	this.zone = zone;

	// The projection has to exist before projectCorner calls its forward method.
	initProjection(upperLeft, upperRight, lowerLeft);
	upperLeftCorner = projectCorner(upperLeft);
	lowerRightCorner = projectCorner(lowerRight);

	this.gridWidth = gridWidth;
	this.gridHeight = gridHeight;

	this.verticalInterval = verticalInterval;
	this.horizontalInterval = horizontalInterval;

	this.rows = rows;
	this.columns = columns;

	this.tocPath = tocPath;
	this.remote = remote;
    }

    /**
     * Builds a coverage without georeferencing. Corners, projection and coordinate system stay
     * null, so the corner getters return null.
     */
    IlvCADRGCoverage(int zone,
		     int rows,
		     int columns,
		     String tocPath,
		     boolean remote) {

	georeferenced = false;
	this.zone = zone;
	this.rows = rows;
	this.columns = columns;

	this.remote = remote;

	this.tocPath = tocPath;
    }

    /**
     * The grid is allocated on the first call, sized from rows and columns, and row and column
     * must lie within it. The frame is also linked back to this coverage, which its corner getters
     * and makeReader need.
     */
    final void setFrame(short row, 
			short column,
			IlvCADRGFrame frame) {

	if (frames == null)
	    frames = new IlvCADRGFrame[rows][columns];

	frames[row][column] = frame;

	frame.setCoverage(this);
    }

    
    /**
     * Returns number of rows in coverage.
     * @return number of rows
     */
    public int getRows() {
	return rows;
    }

    /**
     * Returns number of columns in coverage.
     * @return number of columns
     */
    public int getColumns() {
	return columns;
    }

    /**
     * Returns width of frame in coverage.
     *
     * @return width of frame
     */
    public double getFrameWidth() {
	// Units are those of the projected corners. Example: upper-left x 0, lower-right x 30 and 6
	// columns give 5.
	return (lowerRightCorner.x - upperLeftCorner.x)/columns;
    }

    /**
     * Returns height of frame in coverage.
     *
     * @return height of frame
     */
    public double getFrameHeight() {
	// Upper minus lower, so the height is positive when y grows northward. Example: y from 40 down
	// to 10 over 3 rows gives 10.
	return (upperLeftCorner.y - lowerRightCorner.y)/rows;
    }


    final boolean isGeoreferenced() {
	return georeferenced;
    }

    /**
     * Returns frame at specified position.
     *
     * @param row number of row
     * @param column number of column
     * @return frame
     */
    public final IlvCADRGFrame getFrame(int row, int column) {
	// Cells never filled by setFrame hold null.
	return frames[row][column];
    }

    /**
     * Returns an IlvCoordinate object representing the coordinates of the upper-left corner of the coverage. 
     * If no georeferencing information is available for the coverage, this method returns <i>null</i>.
     * @return upper-left corner of the coverage; or <i>null</i> if no georeferencing information is available for this coverage.
     */
    public IlvCoordinate getUpperLeftCorner() {
	// A copy is returned so callers cannot move the stored corner.
	if (upperLeftCorner != null)
	    return new IlvCoordinate(upperLeftCorner);
	else
	    return null;
    }

    /**
     * Returns an IlvCoordinate object representing the coordinates of the lower-right corner of the coverage. 
     * If no georeferencing information is available for the coverage, this method returns <i>null</i>.
     * @return lower-right corner of the coverage; or <i>null</i> if no georeferencing information is available for this coverage.
     */
    public IlvCoordinate getLowerRightCorner() {
	if (lowerRightCorner != null)
	    return new IlvCoordinate(lowerRightCorner);
	else
	    return null;
    }

    
    /**
     * Returns vertical interval between two rows.
     *
     * @return vertical interval
     */
    public double getVerticalInterval() {
	return verticalInterval;
    }

    /**
     * Returns horizontal interval between two columns.
     *
     * @return horizontal interval
     */
    public double getHorizontalInterval() {
	return horizontalInterval;
    }

    /**
     * Returns the projection used by this coverage.
     *
     * @return projection
     */
    public IlvProjection getProjection() {
	return projection;
    }

    /**
     * Returns the coordinate system used by this coverage.
     *
     * @return coordinate system
     */
    public IlvCoordinateSystem getCoordinateSystem() {
	return coordinateSystem;
    }


    private void initProjection(IlvCoordinate upperLeft,
				IlvCoordinate upperRight,
				IlvCoordinate lowerLeft) {

	if (georeferenced) {

	    if (upperLeft.x == upperRight.x && upperLeft.y == lowerLeft.y) {
		// Item is in geographic coordinate system
		projection = new IlvGeographicProjection();
		projection.setDatum(IlvHorizontalShiftDatum.WGS84);
		coordinateSystem = IlvGeographicCoordinateSystem.WGS84;
	    } else {
		// Polar projection
		
		projection = new IlvAzimuthalEquidistantProjection();
		projection.setDatum(IlvHorizontalShiftDatum.WGS84);

		// The sign of the upper-left latitude picks the pole. The center is given in radians, PI/2
		// being 90 degrees.
		if (upperLeft.y > 0.0)
		    // North frame
		    projection.setLLCenter(0.0, Math.PI/2);
		else
		    // South frame
		    projection.setLLCenter(0.0, -Math.PI/2);

		coordinateSystem =
		    new IlvProjectedCoordinateSystem("CADRG polar coordinate system", projection);
	    }
	} else {
	    projection = null;
	    coordinateSystem = null;
	}
    }

    /**
     * Converts a corner from degrees to radians and projects it in place. If the projection
     * throws, the radian values are returned unprojected.
     */
    private IlvCoordinate projectCorner(IlvCoordinate coordinate) {
	IlvCoordinate c = 
	    new IlvCoordinate(IlvProjectionUtil.DegreeToRadian(coordinate.x),
			      IlvProjectionUtil.DegreeToRadian(coordinate.y));
	try {
	    projection.forward(c);
	} catch(IlvProjectionException e) {
	}
	return c;
    }


    final String getTocPath() {
	return tocPath;
    }

    /**
     * Returns an identifier for this coverage, built from the path of the
     * table of contents and the path of the first frame of the coverage.
     * @return the identifier, or <i>null</i> if there is no table of contents path or no frame
     */
    public String getName() {
	String path = getTocPath();
	if (path == null) {
	    return null;
	}
	// Drops the last five characters, the TOC file name, and keeps the directory with its trailing
	// separator. Example: /data/A.TOC gives /data/.
	String prefix=path.substring(0,path.length()-5);
	
	// Get the first frame of the coverage
	IlvCADRGFrame frame = null;
	int i=0;
	int cols = getColumns();
	int rows = getRows();
	// Scans column by column and stops at the first cell holding a frame.
	while (i<cols && frame==null) {
	    int j=0;
	    while (j<rows && frame==null) {
		frame=getFrame(j,i);
		j++;
	    }
	    i++;
	}
	
	// Assume that all the frames names of one coverage are finishing with the same id.
	if (frame != null) {
	    // The first two characters of the frame path are dropped, as in IlvCADRGFrame.makeReader.
	    return prefix+frame.getPathName().substring(2);
	} else return null;
    }
 
    final boolean isRemote() {
	return remote;
    }
}
