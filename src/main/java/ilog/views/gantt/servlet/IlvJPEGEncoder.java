/*
 * Writes a BufferedImage to a servlet response as JPEG. The quality comes from the request's
 * "quality" parameter, or else from the encoder's own setting. Encoding is serialized across all
 * instances by a lock on the codec class, and the response stream is closed afterwards.
 */
package ilog.views.gantt.servlet;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * A JPEG image encoder.
 */
public class IlvJPEGEncoder
    implements IlvImageEncoder
{
    /**
     * The name of a parameter for getting and setting the JPEG image quality.
     */
    public static final String QUALITY_PARAM = "quality";

    /**
     * Used whenever the request gives no usable quality value.
     */
    private float jpegQuality = 0.75f;


    public IlvJPEGEncoder()
    {
    }


    /**
     * Sets the JPEG quality.
     *
     * @param quality A value between 0 (lowest quality) and 1 (highest quality)
     * @see #getJPEGQuality
     */
    public final void setJPEGQuality(float quality)
    {
        // The bounds are inclusive, so 0 and 1 are accepted while 1.5 throws.
        if (quality < 0 || quality > 1) {
            throw new IllegalArgumentException("quality must be in [0-1] range");
        }
        jpegQuality = quality;
    }


    /**
     * Returns the JPEG quality.
     *
     * @see #setJPEGQuality
     */
    public final float getJPEGQuality()
    {
        return jpegQuality;
    }


    // Javadoc is inherited.
    public void encode(BufferedImage image, HttpServletResponse response,
                       IlvServletParameters parameters)
        throws IOException, ServletException
    {
        // A missing, empty or unparsable parameter falls back to the configured value; for
        // example, quality=abc yields 0.75 by default.
        float quality = parameters.getFloat(QUALITY_PARAM, getJPEGQuality());

        response.setContentType("image/JPEG");

        ServletOutputStream os = response.getOutputStream();

        // Locks on the JPEGCodec Class object, which is loaded once and cached in the static
        // field, so only one thread at a time encodes here.
        synchronized (jpegCodecClass ==
                      null ? (jpegCodecClass = class$("com.sun.image.codec.jpeg.JPEGCodec")) :
                      jpegCodecClass) {
            JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(os);
            JPEGEncodeParam param = jpegEncoder.
                getDefaultJPEGEncodeParam(image);
            param.setQuality(quality, false);
            jpegEncoder.encode(image, param);
        }
        os.close();
    }


    static Class jpegCodecClass;


    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError.
     */
    static
        Class class$(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
