package ilog.views.maps.format.oracle;

import ilog.jlm.Jlm;
import ilog.views.IlvUtil;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.shared.IlvLicenseCheck;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The feature iterator used by the Oracle Spatial layer.
 */
public class IlvSDOFeatureIterator implements IlvMapFeatureIterator {

    /**
     * The ResultSet currently being iterated.
     */
    private ResultSet resultSet = null;

    /**
     * True when a ResultSet row is pending.
     */
    private boolean rowPending = false;

    /**
     * Indicates if the ResultSet has a current row.
     * 
     * @see #rowPending
     */
    private boolean hasRow = true;

    /**
     * The table's X coordinate column prefix.
     */
    private String xPrefix = "";

    /**
     * The table's Y coordinate column prefix.
     */
    private String yPrefix = "";

    /**
     * The number of coordinate columns in the ResultSet.
     */
    private int coordinateColumnCount = 0;

    /**
     * The source projection.
     */
    private IlvProjection projection = null;

    /**
     * The source coordinate system.
     */
    private IlvCoordinateSystem coordinateSystem = null;

    /**
     * The name of the Oracle Spatial X coordinate SQL field.
     */
    private final static String X_COLUMN = "SDO_X";

    /**
     * The name of the Oracle Spatial Y coordinate SQL field.
     */
    private final static String Y_COLUMN = "SDO_Y";

    /**
     * The feature we always return as we reuse features.
     */
    IlvMapFeature feature = new IlvMapFeature();

    /**
     * A LineString for reuse. We allocate these both for LineString
     * features and for Polygon features.
     */
    IlvMapLineString lineString = new IlvMapLineString();

    /**
     * A SegmentRing for reuse. These are necessary for Polygon features.
     */
    IlvMapSegmentRing segmentRing = new IlvMapSegmentRing(lineString);

    /**
     * A point for reuse.
     */
    IlvMapPoint point = new IlvMapPoint();

    /**
     * A polygon for reuse.
     */
    IlvMapPolygon polygon = new IlvMapPolygon(segmentRing);

    /**
     * Current pool of coordinates allocated.
     */
    private IlvCoordinate[] coordinatePool = null;

    /**
     * Points at the next coordinate available in the pool.
     */
    private int poolIndex = 0;

    static {
	Jlm.registerPrettyName("JViews-Maps", "JViews Maps");
    }

    /**
     * Creates a feature iterator for the given result set and fields.
     * 
     * @param resultSet
     *            The result set to iterate.
     * @param xPrefix
     *            The table's X coordinate column prefix.
     * @param yPrefix
     *            The table's Y coordinate column prefix.
     * @throws java.sql.SQLException
     */
    IlvSDOFeatureIterator(ResultSet resultSet, String xPrefix, String yPrefix)
	    throws java.sql.SQLException {
	this.resultSet = resultSet;
	this.xPrefix = xPrefix;
	this.yPrefix = yPrefix;
	// The version passed on is the major version plus a tenth of the minor one, so 8 and 1 give
	// 8.1.
	IlvLicenseCheck.Check(2);
	Jlm.verifyKey("JViews-Maps",
		IlvUtil.GetVersion() + IlvUtil.GetMinorVersion() / 10f);
	// Must come after the prefixes are assigned, because the count matches column names against
	// xPrefix; it throws IllegalArgumentException if the result set is not an SDO layer.
	coordinateColumnCount = countCoordinateColumns();
	ensurePoolCapacity(256);
    }

    /**
     * Creates a feature iterator for the given result set.
     * 
     * @param resultSet
     *            The result set to iterate.
     * @throws java.sql.SQLException
     */
    public IlvSDOFeatureIterator(ResultSet resultSet) throws SQLException {
	this(resultSet, X_COLUMN, Y_COLUMN);
	// The pool already holds 256 slots and the capacity check is strict, so this call grows it to
	// 512.
	ensurePoolCapacity(256);
    }

    /**
     * Creates a feature iterator for the given connection and SQL query.
     * 
     * @param connection
     *            The connection to use for this iterator.
     * @param query
     *            The query for which this iterator is created.
     * @throws java.sql.SQLException
     */
    public IlvSDOFeatureIterator(Connection connection, String query)
	    throws SQLException {
	this(new QueryHandler(connection).executeQuery(query), X_COLUMN,
		Y_COLUMN);
	ensurePoolCapacity(256);
    }

    /**
     * Resets this iterator on a new result set.
     * 
     * @throws java.sql.SQLException
     */
    final void resetResultSet(ResultSet resultSet) throws SQLException {
	// Set the result set
	this.resultSet = resultSet;
	// Recounted because the new result set may have a different number of coordinate columns; the
	// prefixes from construction are kept.
	coordinateColumnCount = countCoordinateColumns();

	// reset update state
	rowPending = false; // No "pending" element
	// With no pending row, the next call starts with resultSet.next().
	hasRow = true;
    }

