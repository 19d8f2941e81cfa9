package ilog.views.gantt.print;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.util.print.IlvFlow;
import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvPrintableDocument;
import ilog.views.util.print.IlvPrintableRectangle;
import ilog.views.util.print.IlvPrintableTable;
import ilog.views.util.print.IlvPrintableTableHeader;
import ilog.views.util.print.IlvUnit;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.JTableHeader;

/**
 * A class that represents a printable Gantt document.  A printable Gantt document contains a table
 * and a Gantt graph described by a start date and an end date.
 *
 */
public class IlvGanttPrintableDocument
        extends IlvPrintableDocument {

    /**
     * Chart whose table, time scale and Gantt sheet are split across the printed pages.
     */
    private IlvHierarchyChart chart;
    private double dividerPosition;
    private int tableColumnCount;
    private int pagesPerBand;
    /**
     * Margins are added after dividing by scale, so they are in unscaled chart units rather than
     * points.
     */
    private int leftMargin = 1;
    private int rightMargin = 1;
    private int topMargin = 1;
    private Date start;
    private Date end;
    private boolean repeatTable;

    // Scaling factor used to compute the needed number of pages.
    private transient double scale;

    /**
     * Creates a printable Gantt document.
     * This document contains a table and a Gantt graph and starts on the visible time of the Gantt chart and lasts for the same amount of time than the visible duration of the
     * Gantt chart.
     *
     * @param name             The name of the document.
     * @param chart            The gantt chart to print.
     * @param columnCount      The number of columns to print.
     * @param repeatTable      Indicates if the table must be repeated on each page.
     * @param dividerPosition  The position of the divider between the table and the gantt graph.
     * @param pagesPerBand     The number of pages per vertical band of table and gantt chart.
     * @param pageFormat       The page format used for printing the document.
     */
    public IlvGanttPrintableDocument(String name,
                                     IlvHierarchyChart chart,
                                     int columnCount,
                                     boolean repeatTable,
                                     double dividerPosition,
                                     int pagesPerBand,
                                     PageFormat pageFormat) {
        // Prints the chart's visible window: end = visible time + visible duration.
        this(name,
             chart,
             columnCount,
             repeatTable,
             dividerPosition,
             pagesPerBand,
             chart.getVisibleTime(),
             IlvTimeUtil.add(chart.getVisibleTime(),
                                   chart.getVisibleDuration()),
             pageFormat);
    }

    /**
     * Creates a printable Gantt document.
     *
     * @param name             The name of the document.
     * @param chart            The gantt chart to print.
     * @param columnCount      The number of columns to print.
     * @param repeatTable      Indicates if the table must be repeated on each page.
     * @param dividerPosition  The position of the divider between the table and the gantt graph.
     * @param pagesPerBand     The number of pages per vertical band of table and gantt chart.
     * @param start            The start date
     * @param end              The end date.
     * @param pageFormat       The page format used for printing the document.
     */
    public IlvGanttPrintableDocument(String name,
                                     IlvHierarchyChart chart,
                                     int columnCount,
                                     boolean repeatTable,
                                     double dividerPosition,
                                     int pagesPerBand,
                                     Date start,
                                     Date end,
                                     PageFormat pageFormat) {
        super(name, pageFormat);
        if (chart == null) {
            throw new IllegalArgumentException("chart must not be null");
        }
        this.chart = chart;
        if (start == null) {
            throw new IllegalArgumentException("start must not be null");
        }
        this.start = start;
        if (end == null) {
            throw new IllegalArgumentException("end must not be null");
        }
        this.end = end;
        // Equal dates are rejected, so the total printed duration is always positive.
        if (!start.before(end)) {
            throw new IllegalArgumentException("start date must be before end date.");
        }
        // Fraction of the imageable width given to the table; computeScale uses it to size the
        // table.
        if (dividerPosition < 0 || dividerPosition > 1.0) {
            throw new IllegalArgumentException("divider must be between 0 and 1");
        }
        this.dividerPosition = dividerPosition;

        // Zero columns is allowed and means no table: the table width is then 0 and the scale
        // stays 1.
        if (columnCount > chart.getTable().getColumnCount()) {
            throw new IllegalArgumentException("Too many columns specified.");
        } else if (columnCount < 0) {
            throw new IllegalArgumentException("Columns must be >= 0.");
        }
        this.tableColumnCount = columnCount;

        this.repeatTable = repeatTable;
        // pagesPerBand divides the total duration and the page count, so it must be at least 1.
        if (pagesPerBand <= 0) {
            throw new IllegalArgumentException("The number of pages must be greater than 0");
        }
        this.pagesPerBand = pagesPerBand;

        // Any change to one of these layout properties invalidates the page list so it is rebuilt
        // on next use.
        addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String propertyName = e.getPropertyName();
                    if (propertyName.equals("header") ||
                        propertyName.equals("footer") ||
                        propertyName.equals("pageFormat") ||
                        propertyName.equals("pageOrder") ||
                        propertyName.equals("dividerPosition") ||
                        propertyName.equals("pagesPerBand") ||
                        propertyName.equals("start") ||
                        propertyName.equals("end") ||
                        propertyName.equals("repeatTable") ||
                        propertyName.equals("tableColumnCount")) {
                        invalidatePages();
                    }
                }
            });

    }

    /**
     * Returns the chart printed by this document.
     * @return The chart printed by this document.
     */
    public IlvHierarchyChart getChart() {
        return chart;
    }

    /**
     * Returns the start date.
     * @return The start date.
     */
    public Date getStart() {
        return start;
    }

    /**
     * Sets the start date.
     * @param start The start date.
     */
    public void setStart(Date start) {
        if (start == null) {
            throw new IllegalArgumentException("start must not be null");
        }
        // Fires only on a real change, so the listener does not invalidate pages for nothing.
        if (!this.start.equals(start)) {
            Date oldValue = this.start;
            this.start = start;
            firePropertyChange("start", oldValue, this.start);
        }
    }

    /**
     * Returns the end date.
     * @return The end date.
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Sets the end date.
     * @param end The end date.
     */
    public void setEnd(Date end) {
        if (end == null) {
            throw new IllegalArgumentException("end must not be null");
        }
        if (!this.end.equals(end)) {
            Date oldValue = this.end;
            this.end = end;
            firePropertyChange("end", oldValue, this.end);
        }
    }

    /**
     * Tells whether the table must be repeated on each page.
     * @return <CODE>true</CODE> if the table is repeated, otherwise <CODE>false</CODE>.
     */
    public boolean getRepeatTable() {
        return repeatTable;
    }

    /**
     * Sets whether the table must be repeated on each page.
     * @param repeatTable Specify <CODE>true</CODE> to repeat the table, otherwise <CODE>false</CODE>.
     */
    public void setRepeatTable(boolean repeatTable) {
        // Same pattern as the date setters: no event when the value is unchanged.
        if (this.repeatTable != repeatTable) {
            boolean oldValue = this.repeatTable;
            this.repeatTable = repeatTable;
            firePropertyChange("repeatTable",
                               new Boolean(oldValue),
                               new Boolean(this.repeatTable));
        }
    }

    /**
     * Returns the number of columns to print.
     * @return The number of columns to print.
     */
    public int getTableColumnCount() {
        return tableColumnCount;
    }

    /**
     * Sets the number of columns to print.
     * @param columnCount The number of columns to print.
     */
    public void setTableColumnCount(int columnCount) {
        if (tableColumnCount != columnCount) {
            // Range is checked only when the value differs from the current one.
            if (columnCount > chart.getTable().getColumnCount()) {
                throw new IllegalArgumentException("Too many columns specified.");
            } else if (columnCount < 0) {
                throw new IllegalArgumentException("Columns must be >= 0.");
            }
            int oldValue = tableColumnCount;
            tableColumnCount = columnCount;
            firePropertyChange("tableColumnCount",
                               new Integer(oldValue),
                               new Integer(columnCount));
        }
    }

    /**
     * Returns the position of the divider between the table and the chart.
     * @return The position of the divider between the table and the chart.
     */
    public double getDividerPosition() {
        return dividerPosition;
    }

    /**
     * Sets the position of the divider between the table and the chart.
     * @param dividerPosition The position of the divider between the table and the chart.
     */
    public void setDividerPosition(double dividerPosition) {
        // Same 0..1 rule as the constructor, checked only on change.
        if (this.dividerPosition != dividerPosition) {
            if (dividerPosition < 0 || dividerPosition > 1.0) {
                throw new IllegalArgumentException("divider must be between 0 and 1");
            }
            double oldValue = this.dividerPosition;
            this.dividerPosition = dividerPosition;
            firePropertyChange("dividerPosition",
                               new Double(oldValue),
                               new Double(this.dividerPosition));
        }
    }

    /**
     * Returns the number of pages per vertical band.
     * @return The number of pages per vertical band.
     */
    public int getPagesPerBand() {
        return pagesPerBand;
    }

    /**
     * Sets the number of pages per vertical band.
     * @param pagesPerBand The number of pages per vertical band.
     */
    public void setPagesPerBand(int pagesPerBand) {
        if (this.pagesPerBand != pagesPerBand) {
            // Same lower bound as the constructor, checked only on change.
            if (pagesPerBand <= 0) {
                throw new IllegalArgumentException("The number of pages must be greater than 0");
            }
            int oldValue = this.pagesPerBand;
            this.pagesPerBand = pagesPerBand;
            firePropertyChange("pagesPerBand",
                               new Integer(oldValue),
                               new Integer(this.pagesPerBand));
        }
    }

    /**
     * Returns an array of pages corresponding to this gantt printable document.
     * @return An array of pages corresponding to this gantt printable document.
     */
    protected IlvPage[] createPages() {
        // Builds a grid of pages: pagesPerColumn slices of rows times pagesPerBand slices of time.
        // All rectangles are in unscaled units; IlvScaledPrintablePage applies the scale when
        // printing.
        Vector pages = new Vector();
        getPageFormat();
        JTableHeader tableHeader = chart.getTable().getTableHeader();
        IlvJTable table = chart.getTable();
        IlvGanttSheet ganttSheet = chart.getGanttSheet();
        IlvTimeScale timeScale = chart.getTimeScale();
        // Must run before any getAvailableWidth or getAvailableHeight call, since both divide by
        // scale.
        computeScale();

        // Compute the number of horizontal and vertical pages
        IlvUnit.Rectangle margins = getImageableBounds();
        // Page origin in unscaled units plus margin, e.g. origin 36 pt at scale 0.5 gives 36 / 0.5
        // + 1 = 73.
        int x = (int) (margins.getXAs(IlvUnit.POINTS) / scale + leftMargin);
        int y = (int) (margins.getYAs(IlvUnit.POINTS) / scale + topMargin);
        int headerHeight = tableHeader.getHeight();
        // A header that has not been laid out yet reports height 0, so its preferred height is
        // used instead.
        if (headerHeight == 0) {
            // case where there is not yet a peer.
            headerHeight = tableHeader.getPreferredSize().height;
        }
        int height = getAvailableHeight();
        int tableTop = y + headerHeight;
        int tableWidth = getTableColumnsWidth();
        // The body area is what remains below the header row.
        height = height - headerHeight;
        int graphX = x + tableWidth;
        int graphWidth = getAvailableWidth() - tableWidth;

        int bodyAreaHeight = height;
        // Whole rows only; a partly fitting row goes to the next page. E.g. body 500 and row
        // height 20 give 25 rows; 60 visible rows then need (60 + 24) / 25 = 3 pages.
        int rowsPerPage = bodyAreaHeight / chart.getRowHeight();
        int pagesPerColumn = (chart.getVisibleRowCount() + rowsPerPage - 1) / rowsPerPage;
        // An empty chart still yields one page per band.
        if (pagesPerColumn == 0) {
            pagesPerColumn = 1;
        }

        // Compute areas for the table, the time scale and the gantt sheet.
        IlvUnit.Rectangle tscRectangle = new IlvUnit.Rectangle(x,
                                                         y,
                                                         tableWidth,
                                                         headerHeight,
                                                         IlvUnit.POINTS);
        IlvUnit.Rectangle sheetRectangle = new IlvUnit.Rectangle(graphX,
                                                           y,
                                                           graphWidth,
                                                           headerHeight,
                                                           IlvUnit.POINTS);
        IlvUnit.Rectangle tableRectangle = new IlvUnit.Rectangle(x,
                                                           tableTop,
                                                           tableWidth,
                                                           bodyAreaHeight,
                                                           IlvUnit.POINTS);
        IlvUnit.Rectangle graphRectangle = new IlvUnit.Rectangle(graphX,
                                                           tableTop,
                                                           graphWidth,
                                                           bodyAreaHeight,
                                                           IlvUnit.POINTS);
        IlvUnit.Rectangle availableRectangle = new IlvUnit.Rectangle(x,
                                                               y,
                                                               getAvailableWidth(),
                                                               getAvailableHeight(),
                                                               IlvUnit.POINTS);
        IlvUnit.Rectangle availableTSCRectangle = new IlvUnit.Rectangle(x,
                                                                  y,
                                                                  getAvailableWidth(),
                                                                  headerHeight,
                                                                  IlvUnit.POINTS);
        IlvUnit.Rectangle availableGraphRectangle = new IlvUnit.Rectangle(x,
                                                                    tableTop,
                                                                    getAvailableWidth(),
                                                                    bodyAreaHeight,
                                                                    IlvUnit.POINTS);


        // i steps down through row slices, j across time slices, so the list is built row slice by
        // row slice.
        for (int i = 0; i < pagesPerColumn; i++) {
            int firstRow = i * rowsPerPage;
            for (int j = 0; j < getPagesPerBand(); j++) {
                IlvPage aPage = new IlvScaledPrintablePage(scale, scale);
                // This local start hides the field; it is the start of time slice j.
                Date start = getStart(j);
                IlvDuration duration = getDuration(j);
                // The table appears on every page when repeatTable is set, otherwise only on the
                // first time slice; the other pages give the whole width to the time scale and
                // sheet.
                if (repeatTable || j == 0) {
                    // With no columns the table and its header are skipped.
                    if (tableRectangle.getWidth() > 0) {
                        aPage.addPrintableObject(new IlvPrintableTableHeader(tableHeader,
                                                                             tscRectangle,
                                                                             0,
                                                                             1.0));
                        aPage.addPrintableObject(new IlvPrintableTable(table,
                                                                       tableRectangle,
                                                                       0,
                                                                       firstRow,
                                                                       1.0));
                    }
                    aPage.addPrintableObject(new IlvPrintableTimeScale(timeScale,
                                                                       sheetRectangle,
                                                                       start,
                                                                       duration));
                    // The double 1.0 selects the vertical-zoom constructor, so rows keep their
                    // screen height and only firstRow sets the vertical offset.
                    aPage.addPrintableObject(new IlvPrintableGanttSheet(ganttSheet,
                                                                        graphRectangle,
                                                                        start,
                                                                        duration,
                                                                        firstRow,
                                                                        1.0));
                } else {
                    aPage.addPrintableObject(new IlvPrintableTimeScale(timeScale,
                                                                       availableTSCRectangle,
                                                                       start,
                                                                       duration));
                    aPage.addPrintableObject(new IlvPrintableGanttSheet(ganttSheet,
                                                                        availableGraphRectangle,
                                                                        start,
                                                                        duration,
                                                                        firstRow,
                                                                        1.0));
                }
                // Frame drawn around the whole available area of every page.
                aPage.addPrintableObject(new IlvPrintableRectangle(availableRectangle));
                pages.add(aPage);
            }
        }

        // Each row slice adds exactly pagesPerBand pages, so pages.size() divides evenly below.
        IlvPage[] pageArray = new IlvPage[pages.size()];
        // Page order 0: pages are ordered band by band
        if (getPageOrder() == 0) {
            // Reorders column by column: all row slices of the first time slice, then the next.
            // E.g. 2 time slices and 3 row slices map list indices 0,2,4,1,3,5.
            int row = 0;
            int horizontalPagesPerBand = this.pagesPerBand;
            int verticalPagesPerBand = pages.size() / horizontalPagesPerBand;
            for (int i = 0; i < horizontalPagesPerBand; i++) {
                for (int j = 0; j < verticalPagesPerBand; j++) {
                    pageArray[row++] = (IlvPage) pages.elementAt((j * horizontalPagesPerBand) + i);
                }
            }
        } else {
            // Any other page order keeps the row-by-row build order.
            pages.toArray(pageArray);
        }
        return pageArray;
    }

    /**
     * Returns the start date for the page index.
     * @param index      The index of the page.
     * @return The start date for the page index.
     */
    protected Date getStart(int index) {
        // Start of slice index = start + sum of the durations of the earlier slices; the clone
        // keeps index 0 from returning the field itself.
        Date currentStart = (Date) start.clone();
        for (int i = 0; i < index; i++) {
            currentStart = IlvTimeUtil.add(currentStart,
                                                 getDuration(i));
        }
        return currentStart;
    }

    /**
     * Returns the duration of the page.
     * @param index      The index of the page.
     * @return The duration of the page.
     */
    protected IlvDuration getDuration(int index) {
        // Depends on scale already set by computeScale, since the width helpers divide by it.
        long totalDurationMillis = IlvTimeUtil.subtract(end, start).getMillis();
        if (repeatTable) {
            // Equal slices; integer division truncates, e.g. 10,000 ms over 3 pages gives 3,333 ms
            // each.
            return new IlvDuration(totalDurationMillis / pagesPerBand);
        } else {
            // Without a repeated table, the first page's graph is narrower by the table width, so
            // time is split in proportion to graph width. E.g. width 700, table 200, 2 pages: 500
            // / 1200 and 700 / 1200 of 12,000 ms give 5,000 and 7,000 ms.
            if (index == 0) {
                long result = (long) (((double) getAvailableWidth() - getTableColumnsWidth()) /
                    ((double) pagesPerBand * getAvailableWidth() - getTableColumnsWidth()) *
                    totalDurationMillis);
                return new IlvDuration(result);
            } else {
                long result = (long) (getAvailableWidth() /
                    ((double) pagesPerBand * getAvailableWidth() - getTableColumnsWidth()) *
                    totalDurationMillis);
                return new IlvDuration(result);
            }
        }
    }

    /**
     * Width of the printed columns, taken as the right edge of the last printed column's cell in
     * row 0.
     */
    private int getTableColumnsWidth() {
        if (tableColumnCount == 0) {
            return 0;
        } else {
            Rectangle rect = chart.getTable().getCellRect(0, tableColumnCount - 1, false);
            return rect.x + rect.width;
        }
    }

    private int getAvailableHeight() {
        // Imageable height in unscaled units; only the top margin is taken off.
        return (int) (getImageableBounds().getHeightAs(IlvUnit.POINTS) / scale) - topMargin;
    }

    private int getAvailableWidth() {
        // Imageable width in unscaled units, less the left and right margins.
        return (int) (getImageableBounds().getWidthAs(IlvUnit.POINTS) / scale) - leftMargin - rightMargin;
    }

    /**
     * Chooses the scale so that the table plus left margin fills dividerPosition of the imageable
     * width. E.g. 720 pt at 0.5 with a 300 wide table gives 360 / 301, about 1.196. Without a
     * table the divider is ignored.
     */
    private void computeScale() {
        if (getTableColumnsWidth() == 0) {
            scale = 1;
        } else {
            scale = getImageableBounds().getWidthAs(IlvUnit.POINTS) * dividerPosition /
                (getTableColumnsWidth() + leftMargin);
        }
    }

    /**
     * Returns the flow of this document.
     * @return The flow of this document.
     * @exception IllegalArgumentException An IlvGanttPrintableDocument cannot be a flow.
     */
    public IlvFlow getFlow() {
        // Always throws: this document lays out its own pages and has no flow.
        throw new IllegalArgumentException("cannot use the flow of this document.");
    }


}
