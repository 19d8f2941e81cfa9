/*
 * Ties a printable document to one printer job, which is created on first use and then reused, so
 * page dialogs and printing share the same job. print hands the whole document to the job as a
 * Pageable. createSetupDialog opens the setup dialog over a frame or dialog parent.
 */
package ilog.views.util.print;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a printable document through the Java print service, and creates the dialog that sets
 * the document up.
 */
public class IlvPrintingController
{
    private IlvPrintableDocument document;
    /**
     * Null until getPrinterJob first runs.
     */
    private PrinterJob printerJob;

    /**
     * Creates a controller for the given document, which may be null and set later.
     */
    public IlvPrintingController(IlvPrintableDocument document)
    {
        this.document = document;
    }

    public IlvPrintableDocument getDocument()
    {
        return document;
    }

    public void setDocument(IlvPrintableDocument document)
    {
        this.document = document;
    }

    /**
     * Returns the printer job of this controller, created on first use.
     */
    public PrinterJob getPrinterJob()
    {
        if (printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }
        return printerJob;
    }

    /**
     * Prints the document with the printer job.
     * @exception PrinterException The printing failed.
     */
    public void print()
        throws PrinterException
    {
        PrinterJob job = getPrinterJob();
        // The job name is set only for a named document; otherwise the job keeps the name it has.
        if (document.getName() != null) {
            job.setJobName(document.getName());
        }
        // As a Pageable, the document gives the job its page count, formats and printables. A null
        // document fails earlier, at getName.
        job.setPageable(document);
        // No print dialog is shown here; the job prints with its current settings.
        job.print();
    }

    /**
     * Creates a dialog that sets up the document of this controller.
     * @param parent The parent frame or dialog.
     * @param pageSetup Whether the dialog shows a page setup button.
     * @param preview Whether the dialog shows a preview button.
     */
    public IlvDocumentSetupDialog createSetupDialog(Window parent, boolean pageSetup,
                                                    boolean preview)
    {
        // JDialog takes only a Frame or a Dialog as owner, so any other window, including null, is
        // refused.
        if (parent instanceof Frame) {
            return new IlvDocumentSetupDialog((Frame) parent, this, pageSetup, preview);
        } else if (parent instanceof Dialog) {
            return new IlvDocumentSetupDialog((Dialog) parent, this, pageSetup, preview);
        }
        throw new IllegalArgumentException("parent is not a Frame or a Dialog");
    }
}
