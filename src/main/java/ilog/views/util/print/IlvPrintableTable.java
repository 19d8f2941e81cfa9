/*
 * Prints a block of table cells into a page area. The area is divided by the scale to give a
 * viewport in table pixels. The graphics is translated so the first row and column sit at the
 * area's corner, and each cell is painted through a renderer pane with its grid lines. Rows stop
 * at the first one that would cross the bottom edge. Columns stop at the first one that starts
 * past the right edge, so the last column drawn may be cut off by the clip.
 */
package ilog.views.util.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.CellRendererPane;
import javax.swing.JTable;

/**
 * Prints the cells of a table into an area of a page, from a first row and a first column: the
 * whole rows that fit in the area, and the columns that start inside it.
 */
public class IlvPrintableTable
    extends IlvPrintableComponent
{
    private final JTable table;
    private final int firstColumn;
    private final int firstRow;
    private final double scale;

    /**
     * Creates a printable table.
     * @param table The table to print.
     * @param area The area of the page it is printed into.
     * @param firstColumn The first column to print.
     * @param firstRow The first row to print.
     * @param scale The scale of the table on the page.
     */
    public IlvPrintableTable(JTable table, IlvUnit.Rectangle area,
                             int firstColumn, int firstRow, double scale)
    {
        super(table, area);
        this.table = table;
        this.firstColumn = firstColumn;
        this.firstRow = firstRow;
        this.scale = scale;
    }

    public int print(Graphics g, PageFormat pf, int pi)
        throws PrinterException
    {
        Rectangle r = getPrintableArea().toAWT();
        // Area size in table pixels: a 300 point wide area at scale 0.5 covers 600 table pixels.
        int width = (int) (r.width / scale);
        int height = (int) (r.height / scale);
        // Corner of the first cell, spacing included; drawing is shifted by it so that this cell
        // lands at (0, 0).
        Rectangle origin = table.getCellRect(firstRow, firstColumn, true);
        Graphics2D g2 = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
        CellRendererPane pane = new CellRendererPane();
        try {
            // Scaling comes before translating, so the translation is in table pixels and is
            // scaled along with everything else.
            g2.scale(scale, scale);
            g2.translate(-origin.x, -origin.y);
            for (int row = firstRow; row < table.getRowCount(); row++) {
                Rectangle rowRect = table.getCellRect(row, firstColumn, true);
                // Stops at the first row whose bottom lies past the area's height, so only rows
                // that fit whole are printed.
                if (rowRect.y + rowRect.height - origin.y > height) {
                    break;
                }
                for (int col = firstColumn; col < table.getColumnCount(); col++) {
                    Rectangle cell = table.getCellRect(row, col, true);
                    // A column that starts at or past the width is the first one outside the area.
                    // A column that starts inside is drawn and clipped.
                    if (cell.x - origin.x >= width) {
                        break;
                    }
                    // The renderer gets the cell without intercell spacing; the grid lines use the
                    // cell with spacing.
                    Rectangle inner = table.getCellRect(row, col, false);
                    // prepareRenderer sets up the renderer with the cell's value and selection
                    // state, as the table does on screen.
                    Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                    pane.paintComponent(g2, c, table, inner.x, inner.y, inner.width, inner.height,
                                        true);
                    g2.setColor(table.getGridColor());
                    // Grid lines go on the last pixel row and column of each cell: a cell at y 0
                    // with height 16 gets its bottom line at y 15.
                    int right = cell.x + cell.width - 1;
                    int bottom = cell.y + cell.height - 1;
                    if (table.getShowHorizontalLines()) {
                        g2.drawLine(cell.x, bottom, right, bottom);
                    }
                    if (table.getShowVerticalLines()) {
                        g2.drawLine(right, cell.y, right, bottom);
                    }
                }
            }
        } finally {
            g2.dispose();
        }
        return PAGE_EXISTS;
    }
}
