/*
 * Draws an AWT Image or a RenderedImage scaled into a rectangle, which is mapped through the view
 * transformer. An AWT image still loading reports to the observer, which asks for a redraw when
 * all its bits or a new frame arrive. Bounds and drawing share boundingBox, and the interpolation
 * hint is set for the draw and then restored.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image scaled into a rectangle.
 */
public class IlvIcon extends IlvGraphic
{
    private IlvRect drawrect;
    private Image image;
    private RenderedImage renderedImage;
    private boolean highQualityRendering;

    /** Redraws the icon when an image that was still loading is complete. */
    private final ImageObserver observer = (img, flags, x, y, w, h) -> {
        // A complete image or a new animation frame triggers a redraw of the icon's area.
        if ((flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0)
            reDraw();
        // Returning false stops further updates once the image is complete, aborted or in error.
        return (flags & (ImageObserver.ALLBITS | ImageObserver.ABORT
                         | ImageObserver.ERROR)) == 0;
    };

    public IlvIcon(Image image, IlvRect rect)
    {
        this.image = image;
        drawrect = new IlvRect(rect);
    }

    public IlvIcon(RenderedImage image, IlvRect rect)
    {
        renderedImage = image;
        drawrect = new IlvRect(rect);
    }

    /** Creates an icon from an image file, loaded at once. */
    public IlvIcon(String fileName, IlvRect rect)
    {
        this(new ImageIcon(fileName).getImage(), rect);
    }

    /** Creates an icon from an image URL, loaded at once. */
    public IlvIcon(URL url, IlvRect rect)
    {
        this(new ImageIcon(url).getImage(), rect);
    }

    public IlvIcon(IlvIcon source)
    {
        super(source);
        drawrect = new IlvRect(source.drawrect);
        // The images are shared with the source, not duplicated.
        image = source.image;
        renderedImage = source.renderedImage;
        highQualityRendering = source.highQualityRendering;
    }

    public IlvGraphic copy()
    {
        return new IlvIcon(this);
    }

    /** Sets whether the image is scaled with bilinear interpolation. */
    public void setHighQualityRendering(boolean highQualityRendering)
    {
        this.highQualityRendering = highQualityRendering;
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = new IlvRect(drawrect);
        if (t != null)
            t.apply(r);
        return r;
    }

    public void applyTransform(IlvTransformer t)
    {
        t.apply(drawrect);
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        Graphics2D g = (Graphics2D) dst;
        IlvRect r = boundingBox(t);
        Object hint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                           highQualityRendering
                           ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
                           : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        // The AWT image is drawn when set; the RenderedImage is used only when it is absent.
        if (image != null) {
            // Each edge is rounded on its own, and the size is the difference of the rounded
            // edges, so neighbouring icons meet without gaps: x 0.4 and width 10.3 give left 0 and
            // width 11.
            g.drawImage(image, Math.round(r.x), Math.round(r.y),
                        Math.round(r.x + r.width) - Math.round(r.x),
                        Math.round(r.y + r.height) - Math.round(r.y), observer);
        } else if (renderedImage != null) {
            AffineTransform a = AffineTransform.getTranslateInstance(r.x, r.y);
            // The scale fits the image's pixels to the box: a 200 by 100 image in a 50 by 50 box
            // scales by 0.25 and 0.5.
            a.scale(r.width / renderedImage.getWidth(), r.height / renderedImage.getHeight());
            g.drawRenderedImage(renderedImage, a);
        }
        // The earlier hint is put back only when one was set.
        if (hint != null)
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
    }
}
