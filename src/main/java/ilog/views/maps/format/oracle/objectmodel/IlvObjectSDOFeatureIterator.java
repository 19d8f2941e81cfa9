/*
 * Reads map features from a JDBC result set whose rows hold Oracle SDO_GEOMETRY objects. Each call
 * to getNextFeature advances the rows, resolves the row's coordinate system from its SRID when
 * none was set, decodes the geometry from the element-info triplets and the ordinate array, and
 * optionally decodes the other columns as attributes. The same IlvMapFeature, the shared
 * geometries and the pooled coordinates, rings and line strings are reused from call to call, so a
 * returned feature is only valid until the next call. getNextFeatureId and skipNextFeature share a
 * look-ahead flag with getNextFeature, so a row fetched for its key is not fetched again.
 */
package ilog.views.maps.format.oracle.objectmodel;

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
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.oracle.IlvSDOException;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCircularRing;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapMultiPointInterface;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRingInterface;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapSegmentString;
import ilog.views.maps.internalutil.IlvMapCircleInfo;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.shared.IlvProductCheck;

import java.io.IOException;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Vector;

import oracle.sql.ARRAY;

/**
 * Look-ahead iterator: idFetched and featureId record a row already advanced to by
 * getNextFeatureId, which getNextFeature or skipNextFeature then consume instead of calling next()
 * again.
 */
public class IlvObjectSDOFeatureIterator implements IlvLookAheadFeatureIterator {

	/**
	 * Runs the query on a new statement of the connection and delegates; a key extractor is
	 * created only when a key column name is given, otherwise feature ids are null.
	 */
	public IlvObjectSDOFeatureIterator(Connection connection, String query,
			String geomColName, String keyColName, String xColName,
			String yColName) throws SQLException {

		this(executeQuery2(connection, query), geomColName,
				(keyColName != null ? ((IlvObjectSDOKeyExtractor) (new IlvDefaultObjectSDOKeyExtractor(
						keyColName))) : null), xColName, yColName);
	}

	public IlvObjectSDOFeatureIterator(ResultSet result, String geomColName,
			String keyColName) throws SQLException {
		// Passes "X" and "Y" as dimension names, so loadMetadata looks them up in the geometry
		// metadata rather than taking the 0/1 defaults.
		this(result, geomColName, keyColName, "X", "Y");
	}

	public IlvObjectSDOFeatureIterator(ResultSet result, String geomColName,
			String keyColName, String xColName, String yColName)
			throws SQLException {
		this(result, geomColName,
				(keyColName != null ? ((IlvObjectSDOKeyExtractor) (new IlvDefaultObjectSDOKeyExtractor(
						keyColName))) : null), xColName, yColName);
	}

	public IlvObjectSDOFeatureIterator(ResultSet result, String geomColName,
			IlvObjectSDOKeyExtractor keyExtractor, String xColName,
			String yColName) throws SQLException {
		// The geometry column index is resolved before delegation; loadMetadata runs afterwards
		// because it needs resultSet, which the delegated constructor sets.
		this(result, findGeometryColumn(result, geomColName), keyExtractor,
				xColName, yColName);
		loadMetadata(geomColName, xColName, yColName);
	}

	/**
	 * Callers of this constructor skip loadMetadata, so xIndex, yIndex and dimensions keep their
	 * field values unless set otherwise.
	 */
	IlvObjectSDOFeatureIterator(ResultSet result, int geomColIdx,
			IlvObjectSDOKeyExtractor keyExtractor, String xColName,
			String yColName) throws SQLException {
		IlvProductCheck.Check(2);
		Jlm.verifyKey("JViews-Maps",
				(float) IlvUtil.GetVersion()
						+ (float) IlvUtil.GetMinorVersion() / 10F);
		resultSet = result;
		this.keyExtractor = keyExtractor;
		geometryColumnIndex = geomColIdx;
		// The pools are filled up front so the first features allocate nothing; the
		// ensure*Capacity methods grow them when a geometry needs more.
		int i = 256;
		coordinatePool = new IlvCoordinate[i];
		for (int j = 0; j < i; j++)
			coordinatePool[j] = new IlvCoordinate();

		i = 16;
		ringPool = new IlvMapSegmentRing[i];
		for (int k = 0; k < i; k++)
			ringPool[k] = new IlvMapSegmentRing();

		i = 64;
		lineStringPool = new IlvMapLineString[i];
		for (int l = 0; l < i; l++)
			lineStringPool[l] = new IlvMapLineString();

		DatabaseMetaData dbMeta = result.getStatement().getConnection()
				.getMetaData();
		// Reads one digit each at characters 0, 2 and 4 of the driver version: "8.1.7" gives 8, 1,
		// 7 and enables direct oracle.sql.ARRAY access, "8.1.6" does not, "9.0.1" does through v1
		// > 8. A string such as "10.2.0" fails to parse its second digit and lands in the catch,
		// which also enables it.
		if (dbMeta.getDriverName().indexOf("Oracle") != -1)
			try {
				String str = dbMeta.getDriverVersion();
				Integer v1 = new Integer(str.substring(0, 1));
				Integer v2 = new Integer(str.substring(2, 3));
				Integer v3 = new Integer(str.substring(4, 5));
				if ((v1.intValue() >= 8 && v2.intValue() >= 1 && v3
						.intValue() >= 7)
						|| v1.intValue() > 8)
					oracleArrayAccess = true;
			} catch (NumberFormatException exe) {
				oracleArrayAccess = true;
			}
	}

	/**
	 * Rebinds the iterator to a new result set while keeping the pools, attribute decoders and
	 * metadata; clearing the shared geometries keeps no content from the previous result set.
	 */
	final void reset(ResultSet result) {
		resultSet = result;
		featureId = null;
		idFetched = false;
		ringCount = 0;
		feature.setGeometry(null);
		feature.setAttributes(null);
		elemInfoIterator.setElemInfo(null);
		sharedLineString.removeAll();
		sharedArcString.removeAll();
		sharedCurveString.removeAll();
		sharedPolygon.removeInteriorRings();
		sharedCollection.removeAll();
		sharedMultiPoint.removeAll();
		sharedMultiCurve.removeAll();
		sharedMultiArea.removeAll();
	}

	private static ResultSet executeQuery2(Connection connection, String query)
			throws SQLException {
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(query);
		return rs;
	}

	/**
	 * Matches the name case-insensitively and returns the 1-based JDBC index of the first match; a
	 * missing column is reported as SQLException.
	 */
	private static int findGeometryColumn(ResultSet resultSet,
			String geomColName) throws SQLException {
		if (geomColName == null)
			throw new IllegalArgumentException(
					"Geometry column name must be non null");
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int i = 0; i < columnCount; i++)
			if (metaData.getColumnName(i + 1).equalsIgnoreCase(geomColName))
				return i + 1;

