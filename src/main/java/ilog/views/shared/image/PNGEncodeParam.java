/*
 * Holds PNG encoding parameters. getDefaultEncodeParam ignores the image and always returns a
 * fresh instance with no settings.
 */
package ilog.views.shared.image;

import java.awt.image.RenderedImage;

/**
 * The parameters of a PNG encoding. The encoder keeps the image's own color model, so the
 * defaults are the only parameters.
 */
public class PNGEncodeParam
{
    /**
     * Returns the parameters that suit the specified image.
     */
    public static PNGEncodeParam getDefaultEncodeParam(RenderedImage image)
    {
        return new PNGEncodeParam();
    }
}
