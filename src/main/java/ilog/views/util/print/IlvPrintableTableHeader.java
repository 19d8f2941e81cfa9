/*
 * Prints the header cells of a table's columns into a page area, starting at a given column.
 * Widths come from the column model, and x advances by each column's width, so after scaling the
 * columns sit side by side from the area's left edge. Each column is painted as high as the area,
 * using its own header renderer or the header's default one.
 */
package ilog.views.util.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.CellRendererPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Prints the header of a table into an area of a page, from a first column: the columns that
 * start inside the area, as high as the area.
 */
public class IlvPrintableTableHeader
    extends IlvPrintableComponent
{
    private final JTableHeader header;
    private final int firstColumn;
    private final double scale;

    /**
     * Creates a printable table header.
     * @param header The header to print.
     * @param area The area of the page it is printed into.
     * @param firstColumn The first column to print.
     * @param scale The scale of the header on the page.
     */
    public IlvPrintableTableHeader(JTableHeader header, IlvUnit.Rectangle area,
                                   int firstColumn, double scale)
    {
        super(header, area);
        this.header = header;
        this.firstColumn = firstColumn;
        this.scale = scale;
    }

    public int print(Graphics g, PageFormat pf, int pi)
        throws PrinterException
    {
        Rectangle r = getPrintableArea().toAWT();
        // Area size in header pixels: at scale 0.5, a 400 point area spans 800 pixels.
        int width = (int) (r.width / scale);
        int height = (int) (r.height / scale);
        TableColumnModel columns = header.getColumnModel();
        Graphics2D g2 = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
        CellRendererPane pane = new CellRendererPane();
        try {
            g2.scale(scale, scale);
            int x = 0;
            // The loop goes on while the next column starts inside the width; the last column
            // drawn may run past it and is clipped.
            for (int col = firstColumn; col < columns.getColumnCount() && x < width; col++) {
                TableColumn column = columns.getColumn(col);
                TableCellRenderer renderer = column.getHeaderRenderer();
                // A column without a renderer of its own uses the header's default renderer.
                if (renderer == null) {
                    renderer = header.getDefaultRenderer();
                }
                // Row -1 marks a header cell, and the cell is never drawn as selected or focused.
                Component c = renderer.getTableCellRendererComponent(header.getTable(),
                                                                     column.getHeaderValue(),
                                                                     false, false, -1, col);
                // The height is the area's, not the header's preferred height, so a taller area
                // draws taller header cells.
                pane.paintComponent(g2, c, header, x, 0, column.getWidth(), height, true);
                x += column.getWidth();
            }
        } finally {
            g2.dispose();
        }
        return PAGE_EXISTS;
    }
}
