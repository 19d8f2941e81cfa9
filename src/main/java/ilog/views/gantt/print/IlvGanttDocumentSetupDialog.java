package ilog.views.gantt.print;

import ilog.views.util.print.IlvDocumentSetupDialog;
import ilog.views.util.print.IlvPrintableDocument;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * This dialog let you set up a printable document.
 * It contains tabbed panels.
 * <p>
 * In addition to the tabs that are predefined in
 * {@link IlvDocumentSetupDialog}, this class adds a tab used for
 * setting up the Gantt chart printout (see {@link IlvGanttPageEditor}).
 * @see IlvGanttPrintableDocument
 */
public class IlvGanttDocumentSetupDialog
    extends IlvDocumentSetupDialog {
    /**
     * Created in initComponents. setDocument, checkDialog and setUpDocument all use it, so they
     * depend on initComponents having run first.
     */
    private IlvGanttPageEditor pageEditor;

    /**
     * Creates a Gantt document setup dialog with the specified parent and default settings.
     * @param parent The dialog's parent.
     * @param defaults The default settings.
     * @param options A boolean value passed to the superclass.
     * @param isHorizontal A boolean value passed to the superclass.
     */
    public IlvGanttDocumentSetupDialog(Dialog parent,
                                       IlvGanttPrintingController defaults,
                                       boolean options,
                                       boolean isHorizontal) {
        super(parent, defaults, options, isHorizontal);
    }

    /**
     * Creates a Gantt document setup dialog with the specified parent and default settings.
     * @param parent The dialog's parent.
     * @param defaults The default settings.
     * @param options A boolean value passed to the superclass.
     * @param isHorizontal A boolean value passed to the superclass.
     */
    public IlvGanttDocumentSetupDialog(Frame parent,
                                       IlvGanttPrintingController defaults,
                                       boolean options,
                                       boolean isHorizontal) {
        super(parent, defaults, options, isHorizontal);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The dialog's document must be an IlvGanttPrintableDocument, or this cast fails.
        pageEditor = new IlvGanttPageEditor((IlvGanttPrintableDocument)getDocument());
        addTab(
                IlvGanttMessagesSupport.getMessage("IlvGanttPageEditor.Title"),
                pageEditor);
    }

    @Override
    public void setDocument(IlvPrintableDocument document) {
        super.setDocument(document);
        // Reloads the editor's fields from the new document, so values typed for the previous
        // document are discarded.
        pageEditor.setDocument((IlvGanttPrintableDocument)document);
    }

    @Override
    protected boolean checkDialog() {
        // The page editor is checked only when the superclass accepts. Passing true also stores
        // the editor's parsed values, which setUpDocument then reads.
        return super.checkDialog() && pageEditor.validateFields(true);
    }

    @Override
    protected void setUpDocument() {
        IlvGanttPrintableDocument doc = (IlvGanttPrintableDocument)getDocument();
        super.setUpDocument();
        doc.setStart(pageEditor.getStart());
        doc.setEnd(pageEditor.getEnd());
        doc.setRepeatTable(pageEditor.getRepeatTable());
        // The editor holds the divider as a whole percentage, while the document takes a fraction.
        // For example, 35 becomes 0.35.
        doc.setDividerPosition(pageEditor.getDivider() / 100.0);
        doc.setPagesPerBand(pageEditor.getPagesPerBand());
        doc.setTableColumnCount(pageEditor.getColumns());
        doc.setPageOrder(pageEditor.getPageOrder());
    }
}
