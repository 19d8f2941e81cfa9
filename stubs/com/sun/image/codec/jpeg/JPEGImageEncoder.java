// Stand-in for the JDK-internal JPEG encoder; the encoding is done by javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
  private final OutputStream out;

  JPEGImageEncoder(OutputStream out)
  {
    this.out = out;
  }

  public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
  {
    // The image argument is ignored and only a quality is returned, unlike the JDK codec, whose
    // default parameters followed the image's colour model.
    return new JPEGEncodeParam();
  }

  /**
   * Writes the image as JPEG with the quality of the given parameters.
   * JPEG has no alpha: an image with one is first drawn on an RGB image.
   */
  public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException
  {
    if (image.getColorModel().hasAlpha()) {
      BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
                                            BufferedImage.TYPE_INT_RGB);
      rgb.createGraphics().drawImage(image, 0, 0, null);
      image = rgb;
    }
    Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
    ImageWriter writer = writers.next();
    ImageWriteParam writeParam = writer.getDefaultWriteParam();
    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    writeParam.setCompressionQuality(param.getQuality());
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(image, null, null), writeParam);
    } finally {
      writer.dispose();
      ios.flush();
    }
  }
}
