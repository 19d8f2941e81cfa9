package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvFilledArc;
import ilog.views.graphic.IlvFilledEllipse;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapEllipseRing;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * The default renderer for {@link ilog.views.maps.geometry.IlvMapArea}
 * geometry.
 */
public class IlvDefaultAreaRenderer
        implements IlvFeatureRenderer
{
    /**
     * An instance of IlvMapCurveParser is created lazily when the method
     * IlvDefaultAreaRenderer#makeGraphic() needs one.
     * <br>
     * If the method IlvDefaultAreaRenderer#setUsingGeneralPath() changes
     * the setting, the parser is discarded and a new one is created later.
     */
    private IlvMapCurveParser curveParser;

    /**
     * An instance of IlvMapAreaRenderingStyle is assigned lazily when the
     * method IlvDefaultAreaRenderer#getAreaRenderingStyle() is
     * called for the first time.
     */
    private IlvMapAreaRenderingStyle areaRenderingStyle;

    /**
     * Controls whether the curve parser uses a general path, allowing the
     * use of elliptic arcs.
     */
    private boolean usingGeneralPath = false;

    // Constructors
    /**
     * Constructor.
     */
    public IlvDefaultAreaRenderer() {
    }

    /**
     * Constructor.
     * <br>
     * @param useGeneralPath If <code>true</code>, elliptic arcs can be
     *                       displayed in areas.
     *                       The default is <code>false</code>.
     */
    public IlvDefaultAreaRenderer(boolean useGeneralPath) {
        // Routed through the setter so the rule that changing the setting discards the cached
        // parser holds from construction on.
        setUsingGeneralPath(useGeneralPath);
    }

    // Public APIs
    /**
     * Sets the renderingStyle to be used when drawing an area.
     * @param renderingStyle An IlvMapAreaRenderingStyle instance.
     */
    public void setAreaRenderingStyle(IlvMapAreaRenderingStyle renderingStyle)
    {
        this.areaRenderingStyle = renderingStyle;
    }

    /**
     * Returns the renderingStyle used when drawing an area.
     * @return An instance of IlvMapAreaRenderingStyle.
     */
    public IlvMapAreaRenderingStyle getAreaRenderingStyle()
    {
        // A style set to null through the setter is replaced by a fresh default style on the next
        // call.
        if (areaRenderingStyle == null)
            areaRenderingStyle = new IlvMapAreaRenderingStyle();
        return areaRenderingStyle;
    }


    /**
    * Creates a GraphicObject corresponding to the feature data.
    * @param feature The feature to render.
    * @param transform The coordinate transformation from the geometry to
    *           the Views world.
    */
    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        // A missing geometry is a caller error (IllegalArgumentException), while a geometry of the
        // wrong kind is reported as an IlvMapRenderException.
        IlvMapGeometry geometry = feature.getGeometry();
        if (geometry == null)
            throw new IllegalArgumentException("No geometry");
        // Multi-areas are tested before IlvMapArea, so a geometry matching both is split into its
        // members rather than rendered as one outline.
        if (geometry instanceof IlvMapMultiArea)
            return makeMultiAreaGraphic(feature, transform);
        if (geometry instanceof IlvMapArea)
            return makeAreaGraphic(feature, transform);
        throw new IlvMapRenderException("Not an IlvMapArea geometry");
    }

    private IlvGraphic makeMultiAreaGraphic(IlvMapFeature feature,
                                            IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        // Each member is rendered by putting it on the feature temporarily and calling makeGraphic
        // again, so members get the full dispatch, including ellipses and nested multi-areas. The
        // feature's own geometry is put back afterwards.
        IlvMapMultiArea area = (IlvMapMultiArea) feature.getGeometry();
        int cardinal = area.getCardinal();
        // An empty multi-area is rejected rather than rendered as nothing.
        if (cardinal == 0)
            throw new IllegalArgumentException("MultiArea with no area");
        // A single member returns its graphic directly instead of a one-element graphic set.
        if (cardinal == 1) {
            feature.setGeometry(area.getArea(0));
            try {
                return makeGraphic(feature, transform);
            } finally {
                feature.setGeometry(area);
            }
        }
        IlvGraphicSet set = new IlvGraphicSet();
        try {
            for (int i=0; i<cardinal; i++) {
                feature.setGeometry(area.getArea(i));
                IlvGraphic graphic = makeGraphic(feature, transform);
                // Members that produce no graphic are left out; if none produce one, the method
                // returns null instead of an empty set.
                if (graphic != null)
                    set.addObject(graphic, false);
            }
        } finally {
            feature.setGeometry(area);
        }
        if (set.getCardinal() > 0)
            return set;
        return null;
    }

    private IlvGraphic makeAreaGraphic(IlvMapFeature feature,
                                       IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        IlvMapAreaRenderingStyle renderingStyle = getAreaRenderingStyle();
        // The parser is fetched first so it always carries this call's transformation, even when
        // the ellipse path below does not use it.
        IlvMapCurveParser parser = getCurveParser(feature, transform);
        IlvMapArea area = (IlvMapArea) feature.getGeometry();
        // A polygon whose exterior ring is an ellipse is drawn as a filled ellipse or arc instead
        // of passing its outline to the curve parser.
        if ((area instanceof IlvMapPolygon) &&
                (((IlvMapPolygon) area).getExteriorRing() instanceof IlvMapEllipseRing))
            return makeEllipseGraphic(feature, transform);
        parser.processCurve(area.getOutline());
        return parser.createAreaGraphic(renderingStyle);
    }

    private IlvGraphic makeEllipseGraphic(IlvMapFeature feature,
                                          IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        IlvMapAreaRenderingStyle renderingStyle = getAreaRenderingStyle();
        IlvMapPolygon polygon = (IlvMapPolygon) ((IlvMapArea) feature.getGeometry());
        IlvMapEllipseRing ring = (IlvMapEllipseRing) polygon.getExteriorRing();
        IlvMapEllipse ellipse = ring.getEllipse();

        IlvPoint p1 = new IlvPoint();
        IlvPoint p2 = new IlvPoint();

        // Corners are projected separately, and the projection may swap their order on either
        // axis, so the box below takes the smaller coordinate and the absolute difference. For
        // example, p1 (10, 50) and p2 (30, 20) give x 10, y 20, width 20, height 30.
        IlvProjectionUtil.ToViews(transform,
                                  ellipse.getUpperLeftCorner(),
                                  p1);
        IlvProjectionUtil.ToViews(transform,
                                  ellipse.getLowerRightCorner(),
                                  p2);

        IlvRect bbox = new IlvRect();
        if (p1.x < p2.x)
            bbox.x = p1.x;
        else
            bbox.x = p2.x;

        if (p1.y < p2.y)
            bbox.y = p1.y;
        else
            bbox.y = p2.y;

        bbox.width = Math.abs(p1.x - p2.x);
        bbox.height = Math.abs(p1.y - p2.y);

        float beginningAngle = (float) ellipse.getBeginningAngle();
        float endingAngle = (float) ellipse.getEndingAngle();
        // Both angles at zero means a whole ellipse. Otherwise the arc starts at the beginning
        // angle and sweeps by the difference; 30 and 120 give start 30 and sweep 90.
        if (beginningAngle == 0.f && endingAngle == 0.f) {
            IlvFilledEllipse fe = new IlvFilledEllipse(bbox);
            // Only the fill colour of the style is applied to ellipse shapes.
            fe.setForeground(renderingStyle.getFillColor());
            return fe;
        } else {
            IlvFilledArc fa = new IlvFilledArc(bbox,
                                               beginningAngle,
                                               endingAngle - beginningAngle);
            fa.setForeground(renderingStyle.getFillColor());
            return fa;
        }
    }

    /**
     * Sets whether the curve parser uses a general path that
     * enables the use of elliptic arcs in areas.
     * @param useGeneralPath If <code>true</code>, elliptic arcs can be
     *                       displayed in curves.
     */
    public void setUsingGeneralPath(boolean useGeneralPath)
    {
        // The parser is dropped only when the value actually changes, so the next getCurveParser
        // call builds one with the new setting. Setting the same value keeps the cached parser.
        if (usingGeneralPath != useGeneralPath) {
            curveParser = null;
            usingGeneralPath = useGeneralPath;
        }
    }

    /**
     * Returns whether the curve parser uses a general path that
     * enables the use of elliptic arcs.
     * @return If <code>true</code>, elliptic arcs can be
     * displayed in curves.
     * The default is <code>false</code>.
     */
    public boolean isUsingGeneralPath()
    {
        return usingGeneralPath;
    }

    private IlvMapCurveParser getCurveParser(IlvMapFeature feature,
                                             IlvCoordinateTransformation transform)
    {
        // The parser is reused between calls, so its transformation is replaced on every call.
        // This way it never keeps the transformation from a previous feature.
        if (curveParser == null)
            curveParser = IlvMapCurveParser.createParser(transform,
                                                         usingGeneralPath);
        else
            curveParser.setTransformation(transform);
        return curveParser;
    }

    //
    //  Persistence methods.
    //

    /**
     * Returns true. The representation of this object is made
     * of its style.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Writes the general path setting and the style attached to this
     * area renderer.
     */
    public void write(IlvOutputStream output) throws IOException {
        // The style is written only when one was set or has already been created; no default is
        // created just to save it.
        output.write("useGeneralPath", usingGeneralPath);
        if (areaRenderingStyle != null)
            output.write("areaRenderingStyle", areaRenderingStyle);
    }

    /**
     * Reads the native format of an IlvDefaultAreaRenderer object.
     * This constructor is not meant to be called by the user.
     */
    public IlvDefaultAreaRenderer(IlvInputStream input)
           throws IlvReadFileException {
        // The general path flag is read unconditionally. The style is optional, and when it is
        // absent a default is created lazily on first use. The parser is left null, so the first
        // render builds one matching the flag that was read.
        usingGeneralPath = input.readBoolean("useGeneralPath");
        try {
            areaRenderingStyle =
                (IlvMapAreaRenderingStyle) input.readPersistentObject("areaRenderingStyle");
        } catch (IlvFieldNotFoundException e) {
            areaRenderingStyle = null;
        }
    }
}
