package ilog.views.maps.rendering;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * An interval-based color model. Use this class to map interval values such as elevation
 * values to different colors.
 */
public class IlvIntervalColorModel
    extends ColorModel
    implements IlvPersistentObject
{
    /** The colors */
    private Color[] colors;
    /**
     * Expected in descending order, because getIntervalIndex stops at the first limit the value
     * reaches. colors must hold limits.length + 2 entries.
     */
    private short[] limits;

    /**
     * Determines whether another color model is equal to this one.
     * @param o the model to compare this one against.
     * @return <code>true</code> if the models are equal. <code>false</code> if the models are not equal.
     */
    public boolean equals(Object o) {
	if (o == this)
	    return true;
	if (o instanceof IlvIntervalColorModel) {
	    IlvIntervalColorModel model = (IlvIntervalColorModel) o;

	    // Models are equal only when both arrays have the same lengths and matching entries.
	    // Colors are compared with Color.equals.
	    if (this.colors.length == model.colors.length
		&& this.limits.length == model.limits.length) {
		for (int i = this.colors.length - 1; i >= 0; i--) {
		    if (!this.colors[i].equals(model.colors[i]))
			return false;
		}

		for (int i = this.limits.length - 1; i >= 0; i--) {
		    if (this.limits[i] != model.limits[i])
			return false;
		}
		return true;
	    }
	    return false;
	} else {
	    return false;
	}
    }

    public int hashCode() {
	int h = this.colors.length % 65535 * (this.limits.length % 65535);
	int tmp = 0;
	for (int i = this.limits.length - 1; i >= 0; i--) {
	    tmp = i * 123;
	    h = (h & 0xaffffff) + tmp;
	}

	return h;
    }

    /**
     * Constructs an interval color model that can compute
     * opacity and rgb color values given an interval value.
     * @param ac An array of colors. The array must have two more entries
     * than the number of limit values in <code>limits</code>.
     * @param limits An array of limit values.
     */
    public IlvIntervalColorModel(Color[] ac, short[] limits) {

	// Pixels are treated as 16-bit values, the range the short limits cover.
	super(16);

	// Every interval index i reads colors[i] and colors[i+1]. The largest index is limits.length,
	// so limits.length + 2 colors are needed.
	if (ac.length != limits.length + 2) {
	    throw new IllegalArgumentException
		("The color array must have exactly two more elments "
		 + "than the limit array");
	}

	this.colors = ac;
	this.limits = limits;
    }

    /**
     * Reads an instance of this class from the input stream.
     * @throws IlvReadFileException If anything prevents the object to be created from the input stream.
     */
    public IlvIntervalColorModel(IlvInputStream in)
	throws IlvReadFileException
    {
	super(16);
	// Both arrays are taken as written by write(). The length rule is not checked on this path.
	colors = in.readColorArray("colors");
	limits = in.readShortArray("limits");
    }
    
    /**
     * Returns the alpha component for this color model, which is always 255.
     * @param pixel The specified pixel value.
     * @return The alpha component.
     */
    public int getAlpha(int pixel) {
	return 255;
    }

    /**
     * Returns the red color component in the range 0-255 of the specified pixel respect to the
     * color map
     * @param pixel The specified pixel.
     * @return the red component in the range 0-255 in the specified pixel respect to the color map.
     */
    public int getRed(int pixel) 
    {
	// Interval i blends colors[i] at limit1 toward colors[i+1] at limit2. For example, with limits
	// {100, 0} and pixel 50: index 1, factor (50-0)/(100-0) = 0.5, so the result is the midpoint
	// of colors[1] and colors[2].
	int index = getIntervalIndex(pixel);
	float red0 = (float)colors[index].getRed();
	float red1 = (float)colors[index+1].getRed();
	float limit1, limit2;
	if (index == 0) {
	    // In the top interval, limit1 is about 2.1e9, so for 16-bit pixels the factor stays near 0
	    // and the result is about colors[1].
	    limit1 = Integer.MAX_VALUE;
	    limit2 = limits[0];
	} else if (index == limits.length) {
	    limit1 = limits[limits.length - 1];
	    // In the bottom interval, limit2 is about -2.1e9, so the factor stays near 1 and the
	    // result is about colors[limits.length].
	    limit2 = Integer.MIN_VALUE;
	} else {
	    limit1 = limits[index - 1];
	    limit2 = limits[index];
	}
	// The limits are floats, so this is a floating-point division, not an integer division.
	float localIntervalFactor = (pixel - limit2) / (limit1 - limit2);
	return (int)(localIntervalFactor * (red0 - red1) + red1);
    }

    /**
     * Returns the green color component in the range 0-255 of the specified pixel respect to the
     * color map
     * @param pixel The specified pixel.
     * @return the green component in the range 0-255 in the specified pixel respect to the color map.
     */
    public int getGreen(int pixel)
    {
	int index = getIntervalIndex(pixel);
	float green0 = (float)colors[index].getGreen();
	float green1 = (float)colors[index+1].getGreen();
	float limit1, limit2;
	if (index == 0) {
	    limit1 = Integer.MAX_VALUE;
	    limit2 = limits[0];
	} else if (index == limits.length) {
	    limit1 = limits[limits.length - 1];
	    limit2 = Integer.MIN_VALUE;
	} else {
	    limit1 = limits[index - 1];
	    limit2 = limits[index];
	}
	float localIntervalFactor = (pixel - limit2) / (limit1 - limit2);
	return (int)(localIntervalFactor * (green0 - green1) + green1);
    }

    /**
     * Returns the blue color component in the range 0-255 of the specified pixel respect to the
     * color map
     * @param pixel The specified pixel.
     * @return the blue component in the range 0-255 in the specified pixel respect to the color map.
     */
    public int getBlue(int pixel)
    {
	int index = getIntervalIndex(pixel);
	float blue0 = (float)colors[index].getBlue();
	float blue1 = (float)colors[index+1].getBlue();
	float limit1, limit2;
	if (index == 0) {
	    limit1 = Integer.MAX_VALUE;
	    limit2 = limits[0];
	} else if (index == limits.length) {
	    limit1 = limits[limits.length - 1];
	    limit2 = Integer.MIN_VALUE;
	} else {
	    limit1 = limits[index - 1];
	    limit2 = limits[index];
	}
	float localIntervalFactor = (pixel - limit2) / (limit1 - limit2);
	return (int)(localIntervalFactor * (blue0 - blue1) + blue1);
    }

    /**
     * Returns the color of the given pixel value in the default RGB format,
     * with an opaque alpha component.
     * @param pixel The given pixel.
     * @return The RGB value.
     */
    public int getRGB(int pixel)
    {
	short[] mlimits = this.limits;
	Color[] mcolors = this.colors;
	int index = getIntervalIndex(pixel);
	Color color0 = mcolors[index];
	Color color1 = mcolors[index+1];
	float b0 = (float)color0.getBlue();
	float b1 = (float)color1.getBlue();
	float g0 = (float)color0.getGreen();
	float g1 = (float)color1.getGreen();
	float r0 = (float)color0.getRed();
	float r1 = (float)color1.getRed();
	float limit1, limit2;
	if (index == 0) {
	    limit1 = Integer.MAX_VALUE;
	    limit2 = mlimits[0];
	} else if (index == mlimits.length) {
	    limit1 = mlimits[mlimits.length - 1];
	    limit2 = Integer.MIN_VALUE;
	} else {
	    limit1 = mlimits[index - 1];
	    limit2 = mlimits[index];
	}
	// Same blend as getRed, getGreen and getBlue, but with a single interval lookup for all three
	// channels.
	float localIntervalFactor = (pixel - limit2) / (limit1 - limit2);
	int red = (int)(localIntervalFactor * (r0 - r1) + r1);
	int green = (int)(localIntervalFactor * (g0 - g1) + g1);
	int blue = (int)(localIntervalFactor * (b0 - b1) + b1);
	// Packs as ARGB with alpha fixed at 255. This assumes each blended channel stays within 0-255.
	return 0xff000000 | (red<<16) | (green<<8) | blue;
    }
    
    /** Returns the interval index in the values' array corresponding to v */
    private final int getIntervalIndex(int v)
    {
	short[] l = limits;
	int i = 0, n = l.length;
	for (; i < n; i++) {
	    if (v >= l[i]) return i;
	}
	return n;
    }

    /**
     * Returns the colors used by this color model.
     * @return The colors used by this color model.
     */
    public Color[] getColors() {
	// Returns the internal array itself, so changes to it change this model.
	return colors;
    }

    /**
     * Returns the limits used by this color model.
     * @return The limits used by this color model.
     */
    public short[] getLimits() {
	return limits;
    }

    /**
     * Returns the number of intervals.
     * Use {@link #getColors()} to retrieve the colors for each interval.
     */
    public int getIntervalCount() {
	// One more interval than limits, while colors holds two more entries than limits.
	return this.limits.length + 1;
    }

    public void write(IlvOutputStream out) throws IOException {
	out.write("colors", colors);
	out.write("limits", limits);
    }
    
    public boolean isPersistent() {
	return true;
    }

    /**
     * Created on the first call and then returned to every later caller.
     */
    private static ColorModel elevationColorModel = null;
    
    public static ColorModel MakeElevationColorModel() {
	if (elevationColorModel == null) {
	    Color[] colors = new Color[]{ new Color(255, 255, 255),		
					  new Color(250, 250, 250),		
					  new Color(210, 210, 210),		
					  new Color(102, 102, 39),		
					  new Color(220, 115, 26),		
					  new Color(255, 205, 125),	
					  new Color(20, 120, 20),
					  new Color(60, 170, 60),
					  new Color(50, 220, 50),
					  new Color(85, 240, 85),
					  new Color(240, 240, 90),
					  new Color(30, 235, 245),
					  new Color(0, 150, 255),
					  new Color(0, 0, 255),
					  new Color(0, 0, 100),
					  new Color(0, 0, 0)};
	  // 14 descending limits for 16 colors, which satisfies the constructor's length rule.
	  short[] limits = new short[]{ 4000, 2500 , 2000, 1500, 1000, 500, 200, 30, 15, 1, 0, -500, -1500, -4000 };
	  elevationColorModel = new IlvIntervalColorModel(colors, limits);
	}
	return elevationColorModel;    
    }
}
