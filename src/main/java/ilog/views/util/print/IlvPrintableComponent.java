/*
 * Prints a Swing component into a rectangle of a page. The area, kept in points, is truncated to a
 * whole AWT rectangle, and the component paints through a graphics translated and clipped to it.
 * The area can be replaced between prints.
 */
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

/**
 * Prints a Swing component into an area of a page.
 */
public class IlvPrintableComponent
    implements Printable
{
    private final JComponent component;
    private IlvUnit.Rectangle area;

    /**
     * Creates a printable component.
     * @param component The component to print.
     * @param area The area of the page it is printed into.
     */
    public IlvPrintableComponent(JComponent component, IlvUnit.Rectangle area)
    {
        this.component = component;
        this.area = area;
    }

    public IlvUnit.Rectangle getPrintableArea()
    {
        return area;
    }

    public void setPrintableArea(IlvUnit.Rectangle area)
    {
        this.area = area;
    }

    /**
     * Prints the component with its top left corner at the top left corner of the area, clipped
     * to the area.
     */
    public int print(Graphics g, PageFormat pf, int pi)
        throws PrinterException
    {
        Rectangle r = area.toAWT();
        // create(x, y, w, h) moves the origin to the area's corner and clips to the area, so the
        // component paints from (0, 0) as it does on screen and is not scaled.
        Graphics cg = g.create(r.x, r.y, r.width, r.height);
        try {
            component.print(cg);
        } finally {
            // Disposing in finally releases the child graphics even when painting throws, and
            // leaves g unchanged.
            cg.dispose();
        }
        return PAGE_EXISTS;
    }
}
