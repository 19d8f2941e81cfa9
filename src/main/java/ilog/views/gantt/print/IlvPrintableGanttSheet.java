package ilog.views.gantt.print;

import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.util.print.IlvPrintableComponent;
import ilog.views.util.print.IlvUnit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Date;

/**
 * Represents a printable part of a gantt sheet.
 */

public class IlvPrintableGanttSheet
    extends IlvPrintableComponent {

    // Transform of the gantt sheet to print.
    private IlvTransformer sheetTransformer;
    /**
     * sheetBottom is set only by the constructor taking top and bottom coordinates.
     */
    private IlvGanttSheet sheet;
    private Date start;
    private IlvDuration duration;
    private float sheetTop;
    private float sheetBottom;
    
    /**
     * Creates an printable gantt sheet.
     *
     * @param sheet the sheet to print.
     * @param area area to print into.
     * @param start the start date.
     * @param duration the visible duration.
     * @param firstRow first row to print.
     * @param lastRow last row to print.
     */
    public IlvPrintableGanttSheet(IlvGanttSheet sheet,
                                  IlvUnit.Rectangle area,
                                  Date start,
                                  IlvDuration duration,
                                  int firstRow,
                                  int lastRow) {
        // Converts row indices to sheet coordinates; both must be valid visible row indices.
        this(sheet,
             area,
             start, 
             duration,
             sheet.getVisibleGanttRowAt(firstRow).getTop(),
             sheet.getVisibleGanttRowAt(lastRow).getBottom());
    }

    /**
     * Creates an printable gantt sheet.
     *
     * @param sheet the sheet to print.
     * @param area area to print into.
     * @param start the start date.
     * @param duration the visible duration.
     * @param firstRow first row to print.
     * @param verticalZoom the vertical zoom factor.
     */
    public IlvPrintableGanttSheet(IlvGanttSheet sheet,
                                  IlvUnit.Rectangle area,
                                  Date start,
                                  IlvDuration duration,
                                  int firstRow,
                                  double verticalZoom) {
        // The vertical zoom is given, not fitted to the area, so rows beyond the area are cut off
        // by the clip when printing.
        super(sheet, area);
        this.sheet = sheet;
        this.start = start;
        this.duration = duration;
        // A firstRow past the last visible row starts at the top of the sheet.
        if (firstRow < sheet.getVisibleGanttRowCount()) {
            this.sheetTop = sheet.getVisibleGanttRowAt(firstRow).getTop();
        } else {
            this.sheetTop = 0;
        }
        IlvTimeConverter timeConverter = sheet.getTimeConverter();
        // xZoom maps the duration onto the area width; the offsets put the start date at the
        // area's left edge and sheetTop at its top edge. Area values are truncated to whole
        // points.
        double xZoom = TransformerUtil.ComputeZoomFactor(start, 
                                                         duration, 
                                                         (int) area.getWidthAs(IlvUnit.POINTS), 
                                                         timeConverter);
        double yZoom = verticalZoom;
        double xOffset = TransformerUtil.ComputeTranslation(start, 
                                                            (int) area.getXAs(IlvUnit.POINTS), 
                                                            xZoom, 
                                                            timeConverter);
        double yOffset = TransformerUtil.ComputeTranslation(sheetTop,
                                                            (int) area.getYAs(IlvUnit.POINTS),
                                                            yZoom);
        // No shear: x' = xZoom * x + xOffset and y' = yZoom * y + yOffset.
        sheetTransformer = new IlvTransformer(xZoom, 0, 0, yZoom, xOffset, yOffset);
    }

    /**
     * Creates an printable gantt sheet.
     *
     * @param sheet the sheet to print.
     * @param area area to print into.
     * @param start the start date.
     * @param duration the visible duration.
     * @param top the top coordinate of the sheet part to print.
     * @param bottom the bottom coordinate of the sheet part to print.
     */
    public IlvPrintableGanttSheet(IlvGanttSheet sheet,
                                  IlvUnit.Rectangle area,
                                  Date start,
                                  IlvDuration duration,
                                  float top,
                                  float bottom) {
        // This form fits the range from top to bottom into the area height.
        super(sheet, area);
        this.sheet = sheet;
        this.start = start;
        this.duration = duration;
        sheetTop = top;
        sheetBottom = bottom;
        computeTransform();
    }

    private void computeTransform() {
        IlvTimeConverter timeConverter = sheet.getTimeConverter();
        IlvUnit.Rectangle area = getPrintableArea();
        double xZoom = TransformerUtil.ComputeZoomFactor(start, 
                                                         duration, 
                                                         (int) area.getWidthAs(IlvUnit.POINTS), 
                                                         timeConverter);
        double yZoom = TransformerUtil.ComputeZoomFactor(sheetTop,
                                                         sheetBottom,
                                                         (int) area.getHeightAs(IlvUnit.POINTS));
        double xOffset = TransformerUtil.ComputeTranslation(start, 
                                                            (int) area.getXAs(IlvUnit.POINTS), 
                                                            xZoom, 
                                                            timeConverter);
        double yOffset = TransformerUtil.ComputeTranslation(sheetTop,
                                                            (int) area.getYAs(IlvUnit.POINTS),
                                                            yZoom);
        sheetTransformer = new IlvTransformer(xZoom, 0, 0, yZoom, xOffset, yOffset);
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
        // The clip keeps rows and times outside this part of the sheet off the page; pi is ignored
        // and the page always exists.
        final IlvUnit.Rectangle area = getPrintableArea();
        Rectangle clip = new Rectangle((int) area.getXAs(IlvUnit.POINTS),
                                       (int) area.getYAs(IlvUnit.POINTS),
                                       (int) area.getWidthAs(IlvUnit.POINTS),
                                       (int) area.getHeightAs(IlvUnit.POINTS));
        sheet.print(g, clip, sheetTransformer);
        return PAGE_EXISTS;
    }

}
