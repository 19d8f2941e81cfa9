package ilog.views.gantt.print;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.util.print.IlvFlow;
import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvPrintableDocument;
import ilog.views.util.print.IlvPrintableRectangle;
import ilog.views.util.print.IlvUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import org.junit.jupiter.api.Test;

class IlvScaledPrintablePageTest
{
    @Test
    void printsTheTemplateUnscaledThenItsObjectsScaled()
        throws Exception
    {
        final IlvPage template = new IlvPage();
        template.addPrintableObject(new IlvPrintableRectangle(
            new IlvUnit.Rectangle(5, 5, 80, 80, IlvUnit.POINTS)));
        IlvPrintableDocument doc = new IlvPrintableDocument("scaled", new PageFormat()) {
            protected IlvPage[] createPages()
            {
                IlvPage page = new IlvScaledPrintablePage(2, 2);
                page.addPrintableObject(new IlvPrintableRectangle(
                    new IlvUnit.Rectangle(10, 10, 20, 20, IlvUnit.POINTS)));
                return new IlvPage[] {page};
            }

            public IlvPage getTemplatePage()
            {
                return template;
            }

            public IlvFlow getFlow()
            {
                return null;
            }
        };
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        AffineTransform before = g.getTransform();
        assertEquals(1, doc.getNumberOfPages());
        doc.getPrintable(0).print(g, doc.getPageFormat(0), 0);
        assertEquals(before, g.getTransform());
        g.dispose();

        int black = Color.black.getRGB();
        assertEquals(black, image.getRGB(5, 50));   // template frame, unscaled
        assertEquals(black, image.getRGB(20, 40));  // page frame from 20 to 60, scaled by 2
        assertEquals(black, image.getRGB(60, 40));
        assertEquals(Color.white.getRGB(), image.getRGB(10, 15));
    }
}
