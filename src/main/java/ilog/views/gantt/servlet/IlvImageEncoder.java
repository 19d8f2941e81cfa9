package ilog.views.gantt.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * An image encoder writes a generated image to the servlet response, in the format it is
 * registered for with <code>IlvGanttServletSupport.setImageEncoder</code>.
 */
public interface IlvImageEncoder
{
    /**
     * Encodes the image into the response, setting its content type.
     *
     * @param image The image to encode.
     * @param response The servlet response.
     * @param parameters The request parameters, for encoding options.
     */
    void encode(BufferedImage image, HttpServletResponse response,
                IlvServletParameters parameters)
        throws IOException, ServletException;
}
