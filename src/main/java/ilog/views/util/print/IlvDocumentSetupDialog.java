/*
 * Builds a modal setup dialog for the document that a printing controller holds. Construction
 * reads the controller's document, builds the tabs and buttons, then sets the document, which
 * copies its page format into the dialog. The page setup button edits only that copy, through the
 * controller's printer job. OK and Preview run checkDialog and then setUpDocument, which writes
 * the copy back. Preview then draws every page at half size in a second modal dialog.
 */
package ilog.views.util.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A modal dialog that sets up the document of a printing controller. Subclasses add their tabs
 * in {@link #initComponents}, check them in {@link #checkDialog} and apply them in
 * {@link #setUpDocument}, which the OK button runs in that order. The preview button applies
 * the values in the same way before it shows the pages.
 */
public class IlvDocumentSetupDialog
    extends JDialog
{
    /**
     * Preview images are half the page size in both directions: a 612 by 792 point page gives a
     * 306 by 396 pixel image.
     */
    private static final double PREVIEW_SCALE = 0.5;

    private final IlvPrintingController controller;
    private final boolean pageSetup;
    private final boolean preview;
    private IlvPrintableDocument document;
    /**
     * Working copy of the page format; the document sees changes to it only when setUpDocument
     * runs.
     */
    private PageFormat pageFormat;
    private JTabbedPane tabs;

    public IlvDocumentSetupDialog(Frame parent, IlvPrintingController controller,
                                  boolean pageSetup, boolean preview)
    {
        super(parent, "Document Setup", true);
        this.controller = controller;
        this.pageSetup = pageSetup;
        this.preview = preview;
        // init calls the overridable initComponents and setDocument from this constructor, so
        // subclass overrides run before the subclass's own field initializers and constructor
        // body.
        init();
    }

    public IlvDocumentSetupDialog(Dialog parent, IlvPrintingController controller,
                                  boolean pageSetup, boolean preview)
    {
        super(parent, "Document Setup", true);
        this.controller = controller;
        this.pageSetup = pageSetup;
        this.preview = preview;
        init();
    }

    // The components are built for the controller's document before setDocument runs, since
    // subclasses update in setDocument the components they build in initComponents.
    private void init()
    {
        // The controller must already hold a document, because setDocument reads its page format
        // and fails on null.
        document = controller.getDocument();
        initComponents();
        setDocument(document);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Builds the tabs and the buttons of the dialog.
     */
    protected void initComponents()
    {
        tabs = new JTabbedPane();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (pageSetup) {
            buttons.add(new JButton(new AbstractAction("Page Setup...") {
                public void actionPerformed(ActionEvent e)
                {
                    // When the user cancels, pageDialog returns the same object it was given, so
                    // setUpDocument later sees no change.
                    pageFormat = controller.getPrinterJob().pageDialog(pageFormat);
                }
            }));
        }
        if (preview) {
            buttons.add(new JButton(new AbstractAction("Preview") {
                public void actionPerformed(ActionEvent e)
                {
                    // Preview applies the values to the document before drawing, so they stay
                    // applied even if the user then presses Cancel.
                    if (checkDialog()) {
                        setUpDocument();
                        showPreview();
                    }
                }
            }));
        }
        buttons.add(new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e)
            {
                if (checkDialog()) {
                    setUpDocument();
                    // The dialog closes only when checkDialog accepts the values.
                    dispose();
                }
            }
        }));
        buttons.add(new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e)
            {
                // Cancel drops the working page format; values that Preview already applied stay
                // on the document.
                dispose();
            }
        }));
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Adds a tab to the dialog.
     */
    public void addTab(String title, Component component)
    {
        // Needs the tabs that this class's initComponents builds, so it can only run after that
        // method.
        tabs.addTab(title, component);
    }

    public IlvPrintableDocument getDocument()
    {
        return document;
    }

    /**
     * Sets the document that the dialog sets up.
     */
    public void setDocument(IlvPrintableDocument document)
    {
        this.document = document;
        // Resets the working page format to the document's, which drops any page setup that has
        // not been applied.
        pageFormat = document.getPageFormat();
    }

    /**
     * Tells whether the values of the dialog can be applied to the document.
     */
    protected boolean checkDialog()
    {
        // By default the values are always accepted.
        return true;
    }

    /**
     * Applies the values of the dialog to the document.
     */
    protected void setUpDocument()
    {
        // Compares by identity. The format differs only when the page dialog returned a new
        // object, so setPageFormat and its "pageFormat" event run only in that case.
        if (pageFormat != document.getPageFormat()) {
            document.setPageFormat(pageFormat);
        }
    }

    // Shows the pages of the document, drawn at half size.
    private void showPreview()
    {
        // One column of pages with as many rows as needed and 10 pixel gaps.
        JPanel pages = new JPanel(new GridLayout(0, 1, 10, 10));
        try {
            // Each page is drawn with the page format the document returns for its index.
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                PageFormat pf = document.getPageFormat(i);
                // Sizes are truncated to whole pixels after scaling.
                BufferedImage image =
                    new BufferedImage((int) (pf.getWidth() * PREVIEW_SCALE),
                                      (int) (pf.getHeight() * PREVIEW_SCALE),
                                      BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                // A new RGB image starts black, so it is filled white first, like paper.
                g.setColor(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                // Scaling after the fill maps the page's point coordinates onto the half-size
                // image.
                g.scale(PREVIEW_SCALE, PREVIEW_SCALE);
                document.getPrintable(i).print(g, pf, i);
                g.dispose();
                pages.add(new JLabel(new ImageIcon(image)));
            }
        } catch (PrinterException e) {
            // On a printing failure its message is shown and no preview opens.
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
        }
        // The preview is modal, so showPreview returns only after the preview is closed.
        JDialog dialog = new JDialog(this, "Preview", true);
        dialog.getContentPane().add(new JScrollPane(pages));
        dialog.setSize(700, 600);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}
