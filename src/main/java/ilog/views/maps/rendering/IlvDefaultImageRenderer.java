package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * The default renderer for {@link ilog.views.maps.geometry.IlvMapImage}
 * geometry.
 */
public class IlvDefaultImageRenderer
        implements IlvFeatureRenderer
{
    // Internal data
    private IlvPoint   scratchPoint = new IlvPoint();
    /**
     * The scratch point and bounds are reused on every call instead of being allocated per image.
     */
    private IlvRect imageBounds = new IlvRect();

    private boolean    synchronousLoading;
    private MediaTracker mediaTracker;
    private IlvMapImageRenderingStyle imageRenderingStyle = null;

    /**
     * Constructor.
     * <br>
     * By default, the rendering is asynchronous: images are rendered as
     * soon as they are loaded.
     */
    public IlvDefaultImageRenderer() {
    }

    /**
    * Creates a GraphicObject corresponding to the feature data.
    * @param feature The feature to render.
    * @param transform The coordinate transformation from the geometry to
    *           the Views world.
    */
    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        IlvIcon           icon = null;
        IlvMapImage  imageFeature;
        IlvCoordinate       ul,lr;

        // A geometry of any other kind fails the cast, and that failure is reported as an
        // IlvMapRenderException.
        try {
            imageFeature = (IlvMapImage) feature.getGeometry();
        } catch (Exception e) {
            throw new IlvMapRenderException("Not an image geometry");
        }

        ul = imageFeature.upperLeftCorner;
        try {
            IlvProjectionUtil.ToViews(transform, ul, scratchPoint);
        } catch (IlvCoordinateTransformationException e) {
            // Transformation failures are rethrown as render exceptions that keep the original
            // message.
            throw new IlvMapRenderException("transform exception " + e.getMessage());
        }
        // x and y are copied before the second projection overwrites scratchPoint.
        imageBounds.x = scratchPoint.x;
        imageBounds.y = scratchPoint.y;

        lr = imageFeature.lowerRightCorner;
        try {
            IlvProjectionUtil.ToViews(transform, lr, scratchPoint);
        } catch (IlvCoordinateTransformationException e) {
            throw new IlvMapRenderException("transform exception " + e.getMessage());
        }
        // Size is lower-right minus upper-left in view coordinates. For example, corners at (100,
        // 40) and (300, 190) give width 200 and height 150.
        imageBounds.width = scratchPoint.x - imageBounds.x;
        imageBounds.height = scratchPoint.y - imageBounds.y;

        // Get the image to use as an IlvIcon
        Image image = null;
        // A RenderedImage takes precedence; the AWT image and the producer are consulted only when
        // there is none.
        RenderedImage rendered = imageFeature.getRenderedImage();
        if (rendered != null)
            // Use the RenderedImage when there is one
            icon = new IlvIcon(rendered, imageBounds);
        else {
            // Gets an image for the image
            image = imageFeature.getImage();
            // Create the image from the feature's producer if it has no image.
            if (image == null) {
                // With no ready image, one is built from the feature's image producer through the
                // default AWT toolkit.
                if (imageFeature.imageProducer != null) {
                    Toolkit tk = Toolkit.getDefaultToolkit();
                    image = tk.createImage(imageFeature.imageProducer);
                }
            }

            if (synchronousLoading) {
                // MediaTracker requires a Component, so an empty anonymous one is used. It is
                // created once and reused for later images.
                if (mediaTracker == null) {
                    mediaTracker = new MediaTracker(new Component() {});
                }
                // Blocks until the image has finished loading or failed. The image is then removed
                // so the tracker does not accumulate images across calls.
                mediaTracker.addImage(image, 0);
                try {
                    mediaTracker.waitForID(0);
                } catch (InterruptedException e) {}
                mediaTracker.removeImage(image);
            }
            icon = new IlvIcon(image, imageBounds);
        }
        if (icon != null)
            icon.setHighQualityRendering(getImageRenderingStyle().isHighQualityRendering());

        return icon;
    }

    /**
     * Sets whether images are loaded synchronously or not.
     * By default, the rendering is asynchronous: images are rendered as soon as
     * they are loaded.
     * @param synchronous If <code>true</code>, images are loaded synchronously,
     *          if <code>false</code>, they are loaded asynchronously.
     */
    public void setSynchronousImageLoading(boolean synchronous) {
        this.synchronousLoading = synchronous;
    }

    /**
     * Returns <code>true</code> if images are loaded synchronously, or
     * <code>false</code> otherwise.
     */
    public boolean isSynchronousImageLoading() {
        return synchronousLoading;
    }

    /**
     * Writes the members of this object to the output stream.
     * @param os The output stream to write the members of this object onto.
     */
    public void write(IlvOutputStream os) throws IOException {
        os.write("synchronous", synchronousLoading);
     
        // The style is written only when one was set or has already been created.
        if(imageRenderingStyle != null){
            os.write("imageStyle", imageRenderingStyle);
        }
    }
    
    
  
    /**
     * Reads an IlvDefaultImageRenderer object from an IlvInputStream.
     * This constructor is not meant to be called by the user.
     * @param in The input stream from which to read the object.
     */
    public IlvDefaultImageRenderer(IlvInputStream in)
           throws IlvReadFileException {
        // Both fields are optional in the input. A missing flag means asynchronous loading, and a
        // missing style is left null until a default is created on first use.
        try {
            synchronousLoading = in.readBoolean("synchronous");
        } catch (IlvFieldNotFoundException e) {
            synchronousLoading = false;
        }
        try {
            imageRenderingStyle = (IlvMapImageRenderingStyle) in.readPersistentObject("imageStyle");
        } catch (IlvFieldNotFoundException e) { 
        }
    }

    /**
     * Returns <code>true</code>, this object can be saved into an output stream.
     */
    public boolean isPersistent() {
        return true;
    }
    
    /**
     * Returns an image rendering style.
     * Note that if no rendering style exists initially one with default
     * values is created.
     */
    public IlvMapImageRenderingStyle getImageRenderingStyle()
    {
        if (imageRenderingStyle == null) {
            imageRenderingStyle = new IlvMapImageRenderingStyle();
        }
        return imageRenderingStyle;
    }
    
    /**
     * Sets an image rendering style.
     * @param style An IlvMapImageRenderingStyle instance.
     */
    public void setImageRenderingStyle(IlvMapImageRenderingStyle style)
    {
        imageRenderingStyle = style;
    }
}
