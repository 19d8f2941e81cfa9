// Stand-in for the JDK-internal JPEG codec that later JDKs removed; it hands on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
  private JPEGCodec()
  {
  }

  /**
   * Creates an encoder that writes JPEG images to the given stream.
   */
  public static JPEGImageEncoder createJPEGEncoder(OutputStream dest)
  {
    return new JPEGImageEncoder(dest);
  }
}
