package ilog.views.shared.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PNGImageEncoderTest
{
    @Test
    void encodedImageDecodesToTheSamePixels() throws Exception
    {
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 5; y++) {
                image.setRGB(x, y, (x * 36) << 24 | (y * 50) << 16 | 0x80 << 8 | x * y);
            }
        }
        // As IlvPNGEncoder writes a chart image.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PNGEncodeParam params = PNGEncodeParam.getDefaultEncodeParam(image);
        new PNGImageEncoder(out, params).encode(image);

        BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(7, read.getWidth());
        assertEquals(5, read.getHeight());
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 5; y++) {
                assertEquals(image.getRGB(x, y), read.getRGB(x, y));
            }
        }
    }
}
