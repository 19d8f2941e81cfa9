package ilog.views.maps.rendering;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

/**
 * An ImageProducer over a fixed byte[] or int[] pixel buffer. Each pixel goes through colorModel
 * and is delivered as default RGB ints.
 */
final class _IlvRasterImageSource
    implements ImageProducer
{
    int width, height;

    ColorModel colorModel;

    /**
     * Holds either byte[] or int[], since only the two public constructors set it.
     */
    Object pixels;

    /**
     * offset is the index of the first pixel. scanSize is the distance between rows, and both are
     * used to read the pixels.
     */
    int offset, scanSize;

    Vector consumers = new Vector();

    ColorModel defaultColorModel = ColorModel.getRGBdefault();

    public _IlvRasterImageSource(int width, int height,
                                ColorModel colorModel, byte[] pixels,
                                int offset, int scanSize) {
        init(width, height, colorModel, pixels, offset, scanSize);
    }

    public _IlvRasterImageSource(int width, int height,
                                ColorModel colorModel, int[] pixels,
                                int offset, int scanSize) {
        init(width, height, colorModel, pixels, offset, scanSize);
    }

    private void init(int width, int height,
                     ColorModel colorModel, Object pixels,
                     int offset, int scanSize) {
        this.width = width;
        this.height = height;
        this.colorModel = colorModel;
        this.pixels = pixels;
        this.offset = offset;
        this.scanSize = scanSize;
    }

    /**
     * Adds the specified image consumer to the list of
     * consumers interested in data for this image.
     * @param ic the specified <code>ImageConsumer</code>.
     */
    public synchronized void addConsumer(ImageConsumer ic) {
        // A consumer already registered gets nothing new, so data is never delivered twice at
        // once.
        if (consumers.contains(ic))
            return;

        consumers.addElement(ic);

        // Delivery runs synchronously inside this synchronized method, so consumer callbacks
        // execute while holding the producer's lock.
        try {
           // sending data to the consumers
           sendProperties(ic);
           sendPixels(ic, 0, 0, width, height);

           // A consumer may remove itself from a callback, so each step checks it is still
           // registered.
           if (isConsumer(ic)) {
               ic.imageComplete(ImageConsumer.STATICIMAGEDONE);

               // A consumer still registered after STATICIMAGEDONE is sent IMAGEERROR and dropped.
               if (isConsumer(ic))
               {
                   ic.imageComplete(ImageConsumer.IMAGEERROR);
                   removeConsumer(ic);
               }
           }
        } catch (Exception e) {
           // On any exception, a consumer still registered gets IMAGEERROR but stays in the list.
           if (isConsumer(ic))
               ic.imageComplete(ImageConsumer.IMAGEERROR);
        }
   }

   /**
     * Determines if the specified image consumer
     * is on the list of consumers currently interested
     * in data for this image.
     * @param ic  the specified <code>ImageConsumer</code>.
     * @return true if the specified consumer is on the list of consumers.
     *         false otherwise.
     */
   public synchronized boolean isConsumer(ImageConsumer ic)
   {
      return consumers.contains(ic);
   }

   /**
     * Removes the specified image consumer from
     * the list of consumers interested in data for this image.
     * @param ic the specified <code>ImageConsumer</code>.
     */
   public synchronized void removeConsumer(ImageConsumer ic)
   {
      consumers.removeElement(ic);
   }

   /**
     * Requests that a given ImageConsumer
     * have the image data delivered one more time in top-down,
     * left-right order.
     * @param ic the specified ImageConsumer, which was added to the set
     * by {@code addConsumer()} and will have the current image data redelivered;
     * if the specified <code>ImageConsumer</code>  was never registered with this
     * <code>ImageProducer</code> via the <code>addConsumer</code> method, then
     * the request is ignored.
     */
   public void requestTopDownLeftRightResend(ImageConsumer ic)
   {
      // ignored.
   }

   /**
     * Adds the specified image consumer to the list of
     * consumers interested in data for this image, and immediately
     * starts delivery of the image data through the {@code ImageConsumer}
     * interface.
     * @param ic the specified {@code ImageConsumer}
     */
   public void startProduction(ImageConsumer ic)
   {
      // Delivery happens at once. There is no separate production thread.
      addConsumer(ic);
   }

   /**
     * Sends the properties to an image consumer.
     * @param ic the specified image consumer.
     */
   private void sendProperties(ImageConsumer ic)
   {
      // Each check lets a consumer that unregistered during a previous callback skip the rest.
      if (isConsumer(ic))
         ic.setDimensions(width, height);

      if (isConsumer(ic))
         ic.setColorModel(colorModel);

      // The whole image goes out in one pass, top-down, as full rows and a single frame.
      if (isConsumer(ic))
         ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT |
                    ImageConsumer.COMPLETESCANLINES |
                    ImageConsumer.SINGLEPASS |
                    ImageConsumer.SINGLEFRAME);
   }

   /**
     * Sends the pixels to an image consumer.
     * @param ic the specified image consumer.
     */
   private void sendPixels(ImageConsumer ic, int x, int y, int w, int h)
   {
      // With x = y = 0, as addConsumer passes, this is just offset.
      int o = offset + scanSize * y + x;

      if (isConsumer(ic))
      {
          // A fresh w*h buffer, so the source pixels are never modified.
          int[] apixels = new int[w * h];

          if (pixels instanceof byte[]) {
              // & 0xFF turns a signed byte into an index from 0 to 255. For example, byte -1
              // becomes 255.
              for(int i = 0, imax = w * h; i < imax; i++)
                  apixels[i] = colorModel.getRGB(((byte[])pixels)[o + (i / w) * scanSize + (i % w)] & 0xFF);
          } else {
              for(int i = 0, imax = w * h; i < imax; i++)
                  apixels[i] = colorModel.getRGB(((int[])pixels)[o + (i / w) * scanSize + (i % w)]);
          }

          // apixels are always RGB
          ic.setPixels(x, y, w, h, defaultColorModel, apixels, 0, w);
      }

   }
}
