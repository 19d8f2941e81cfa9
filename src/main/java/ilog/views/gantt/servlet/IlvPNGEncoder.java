/*
 * Writes a BufferedImage to a servlet response as PNG, using default encoding parameters derived
 * from the image, then closes the response stream. Unlike the JPEG encoder, it reads no request
 * parameters.
 */
package ilog.views.gantt.servlet;

import ilog.views.shared.image.PNGEncodeParam;
import ilog.views.shared.image.PNGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * A PNG image encoder.
 */
public class IlvPNGEncoder
    implements IlvImageEncoder
{
    public IlvPNGEncoder()
    {
    }


    // Javadoc is inherited.
    public void encode(BufferedImage image, HttpServletResponse response,
                       IlvServletParameters parameters)
        throws IOException, ServletException
    {
        response.setContentType("image/PNG");

        ServletOutputStream os = response.getOutputStream();
        PNGEncodeParam params = PNGEncodeParam.getDefaultEncodeParam(image);
        PNGImageEncoder pngEncoder = new PNGImageEncoder(os, params);
        pngEncoder.encode(image);
        // Closing ends the response body, so nothing more can be written after the image.
        os.close();
    }
}
