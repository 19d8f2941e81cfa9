/*
 * Repeats the given image as a paint: one copy of the image fills the anchor rectangle, and the
 * copies tile outward from there.
 */
package ilog.views.util.java2d;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A paint that repeats an image, anchored on a rectangle.
 */
public class IlvTexture extends TexturePaint
{
    public IlvTexture(BufferedImage image, Rectangle2D anchor)
    {
        super(image, anchor);
    }
}