    public boolean isGeoreferenced() {
	return (projection != null || coordinateSystem != null);
    }

    public IlvFeatureRenderer getDefaultFeatureRenderer() {
	return new IlvDefaultFeatureRenderer();
    }

    public IlvProjection getProjection() {
	return projection;
    }

    public IlvCoordinateSystem getCoordinateSystem() {
	return coordinateSystem;
    }

    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
	this.coordinateSystem = coordinateSystem;
	// Setting either the coordinate system or the projection derives the other, so both stay
	// consistent.
	this.projection = IlvProjectionUtil
		.GetProjectionFromCoordinateSystem(coordinateSystem);
    }

    public void setSourceProjection(IlvProjection projection) {
	this.projection = projection;
	this.coordinateSystem = IlvProjectionUtil
		.GetCoordinateSystemFromProjection(projection);
    }

    public IlvCoordinate getUpperLeftCorner() {
	return null;
    }

    public IlvCoordinate getLowerRightCorner() {
	return null;
    }

    public boolean isLoadingAttributes() {
	return false;
    }

    // IlvMapFeatureIterator methods

    public void dispose() {
	try {
	    if (resultSet != null) {
		// Errors on close are ignored; nulling the field makes a second dispose do nothing.
		resultSet.close();
		resultSet = null;
	    }
	} catch (Exception sqle) {
	}
    }

    public IlvMapFeature getNextFeature() throws IOException {
	// The same feature object is returned on every call, so its coordinate system is set again
	// each time.
	feature.setCoordinateSystem(coordinateSystem);
	try {
	    int currentEntityId; // The OBJECTID
	    int currentElementType; // The element type() number
	    int currentSequenceNum; // The sequence() number inside the element

	    // Try to read a new row if none pending
	    if (!rowPending)
		hasRow = resultSet.next();

	    // If none, we're finished
	    if (!hasRow)
		return null;

	    // If we get here, we've read a row. Get the info
	    IlvCoordinate currentCoord = nextCoordinate(0.0, 0.0);
	    // Columns are read by position: 1 is the entity id, 2 the ring sequence number and 3 the
	    // element type. The returned feature and its geometry are reused and overwritten by the
	    // next call.
	    currentElementType = resultSet.getInt(3);
	    currentEntityId = resultSet.getInt(1);
	    feature.setId(new Integer(currentEntityId));

	    switch (currentElementType) {
	    case 1: // POINT

		// Reset pending
		rowPending = false; // Had all info

		feature.setGeometry(point);

		// Extract the point and reuse the bound point
		currentCoord.x = resultSet.getDouble(xPrefix + 1);
		// A point takes a single row and only the first coordinate pair, for example SDO_X1 and
		// SDO_Y1.
		currentCoord.y = resultSet.getDouble(yPrefix + 1);
		point.setPoint(currentCoord);
		break;
	    case 2:
		rowPending = false; // We will have to read a new row, unless EOF
		// reached
		lineString.removeAll();
		feature.setGeometry(lineString); // Reuse bound LineString

		// Read all coordinates
		do {
		    // If feature id changes, then we're done with this one
		    if (currentEntityId != resultSet.getInt(1))
			break;

		    // Add the points
		    addPoints(lineString);

		    // We have a pending row
		    hasRow = resultSet.next();
		    // The row just fetched belongs to the next feature if its id differs. It stays pending
		    // so the next call starts from it without calling next(); at end of data hasRow is
		    // false and the next call returns null.
		    rowPending = true;
		} while (hasRow);
		break;
	    case 3:
		rowPending = false; // We will have to read a new row, unless EOF
		// reached
		polygon.removeInteriorRings(); // Reset the polygon
		feature.setGeometry(polygon); // Reuse bound Polygon
		lineString.removeAll(); // Reset also the LineString/SegmentRing
		boolean haveReadExteriorRing = false; // Read the exterior ring
		// already
		currentSequenceNum = resultSet.getInt(2); // Current ring number

		// Read all coordinates
		do {
		    // If feature id changes, then we're done with this one
		    if (currentEntityId != resultSet.getInt(1))
			break;

		    // If the sequence number for the current element changes,
		    // do something about it
		    if (currentSequenceNum != resultSet.getInt(2)) {
			// if this is not the exterior ring (i.e. the first
			// ring), set the interior ring. Otherwise set the
			// exterior
			if (currentSequenceNum == 0) {
			    // Sequence 0 is the exterior ring; every other sequence is an interior ring.
			    polygon.setExteriorRing(segmentRing); // Set the
			    // exterior,
			    // cannot be
			    // Null
			    haveReadExteriorRing = true;
			} else {
			    polygon.addInteriorRing(segmentRing); // Add the
			    // interior
			}

			// Create another LineString
			lineString = new IlvMapLineString();
			// A fresh line string and ring are needed because the polygon now holds the previous
			// ring. Refilling it would overwrite that ring. The fields now point to these new
			// objects for later features too.
			segmentRing = new IlvMapSegmentRing(lineString);
		    }

		    // Remember last sequence number
		    currentSequenceNum = resultSet.getInt(2);

		    // Add the points
		    addPoints(lineString);

		    // Update the ring's outline
		    segmentRing.setOutline(lineString);

		    // We have a pending row
		    hasRow = resultSet.next();
		    rowPending = true;
		} while (hasRow);

		// Unfortunately, the OBJECTID has changed, or we hit EOF
		// Perform the operation one last time

		if (haveReadExteriorRing == false) {
		    // The last ring read is stored here. It is the exterior ring only when no sequence
		    // change occurred, as with a single-ring polygon.
		    polygon.setExteriorRing(segmentRing);
		} else {
		    polygon.addInteriorRing(segmentRing); // Add the interior
		}
		break;
	    default:
		rowPending = false; // Row consumed, read a new one next time
		break;
	    }
	    return feature;
	} catch (SQLException sqle) {
	    // A SQL error ends the iteration and closes the result set before it is wrapped.
	    hasRow = false;
	    dispose();
	    throw new IlvSDOException(sqle);
	}
    }

    /**
     * Allocate the next coordinate from the allocation pool.
     * 
     * @param x
     *            the X value
     * @param y
     *            the Y value
     */
    private final IlvCoordinate nextCoordinate(double x, double y) {
	// The index only grows and slot 0 is never used, so coordinates already placed in a returned
	// geometry are never handed out again.
	poolIndex++;
	ensurePoolCapacity(poolIndex);
	IlvCoordinate coord = coordinatePool[poolIndex];
	coord.x = x;
	coord.y = y;
	return coord;
    }

    /**
     * Add the points in the current ResultSet row's coordinate columns to the
     * given line string.
     * 
     * @param lineString
     *            IlvMapLineString
     */
    private void addPoints(IlvMapLineString lineString) throws SQLException {
	int numPoints = coordinateColumnCount;
	for (int col = 1; col <= numPoints; col++) {
	    // One row holds up to coordinateColumnCount points; the first null X ends the row. For
	    // example, 3 points in a 5-column table.
	    double x = resultSet.getDouble(xPrefix + col);
	    if (resultSet.wasNull())
		break;
	    else
		lineString.addPoint(nextCoordinate(x, resultSet.getDouble(yPrefix
			+ col)));
	}
    }

    /**
     * Counts the coordinate columns of the result set and checks that it
     * is an SDO layer.
     * 
     * @return The number of coordinate columns in the currently iterated
     *         result set.
     * @throws SQLException
     */
    private int countCoordinateColumns() throws SQLException {
	ResultSetMetaData metaData = resultSet.getMetaData();
	int numColumns = metaData.getColumnCount();
	String name;
	int numpoints = 0;
	int numGeoms = 0;
	String searchedColumn = xPrefix.toLowerCase();
	for (int i = 1; i <= numColumns; i++) {
	    name = metaData.getColumnName(i).toLowerCase();
	    // For example, columns sdo_x1 to sdo_x4 give 4 coordinate columns.
	    if (name.startsWith(searchedColumn))
		numpoints++;
	    if (name.equals("sdo_gid"))
		numGeoms++;
	    if (name.equals("sdo_eseq"))
		numGeoms++;
	    if (name.equals("sdo_etype"))
		numGeoms++;
	    if (name.equals("sdo_seq"))
		numGeoms++;
	}

	// A RS must have the following columns + the number of point
	// columns to make up a query
	if (numGeoms != 4 || numpoints == 0)
	    throw new IllegalArgumentException(
		    "The Result Set is not an SDO layer");

	return numpoints;
    }

    /**
     * Ensures the coordinate allocation pool has the given capacity.
     * 
     * @param capacity
     *            The given capacity to ensure.
     */
    private final void ensurePoolCapacity(int capacity) {
	if (coordinatePool == null) {
	    coordinatePool = new IlvCoordinate[capacity];
	    for (int i = 0; i < capacity; ++i)
		coordinatePool[i] = new IlvCoordinate();
	    return;
	}
	// The capacity is treated as an index, so the length must strictly exceed it.
	if (coordinatePool.length > capacity)
	    return;
	IlvCoordinate[] oldpool = coordinatePool;
	// Growth doubles the pool, or jumps to the requested capacity if doubling is not enough. For
	// example, 256 slots asked for 256 become 512, and asked for 1000 become 1000.
	if (oldpool.length * 2 > capacity)
	    coordinatePool = new IlvCoordinate[oldpool.length * 2];
	else
	    coordinatePool = new IlvCoordinate[capacity];
	System.arraycopy(oldpool, 0, coordinatePool, 0, oldpool.length);
	// Existing coordinate objects are copied by reference; only the new slots get fresh objects.
	for (int i = oldpool.length; i < coordinatePool.length; ++i)
	    coordinatePool[i] = new IlvCoordinate();
    }
}
