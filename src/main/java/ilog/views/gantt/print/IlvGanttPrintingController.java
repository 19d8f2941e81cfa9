package ilog.views.gantt.print;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.print.IlvPrintableDocument;
import ilog.views.util.print.IlvPrintingController;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PageFormat;

/**
 * This class provides a controller for Gantt charts.
 *
 */
public class IlvGanttPrintingController
        extends IlvPrintingController {

    /**
     * Constructs a printing controller with the given Gantt chart to print.
     * This constructor automatically creates an instance of <CODE>IlvGanttPrintableDocument</CODE> with a landscape page orientation and two pages per band.
     * @param chart The Gantt chart to print.
     */
    public IlvGanttPrintingController(IlvHierarchyChart chart) {
        // The document needs a page format from the printer job, so it is set after the superclass
        // has been built.
        super(null);
        PageFormat pageFormat = getPrinterJob().defaultPage();
        // validatePage returns a page format adjusted to what the printer supports.
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
        pageFormat = getPrinterJob().validatePage(pageFormat);
        // Defaults: no name, all table columns, table only on the first time slice, divider at
        // half the width, two pages per band.
        setDocument(new IlvGanttPrintableDocument(null,
                                                  chart,
                                                  chart.getTable().
                                                  getColumnCount(),
                                                  false,
                                                  0.5,
                                                  2,
                                                  pageFormat));
    }

    /**
     * Constructs a printing controller with the given document.
     * @param document The document.
     */
    public IlvGanttPrintingController(IlvGanttPrintableDocument document) {
        super(document);
    }

    /**
     * Sets the current document for this controller.
     * @param document The new document for this controller.
     * @exception IllegalArgumentException The document must be an IlvGanttPrintableDocument.
     */
    public void setDocument(IlvPrintableDocument document) {
        IlvGanttPrintableDocument oldDocument =
            (IlvGanttPrintableDocument) getDocument();
        // A null document fails this test too and is rejected.
        if (! (document instanceof IlvGanttPrintableDocument)) {
            throw new IllegalArgumentException("document must be an IlvGanttPrintableDocument");
        }
        super.setDocument(document);
    }

    /**
     * Creates a setup dialog for this controller.
     * @param parent       The parent dialog or frame.
     * @param pageSetup    Indicates whether the page setup dialog button should be shown.
     * @param preview      Indicates whether the preview dialog button should be shown.
     */
    public IlvDocumentSetupDialog createSetupDialog(Window parent,
                                                    boolean pageSetup,
                                                    boolean preview) {
        IlvGanttDocumentSetupDialog dialog = null;
        // Only Frame and Dialog parents are accepted; any other window, or null, throws.
        if (parent instanceof Frame) {
            dialog = new IlvGanttDocumentSetupDialog((Frame) parent,
                                                     this,
                                                     pageSetup,
                                                     preview);
        } else if (parent instanceof Dialog) {
            dialog = new IlvGanttDocumentSetupDialog((Dialog) parent,
                                                     this,
                                                     pageSetup,
                                                     preview);
        } else {
            throw new IllegalArgumentException("parent is not a Frame or a Dialog");
        }
        return dialog;
    }
}
