// Stand-in for the JDK-internal JPEG codec's encoding parameters: the quality alone.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
  private float quality = 0.75f;

  JPEGEncodeParam()
  {
  }

  /**
   * Sets the compression quality, from 0 (lowest) to 1 (highest).
   * Baseline tables are what javax.imageio writes in any case.
   */
  public void setQuality(float quality, boolean forceBaseline)
  {
    this.quality = Math.max(0f, Math.min(1f, quality));
  }

  public float getQuality()
  {
    return quality;
  }
}
