/*
 * Image rendering style that holds one flag, smooth interpolation. The flag is saved to and
 * restored from an IlvOutputStream and IlvInputStream under the field name "highQuality".
 */
package ilog.views.maps.rendering;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A rendering style for images.
 */
public class IlvMapImageRenderingStyle extends IlvMapRenderingStyle {
    private boolean highQualityRendering = false;

    public IlvMapImageRenderingStyle() {
    }

    /**
     * The field name must match the one used in write, or reading a saved style fails.
     */
    public IlvMapImageRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        highQualityRendering = in.readBoolean("highQuality");
    }

    /**
     * Writes the same field that the stream constructor reads, so a written style reads back with
     * the same flag.
     */
    public void write(IlvOutputStream out) throws IOException {
        out.write("highQuality", highQualityRendering);
    }

    /**
     * Sets whether images are drawn with smooth interpolation.
     */
    public void setHighQualityRendering(boolean highQuality) {
        highQualityRendering = highQuality;
    }

    public boolean isHighQualityRendering() {
        return highQualityRendering;
    }
}
