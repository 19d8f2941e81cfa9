/*
 * Tests that the map rendering styles survive a write to the persistence streams and a read back,
 * including paints that are not plain colours. roundTrip writes one object under the name style
 * into memory and reads it back under that name. Each test then compares the returned copy against
 * the values it set. Values never set are compared too, to pin down what a read style holds by
 * default.
 */
package ilog.views.maps.rendering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.util.java2d.IlvPattern;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class IlvMapRenderingStyleTest {

    /**
     * The name given to write and to readPersistentObject must match. flush completes the output
     * before the bytes are taken.
     */
    private static Object roundTrip(IlvPersistentObject o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes);
        out.write("style", o);
        out.flush();
        return new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()))
            .readPersistentObject("style");
    }

    @Test
    void areaStyleKeepsItsGradientPaintApartFromItsFillColor() throws Exception {
        // A fill colour and a gradient paint are set together. After reading, both must come back
        // separately, with the gradient's colours and end point intact.
        IlvMapAreaRenderingStyle style = new IlvMapAreaRenderingStyle();
        style.setFillColor(Color.green);
        style.setPaint(new GradientPaint(0, 0, Color.red, 10, 5, Color.blue));
        style.setDrawingStroke(true);
        // The dash pattern and foreground live in the nested line style and must travel with the
        // area style.
        style.getLineRenderingStyle().setLineStyle(new float[] {4, 2});
        style.getLineRenderingStyle().setForeground(Color.magenta);

        IlvMapAreaRenderingStyle read = (IlvMapAreaRenderingStyle) roundTrip(style);
        assertEquals(Color.green, read.getFillColor());
        assertTrue(read.getPaint() instanceof GradientPaint);
        GradientPaint gradient = (GradientPaint) read.getPaint();
        assertEquals(Color.red, gradient.getColor1());
        assertEquals(10, gradient.getPoint2().getX(), 0);
        assertTrue(read.isDrawingStroke());
        assertArrayEquals(new float[] {4, 2}, read.getLineRenderingStyle().getLineStyle());
        assertEquals(Color.magenta, read.getLineRenderingStyle().getForeground());

        // With the paint cleared and a pattern set instead, the read style must keep the null
        // paint rather than rebuild one from the fill colour or the pattern.
        style.setPaint(null);
        style.setFillPattern(new IlvPattern(IlvPattern.CROSS, Color.red, Color.white));
        read = (IlvMapAreaRenderingStyle) roundTrip(style);
        assertNull(read.getPaint(), "no paint is read back as neither the fill color nor the fill pattern");
        assertEquals(IlvPattern.CROSS, read.getFillPattern().getType());
    }

    @Test
    void pointAndTextStylesReadBackTheirPaints() throws Exception {
        // Marker size, font, character and a gradient stroke paint are set. The fill paint is
        // never set and must read back as black.
        IlvMapPointRenderingStyle point = new IlvMapPointRenderingStyle();
        point.setMarkerSize(9);
        point.setFont(new Font("Serif", Font.BOLD, 14));
        point.setChar('A');
        point.setStrokePaint(new GradientPaint(0, 0, Color.white, 1, 1, Color.black));
        IlvMapPointRenderingStyle p = (IlvMapPointRenderingStyle) roundTrip(point);
        assertEquals(9, p.getMarkerSize());
        assertEquals('A', p.getChar());
        assertEquals(14, p.getFont().getSize());
        assertEquals(Color.black, p.getFillPaint());
        assertTrue(p.getStrokePaint() instanceof GradientPaint);

        IlvMapTextRenderingStyle text = new IlvMapTextRenderingStyle();
        // Background paint, attachment 9 and angle 30 are set. The frame paint is never set and
        // must read back as null.
        text.setBackgroundPaint(Color.yellow);
        text.setAttachment(9);
        text.setAngle(30);
        IlvMapTextRenderingStyle t = (IlvMapTextRenderingStyle) roundTrip(text);
        assertEquals(Color.yellow, t.getBackgroundPaint());
        assertNull(t.getFramePaint());
        assertEquals(9, t.getAttachment());
        assertEquals(30, t.getAngle(), 0);
    }
}
