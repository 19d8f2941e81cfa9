/*
 * Paints the compass on a 64 by 64 image and samples pixels to check where the needle points,
 * first unrotated and then turned by a quarter turn.
 */
package ilog.views.maps.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class IlvCompassImplTest
{
    @Test
    void compassNeedlePointsNorthOverTheDecoration()
    {
        IlvCompassImpl compass = new IlvCompassImpl();
        // The size is set on the field directly; samples 12 pixels either side of the centre (32)
        // fall on the two halves of the needle.
        compass.size = new Dimension(64, 64);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        compass.paint(g);
        g.dispose();
        // the upper half of the needle is filled with the geographic background, the lower
        // half with its foreground; the disc shows around it
        assertEquals(Color.red.getRGB(), image.getRGB(32, 20));
        assertEquals(Color.black.getRGB(), image.getRGB(32, 44));
        assertEquals(Color.white.getRGB(), image.getRGB(20, 20));

        // turned by 90 degrees, the north tip lies on the left
        compass.cartographicNorth = Math.PI / 2;
        // A fresh image, so nothing from the first paint remains.
        image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        compass.paint(g);
        g.dispose();
        // The red tip is now at (20, 32), left of the centre, and the black half at (44, 32), to
        // its right.
        assertEquals(Color.red.getRGB(), image.getRGB(20, 32));
        assertEquals(Color.black.getRGB(), image.getRGB(44, 32));
    }
}
