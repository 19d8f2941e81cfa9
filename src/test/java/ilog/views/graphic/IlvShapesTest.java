package ilog.views.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class IlvShapesTest
{
    private static final int WHITE = Color.white.getRGB();
    private static final int RED = Color.red.getRGB();
    private static final int BLUE = Color.blue.getRGB();
    private static final int BLACK = Color.black.getRGB();

    /** Draws a graphic on a white 100 by 100 image. */
    private static BufferedImage draw(IlvGraphic g, IlvTransformer t)
    {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.white);
        g2.fillRect(0, 0, 100, 100);
        g.draw(g2, t);
        g2.dispose();
        return image;
    }

    private static void assertBox(float x, float y, float w, float h, IlvRect r)
    {
        assertEquals(x, r.x, 0.01);
        assertEquals(y, r.y, 0.01);
        assertEquals(w, r.width, 0.01);
        assertEquals(h, r.height, 0.01);
    }

    @Test
    void rectanglesFillAndOutlineTheirBox()
    {
        IlvFilledRectangle filled = new IlvFilledRectangle(new IlvRect(10, 10, 20, 10));
        filled.setForeground(Color.red);
        BufferedImage im = draw(filled, null);
        assertEquals(RED, im.getRGB(10, 10));
        assertEquals(RED, im.getRGB(29, 19));
        assertEquals(WHITE, im.getRGB(30, 15));
        assertEquals(WHITE, im.getRGB(15, 20));

        im = draw(new IlvRectangle(new IlvRect(10, 10, 20, 10)), null);
        assertEquals(BLACK, im.getRGB(10, 15));
        assertEquals(BLACK, im.getRGB(29, 19));
        assertEquals(WHITE, im.getRGB(15, 15));

        // the shadow takes 4 pixels at the bottom right of the 20 by 20 box
        IlvShadowRectangle shadow = new IlvShadowRectangle(new IlvRect(10, 10, 20, 20), 4, 10);
        shadow.setForeground(Color.blue);
        shadow.setBackground(Color.red);
        im = draw(shadow, null);
        assertEquals(RED, im.getRGB(15, 15));
        assertEquals(BLUE, im.getRGB(10, 10));
        assertEquals(BLUE, im.getRGB(28, 28));
        assertEquals(WHITE, im.getRGB(11, 28));
        assertEquals(WHITE, im.getRGB(28, 11));

        IlvReliefRectangle relief = new IlvReliefRectangle(new IlvRect(10, 10, 20, 20));
        relief.setBackground(Color.gray);
        im = draw(relief, null);
        assertEquals(Color.gray.getRGB(), im.getRGB(20, 20));
        assertEquals(Color.gray.brighter().getRGB(), im.getRGB(11, 20));
        assertEquals(Color.gray.darker().getRGB(), im.getRGB(28, 20));
        assertEquals(WHITE, im.getRGB(30, 20));
    }

    @Test
    void ellipsesAndArcsFillOrOutlineWhatTheBoxHolds()
    {
        IlvRect r = new IlvRect(20, 20, 40, 40);
        IlvFilledEllipse filled = new IlvFilledEllipse(r);
        filled.setForeground(Color.red);
        BufferedImage im = draw(filled, null);
        assertEquals(RED, im.getRGB(40, 40));
        assertEquals(WHITE, im.getRGB(22, 22));
        assertEquals(WHITE, im.getRGB(61, 40));

        im = draw(new IlvEllipse(r), null);
        assertEquals(WHITE, im.getRGB(40, 40));
        assertEquals(BLACK, im.getRGB(20, 40));

        // a quarter pie from 0 to 90 degrees lies above and right of the center
        IlvFilledArc pie = new IlvFilledArc(r, 0, 90);
        pie.setForeground(Color.red);
        im = draw(pie, null);
        assertEquals(RED, im.getRGB(45, 35));
        assertEquals(WHITE, im.getRGB(35, 45));
        assertEquals(WHITE, im.getRGB(35, 35));
        assertBox(40, 20, 20, 20, pie.boundingBox(null));

        im = draw(new IlvArc(r, 0, 90), null);
        assertEquals(BLACK, im.getRGB(40, 20));
        assertEquals(WHITE, im.getRGB(45, 35));
    }

    @Test
    void polygonsAndLinesDrawOnTheirPoints()
    {
        IlvPoint[] triangle = { new IlvPoint(10, 10), new IlvPoint(50, 10), new IlvPoint(10, 50) };
        IlvPolygon polygon = new IlvPolygon(triangle);
        polygon.setForeground(Color.red);
        BufferedImage im = draw(polygon, null);
        assertEquals(RED, im.getRGB(15, 15));
        assertEquals(WHITE, im.getRGB(40, 40));

        IlvOutlinePolygon outline = new IlvOutlinePolygon(triangle);
        outline.setForeground(Color.blue);
        outline.setBackground(Color.red);
        im = draw(outline, null);
        assertEquals(RED, im.getRGB(15, 15));
        assertEquals(BLUE, im.getRGB(10, 30));
        assertEquals(WHITE, im.getRGB(40, 40));

        // the width zooms with the view up to the maximum width
        IlvPolyline polyline = new IlvPolyline(new IlvPoint[] {
            new IlvPoint(5, 10), new IlvPoint(40, 10) });
        polyline.setLineWidth(2);
        polyline.setMaximumLineWidth(6);
        im = draw(polyline, new IlvTransformer(2, 0, 0, 2, 0, 0));
        assertEquals(BLACK, im.getRGB(40, 21));
        assertEquals(WHITE, im.getRGB(40, 24));
        assertEquals(WHITE, im.getRGB(81, 20));

        IlvLine line = new IlvLine(10, 50, 90, 50);
        im = draw(line, null);
        assertEquals(BLACK, im.getRGB(50, 50));
        assertEquals(WHITE, im.getRGB(50, 55));

        // the arrow head lies on the end point, across the line
        IlvArrowLine arrow = new IlvArrowLine(10, 50, 90, 50, 1);
        im = draw(arrow, null);
        assertEquals(BLACK, im.getRGB(85, 51));
        assertEquals(WHITE, im.getRGB(50, 52));
        assertTrue(arrow.boundingBox(null).height >= 8);
    }

    @Test
    void pathsSetsMarkersAndIconsDrawWhereTheBoxSays()
    {
        IlvGeneralPath path = new IlvGeneralPath(new Ellipse2D.Float(20, 20, 40, 40));
        path.setFillPaint(Color.red);
        path.setStrokePaint(Color.blue);
        path.setStroke(new BasicStroke(4));
        BufferedImage im = draw(path, null);
        assertEquals(RED, im.getRGB(40, 40));
        assertEquals(BLUE, im.getRGB(20, 40));
        assertBox(18, 18, 44, 44, path.boundingBox(null));

        IlvPointArray outer = new IlvPointArray();
        outer.setPoints(new IlvPoint[] { new IlvPoint(10, 10), new IlvPoint(90, 10),
                                         new IlvPoint(90, 90), new IlvPoint(10, 90) }, false);
        IlvPointArray hole = new IlvPointArray();
        hole.setPoints(new IlvPoint[] { new IlvPoint(40, 40), new IlvPoint(60, 40),
                                        new IlvPoint(60, 60), new IlvPoint(40, 60) }, false);
        IlvGraphicPath gpath = new IlvGraphicPath(new IlvPointArray[] { outer, hole }, false);
        gpath.setDrawRule(2);
        gpath.setForeground(Color.blue);
        gpath.setBackground(Color.red);
        im = draw(gpath, null);
        assertEquals(RED, im.getRGB(20, 20));
        assertEquals(WHITE, im.getRGB(50, 50));
        assertEquals(BLUE, im.getRGB(10, 50));
        assertEquals(BLUE, im.getRGB(40, 50));

        IlvGraphicSet set = new IlvGraphicSet();
        IlvMarker marker = new IlvMarker(new IlvPoint(20, 20), IlvMarker.FILLED_SQUARE, 6);
        marker.setForeground(Color.red);
        set.addObject(marker, false);
        set.addObject(new IlvFilledRectangle(new IlvRect(60, 60, 10, 10)), false);
        assertEquals(2, set.getCardinal());
        // the marker keeps its size in pixels when zoomed
        IlvTransformer zoom = new IlvTransformer(1.25, 0, 0, 1.25, 0, 0);
        assertBox(22, 22, 65.5f, 65.5f, set.boundingBox(zoom));
        im = draw(set, zoom);
        assertEquals(RED, im.getRGB(25, 25));
        assertEquals(WHITE, im.getRGB(21, 25));
        assertEquals(BLACK, im.getRGB(80, 80));

        BufferedImage picture = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, RED);
        picture.setRGB(1, 0, BLUE);
        picture.setRGB(0, 1, BLUE);
        picture.setRGB(1, 1, RED);
        IlvIcon icon = new IlvIcon((Image) picture, new IlvRect(10, 10, 20, 20));
        im = draw(icon, new IlvTransformer(new IlvPoint(10, 0)));
        assertEquals(RED, im.getRGB(25, 15));
        assertEquals(BLUE, im.getRGB(35, 15));
        assertEquals(RED, im.getRGB(35, 25));
        assertEquals(WHITE, im.getRGB(15, 15));

        // an icon centered on its anchor keeps its size while the anchor follows the view
        IlvFixedSizeGraphic fixed = new IlvFixedSizeGraphic(
            new IlvIcon((Image) picture, new IlvRect(0, 0, 10, 10)), 16, new IlvPoint(20, 20));
        IlvTransformer t = new IlvTransformer(2, 0, 0, 2, 5, 0);
        assertBox(40, 35, 10, 10, fixed.boundingBox(t));
        im = draw(fixed, t);
        assertEquals(RED, im.getRGB(41, 36));
        assertEquals(BLUE, im.getRGB(48, 36));
    }

    @Test
    void boxesFollowZoomAndTranslation()
    {
        IlvTransformer t = new IlvTransformer(2, 0, 0, 3, 10, -5);
        assertBox(30, 25, 40, 30,
                  new IlvRectangle(new IlvRect(10, 10, 20, 10)).boundingBox(t));
        IlvPolygon polygon = new IlvPolygon(new IlvPoint[] {
            new IlvPoint(10, 10), new IlvPoint(30, 10), new IlvPoint(20, 20) });
        assertBox(30, 25, 40, 30, polygon.boundingBox(t));
        polygon.applyTransform(t);
        assertBox(30, 25, 40, 30, polygon.boundingBox(null));

        // a label moves with the view but keeps the size of its text
        IlvLabel label = new IlvLabel(new IlvPoint(20, 10), "Label");
        IlvRect box = label.boundingBox(null);
        IlvRect zoomed = label.boundingBox(t);
        assertEquals(box.width, zoomed.width, 0.01);
        assertEquals(box.height, zoomed.height, 0.01);
        assertEquals(50, zoomed.x + zoomed.width / 2, 0.01);
        assertEquals(25, zoomed.y + zoomed.height / 2, 0.01);

        // a zoomable label grows with the view and with its own transformations
        IlvZoomableLabel zlabel = new IlvZoomableLabel(new IlvPoint(20, 10), "Label");
        IlvRect z1 = zlabel.boundingBox(null);
        IlvRect z2 = zlabel.boundingBox(new IlvTransformer(2, 0, 0, 2, 0, 0));
        assertEquals(2 * z1.width, z2.width, 0.05);
        assertEquals(2 * z1.height, z2.height, 0.05);
        zlabel.applyTransform(new IlvTransformer(3, 0, 0, 3, 0, 0));
        assertEquals(3 * z1.width, zlabel.boundingBox(null).width, 0.05);
    }

    @Test
    void polylineAndPolygonHitTests()
    {
        IlvTransformer t = new IlvTransformer(2, 0, 0, 2, 0, 0);
        IlvPolyline polyline = new IlvPolyline(new IlvPoint[] {
            new IlvPoint(10, 10), new IlvPoint(40, 10), new IlvPoint(40, 40) });
        assertTrue(polyline.contains(new IlvPoint(25, 10), new IlvPoint(50, 21), t));
        assertTrue(polyline.contains(new IlvPoint(40, 30), new IlvPoint(79, 60), t));
        // inside the box but away from the segments
        assertFalse(polyline.contains(new IlvPoint(20, 30), new IlvPoint(40, 60), t));
        // the box holds the zoomed stroke: 4 pixels on each side of a width of 8
        polyline.setLineWidth(4);
        assertEquals(new IlvRect(16, 16, 68, 68), polyline.boundingBox(t));

        IlvPolygon polygon = new IlvPolygon(new IlvPoint[] {
            new IlvPoint(10, 10), new IlvPoint(40, 10), new IlvPoint(40, 40) });
        assertTrue(polygon.contains(new IlvPoint(35, 20), new IlvPoint(70, 40), t));
        // inside the box, on the empty side of the diagonal
        assertFalse(polygon.contains(new IlvPoint(15, 35), new IlvPoint(30, 70), t));
    }

    @Test
    void labelsTakeTheirBoxFromTheFontAndDrawInIt()
    {
        Font font = new Font("Dialog", Font.PLAIN, 20);
        IlvLabel label = new IlvLabel(new IlvPoint(50, 50), "WWW");
        label.setFont(font);
        label.setForeground(Color.red);
        IlvRect box = label.getLabelBBox(null);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        assertEquals(font.getStringBounds("WWW", frc).getWidth(), box.width, 0.01);
        LineMetrics lm = font.getLineMetrics("WWW", frc);
        assertEquals(lm.getAscent() + lm.getDescent(), box.height, 0.01);
        assertEquals(50, box.x + box.width / 2, 0.01);
        assertInkOnlyIn(draw(label, null), box, RED);

        IlvShadowLabel shadow = new IlvShadowLabel(new IlvRect(10, 10, 80, 30), "WWW", 2, 10);
        shadow.setFont(font);
        shadow.setForeground(Color.red);
        shadow.setBackground(Color.white);
        BufferedImage im = draw(shadow, null);
        int ink = 0;
        for (int x = 20; x < 80; x++)
            for (int y = 15; y < 35; y++)
                if (im.getRGB(x, y) != WHITE)
                    ink++;
        assertTrue(ink > 20);
    }

    /** Asserts that a color is drawn, and only inside a box. */
    private static void assertInkOnlyIn(BufferedImage im, IlvRect box, int rgb)
    {
        int inside = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                if (im.getRGB(x, y) == rgb) {
                    assertTrue(box.contains(x + 0.5, y + 0.5), "ink at " + x + "," + y);
                    inside++;
                }
        assertTrue(inside > 10);
    }
}
