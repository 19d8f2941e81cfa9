/*
 * Checks that a printable document builds its pages on the first query and again only after
 * invalidatePages. It also checks that a printable table draws the whole rows that fit into its
 * area and nothing outside that area. Doc counts its createPages calls so that the build count can
 * be asserted.
 */
package ilog.views.util.print;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class IlvPrintableDocumentTest
{
    /** A document of pageCount empty pages, counting how often it builds them. */
    static class Doc extends IlvPrintableDocument
    {
        int pageCount = 2;
        int builds;

        Doc()
        {
            super("doc", new PageFormat());
        }

        protected IlvPage[] createPages()
        {
            // Counts each time the document asks for its pages.
            builds++;
            IlvPage[] pages = new IlvPage[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pages[i] = new IlvPage();
            }
            return pages;
        }

        public IlvFlow getFlow()
        {
            return null;
        }
    }

    @Test
    void pagesAreBuiltOnceAndAgainAfterInvalidation()
    {
        Doc doc = new Doc();
        // Construction alone builds no pages.
        assertEquals(0, doc.builds);
        assertEquals(2, doc.getNumberOfPages());
        IlvPage first = (IlvPage) doc.getPrintable(0);
        assertSame(doc, first.getDocument());
        assertSame(doc.getPageFormat(), doc.getPageFormat(1));
        // The page count, page 0 and page 1's format all came from a single build.
        assertEquals(1, doc.builds);

        doc.pageCount = 3;
        // After invalidation, the next query builds again, this time with 3 new page objects.
        doc.invalidatePages();
        assertEquals(3, doc.getNumberOfPages());
        assertNotSame(first, doc.getPrintable(0));
        assertEquals(2, doc.builds);
        // After the rebuild, the valid indexes are 0 to 2, so 3 and -1 are out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> doc.getPrintable(3));
        assertThrows(IndexOutOfBoundsException.class, () -> doc.getPageFormat(-1));
    }

    @Test
    void tablePrintsTheWholeRowsThatFitFromTheFirstRow()
        throws Exception
    {
        // Four rows of 20 with no grid, so every cell pixel is the red background, and anything
        // left white was not painted.
        JTable table = new JTable(new Object[][] {{"a"}, {"b"}, {"c"}, {"d"}}, new Object[] {"x"});
        table.setRowHeight(20);
        table.setShowGrid(false);
        table.setBackground(Color.red);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        // Rows 1 and 2 fit in 50 points; row 3 would end at 60.
        new IlvPrintableTable(table, new IlvUnit.Rectangle(0, 0, 50, 50, IlvUnit.POINTS), 0, 1, 1.0)
            .print(g, new PageFormat(), 0);
        g.dispose();
        // y = 5 lies in row 1 (0-20) and y = 35 in row 2 (20-40). y = 45 would fall in row 3
        // (40-60), which is left out because it does not fit, so the white fill shows.
        assertEquals(Color.red.getRGB(), image.getRGB(45, 5));
        assertEquals(Color.red.getRGB(), image.getRGB(45, 35));
        assertEquals(Color.white.getRGB(), image.getRGB(45, 45));
        // Clipped to the area.
        assertEquals(Color.white.getRGB(), image.getRGB(55, 5));
    }
}
