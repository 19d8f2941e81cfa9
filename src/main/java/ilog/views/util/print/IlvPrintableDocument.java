/*
 * Keeps a document's name, page format, page order and a lazily built array of pages, and serves
 * them to the print service through the Pageable methods. Each Pageable call first builds the
 * pages through the subclass's createPages when none are cached, and attaches each page to this
 * document; invalidatePages drops the cache. The setters for page format and page order notify
 * property change listeners.
 */
package ilog.views.util.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A document made of pages, which the Java print service prints as a {@link Pageable}. The pages
 * are built by {@link #createPages} when they are first needed, and again after
 * {@link #invalidatePages}.
 */
public abstract class IlvPrintableDocument
    implements Pageable
{
    private final String name;
    private PageFormat pageFormat;
    private int pageOrder;
    /**
     * Null until the pages are first needed, and again after invalidatePages.
     */
    private IlvPage[] pages;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Creates a document.
     * @param name The name of the document.
     * @param pageFormat The format of its pages.
     */
    public IlvPrintableDocument(String name, PageFormat pageFormat)
    {
        this.name = name;
        this.pageFormat = pageFormat;
    }

    public String getName()
    {
        return name;
    }

    public PageFormat getPageFormat()
    {
        return pageFormat;
    }

    /**
     * Sets the page format; fires "pageFormat".
     */
    public void setPageFormat(PageFormat pageFormat)
    {
        PageFormat old = this.pageFormat;
        this.pageFormat = pageFormat;
        // PropertyChangeSupport sends no event when the old and new values are equal and not null.
        firePropertyChange("pageFormat", old, pageFormat);
    }

    /**
     * Returns the imageable area of the page format, in points.
     */
    public IlvUnit.Rectangle getImageableBounds()
    {
        // Origin and size come from the page format's imageable area, which java.awt.print gives
        // in points.
        return new IlvUnit.Rectangle(pageFormat.getImageableX(), pageFormat.getImageableY(),
                                     pageFormat.getImageableWidth(),
                                     pageFormat.getImageableHeight(), IlvUnit.POINTS);
    }

    /**
     * Returns the page order: 0 for down then over, 1 for over then down.
     */
    public int getPageOrder()
    {
        return pageOrder;
    }

    /**
     * Sets the page order; fires "pageOrder".
     */
    public void setPageOrder(int pageOrder)
    {
        int old = this.pageOrder;
        this.pageOrder = pageOrder;
        // The ints are boxed, so setting the same order again fires nothing.
        firePropertyChange("pageOrder", old, pageOrder);
    }

    /**
     * Returns the page printed under every page of the document; none by default.
     */
    public IlvPage getTemplatePage()
    {
        return null;
    }

    /**
     * Drops the pages, so that they are built again when they are next needed.
     */
    public void invalidatePages()
    {
        // Setting the page format or page order does not call this, so callers that need pages
        // built for new settings must call it.
        pages = null;
    }

    /**
     * Builds the pages of this document.
     */
    protected abstract IlvPage[] createPages();

    /**
     * Returns the flow of this document.
     */
    public abstract IlvFlow getFlow();

    private IlvPage[] getPages()
    {
        if (pages == null) {
            // createPages must return a non-null array. Each page gets this document, so it can
            // find the template page when it prints.
            pages = createPages();
            for (IlvPage page : pages) {
                page.setDocument(this);
            }
        }
        return pages;
    }

    public int getNumberOfPages()
    {
        return getPages().length;
    }

    public PageFormat getPageFormat(int pageIndex)
    {
        // Builds the pages so that checkIndex can read the array length.
        getPages();
        checkIndex(pageIndex);
        // Every page shares the document's single page format.
        return pageFormat;
    }

    public Printable getPrintable(int pageIndex)
    {
        IlvPage[] p = getPages();
        checkIndex(pageIndex);
        return p[pageIndex];
    }

    private void checkIndex(int pageIndex)
    {
        // Out-of-range indexes throw IndexOutOfBoundsException, which is what Pageable callers
        // expect. For 3 pages, only 0 to 2 pass.
        if (pageIndex < 0 || pageIndex >= pages.length) {
            throw new IndexOutOfBoundsException("page " + pageIndex);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue)
    {
        support.firePropertyChange(property, oldValue, newValue);
    }
}
