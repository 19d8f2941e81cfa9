package ilog.views.gantt.print;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.util.print.IlvUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class IlvPrintableTimeScaleTest
{
    @Test
    void printsTheIntervalIntoItsAreaOnly()
        throws Exception
    {
        IlvGanttTimeScale scale = new IlvGanttTimeScale();
        scale.updateUI();
        scale.setOpaque(true);
        scale.setBackground(Color.green);
        Date start = new Date(0);
        IlvPrintableTimeScale printable = new IlvPrintableTimeScale(
            scale, new IlvUnit.Rectangle(50, 10, 200, 40, IlvUnit.POINTS), start, IlvDuration.ONE_WEEK);
        assertEquals(start, printable.getPaintContext().getVisibleTime());
        assertEquals(IlvDuration.ONE_WEEK, printable.getPaintContext().getVisibleDuration());

        BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 100);
        printable.print(g, new PageFormat(), 0);
        g.dispose();
        assertEquals(Color.green.getRGB(), image.getRGB(52, 12));
        assertEquals(Color.green.getRGB(), image.getRGB(248, 48));
        assertEquals(Color.white.getRGB(), image.getRGB(48, 12));
        assertEquals(Color.white.getRGB(), image.getRGB(252, 48));
        assertEquals(Color.white.getRGB(), image.getRGB(100, 52));
    }
}