		throw new SQLException("No GEOMETRY column found");
	}

	private void loadMetadata(String geomColumnName, String xColumnName,
			String yColumnName) throws SQLException {
		boolean found = false;
		boolean xFound = false;
		boolean yFound = false;
		Connection conn = resultSet.getStatement().getConnection();
		QueryHandler handler = new QueryHandler(conn);
		// Upper-cased, with single quotes doubled so the name can sit inside the quoted SQL
		// literal built below.
		String column_name = new String(geomColumnName.toUpperCase())
				.replace("'", "''");
		// A null name picks the default position: X first, Y second.
		if (xColumnName == null)
			xIndex = 0;
		if (yColumnName == null)
			yIndex = 1;
		// With both defaults in place no database lookup is needed and a vertex has two ordinates.
		if (xIndex == 0 && yIndex == 1) {
			dimensions = 2;
			return;
		}
		String sql = "SELECT USERNAME FROM USER_USERS";
		ResultSet userSet = handler.executeQuery(sql);
		// The current user's name decides which metadata table is queried when the older layout is
		// used.
		if (!userSet.next())
			throw new SQLException("No User Name found.");
		ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
		int columnCount = resultSetMetaData.getColumnCount();
		String columnNames[] = new String[columnCount];
		for (int i = 0; i < columnCount; i++)
			columnNames[i] = resultSetMetaData.getColumnName(i + 1);

		String user_name = userSet.getString(1).toUpperCase();
		if (!IlvObjectSDOUtil.CheckMetadataTableExistence(conn, user_name))
			throw new SQLException("No meta data table found.");
		ResultSet metaSet;
		// IlvObjectSDOUtil.IsUsing816 selects the USER_SDO_GEOM_METADATA view; otherwise the
		// user's own SDO_GEOM_METADATA table is read.
		if (IlvObjectSDOUtil.IsUsing816(conn))
			metaSet = handler
					.executeQuery("select * from USER_SDO_GEOM_METADATA where column_name = '"
							+ column_name + "'\n");
		else
			metaSet = handler
					.executeQuery("select * from " + user_name
							+ ".SDO_GEOM_METADATA"
							+ " where column_name = '" + column_name
							+ "'\n");
		if (!metaSet.next())
			throw new SQLException("No meta data table found.");
		metaSet.getMetaData();
		dimensions = 0;
		// Each metadata row for the column is scanned until one yields both dimension names and a
		// result-set column equal to its table name; dimensions is taken from the DIMINFO length
		// of the last row examined.
		do {
			Object oarray[] = (Object[]) ((Array) metaSet.getObject("DIMINFO"))
					.getArray();
			dimensions = oarray.length;
			String table_name = metaSet.getString("TABLE_NAME");
			for (int i = 0; i < dimensions; i++) {
				Struct struct = (Struct) oarray[i];
				if (struct != null) {
					// The first attribute of each DIMINFO element is compared with the requested
					// names; its position becomes the 0-based ordinate index used for every
					// vertex.
					String str = (String) struct.getAttributes()[0];
					if (str.equals(xColumnName)) {
						xIndex = i;
						xFound = true;
					}
					if (str.equals(yColumnName)) {
						yIndex = i;
						yFound = true;
					}
					if (xFound && yFound) {
						// the dimension index is reused to scan the columns
						for (i = 0; i < columnCount; i++)
							if (table_name.equals(columnNames[i])) {
								found = true;
								break;
							}

					}
				}
			}

		} while (metaSet.next() && !found);
		metaSet.close();
		handler.dispose();
	}

	public IlvProjection getProjection() {
		return projection;
	}

	/**
	 * Setting a projection also derives the coordinate system; when one exists srid is cleared, so
	 * getCurrentSRID returns null and getNextFeature stops reading SRIDs from the geometries.
	 */
	public void setSourceProjection(IlvProjection prj) {
		projection = prj;
		coordinateSystem = IlvProjectionUtil
				.GetCoordinateSystemFromProjection(prj);
		if (coordinateSystem != null)
			srid = -1L;
	}

	public IlvCoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public boolean isGeoreferenced() {
		return projection != null || coordinateSystem != null;
	}

	public IlvFeatureRenderer getDefaultFeatureRenderer() {
		return new IlvDefaultFeatureRenderer();
	}

	/**
	 * Mirror of setSourceProjection: the projection is derived from the coordinate system, and a
	 * non-null system clears srid for the same reason.
	 */
	public void setCoordinateSystem(IlvCoordinateSystem cs) {
		coordinateSystem = cs;
		projection = IlvProjectionUtil.GetProjectionFromCoordinateSystem(cs);
		if (coordinateSystem != null)
			srid = -1L;
	}

	/**
	 * No bounds are computed from the data, so both corners are reported as unknown.
	 */
	public IlvCoordinate getUpperLeftCorner() {
		return null;
	}

	public IlvCoordinate getLowerRightCorner() {
		return null;
	}

	public boolean isLoadingAttributes() {
		return loadingAttributes;
	}

	public void setLoadingAttributes(boolean b) {
		loadingAttributes = b;
	}

	/**
	 * Close errors are ignored and the field is nulled, so a second call does nothing.
	 */
	public void dispose() {
		try {
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
		} catch (Exception exception) {
		}
	}

	public void finalize() {
		dispose();
	}

	/**
	 * Advances the result set at most once per feature: the key of that row is cached until
	 * getNextFeature or skipNextFeature consumes it. Without a key extractor it returns null and
	 * does not move the cursor.
	 */
	public Object getNextFeatureId() throws IlvSDOException {
		try {
			if (keyExtractor == null)
				return null;
			if (!idFetched) {
				idFetched = true;
				// At the end of data the flag is cleared again so later calls keep returning null
				// instead of a stale key.
				if (!resultSet.next()) {
					featureId = null;
					idFetched = false;
					return null;
				}
				featureId = keyExtractor.extractKey(resultSet);
			}
			return featureId;
		} catch (SQLException e) {
			throw new IlvSDOException(e);
		}
	}

	/**
	 * Holds the SRID of the last geometry read while no coordinate system is set; -1 means none,
	 * reported as null.
	 */
	public Long getCurrentSRID() {
		if (srid != -1L)
			return new Long(srid);
		else
			return null;
	}

	/**
	 * When getNextFeatureId already advanced to a row, that row is the one skipped, so next() is
	 * not called a second time and true is returned.
	 */
	public boolean skipNextFeature() throws IlvSDOException {
		boolean next = false;
		try {
			if (!idFetched)
				next = resultSet.next();
			else
				next = true;
		} catch (SQLException sql) {
			throw new IlvSDOException(sql);
		}
		featureId = null;
		idFetched = false;
		return next;
	}

	/**
	 * Looks up the well-known text of the SRID in MDSYS.CS_SRS and caches the parsed coordinate
	 * system so later rows with that SRID reuse it; an unknown SRID or a text that fails to parse
	 * becomes IlvSDOException.
	 */
	final IlvCoordinateSystem loadCoordinateSystem(long srid)
			throws IlvSDOException, SQLException {
		String SQL = null;
		String WKText = null;
		Connection conn = null;
		Statement st = null;
		conn = resultSet.getStatement().getConnection();
		st = conn.createStatement();
		SQL = "select WKTEXT from MDSYS.CS_SRS where SRID = " + srid;
		ResultSet result = st.executeQuery(SQL);
		if (result.next()) {
			WKText = result.getString(1);
		} else {
			throw new IlvSDOException("Bad SRID " + srid
					+ ". No corresponding SRS found in CS_SRS.");
		}
		result.close();
		st.close();
		try {
			return IlvObjectSDOUtil.cacheCoordinateSystem(srid, WKText);
		} catch (IlvProjectionException e) {
			throw new IlvSDOException(e.getMessage());
		}
	}

	public IlvMapFeature getNextFeature() throws IOException {
		// Pool counters restart per feature, so coordinates and rings of the previous feature are
		// overwritten by this one.
		coordinateCount = 0;
		ringCount = 0;
		try {
			// With a key extractor the row is obtained through getNextFeatureId, reusing a row
			// already fetched for its key; a null key is treated the same as the end of data.
			if (keyExtractor != null) {
				featureId = getNextFeatureId();
				if (featureId == null) {
					idFetched = false;
					return null;
				}
			} else if (!resultSet.next()) {
				idFetched = false;
				return null;
			}
			Object object = resultSet.getObject(geometryColumnIndex);
			// The SDO_GEOMETRY attributes are read by position: 0 is the geometry type, 1 the
			// SRID, 2 the point, 3 the element info and 4 the ordinates; the other make methods
			// read currentElements rather than the Struct.
			currentElements = object != null ? ((Struct) object).getAttributes() : null;
			// An explicitly set coordinate system takes precedence; otherwise the row's SRID is
			// resolved through the cache and, on a miss, through loadCoordinateSystem.
			if (coordinateSystem != null)
				feature.setCoordinateSystem(coordinateSystem);
			else {
				Object obj = currentElements != null ? currentElements[1] : null;
				if (obj != null) {
					srid = ((Number) obj).longValue();
					IlvCoordinateSystem cs = IlvObjectSDOUtil
							.getCachedCoordinateSystem(srid);
					if (cs == null)
						cs = loadCoordinateSystem(srid);
					feature.setCoordinateSystem(cs);
				}
			}
			try {
				if (object != null)
					feature.setGeometry(makeGeometry((Struct) object));
				else
					feature.setGeometry(null);
			} catch (ClassCastException ex) {
				feature.setGeometry(null);
			}
			feature.setId(featureId);
			if (loadingAttributes)
				feature.setAttributes(makeAttributes(resultSet));
		} catch (SQLException e) {
			throw new IlvSDOException(e);
		}
		// Clearing the look-ahead state makes the next call advance to a fresh row.
		idFetched = false;
		featureId = null;
		return feature;
	}

	protected IlvMapGeometry makeGeometry(Struct geometry) throws SQLException,
			IlvMapFormatException {
		// Clearing the element info forces loadElemInfo to read this geometry's triplets; all make
		// methods below then share one cursor position.
		elemInfoIterator.reset();
		// The type is accepted in its one-digit form or with 2000 added, which in SDO_GTYPE marks
		// two dimensions; 2003, for example, reaches makePolygon, while any other value such as
		// 3001 raises IlvMapFormatException.
		switch (getGeometryType(currentElements[0])) {
		case 0:
		case 2000:
			return null;

		case 1:
		case 2001:
			return makePoint(geometry);

		case 2:
		case 2002:
			return makeStringGeometry(geometry);

		case 3:
		case 2003:
			return makePolygon(geometry, false);

		case 4:
		case 2004:
			return makeGeometryCollection(geometry);

		case 5:
		case 2005:
			return makeMultiPoint(geometry);

		case 6:
		case 2006:
			return makeMultiCurve(geometry);

		case 7:
		case 2007:
			return makeMultiArea(geometry);

		default:
			throw new IlvMapFormatException("Unknown SDO geometry. Type = "
					+ getGeometryType(currentElements[0]));
		}
	}

	/**
	 * Loads the element info first so callers can iterate triplets, then returns the ordinates as
	 * Number objects; a non-Number array is reported as a format error.
	 */
	private final Number[] getNumberOrdinates(Struct geometry)
			throws IlvMapFormatException, SQLException {
		loadElemInfo(geometry);
		Object dataArray = ((Array) currentElements[4]).getArray();
		try {
			return (Number[]) dataArray;
		} catch (ClassCastException exe) {
			throw new IlvMapFormatException("Wrong SDO_ORDINATES");
		}
	}

	/**
	 * Used only when oracleArrayAccess is set, since it casts to oracle.sql.ARRAY to get primitive
	 * doubles.
	 */
	private final double[] getDoubleOrdinates(Struct geometry)
			throws IlvMapFormatException, SQLException {
		loadElemInfo(geometry);
		return ((ARRAY) currentElements[4]).getDoubleArray();
	}

	private final IlvMapGeometry makePoint(Struct geometry)
			throws SQLException, IlvMapFormatException {
		// A filled SDO_POINT holds the point directly; its attributes are indexed by xIndex and
		// yIndex without the element info.
		if (currentElements[2] != null) {
			Struct point = null;
			try {
				point = (Struct) currentElements[2];
			} catch (ClassCastException exe) {
				throw new IlvMapFormatException("Wrong SDO_POINT_TYPE");
			}
			Object coord[] = point.getAttributes();
			IlvMapPoint result = null;
			IlvCoordinate c = null;
			// Outside collections the shared point and coordinate are returned, so the caller must
			// copy them before the next feature.
			if (!reuseObjects) {
				result = new IlvMapPoint();
				c = newCoordinate(0.0D, 0.0D);
			} else {
				result = sharedPoint;
				c = sharedCoordinate;
			}
			c.x = ((Number) coord[xIndex]).doubleValue();
			c.y = ((Number) coord[yIndex]).doubleValue();
			result.setPoint(c);
			return result;
		}
		loadElemInfo(geometry);
		if (elemInfoIterator.hasMore()) {
			// Only a point element yields a point; any other first element type gives no geometry.
			if (elemInfoIterator.getElementType() != 1)
				return null;
			Array dataArray = (Array) currentElements[4];
			double adouble[] = null;
			if (oracleArrayAccess) {
				adouble = ((ARRAY) dataArray).getDoubleArray();
			} else {
				Object aobj = dataArray.getArray();
				try {
					adouble = toDoubleArray((Number[]) aobj);
				} catch (ClassCastException ex) {
					throw new IlvMapFormatException("Wrong SDO_ORDINATES");
				}
			}
			int offset = elemInfoIterator.getOffset();
			IlvMapPoint pt = null;
			IlvCoordinate coordinate = null;
			if (!reuseObjects) {
				pt = new IlvMapPoint();
				coordinate = newCoordinate(0.0D, 0.0D);
			} else {
				pt = sharedPoint;
				coordinate = sharedCoordinate;
			}
			// Element offsets are 1-based, hence the -1: offset 1 with xIndex 0 and yIndex 1 reads
			// ordinates 0 and 1.
			coordinate.x = adouble[offset + xIndex - 1];
			coordinate.y = adouble[offset + yIndex - 1];
			pt.setPoint(coordinate);
			// Moving past the triplet lets makeGeometryCollection continue with the next element.
			elemInfoIterator.advance();
			return pt;
		} else {
			return null;
		}
	}

	/**
	 * Consumes consecutive point triplets, each holding as many points as its interpretation says,
	 * and stops at the first non-point triplet, leaving the cursor there.
	 */
	private IlvMapGeometry makeMultiPoint(Struct geometry) throws SQLException,
			IlvMapFormatException {
		double adouble[] = null;
		if (oracleArrayAccess) {
			adouble = getDoubleOrdinates(geometry);
		} else {
			Number anumber[] = getNumberOrdinates(geometry);
			adouble = toDoubleArray(anumber);
		}
		IlvMapMultiPoint multiPoint = null;
		if (!reuseObjects) {
			multiPoint = new IlvMapMultiPoint();
		} else {
			multiPoint = sharedMultiPoint;
		}
		multiPoint.removeAll();
		int xx = xIndex - 1;
		int yy = yIndex - 1;
		int ion = dimensions;
		for (; elemInfoIterator.hasMore(); elemInfoIterator.advance())
			if (elemInfoIterator.getElementType() == 1) {
				int n = elemInfoIterator.getInterpretation();
				int offset = elemInfoIterator.getOffset();
				ensureCoordinateCapacity(coordinateCount + n);
				// Vertices are dimensions apart: offset 1, two dimensions and interpretation 3
				// read index pairs (0,1), (2,3) and (4,5).
				for (int i = 0; i < n; i++) {
					IlvCoordinate coord = newCoordinate(adouble[offset + xx],
							adouble[offset + yy]);
					offset += ion;
					multiPoint.addPoint(coord);
				}

			} else
				break;

		return multiPoint;
	}

	/**
	 * Builds a circle from three circumference points through fillCircle and then steps past its
	 * triplet, which fillCircle does not do.
	 */
	private final IlvMapGeometry makeCircle(Struct geometry)
			throws SQLException, IlvMapFormatException {
		double adouble[] = null;
		if (oracleArrayAccess)
			adouble = getDoubleOrdinates(geometry);
		else
			adouble = toDoubleArray(getNumberOrdinates(geometry));
		IlvMapCircle circle = null;
		if (!reuseObjects)
			circle = new IlvMapCircle(newCoordinate(0.0D, 0.0D), 0.0D);
		else
			circle = sharedCircle;
		fillCircle(elemInfoIterator, adouble, circle);
		elemInfoIterator.advance();
		return circle;
	}

	/**
	 * A line or arc string is filled from one triplet and returned at once; a compound curve (type
	 * 4) is filled with all its sub-elements and the loop stops at the first triplet of any other
	 * type, leaving the cursor on it for the caller.
	 */
	private final IlvMapGeometry makeStringGeometry(Struct geometry)
			throws SQLException, IlvMapFormatException {
		double adouble[] = null;
		if (oracleArrayAccess)
			adouble = getDoubleOrdinates(geometry);
		else
			adouble = toDoubleArray(getNumberOrdinates(geometry));
		// The shared strings are emptied first so no vertices of an earlier feature remain in
		// them.
		sharedLineString.removeAll();
		sharedArcString.removeAll();
		sharedCurveString.removeAll();
		IlvMapCurveString res = null;
		boolean reusObj = reuseObjects;
		while (elemInfoIterator.hasMore()) {
			int type = elemInfoIterator.getElementType();
			int interpretation = elemInfoIterator.getInterpretation();
			IlvMapSegmentString segment = null;
			switch (type) {
			case 2:
				switch (interpretation) {
				case 1:
					if (!reusObj)
						segment = new IlvMapLineString();
					else
						segment = sharedLineString;
					break;

				case 2:
					if (!reusObj)
						segment = new IlvMapArcString(new IlvCoordinate(0.0D,
								0.0D));
					else
						segment = sharedArcString;
					break;

				// Interpretations other than 1 and 2 give no geometry for this element.
				default:
					return null;
				}
				fillSegmentString(elemInfoIterator, adouble, segment);
				return segment;

			case 4:
				if (!reusObj)
					res = new IlvMapCurveString();
				else
					res = sharedCurveString;
				fillSegmentString(elemInfoIterator, adouble, res);
				break;

			default:
				return res;
			}
		}
		return res;
	}

	/**
	 * Every remaining triplet becomes one curve of the multi-curve; line strings come from the
	 * pool, arc and curve strings are new, and an unsupported type raises IllegalArgumentException
	 * out of getNextFeature.
	 */
	private IlvMapGeometry makeMultiCurve(Struct geometry) throws SQLException,
			IlvMapFormatException {
		double adouble[] = null;
		if (oracleArrayAccess)
			adouble = getDoubleOrdinates(geometry);
		else
			adouble = toDoubleArray(getNumberOrdinates(geometry));
		IlvMapMultiCurve multiCurve = null;
		if (!reuseObjects)
			multiCurve = new IlvMapMultiCurve();
		else
			multiCurve = sharedMultiCurve;
		multiCurve.removeAll();
		while (elemInfoIterator.hasMore()) {
			int type = elemInfoIterator.getElementType();
			int interpretation = elemInfoIterator.getInterpretation();
			IlvMapSegmentString segment = null;
			if (type == 2) {
				if (interpretation == 1)
					segment = newLineString();
				else if (interpretation == 2)
					segment = new IlvMapArcString(newCoordinate(0.0D, 0.0D));
				else
					throw new IllegalArgumentException(
							"Only line and arc strings are supported here.");
			} else if (type == 4)
				segment = new IlvMapCurveString();
			else
				throw new IllegalArgumentException(
						"Only curve strings are supported here.");
			fillSegmentString(elemInfoIterator, adouble, segment);
			multiCurve.addCurve(segment);
		}
		return multiCurve;
	}

	private IlvMapGeometry makePolygon(Struct geometry, boolean inCollection)
			throws SQLException, IlvMapFormatException {
		double adouble[] = null;
		if (oracleArrayAccess)
			adouble = getDoubleOrdinates(geometry);
		else
			adouble = toDoubleArray(getNumberOrdinates(geometry));
		int gtype = elemInfoIterator.getElementType();
		int interpretation = elemInfoIterator.getInterpretation();
		// Interpretation 4 on an exterior-ring type describes a circle, returned as IlvMapCircle
		// instead of a polygon.
		if ((gtype == 3 || gtype == 1003 || gtype == 2003)
				&& interpretation == 4)
			return makeCircle(geometry);
		IlvMapPolygon res = null;
		if (!reuseObjects)
			res = new IlvMapPolygon(null);
		else
			res = sharedPolygon;
		res.removeInteriorRings();
		// With inCollection set, fillPolygon reads only one ring so the collection code can decide
		// where it belongs.
		fillPolygon(elemInfoIterator, adouble, res, inCollection);
		return res;
	}

	/**
	 * Each pass of fillPolygon stops at the next exterior ring, so every exterior ring starts a
	 * new polygon of the multi-area.
	 */
	private IlvMapGeometry makeMultiArea(Struct geometry) throws SQLException,
			IlvMapFormatException {
		double adouble[] = null;
		if (oracleArrayAccess)
			adouble = getDoubleOrdinates(geometry);
		else
			adouble = toDoubleArray(getNumberOrdinates(geometry));
		IlvMapMultiArea multiArea = null;
		if (!reuseObjects)
			multiArea = new IlvMapMultiArea();
		else
			multiArea = sharedMultiArea;
		multiArea.removeAll();
		while (elemInfoIterator.hasMore()) {
			IlvMapPolygon polygon = new IlvMapPolygon(null);
			fillPolygon(elemInfoIterator, adouble, polygon, false);
			if (polygon != null)
				multiArea.addArea(polygon);
		}

		return multiArea;
	}

	private final IlvMapGeometry makeGeometryCollection(Struct geometry)
			throws SQLException, IlvMapFormatException {
		// Called only to load the element info; the ordinates are reread by each sub-geometry
		// method.
		getNumberOrdinates(geometry);
		IlvMapGeometry mapgeom = null;
		// Reuse is switched off while building so each element gets its own geometry object
		// instead of the single shared instance, and it is restored at the end.
		reuseObjects = false;
		sharedCollection.removeAll();
		while (elemInfoIterator.hasMore()) {
			IlvMapPolygon polygon = null;
			mapgeom = null;
			int et = elemInfoIterator.getElementType();
			int interpretation = elemInfoIterator.getInterpretation();
			switch (et) {
			case 1:
				if (interpretation == 1)
					mapgeom = makePoint(geometry);
				else if (interpretation > 1)
					mapgeom = makeMultiPoint(geometry);
				else
					throw new IllegalArgumentException(
							"Bad interpretation for point geometry.");
				break;

			case 2:
			case 4:
				mapgeom = makeStringGeometry(geometry);
				break;

			// Rings without an inner/outer marker are placed by containment: a reference point of
			// the new shape (circle center or first outline point) is tested against the polygons
			// already collected, the first containing polygon receives it as an interior ring, and
			// otherwise it is appended as a new element.
			case 3:
			case 5:
				mapgeom = makePolygon(geometry, true);
				int nbGeom = sharedCollection.getSubElementCount();
				if (nbGeom == 0) {
					sharedCollection.addGeometry(mapgeom);
					continue;
				}
				IlvCoordinate coord = null;
				if (mapgeom instanceof IlvMapCircle)
					coord = ((IlvMapCircle) mapgeom).getCenter();
				else {
					IlvMapCurve curve = ((IlvMapPolygon) mapgeom)
							.getExteriorRing().getOutline();
					if (curve instanceof IlvMapSegment)
						coord = ((IlvMapSegment) curve).getStartPoint();
					else if (curve instanceof IlvMapCircle)
						coord = ((IlvMapCircle) curve).getCenter();
					else
						throw new IllegalArgumentException(
								"Bad polygon geometry made.");
				}
				boolean has_result = false;
				for (int j = 0; j < nbGeom; j++) {
					IlvMapGeometry currentGeom = sharedCollection
							.getSubElement(j);
					if (currentGeom instanceof IlvMapPolygon) {
						has_result = true;
						polygon = (IlvMapPolygon) currentGeom;
						if (polygon.contains(coord)) {
							if (mapgeom instanceof IlvMapCircle) {
								IlvMapCircularRing cring = new IlvMapCircularRing(
										(IlvMapCircle) mapgeom);
								polygon.addInteriorRing(cring);
								break;
							}
							IlvMapRingInterface ering = ((IlvMapPolygon) mapgeom)
									.getExteriorRing();
							polygon.addInteriorRing(ering);
							break;
						}
						if (j == nbGeom - 1)
							sharedCollection.addGeometry(mapgeom);
						else
							has_result = false;
					}
				}

				if (!has_result)
					sharedCollection.addGeometry(mapgeom);
				continue;

			// An exterior-ring type always starts a new polygon element.
			case 1003:
			case 1005:
				mapgeom = makePolygon(geometry, true);
				sharedCollection.addGeometry(mapgeom);
				continue;

			// An interior-ring type becomes a hole of the last collected element, which must
			// therefore be a polygon.
			case 2003:
			case 2005:
				mapgeom = makePolygon(geometry, true);
				int size = sharedCollection.getSubElementCount();
				polygon = (IlvMapPolygon) sharedCollection.getSubElement(size - 1);
				if (mapgeom instanceof IlvMapCircle) {
					IlvMapCircularRing cring = new IlvMapCircularRing(
							(IlvMapCircle) mapgeom);
					polygon.addInteriorRing(cring);
				} else {
					IlvMapRingInterface ering = ((IlvMapPolygon) mapgeom)
							.getExteriorRing();
					polygon.addInteriorRing(ering);
				}
				continue;

			default:
				throw new IllegalArgumentException("Bad collection element.");
			}
			// Points and strings reach this line and are appended; polygon cases continue before
			// it because they added their result themselves.
			sharedCollection.addGeometry(mapgeom);
		}

		reuseObjects = true;
		return sharedCollection;
	}

	/**
	 * Slots are used from index 1 up, since the counter is incremented before indexing;
	 * ensureCoordinateCapacity keeps the pool longer than the counter.
	 */
	private final IlvCoordinate newCoordinate(double x, double y) {
		coordinateCount++;
		ensureCoordinateCapacity(coordinateCount);
		IlvCoordinate coord = coordinatePool[coordinateCount];
		coord.x = x;
		coord.y = y;
		return coord;
	}

	/**
	 * Same pre-increment scheme as newCoordinate; the ring is bound to the given outline and
	 * overwritten when the slot is reused by a later feature.
	 */
	private final IlvMapSegmentRing newRing(IlvMapSegmentString segment) {
		ringCount++;
		ensureRingCapacity(ringCount);
		IlvMapSegmentRing ring = ringPool[ringCount];
		ring.setOutline(segment);
		return ring;
	}

	private final IlvMapLineString newLineString() {
		lineStringCount++;
		ensureLineStringCapacity(lineStringCount);
		return lineStringPool[lineStringCount];
	}

	/**
	 * Reads the vertices of the current triplet into the segment and leaves the cursor past it
	 * (past all sub-elements for a compound curve). A vertex range ends at the next triplet's
	 * offset, or one past the array length for the last element, since offsets are 1-based.
	 */
	private final void fillSegmentString(ElemInfoIterator eii,
			double ordinates[], IlvMapSegmentString segment)
			throws SQLException {
		int interpretation = eii.getInterpretation();
		int offset = eii.getOffset();
		int end = 0;
		if (segment instanceof IlvMapLineString) {
			IlvMapLineString lineString = (IlvMapLineString) segment;
			eii.advance();
			if (eii.hasMore())
				end = eii.getOffset();
			else
				end = ordinates.length + 1;
			segment.removeAll();
			int xx = xIndex - 1;
			int yy = yIndex - 1;
			int ion = dimensions;
			// Offsets 1 and 7 with two dimensions give i = 1, 3, 5, that is, three vertices from
			// ordinates 0 to 5.
			for (int i = offset; i < end; i += ion) {
				IlvCoordinate coord = newCoordinate(ordinates[i + xx],
						ordinates[i + yy]);
				if (i == offset)
					lineString.setStartPoint(coord);
				else
					lineString.lineTo(coord);
			}

			return;
		}
		if (segment instanceof IlvMapArcString) {
			IlvMapArcString arcString = (IlvMapArcString) segment;
			eii.advance();
			if (eii.hasMore())
				end = eii.getOffset();
			else
				end = ordinates.length + 1;
			segment.removeAll();
			int xx = xIndex - 1;
			int yy = yIndex - 1;
			int i = dimensions;
			int step = 2 * i;
			IlvCoordinate startPoint = newCoordinate(ordinates[offset + xx],
					ordinates[offset + yy]);
			arcString.setStartPoint(startPoint);
			// After the start vertex each arc takes a middle and an end vertex: offset 1, two
			// dimensions and ten ordinates give the start (0,1), then arcs through (2,3) to (4,5)
			// and through (6,7) to (8,9).
			for (int j = offset + i; j < end; j += step) {
				IlvCoordinate first = newCoordinate(ordinates[j + xx],
						ordinates[j + yy]);
				IlvCoordinate second = newCoordinate(ordinates[j + i + xx],
						ordinates[j + i + yy]);
				arcString.arcTo(first, second);
			}

			return;
		}
		if (segment instanceof IlvMapCurveString) {
			IlvMapCurveString curveString = (IlvMapCurveString) segment;
			eii.advance();
			if (eii.hasMore())
				end = eii.getOffset();
			else
				end = ordinates.length + 1;
			segment.removeAll();
			// The header triplet's interpretation is the number of sub-elements; each
			// sub-element's end is found by peeking at the following triplet with advance and
			// retreat.
			for (int j = 0; j < interpretation; j++) {
				int type = eii.getInterpretation();
				int offs = eii.getOffset();
				eii.advance();
				if (eii.hasMore())
					end = eii.getOffset();
				else
					end = ordinates.length;
				eii.retreat();
				switch (type) {
				case 1:
					IlvMapLineString line = newLineString();
					int dimension = dimensions;
					// Sub-elements share their joining vertex, so the loop runs up to end
					// inclusive: a line at offset 1 followed by a sub-element at offset 5, in two
					// dimensions, reads i = 1, 3, 5. For the last sub-element, when another
					// element follows, one vertex is taken off because that vertex belongs to the
					// next element.
					if (j == interpretation - 1 && end != ordinates.length)
						end -= dimension;
					int xx = xIndex - 1;
					int yy = yIndex - 1;
					for (int i = offs; i <= end; i += dimension) {
						IlvCoordinate coord = newCoordinate(
								ordinates[i + xx], ordinates[i + yy]);
						if (i == offs)
							line.setStartPoint(coord);
						else
							line.lineTo(coord);
					}

					curveString.joinSegment(line);
					break;

				case 2:
					IlvMapArcString arc = new IlvMapArcString(newCoordinate(0.0D,
							0.0D));
					int k = xIndex - 1;
					int l = yIndex - 1;
					IlvCoordinate startPoint = newCoordinate(ordinates[offs + k],
							ordinates[offs + l]);
					arc.setStartPoint(startPoint);
					int ion = dimensions;
					int step = 2 * ion;
					// The same end rule as for lines, but an arc advances two vertices per step,
					// so twice the dimension is subtracted.
					if (j == interpretation - 1 && end != ordinates.length)
						end -= 2 * ion;
					for (int i = offs + ion; i <= end; i += step) {
						IlvCoordinate first = newCoordinate(ordinates[i + k],
								ordinates[i + l]);
						IlvCoordinate second = newCoordinate(ordinates[i + ion
								+ k], ordinates[i + ion + l]);
						arc.arcTo(first, second);
					}

					curveString.joinSegment(arc);
					break;

				default:
					throw new IllegalArgumentException(
							"A curve string can contain line strings or arc strings only");
				}
				eii.advance();
			}

			return;
		} else {
			throw new IllegalArgumentException(
					"result should be of the following types: IlvMapLineString, IlvMapArcString or IlvMapCurveString");
		}
	}

	/**
	 * Reads the exterior ring and then the interior rings of one polygon from consecutive
	 * triplets. It stops when the triplets run out or a second exterior-ring type appears, leaving
	 * the cursor there; in collection mode the do-while body runs once and reads a single ring.
	 */
	private final void fillPolygon(ElemInfoIterator eii, double ordinates[],
			IlvMapPolygon polygon, boolean collection) throws SQLException {
		int gtype = 0;
		IlvMapRingInterface ering = null;
		int countRings = 0;
		polygon.removeInteriorRings();
		do {
			if (!eii.hasMore())
				break;
			gtype = eii.getElementType();
			int interpretation = eii.getInterpretation();
			countRings++;
			if ((gtype == 1005 || gtype == 1003) && countRings > 1)
				break;
			switch (gtype) {
			case 3:
			case 1003:
			case 2003:
				if (interpretation == 1) {
					IlvMapLineString segment = newLineString();
					fillSegmentString(eii, ordinates, segment);
					ering = newRing(segment);
				} else if (interpretation == 2) {
					IlvMapSegmentString segment = new IlvMapArcString(newCoordinate(
							0.0D, 0.0D));
					fillSegmentString(eii, ordinates, segment);
					ering = newRing(segment);
				} else if (interpretation == 3) {
					// Interpretation 3 gives two opposite corners, which are expanded to a closed
					// five-vertex ring: corners (0,0) and (4,2) give (0,0), (0,2), (4,2), (4,0),
					// (0,0).
					IlvMapLineString segment = newLineString();
					fillSegmentString(eii, ordinates, segment);
					IlvCoordinate startPoint = segment.getStartPoint();
					IlvCoordinate endPoint = segment.getEndPoint();
					IlvCoordinate p1 = newCoordinate(startPoint.x, endPoint.y);
					IlvCoordinate p2 = newCoordinate(endPoint.x, startPoint.y);
					segment.removeAll();
					segment.setStartPoint(startPoint);
					segment.lineTo(p1);
					segment.lineTo(endPoint);
					segment.lineTo(p2);
					segment.lineTo(startPoint);
					ering = newRing(segment);
				} else if (interpretation == 4) {
					IlvMapCircle circle = new IlvMapCircle(newCoordinate(0.0D,
							0.0D), 1.0D);
					fillCircle(eii, ordinates, circle);
					ering = new IlvMapCircularRing(circle);
					// fillCircle does not move the cursor, so the triplet is skipped here.
					eii.advance();
				} else {
					throw new IllegalArgumentException("unknown interpretation "
							+ interpretation + " for polygon");
				}
				break;

			case 5:
			case 1005:
			case 2005:
				IlvMapSegmentString segment = new IlvMapCurveString();
				fillSegmentString(eii, ordinates, segment);
				ering = newRing(segment);
				break;

			default:
				// An unrecognised element type is stepped over.
				eii.advance();
				break;
			}
			// The first ring read is the exterior ring and every later one an interior ring.
			if (countRings == 1)
				polygon.setExteriorRing(ering);
			else
				polygon.addInteriorRing(ering);
		} while (!collection);
	}

	/**
	 * The three circumference points are read at consecutive vertex positions from the triplet's
	 * offset; circleInfo yields the center and the squared radius, whose square root becomes the
	 * radius.
	 */
	private final void fillCircle(ElemInfoIterator eii, double ordinates[],
			IlvMapCircle circle) throws SQLException {
		int offset = eii.getOffset();
		IlvCoordinate p1 = newCoordinate(ordinates[offset + xIndex - 1],
				ordinates[offset + yIndex - 1]);
		IlvCoordinate p2 = newCoordinate(ordinates[offset + xIndex
				- 1
				+ dimensions], ordinates[offset + yIndex - 1 + dimensions]);
		IlvCoordinate p3 = newCoordinate(ordinates[offset + xIndex
				- 1
				+ 2 * dimensions], ordinates[offset + yIndex - 1
				+ 2 * dimensions]);
		circleInfo.makeCircle(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
		if (circleInfo.valid) {
			circle.setCenter(newCoordinate(circleInfo.centerX, circleInfo.centerY));
			circle.setRadius(Math.sqrt(circleInfo.radius2));
		} else {
			throw new IllegalArgumentException("Invalid circle");
		}
	}

	private final void fillMultiPoint(ElemInfoIterator eii,
			double ordinates[], IlvMapMultiPointInterface multiPoint)
			throws IlvMapFormatException {
		int interpretation = eii.getInterpretation();
		int offset = eii.getOffset();
		int end = 0;
		if (interpretation == 1) {
			eii.advance();
			if (eii.hasMore())
				end = eii.getOffset();
			else
				end = ordinates.length + 1;
			multiPoint.removeAll();
			int nb_points = (end - offset) / dimensions;
			ensureCoordinateCapacity(coordinateCount + nb_points);
			int ion = dimensions;
			int xx = xIndex - 1;
			int yy = yIndex - 1;
			for (int i = offset; i < end; i += ion) {
				IlvCoordinate coord = coordinatePool[coordinateCount];
				coord.x = ordinates[i + xx];
				coord.y = ordinates[i + yy];
				multiPoint.addPoint(coord);
				coordinateCount++;
			}

			return;
		} else {
			throw new IlvMapFormatException(
					"Only straight segments are supported");
		}
	}

	/**
	 * The decoders are built once, from the metadata of the first result set seen, and reused for
	 * every row; each row overwrites the values in the one shared attribute property, which is
	 * null when no column has a supported type.
	 */
	protected IlvFeatureAttributeProperty makeAttributes(ResultSet resultset)
			throws IlvSDOException {
		if (decoders == null)
			buildAttributeDecoders(resultset);
		int size = decoders.length;
		for (int i = 0; i < size; i++)
			try {
				decoders[i].decode(resultset, attributeProperty);
			} catch (SQLException exe) {
				throw new IlvSDOException(exe);
			}

		return attributeProperty;
	}

	/**
	 * One decoder is created per column whose JDBC type code is boolean (BIT), integral (INTEGER,
	 * SMALLINT, TINYINT, BIGINT), floating or decimal (DECIMAL, DOUBLE, FLOAT, REAL, NUMERIC) or
	 * character (LONGVARCHAR, VARCHAR, CHAR). Other columns, including the geometry column, are
	 * skipped, so attribute indexes are positions among decoded columns: with columns ID, GEOM,
	 * NAME, NAME is column 3 but attribute 1.
	 */
	private final void buildAttributeDecoders(ResultSet resultset)
			throws IlvSDOException {
		_AttributeDecoder decoder = null;
		ResultSetMetaData metaData = null;
		try {
			metaData = resultset.getMetaData();
		} catch (SQLException exe) {
			throw new IlvSDOException("Cannot get metadata");
		}
		Vector d = new Vector();
		Vector cn = new Vector();
		Vector ccls = new Vector();
		try {
			int columnCount = metaData.getColumnCount();
			for (int i = 1; i <= columnCount; i++) {
				int type = metaData.getColumnType(i);
				if (type == -7) {
					decoder = new _AttributeDecoder() {

						void decode(ResultSet resultset1,
								IlvFeatureAttributeProperty iilvfeatureattributeproperty)
								throws IlvSDOException, SQLException {
							if (attribute == null)
								attribute = new IlvBooleanAttribute(false);
							boolean value = resultset1.getBoolean(_columnIndex);
							// getBoolean, getInt and getDouble return false or zero for SQL NULL,
							// so wasNull is checked only for that value, to store a null attribute
							// instead of a false or zero value.
							if (!value && resultset1.wasNull())
								iilvfeatureattributeproperty.unsafeSetAttribute(
										_attributeIndex, null);
							else {
								attribute.setValue(value);
								iilvfeatureattributeproperty.unsafeSetAttribute(
										_attributeIndex, attribute);
							}
						}

						// Each decoder keeps one attribute object and updates it per row rather
						// than allocating a new one.
						IlvBooleanAttribute attribute;
					};
					decoder.setColumnIndex(i);
					decoder.setAttributeIndex(d.size());
					d.add(decoder);
					cn.add(metaData.getColumnName(i));
					ccls.add(IlvBooleanAttribute.class);
				} else if (type == 4 || type == 5 || type == -6
						|| type == -5) {
					decoder = new _AttributeDecoder() {

						void decode(ResultSet resultset1,
								IlvFeatureAttributeProperty iilvfeatureattributeproperty)
								throws IlvSDOException, SQLException {
							if (attribute == null)
								attribute = new IlvIntegerAttribute(0);
							int value = resultset1.getInt(_columnIndex);
							if (value == 0 && resultset1.wasNull())
								iilvfeatureattributeproperty.unsafeSetAttribute(
										_attributeIndex, null);
							else {
								attribute.setValue(value);
								iilvfeatureattributeproperty.unsafeSetAttribute(
										_attributeIndex, attribute);
							}
						}

						IlvIntegerAttribute attribute;
					};
					decoder.setColumnIndex(i);
					decoder.setAttributeIndex(d.size());
					d.add(decoder);
					cn.add(metaData.getColumnName(i));
					ccls.add(IlvIntegerAttribute.class);
				} else if (type == 3 || type == 8 || type == 6 || type == 7
						|| type == 2) {
					decoder = new _AttributeDecoder() {

						void decode(ResultSet resultset1,
								IlvFeatureAttributeProperty iilvfeatureattributeproperty)
								throws IlvSDOException, SQLException {
							if (attribute == null)
								attribute = new IlvDoubleAttribute(0.0D);
							double value = resultset1.getDouble(_columnIndex);
							if (value == 0.0D && resultset1.wasNull())
								iilvfeatureattributeproperty.unsafeSetAttribute(
										_attributeIndex, null);
							else {
								attribute.setValue(value);
								iilvfeatureattributeproperty.unsafeSetAttribute(
										_attributeIndex, attribute);
							}
						}

						IlvDoubleAttribute attribute;
					};
					decoder.setColumnIndex(i);
					decoder.setAttributeIndex(d.size());
					d.add(decoder);
					cn.add(metaData.getColumnName(i));
					ccls.add(IlvDoubleAttribute.class);
				} else if (type == -1 || type == 12 || type == 1) {
					decoder = new _AttributeDecoder() {

						void decode(ResultSet resultset1,
								IlvFeatureAttributeProperty iilvfeatureattributeproperty)
								throws IlvSDOException, SQLException {
							String value = null;
							if (attribute == null)
								attribute = new IlvStringAttribute();
							value = resultset1.getString(_columnIndex);
							// Strings are always stored, with a null string for SQL NULL.
							attribute.setString(value);
							iilvfeatureattributeproperty.unsafeSetAttribute(
									_attributeIndex, attribute);
						}

						IlvStringAttribute attribute;
					};
					decoder.setColumnIndex(i);
					decoder.setAttributeIndex(d.size());
					d.add(decoder);
					cn.add(metaData.getColumnName(i));
					ccls.add(IlvStringAttribute.class);
				}
			}

		} catch (SQLException e) {
			throw new IlvSDOException("Cannot build attribute info");
		}
		if (d.size() != 0) {
			decoders = new _AttributeDecoder[d.size()];
			d.copyInto(decoders);
			String colNames[] = new String[cn.size()];
			cn.copyInto(colNames);
			Class cls[] = new Class[ccls.size()];
			ccls.copyInto(cls);
			boolean flags[] = new boolean[ccls.size()];
			for (int i = 0; i < flags.length; i++)
				flags[i] = true;

			attributeInfo = new IlvAttributeInfoProperty(colNames, cls, flags);
			IlvFeatureAttribute attributes[] = new IlvFeatureAttribute[d
					.size()];
			attributeProperty = new IlvFeatureAttributeProperty(
					attributeInfo, attributes);
		} else {
			// With no decodable column a single no-op decoder is kept, so decoders is not null and
			// the lookup is not repeated.
			_AttributeDecoder emptyDecoder = new _AttributeDecoder() {

				void decode(ResultSet resultset1,
						IlvFeatureAttributeProperty iilvfeatureattributeproperty)
						throws IlvSDOException, SQLException {
				}
			};
			decoders = new _AttributeDecoder[1];
			decoders[0] = emptyDecoder;
			attributeInfo = null;
			attributeProperty = null;
		}
	}

	/**
	 * Grows the pool to double its length, or to the requested capacity when that is larger, keeps
	 * the existing objects and fills new slots; a pool of 256 asked for 256 becomes 512, so index
	 * 256 is valid.
	 */
	private final void ensureCoordinateCapacity(int capacity) {
		if (coordinatePool.length > capacity)
			return;
		IlvCoordinate oldCoordinates[] = coordinatePool;
		int oldLength = oldCoordinates.length;
		if (oldLength * 2 > capacity)
			coordinatePool = new IlvCoordinate[oldLength * 2];
		else
			coordinatePool = new IlvCoordinate[capacity];
		System.arraycopy(oldCoordinates, 0, coordinatePool, 0, oldLength);
		int length = coordinatePool.length;
		for (int i = oldLength; i < length; i++)
			coordinatePool[i] = new IlvCoordinate();

	}

	private final void ensureRingCapacity(int capacity) {
		if (ringPool.length > capacity)
			return;
		IlvMapSegmentRing oldRings[] = ringPool;
		int oldLength = oldRings.length;
		if (oldLength * 2 > capacity)
			ringPool = new IlvMapSegmentRing[oldLength * 2];
		else
			ringPool = new IlvMapSegmentRing[capacity];
		System.arraycopy(oldRings, 0, ringPool, 0, oldLength);
		int length = ringPool.length;
		for (int i = oldLength; i < length; i++)
			ringPool[i] = new IlvMapSegmentRing();

	}

	private final void ensureLineStringCapacity(int capacity) {
		if (lineStringPool.length > capacity)
			return;
		IlvMapLineString oldLineStrings[] = lineStringPool;
		int oldLength = oldLineStrings.length;
		if (oldLength * 2 > capacity)
			lineStringPool = new IlvMapLineString[oldLength * 2];
		else
			lineStringPool = new IlvMapLineString[capacity];
		System.arraycopy(oldLineStrings, 0, lineStringPool, 0, oldLength);
		int length = lineStringPool.length;
		for (int i = oldLength; i < length; i++)
			lineStringPool[i] = new IlvMapLineString();

	}

	private static final double[] toDoubleArray(Number numbers[]) {
		int length = numbers.length;
		double doubles[] = new double[length];
		for (int i = 0; i < length; i++)
			doubles[i] = numbers[i].doubleValue();

		return doubles;
	}

	private static final int[] toIntArray(Number numbers[]) {
		int length = numbers.length;
		int integers[] = new int[length];
		for (int i = 0; i < length; i++)
			integers[i] = numbers[i].intValue();

		return integers;
	}

	/**
	 * A type that is not a Number becomes -1, which makeGeometry reports as an unknown geometry.
	 */
	private static int getGeometryType(Object type) {
		try {
			return ((Number) type).intValue();
		} catch (ClassCastException exe) {
			return -1;
		}
	}

	/**
	 * Loads the triplets only when none are held, so the several make calls of one collection
	 * share a single parse and the cursor keeps its position; makeGeometry clears them per
	 * feature.
	 */
	private final void loadElemInfo(Struct geometry) throws SQLException,
			IlvMapFormatException {
		try {
			if (elemInfoIterator.getElemInfo() == null) {
				Object dataArray = currentElements[3];
				if (oracleArrayAccess)
					elemInfoIterator
							.setElemInfo(((ARRAY) dataArray).getIntArray());
				else
					elemInfoIterator
							.setElemInfo(toIntArray((Number[]) ((Array) dataArray)
									.getArray()));
			}
		} catch (ClassCastException exe) {
			throw new IlvMapFormatException("Wrong SDO_ELEM_INFO");
		}
	}

	static {
		Jlm.registerPrettyName("JViews-Maps", "JViews Maps");
	}

	private ResultSet resultSet;
	private IlvProjection projection;
	private IlvCoordinateSystem coordinateSystem;
	/**
	 * Returned by every getNextFeature call and refilled each time.
	 */
	private final IlvMapFeature feature = new IlvMapFeature();
	private int geometryColumnIndex;
	/**
	 * Number of ordinates per vertex, used as the stride between vertices.
	 */
	private int dimensions = 2;
	private IlvAttributeInfoProperty attributeInfo;
	private IlvFeatureAttributeProperty attributeProperty;
	private _AttributeDecoder decoders[];
	private boolean loadingAttributes = true;
	private final ElemInfoIterator elemInfoIterator = new ElemInfoIterator(null);
	/**
	 * Set by the constructor from the driver version; selects oracle.sql.ARRAY primitive reads
	 * over generic Number arrays.
	 */
	private boolean oracleArrayAccess;
	private long srid = -1L;
	private IlvObjectSDOKeyExtractor keyExtractor;
	private Object featureId;
	private boolean idFetched;
	/**
	 * 0-based positions of X and Y within a vertex; offsets into the ordinate array add them to
	 * the 1-based element offset minus one.
	 */
	private int xIndex = -1;
	private int yIndex = -1;
	private final IlvCoordinate sharedCoordinate = new IlvCoordinate();
	private final IlvMapPoint sharedPoint = new IlvMapPoint(sharedCoordinate);
	private final IlvMapMultiPoint sharedMultiPoint = new IlvMapMultiPoint();
	private final IlvMapLineString sharedLineString = new IlvMapLineString();
	private final IlvMapArcString sharedArcString = new IlvMapArcString(
			new IlvCoordinate(0.0D, 0.0D));
	private final IlvMapCurveString sharedCurveString = new IlvMapCurveString();
	private final IlvMapMultiCurve sharedMultiCurve = new IlvMapMultiCurve();
	private final IlvMapCircle sharedCircle = new IlvMapCircle(
			new IlvCoordinate(0.0D, 0.0D), 0.0D);
	private final IlvMapPolygon sharedPolygon = new IlvMapPolygon(null);
	private final IlvMapMultiArea sharedMultiArea = new IlvMapMultiArea();
	private final IlvMapCircleInfo circleInfo = new IlvMapCircleInfo();
	/**
	 * True except while makeGeometryCollection is building, when each element needs its own
	 * object.
	 */
	private boolean reuseObjects = true;
	private final IlvMapGeometryCollection sharedCollection = new IlvMapGeometryCollection();
	private IlvCoordinate coordinatePool[];
	/**
	 * Last used pool slot for the current feature; reset in getNextFeature.
	 */
	private int coordinateCount;
	private IlvMapSegmentRing ringPool[];
	private int ringCount;
	private IlvMapLineString lineStringPool[];
	private int lineStringCount;
	private Object currentElements[];

	/**
	 * Cursor over the SDO element info, read as triplets of offset, element type and
	 * interpretation; position is the index of the current triplet's first value and moves by
	 * three.
	 */
	private class ElemInfoIterator {

		final void reset() {
			position = 0;
			elemInfo = null;
		}

		final boolean hasMore() {
			if (elemInfo == null)
				return false;
			else
				return position < elemInfo.length;
		}

		final void advance() {
			if (elemInfo != null)
				position += 3;
		}

		/**
		 * Used for one-triplet look-ahead; it never goes below zero.
		 */
		final void retreat() {
			if (elemInfo != null && position > 0)
				position -= 3;
		}

		final void setElemInfo(int elemInfoArray[]) {
			elemInfo = elemInfoArray;
			position = 0;
		}

		final int[] getElemInfo() {
			return elemInfo;
		}

		/**
		 * The accessors return -1 when no element info is loaded, which no element type checked in
		 * the make methods matches.
		 */
		final int getOffset() {
			if (elemInfo == null)
				return -1;
			else
				return elemInfo[position];
		}

		final int getElementType() {
			if (elemInfo == null)
				return -1;
			else
				return elemInfo[position + 1];
		}

		final int getInterpretation() {
			if (elemInfo == null)
				return -1;
			else
				return elemInfo[position + 2];
		}

		private int position;
		private int elemInfo[];

		public ElemInfoIterator(int anIntArray[]) {
			elemInfo = anIntArray;
			position = 0;
		}
	}

	/**
	 * A decoder copies one result-set column, at its 1-based JDBC index, into one slot of the
	 * attribute property.
	 */
	private abstract class _AttributeDecoder {

		abstract void decode(ResultSet resultset,
				IlvFeatureAttributeProperty iilvfeatureattributeproperty)
				throws IlvSDOException, SQLException;

		void setColumnIndex(int i) {
			_columnIndex = i;
		}

		void setAttributeIndex(int i) {
			_attributeIndex = i;
		}

		protected int _columnIndex;
		protected int _attributeIndex;

		private _AttributeDecoder() {
		}
	}

}
