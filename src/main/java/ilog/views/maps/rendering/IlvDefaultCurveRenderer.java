package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The default renderer for {@link ilog.views.maps.geometry.IlvMapCurve}
 * geometry.
 */
public class IlvDefaultCurveRenderer
        implements IlvFeatureRenderer
{
    /**
     * An instance of IlvMapCurveParser is created lazily when the method
     * IlvDefaultCurveRenderer#makeGraphic() needs one.
     * <br>
     * If the method IlvDefaultCurveRenderer#setUsingGeneralPath() changes
     * the setting, the parser is discarded and a new one is created later.
     */
    private IlvMapCurveParser curveParser = null;

    /**
     * An instance of IlvMapLineRenderingStyle is assigned lazily when the
     * method IlvDefaultCurveRenderer#getLineRenderingStyle() is called for the
     * first time.
     */
    private IlvMapLineRenderingStyle lineRenderingStyle = null;

    /**
     * Controls whether the curve parser uses a general path, allowing the
     * use of elliptic arcs in curves.
     */
    private boolean usingGeneralPath = false;

    /**
     * Caches the classes of geometries handled by this renderer.
     */
    private Hashtable geometryClassCache = new Hashtable();

    private IlvCoordinateSystem sourceCoordinateSystem = null;

    private IlvCoordinateSystem targetCoordinateSystem = null;

    private IlvProjection sourceProjection = null;

    private IlvProjection targetProjection = null;

    // Constructor
    /**
     * Constructor.
     */
    public IlvDefaultCurveRenderer() {
    }

    /**
     * Constructor.
     * <br>
     * @param useGeneralPath If <code>true</code>, elliptic arcs can be
     *                       displayed in curves.
     */
    public IlvDefaultCurveRenderer(boolean useGeneralPath) {
        // Setting the field directly is enough here because no parser exists yet.
        usingGeneralPath = useGeneralPath;
    }

    // Public APIs
    /**
     * Sets whether the curve parser uses a general path that
     * enables the use of elliptic arcs.
     * @param useGeneralPath If <code>true</code>, elliptic arcs can be
     *                       displayed in curves.
     */
    public void setUsingGeneralPath(boolean useGeneralPath)
    {
        // The parser is dropped only when the value actually changes, so the next render builds
        // one with the new setting. Setting the same value keeps the cached parser.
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
        Class geometryClass;
        IlvMapGeometry geometry = feature.getGeometry();

        // A missing geometry is a caller error (IllegalArgumentException), while a geometry of the
        // wrong kind is reported as an IlvMapRenderException.
        if (geometry == null)
            throw new IllegalArgumentException("No geometry");

        // The cache maps each concrete geometry class to the category it is rendered as, so the
        // instanceof chain runs once per class. Classes that are not supported are never cached
        // and fail again on every call.
        geometryClass = (Class) geometryClassCache.get(geometry.getClass());
        if (geometryClass == null) {
            // The order matters. Multi-curves are tested first, then ellipses before plain curves,
            // so a class matching several categories takes the first branch.
            if (geometry instanceof IlvMapMultiCurve) {
                geometryClass = IlvMapMultiCurve.class;
            } else if (geometry instanceof IlvMapEllipse) {
                geometryClass = IlvMapEllipse.class;
            } else if (geometry instanceof IlvMapCurve) {
                geometryClass = IlvMapCurve.class;
            } else
                throw new IlvMapRenderException("Not an IlvMapCurve geometry");
            geometryClassCache.put(geometry.getClass(), geometryClass);
        }

        if (geometryClass == IlvMapMultiCurve.class) {
            return makeMultiCurveGraphic(feature, transform);
        }

        if (geometryClass == IlvMapEllipse.class) {
            return makeEllipseGraphic(feature, transform);
        }

        if (geometryClass == IlvMapCurve.class) {
            return makeCurveGraphic(feature, transform);
        }

        throw new IlvMapRenderException("Not an IlvMapCurve geometry");
    }

    private IlvGraphic makeEllipseGraphic(IlvMapFeature feature,
                                          IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        IlvMapEllipse ellipse = (IlvMapEllipse) feature.getGeometry();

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
        // Both angles at zero means a whole ellipse outline. Otherwise the arc starts at the
        // beginning angle and sweeps by the difference; 30 and 120 give start 30 and sweep 90.
        if (beginningAngle == 0.f && endingAngle == 0.f) {
            IlvEllipse ellipseGraphic = new IlvEllipse(bbox);
            // Only the foreground colour of the line style is applied to ellipse shapes.
            ellipseGraphic.setForeground(getLineRenderingStyle().getForeground());
            return ellipseGraphic;
        }
        else {
            IlvArc arc = new IlvArc(bbox,
                                    beginningAngle,
                                    endingAngle - beginningAngle);
            arc.setForeground(getLineRenderingStyle().getForeground());
            return arc;
        }
    }

    private IlvGraphic makeCurveGraphic(IlvMapFeature feature,
                                        IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        // Fetching the parser installs this call's transformation on the cached instance before
        // the curve is processed.
        IlvMapCurveParser parser = getCurveParser(feature, transform);
        IlvMapCurve curve = (IlvMapCurve) feature.getGeometry();

        parser.processCurve(curve);
        return parser.createLineGraphic(getLineRenderingStyle());
    }

    private IlvGraphic makeMultiCurveGraphic(IlvMapFeature feature,
                                             IlvCoordinateTransformation transform)
                   throws IlvMapRenderException,
                          IlvCoordinateTransformationException {
        // Each member is rendered by putting it on the feature temporarily and calling makeGraphic
        // again, so members get the full dispatch. The feature's own geometry is put back
        // afterwards.
        IlvMapMultiCurve multi = (IlvMapMultiCurve) feature.getGeometry();
        int cardinal = multi.getCardinal();
        // An empty multi-curve is rejected rather than rendered as nothing.
        if (cardinal == 0)
            throw new IllegalArgumentException("MultiCurve with no curve");
        // A single member returns its graphic directly instead of a one-element graphic set.
        if (cardinal == 1) {
            feature.setGeometry(multi.getCurve(0));
            try {
                return makeGraphic(feature, transform);
            } finally {
                feature.setGeometry(multi);
            }
        } else {
            IlvGraphicSet set = new IlvGraphicSet();
            try {
                for (int i=0; i<cardinal; i++) {
                    feature.setGeometry(multi.getCurve(i));
                    IlvGraphic graphic = makeGraphic(feature, transform);
                    // Members that produce no graphic are left out. The set is returned even if it
                    // ends up empty.
                    if (graphic != null)
                        set.addObject(graphic, false);
                }
            } finally {
                feature.setGeometry(multi);
            }
            return set;
        }
    }

    private IlvMapCurveParser getCurveParser(IlvMapFeature feature,
                                             IlvCoordinateTransformation transform)
    {
        // The parser is reused between calls, so its transformation is replaced on every call.
        if (curveParser == null)
            curveParser = IlvMapCurveParser.createParser(transform,
                                                         usingGeneralPath);
        else
            curveParser.setTransformation(transform);

        return curveParser;
    }

    /**
     * Returns the renderingStyle used when drawing a curve.
     * @return An instance of IlvMapLineRenderingStyle.
     */
    public IlvMapLineRenderingStyle getLineRenderingStyle()
    {
        // A style set to null through the setter is replaced by a fresh default style on the next
        // call.
        if (lineRenderingStyle == null)
            lineRenderingStyle = new IlvMapLineRenderingStyle();
        return lineRenderingStyle;
    }

    /**
     * Sets the renderingStyle to be used when drawing a curve.
     * @param style An IlvMapLineRenderingStyle instance.
     */
    public void setLineRenderingStyle(IlvMapLineRenderingStyle style)
    {
        lineRenderingStyle = style;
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
     * feature renderer.
     */
    public void write(IlvOutputStream output) throws IOException {
        output.write("useGeneralPath", usingGeneralPath);
        // The style is written only when one was set or has already been created.
        if (lineRenderingStyle != null)
            output.write("lineRenderingStyle", lineRenderingStyle);
    }

    /**
     * Reads the native format of an IlvDefaultCurveRenderer object.
     * This constructor is not meant to be called by the user.
     */
    public IlvDefaultCurveRenderer(IlvInputStream input)
           throws IlvReadFileException {
        // The general path flag is required. The line style is optional, and when it is absent a
        // default is created lazily on first use.
        usingGeneralPath = input.readBoolean("useGeneralPath");
        try {
            lineRenderingStyle =
                (IlvMapLineRenderingStyle) input.readPersistentObject("lineRenderingStyle");
        } catch (IlvFieldNotFoundException e) {
            lineRenderingStyle = null;
        }
    }
}
