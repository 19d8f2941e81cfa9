/*
 * Holds the printable objects of one page in insertion order and prints them as a Printable. The
 * owning document attaches itself when it builds its pages. Printing then draws that document's
 * template page first, so this page's objects are drawn over it, and always reports that the page
 * exists.
 */
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a printable document: the printable objects drawn on it, in the order they were
 * added.
 */
public class IlvPage
    implements Printable
{
    private final List<Printable> objects = new ArrayList<Printable>();
    private IlvPrintableDocument document;

    /**
     * Creates an empty page.
     */
    public IlvPage()
    {
    }

    /**
     * Adds a printable object to this page.
     */
    public void addPrintableObject(Printable object)
    {
        objects.add(object);
    }

    public int getPrintableCount()
    {
        return objects.size();
    }

    public Printable getPrintableObject(int index)
    {
        return objects.get(index);
    }

    /**
     * Returns the document this page belongs to, or null before the document has built it.
     */
    public IlvPrintableDocument getDocument()
    {
        return document;
    }

    /**
     * Package-private, so only IlvPrintableDocument sets it, when it builds its pages.
     */
    void setDocument(IlvPrintableDocument document)
    {
        this.document = document;
    }

    /**
     * Prints the document's template page, then the objects of this page.
     */
    public int print(Graphics g, PageFormat pf, int pi)
        throws PrinterException
    {
        IlvPage template = document == null ? null : document.getTemplatePage();
        // Skipping this page avoids endless recursion when the template page is itself one of the
        // document's pages.
        if (template != null && template != this) {
            template.print(g, pf, pi);
        }
        for (Printable object : objects) {
            object.print(g, pf, pi);
        }
        // Returns PAGE_EXISTS for every index; the document's page count decides which indexes get
        // printed.
        return PAGE_EXISTS;
    }
}
