/*
 * Places a raster between two public corner coordinates, holding an image producer and an image;
 * the rendered image is not stored on its own but derived from the image.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;

/**
 * An image placed between two corners. The pixels come from, in this
 * order, a rendered image, an image or an image producer.
 */
public class IlvMapImage
    extends IlvMapGeometry
{
    public IlvCoordinate upperLeftCorner = new IlvCoordinate();
    public IlvCoordinate lowerRightCorner = new IlvCoordinate();
    public ImageProducer imageProducer;
    private Image image;

    public Image getImage()
    {
        return image;
    }

    /**
     * Sets the image; an image that is also a rendered image is returned by
     * {@link #getRenderedImage}.
     */
    public void setImage(Image image)
    {
        this.image = image;
    }

    public RenderedImage getRenderedImage()
    {
        // An image that also implements RenderedImage, such as a BufferedImage, is returned here
        // as well; any other image, or none, gives null.
        return image instanceof RenderedImage ? (RenderedImage)image : null;
    }
}
