package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

/**
 * An implementation of the <code>IlvMapGeometry</code> interface. 
 * It is a rectangular grid of cells. Each cell of the Raster represents a unit-size 
 * small rectangular area. The value of the cell can be associated with the entire area. 
 * The Raster is a Geometry which represents more than a rectangle: 
 * all the space, represented by the rectangle and its cells, belongs to the raster.
 */
public class IlvMapRaster
    extends IlvMapArea 
{

    /**
     * Creates a raster with the specified attributes. 
     * @param ulc Top left corner of the raster.
     * @param lrc Bottom right corner of the raster.
     * @param columns Number of columns in the raster.
     * @param rows Number of rows in the raster.
     * @param pixels Cell values of the raster.
     * @param noDataValue Value corresponding to undefined values.
     */
    public IlvMapRaster(IlvCoordinate ulc, IlvCoordinate lrc, int columns,
                        int rows, short[] pixels, short noDataValue)
    {
        // With a no-data value set, getValue throws for any cell holding that value, so such cells
        // read as unknown rather than as data.
        hasNoDataValue = true;
        this.noDataValue = noDataValue;
        this.upperLeftCorner = ulc;
        this.lowerRightCorner = lrc;
        this.columns = columns;
        this.rows = rows;
        values = pixels;
    }

    /**
     * Creates a raster with the specified attributes. 
     * @param ulc Top left corner of the raster.
     * @param lrc Bottom right corner of the raster.
     * @param columns Number of columns in the raster.
     * @param rows Number of rows in the raster.
     * @param pixels Cell values of the raster.
     */
    public IlvMapRaster(IlvCoordinate ulc, IlvCoordinate lrc,
                        int columns, int rows, short[] pixels)
    {
        hasNoDataValue = false;
        this.upperLeftCorner = ulc;
        this.lowerRightCorner = lrc;
        this.columns = columns;
        this.rows = rows;
        values = pixels;
    }

    /**
     * Returns the pixel values of this raster.
     * @return The pixel values of this raster.
     */
    public short[] getValues()
    {
        return values;
    }
  
    /**
     * Returns the number of rows in this raster.
     * @return The number of rows in this raster.
     */
    public int getRows()
    {
        return rows;
    }

    /**
     * Returns the number of columns in this raster.
     * @return The number of columns in this raster.
     */
    public int getColumns()
    {
        return columns;
    }

    /**
     * Returns the upper left corner of this raster.
     * @return The upper left corner of this raster.
     */
    public IlvCoordinate getUpperLeftCorner()
    {
        return upperLeftCorner;
    }

    /**
     * Returns the lower right corner of this raster.
     * @return The lower right corner of this raster.
     */
    public IlvCoordinate getLowerRightCorner()
    {
        return lowerRightCorner;
    }

    /**
     * Returns the value of the specified raster cell.
     * @param x Column of the cell.
     * @param y Row of the cell.
     * @return The value of the specified cell.
     * @exception IlvMapUnknownValueException Thrown if the value is equal
     * to the NoDataValue.
     */
    public short getValue(int x, int y) throws IlvMapUnknownValueException
    {
        // Cells are stored row by row: index = y*columns + x, so with 4 columns cell (1,2) is
        // element 9. Indices are not checked against columns and rows here.
        if (!hasNoDataValue)
            return values[y*columns + x];
        else
        {
            short result = values[y*columns + x];
            if (result == noDataValue)
                throw new IlvMapUnknownValueException("Unknown Value");
            else
                return result;
        }
    }

    /**
     * Returns the value of the specified coordinate.
     * @param xy The coordinate where the value is set.
     * @return The value of the specified cell.
     * @exception IlvMapUnknownValueException Thrown if the coordinate is
     * outside the raster, or if the value is equal to the NoDataValue.
     */
    public short getValue(IlvCoordinate xy) throws IlvMapUnknownValueException
    {
        // Offsets are taken from the upper-left corner and y is negated, because rows count
        // downward while y grows upward.
        double offsetX = xy.x - upperLeftCorner.x;
        double offsetY = - (xy.y - upperLeftCorner.y);

        // Example: upper y 10, lower y 0 and 5 rows give a cell height of 2. A point at y 7 is 3
        // below the top, so it falls in row floor(3/2) = 1.
        double cellHeight = (upperLeftCorner.y - lowerRightCorner.y) /
            (double)this.rows;
        double cellWidth = (lowerRightCorner.x - upperLeftCorner.x) /
            (double)this.columns;
    
        // Here x holds the row and y the column, matching getValue(column, row) below.
        int x = (int)Math.floor(offsetY / cellHeight);
        int y = (int)Math.floor(offsetX / cellWidth);

        // Points past the right or lower edge land on index columns or rows and are rejected here.
        if ((y < 0) || (x < 0) || (y >= columns) || (x >= rows))
            throw new IlvMapUnknownValueException("Out of raster boundaries");
        else
            return getValue(y, x);
    }

    public boolean contains(IlvCoordinate xy)
    {
        // Edges count as inside. This assumes the upper-left y is not below the lower-right y.
        return xy.x >= upperLeftCorner.x && xy.x <= lowerRightCorner.x
            && xy.y >= lowerRightCorner.y && xy.y <= upperLeftCorner.y 
            ;
    }

    public IlvMapCurve getOutline()
    {
        // The empty line string starts with a hidden placeholder, so setStartPoint appends the
        // upper-left corner object itself as the first visible point.
        IlvMapLineString curve = new IlvMapLineString();
        // The two extra corners are cached and rewritten on each call, so every outline returned
        // shares them with the raster, just as it shares the stored corners.
        if (upperRightCorner == null)
            upperRightCorner = new IlvCoordinate();
        upperRightCorner.x = lowerRightCorner.x;
        upperRightCorner.y = upperLeftCorner.y;
        if (lowerLeftCorner == null)
            lowerLeftCorner = new IlvCoordinate();
        lowerLeftCorner.x = upperLeftCorner.x;
        lowerLeftCorner.y = lowerRightCorner.y;

        curve.setStartPoint(upperLeftCorner);
        curve.lineTo(upperRightCorner);
        curve.lineTo(lowerRightCorner);
        curve.lineTo(lowerLeftCorner);
        // Repeating the first corner closes the ring: five points, four segments.
        curve.lineTo(upperLeftCorner);
        return curve;
    }
    
    private short[] values;
    private int columns = 0;
    private int rows = 0;
    private IlvCoordinate upperLeftCorner;
    private IlvCoordinate lowerRightCorner;
    private short noDataValue = -1;
    private boolean hasNoDataValue = false;
    private IlvCoordinate lowerLeftCorner = null;
    private IlvCoordinate upperRightCorner = null;

}
