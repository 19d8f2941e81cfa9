package ilog.views.gantt.print;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.util.print.IlvPrintableComponent;
import ilog.views.util.print.IlvUnit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Date;

/**
 * Represents a printable part of a time scale.
 */

public class IlvPrintableTimeScale
    extends IlvPrintableComponent {

    // The time interval to print.
    private IlvTimeScale.PaintContext paintContext;
    private IlvTimeScale timeScale;

    /**
     * Creates a printable time scale.
     *
     * @param timeScale The time scale to print.
     * @param area area to print into.
     * @param start the start date.
     * @param duration the visible duration.
     */
    public IlvPrintableTimeScale(IlvTimeScale timeScale,
                                 IlvUnit.Rectangle area,
                                 Date start,
                                 IlvDuration duration) {
        // The paint context fixes the printed interval and the area in whole points;
        // setPrintableArea rebuilds it.
        super(timeScale, area);
        this.timeScale = timeScale;
        final IlvUnit.Rectangle printableArea = getPrintableArea();
        paintContext = timeScale.createPaintContext(start, 
                                                    duration, 
                                                    new Rectangle((int) printableArea.getXAs(IlvUnit.POINTS),
                                                                  (int) printableArea.getYAs(IlvUnit.POINTS),
                                                                  (int) printableArea.getWidthAs(IlvUnit.POINTS),
                                                                  (int) printableArea.getHeightAs(IlvUnit.POINTS)));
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
        // Clipped to this component's area; pi is ignored and the page always exists.
        final IlvUnit.Rectangle area = getPrintableArea();
        Rectangle clip = new Rectangle((int) area.getXAs(IlvUnit.POINTS),
                                       (int) area.getYAs(IlvUnit.POINTS),
                                       (int) area.getWidthAs(IlvUnit.POINTS),
                                       (int) area.getHeightAs(IlvUnit.POINTS));
        timeScale.paint(g, clip, paintContext);
        return PAGE_EXISTS;
    }

    /**
     * Modifies the printable area of this component.
     * The value is specified in points. Specifies the printable area of this
     * component.
     * @param area      The printable area (in points).
     */
    public void setPrintableArea(IlvUnit.Rectangle area) {
        super.setPrintableArea(area);
        Rectangle awtArea = new Rectangle((int) area.getXAs(IlvUnit.POINTS),
                                          (int) area.getYAs(IlvUnit.POINTS),
                                          (int) area.getWidthAs(IlvUnit.POINTS),
                                          (int) area.getHeightAs(IlvUnit.POINTS));
        // Keeps the same visible time and duration and recomputes the context for the new area.
        paintContext = timeScale.createPaintContext(paintContext.getVisibleTime(),
                                                    paintContext.getVisibleDuration(),
                                                    awtArea);
    }

    public IlvTimeScale.PaintContext getPaintContext() {
        return paintContext;
    }

}
