/*
 * Draws a black outline of an area given in points, truncated to whole points, on every page where
 * it is printed.
 */
package ilog.views.util.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints the frame of a rectangle.
 */
public class IlvPrintableRectangle
    implements Printable
{
    private final IlvUnit.Rectangle area;

    /**
     * Creates a printable frame around the given area.
     */
    public IlvPrintableRectangle(IlvUnit.Rectangle area)
    {
        this.area = area;
    }

    public int print(Graphics g, PageFormat pf, int pi)
        throws PrinterException
    {
        Rectangle r = area.toAWT();
        // The old color is restored, so the objects printed after this one on the same page keep
        // their own color.
        Color old = g.getColor();
        g.setColor(Color.black);
        // drawRect covers width + 1 by height + 1 pixels, so the right and bottom edges fall one
        // pixel outside the area.
        g.drawRect(r.x, r.y, r.width, r.height);
        g.setColor(old);
        return PAGE_EXISTS;
    }
}
