package ilog.views.gantt.print;

import ilog.views.util.print.IlvPage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * A page with scaling factors.
 *
 */

public class IlvScaledPrintablePage
        extends IlvPage {

    /**
     * Defaults are replaced by the constructor values.
     */
    private double xScale = 1.0;
    private double yScale = 1.0;

    /**
     * Creates a page with the given scale factors for x and y.
     * @param xScale The scale factor for x
     * @param yScale The scale factor for y
     */
    public IlvScaledPrintablePage(double xScale, double yScale) {
        super();
        this.xScale = xScale;
        this.yScale = yScale;
    }

    /**
     * The scale factor for x.
     */
    public double getXScale() {
        return xScale;
    }

    /**
     * The scale factor for y.
     */
    public double getYScale() {
        return yScale;
    }

    /**
     * Prints this component.
     * @param g        The graphic context to print into.
     * @param pf       The page format to print with.
     * @param pi       The page index to print.
     * @return         Indicates the page status.
     * @exception PrinterException The print operation was cancelled due to an
     *                             unrecoverable print error.
     */
    public int print(Graphics g,
                     PageFormat pf,
                     int pi)
            throws PrinterException {
        // The template page is printed first, before the scale is applied; it is skipped when it
        // is this page, to avoid printing it into itself.
        IlvPage template = getDocument().getTemplatePage();
        if (template != null && template != this) {
            template.print(g, pf, pi);
        }
        
        // Printing needs a Graphics2D context.
        Graphics2D g2D = (Graphics2D) g;
        // Kept so the scale can be undone after the printable objects are drawn.
        AffineTransform oldTransform = g2D.getTransform();
        AffineTransform transform = g2D.getTransform();
        transform.concatenate(new AffineTransform(xScale, 0, 0, yScale, 0, 0));
        // Keeps scale and shear but rounds the translation down to whole units, e.g. 36.7 becomes
        // 36.
        transform.setTransform(transform.getScaleX(),
                               transform.getShearY(),
                               transform.getShearX(),
                               transform.getScaleY(),
                               Math.floor(transform.getTranslateX()),
                               Math.floor(transform.getTranslateY()));
        g2D.setTransform(transform);
        int count = getPrintableCount();
        for (int i = 0; i < count; i++) {
            // Each object draws in unscaled coordinates; g now carries the page scale.
            getPrintableObject(i).print(g, pf, pi);
        }
        // Restored so the scale does not affect later drawing on the same graphics.
        g2D.setTransform(oldTransform);
        return PAGE_EXISTS;
    }
}
