package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvZoomableLabel;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

/**
 * An {@link IlvFeatureRenderer} that renders a text geometry as an IlvZoomableLabel graphic object.
 * Zoom factor is derived from the font size used to render the text and the real height of the text.
 *
 */
public class IlvZoomableLabelRenderer
    implements IlvFeatureRenderer
{
    private Color textColor = Color.black;
    private boolean antialiasing = false;
    private Font textFont = IlvToolkit.defaultFont;
    /**
     * Desired text height in meters per font size unit. computeScale divides by it, and
     * makeGraphic falls back to no scaling when it is negative.
     */
    private float textSizeScale = 0.000001f;

    /**
     * Scratch objects reused by every makeGraphic call on this renderer, so each call overwrites
     * the previous values. They are transient and never saved.
     */
    private transient IlvTransformer transformer = new IlvTransformer();
    private transient IlvPoint labelPoint = new IlvPoint();

    public IlvZoomableLabelRenderer() {
    }

    /**
     * Reads the same keys that write() emits. The field textSizeScale is stored under
     * "textHeightScale", so both sides must be renamed together.
     */
    public IlvZoomableLabelRenderer(IlvInputStream is) throws IlvReadFileException{
        textColor = is.readColor("textColor");
        antialiasing = is.readBoolean("antialiasing");
        textFont = is.readFont("font");
        textSizeScale = is.readFloat("textHeightScale");
    }

    /**
     * Builds a label at the projected text point, scaled about that point so its height follows
     * textSizeScale in the target coordinate system's linear unit.
     */
    public IlvGraphic makeGraphic(IlvMapFeature feature, IlvCoordinateTransformation ct)
        throws IlvMapRenderException, IlvCoordinateTransformationException {
        feature.getProjection();
        IlvMapText text = null;
        // A geometry that is not an IlvMapText fails the cast and is reported as a render
        // exception instead of a ClassCastException.
        try {
            text = (IlvMapText) feature.getGeometry();
        } catch(Exception e) {
            throw new IlvMapRenderException("not a text geometry");
        }
        // Writes the view coordinates of the text anchor into the shared labelPoint.
        IlvProjectionUtil.ToViews(ct, text.getPoint(), labelPoint);
        IlvZoomableLabel label = new IlvZoomableLabel(labelPoint, text.getText());
        // A target coordinate system without a linear unit gives null here, which makes
        // computeScale return -1.
        IlvLinearUnit linearUnitVM = IlvProjectionUtil.GetLinearUnit(ct.getTargetCS());
        double zoomFactor = computeScale(textSizeScale, linearUnitVM);
        // A negative factor means no unit or a negative scale, and 1 leaves the label at its
        // natural size.
        if (zoomFactor < 0) {
            zoomFactor = 1;
        }
        // Scales about labelPoint so the anchor stays fixed. With k = 2 and x = 10: 10*2 +
        // 10*(1-2) = 10.
        transformer.setValues(zoomFactor, 0, 0, zoomFactor,  labelPoint.x* (1-zoomFactor), labelPoint.y* (1-zoomFactor));
        label.applyTransform(transformer);
        label.setForeground(textColor);
        label.setFont(textFont);
        label.setAntialiasing(antialiasing);
        return label;
    }

    /**
     * Returns pixels per view unit for one font point, or -1 when the unit is null or the height
     * is negative. It converts one point to meters, then to target units via textSizeScale, and
     * multiplies by the point's size in screen pixels.
     */
    private double computeScale(double desiredHeight, IlvLinearUnit targetUnit) {
        if (targetUnit == null || desiredHeight< 0) {
            return -1;
        }
        // 0.0254 / 72 is about 0.000352778 m, so one point is about 0.3528 mm.
        double fontSizeMeter = 25.4 /1000 / 72d; // 1 postscript point is "1/72" inch
        // desired height in target units (when rendering with font size 'fontSizeMeter')
        double desiredHeightMeter = targetUnit.fromMeters(fontSizeMeter/textSizeScale);
        double fontSizeDeviceMillimeter = fontSizeMeter * 1000;
        // For example, a pixel size of 0.25 mm gives 0.3528 / 0.25, about 1.41 pixels per point.
        double fontSizeDeviceUnits = fontSizeDeviceMillimeter / IlvScaleController.GetScreenPixelSizeMM() ;
        return desiredHeightMeter*fontSizeDeviceUnits;
    }

    /**
     * Returns text rendering color
     * @return text rendering color
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Sets text rendering color
     * @param textColor text rendering color
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * Sets text antialiasing
     * @param antialiasing text antialiasing
     */
    public void setTextAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /**
     * Returns text antialiasing
     * @return text antialiasing
     */
    public boolean isTextAntialiasing() {
        return antialiasing;
    }

    /**
     * Sets text font
     * @param textFont text font
     */
    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    /**
     * Returns text font
     * @return text font
     */
    public Font getTextFont() {
        return textFont;
    }

    /**
     * Sets the desired text height in meters, per font size unit
     * @param scale the desired text height in meters, per font size unit
     */
    public void setTextSizeScale(float scale) {
        textSizeScale = scale;
    }

    /**
     * Returns the desired text height in meters, per font size unit
     * @return the desired text height in meters, per font size unit
     */
    public float getTextSizeScale() {
        return textSizeScale;
    }

    /**
     * The keys must stay in step with the persistent constructor.
     */
    public void write(IlvOutputStream os) throws IOException {
        os.write("textColor", textColor);
        os.write("antialiasing", antialiasing);
        os.write("font", textFont);
        os.write("textHeightScale", textSizeScale);
    }

    /**
     * Returning true lets this renderer be saved through write() and rebuilt through the stream
     * constructor.
     */
    @Override
        public boolean isPersistent() {
            return true;
        }
}
