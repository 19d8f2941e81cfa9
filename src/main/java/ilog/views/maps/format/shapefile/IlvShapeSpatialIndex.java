/*
 * Loads a shapefile spatial index into memory so that the records near a place can be found by
 * tile instead of by scanning every shape. The constructor reads the whole file once, checks the
 * grid header and keeps each tile's record numbers in a rows-by-columns array; the getters only
 * read that state afterwards. By the layout described below, a point at y falls in row
 * floor((originY - y) / tileHeight), so originY 100, tile height 10 and y 75 give row 2.
 */
package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The spatial index of a shapefile: a grid of tiles over the shapes, with the numbers of the
 * records (from 0) that meet each tile. The file holds, in big-endian order: the double
 * coordinates x and y of the upper left corner of the grid, the double width and height of a
 * tile, the int number of columns and rows, then for each row from the top and each column
 * from the left, the int count of records and their int numbers. Rows go down: row r covers
 * y from <code>originY - (r + 1) * height</code> to <code>originY - r * height</code>.
 */
public class IlvShapeSpatialIndex {

    /**
     * Upper left corner of the grid, built from the first two doubles of the file.
     */
    private final IlvCoordinate origin;
    private final double tileWidth;
    private final double tileHeight;
    /**
     * Record numbers indexed [row][column]; a tile whose count is zero keeps a null entry rather
     * than an empty array.
     */
    private final int[][][] ids;

    /**
     * Reads the index file <code>filename</code>.
     */
    public IlvShapeSpatialIndex(String filename) throws IOException {
        DataInputStream in =
            new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
        // The finally block closes the stream whether reading ends normally, on a short file
        // (readDouble or readInt then throw EOFException) or on a format error.
        try {
            origin = new IlvCoordinate(in.readDouble(), in.readDouble());
            tileWidth = in.readDouble();
            tileHeight = in.readDouble();
            int columns = in.readInt();
            int rows = in.readInt();
            // The header is checked before the grid is allocated, so a negative size or a
            // non-positive tile stops with IlvMapFormatException; zero rows or columns are
            // accepted and give an empty grid.
            if (columns < 0 || rows < 0 || tileWidth <= 0 || tileHeight <= 0)
                throw new IlvMapFormatException("Bad spatial index grid");
            ids = new int[rows][columns][];
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    // Counts are read in file order: row 0 first, columns left to right, each
                    // count followed at once by its record numbers.
                    int n = in.readInt();
                    if (n < 0)
                        throw new IlvMapFormatException("Bad record count " + n);
                    // Only a positive count allocates an array, which is why getIdArray returns
                    // null for empty tiles.
                    if (n > 0) {
                        ids[row][col] = new int[n];
                        for (int i = 0; i < n; i++)
                            ids[row][col][i] = in.readInt();
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns the upper left corner of the grid.
     */
    public IlvCoordinate getOrigin() {
        // Returns a new coordinate built from the stored corner rather than the field itself.
        return new IlvCoordinate(origin);
    }

    public double getTileWidth() {
        return tileWidth;
    }

    public double getTileHeight() {
        return tileHeight;
    }

    /**
     * Returns the numbers of the records meeting a tile, or <code>null</code> when there are
     * none or the tile is outside the grid.
     */
    public int[] getIdArray(int column, int row) {
        // Indexes outside the grid return null just like an empty tile; the column is checked
        // against this row's own length.
        if (row < 0 || row >= ids.length || column < 0 || column >= ids[row].length)
            return null;
        // The array returned is the one held by the index, with the record numbers in file order.
        return ids[row][column];
    }
}
