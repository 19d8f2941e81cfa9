/*
 * Encodes a RenderedImage as PNG onto a stream the caller owns, through ImageIO. The parameters
 * given to the constructor are not kept.
 */
package ilog.views.shared.image;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images to a stream in the PNG format, through javax.imageio.
 */
public class PNGImageEncoder
{
    private final OutputStream out;

    /**
     * Creates an encoder that writes to the stream with the specified parameters.
     */
    public PNGImageEncoder(OutputStream out, PNGEncodeParam param)
    {
        this.out = out;
    }

    /**
     * Writes the image as PNG. The stream is flushed, not closed.
     * @throws IOException if the image cannot be written.
     */
    public void encode(RenderedImage image) throws IOException
    {
        // ImageIO.write returns false instead of throwing when no writer accepts the image, so
        // that case is turned into an IOException here.
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("No PNG writer for this image");
        }
        out.flush();
    }
}
