package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapMultiPointInterface;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * The default renderer for
 * {@link ilog.views.maps.geometry.IlvMapMultiPointInterface} geometries.
 * Each point is rendered by the point renderer, which is an
 * {@link IlvDefaultPointRenderer} unless another one is set.
 */
public class IlvDefaultMultiPointRenderer
        implements IlvFeatureRenderer
{
    /**
     * Created lazily by getPointRenderer as an IlvDefaultPointRenderer when none was set.
     */
    private IlvFeatureRenderer pointRenderer = null;

    /**
     * Constructor.
     */
    public IlvDefaultMultiPointRenderer() {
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
        // A single point is rendered directly by the point renderer
        IlvMapGeometry geometry = feature.getGeometry();
        // A plain point is passed straight to the point renderer without being wrapped in a set.
        if (geometry instanceof IlvMapPoint)
            return getPointRenderer().makeGraphic(feature, transform);
        IlvMapMultiPointInterface multiPoints;
        // A geometry that is not a multi-point fails the cast, and that failure is reported as an
        // IlvMapRenderException.
        try {
            multiPoints = (IlvMapMultiPointInterface) feature.getGeometry();
        } catch (Exception e) {
            throw new IlvMapRenderException("Not a multi point");
        }
        int cardinal    = multiPoints.getPointCount();
        // An empty multi-point renders as null rather than throwing.
        if (cardinal == 0)
            return null;
        // Ensures the field is initialised, because the code below uses pointRenderer directly.
        getPointRenderer();
        // One temporary point geometry is reused for every member; only its coordinates change.
        // The feature's original geometry is restored after rendering.
        IlvMapPoint saveGeometry = new IlvMapPoint();
        // A single member returns its graphic directly instead of a one-element graphic set.
        if (cardinal == 1) {
            saveGeometry.setPoint(multiPoints.getPoint(0));
            feature.setGeometry(saveGeometry);
            try {
                return pointRenderer.makeGraphic(feature, transform);
            } finally {
                feature.setGeometry(geometry);
            }
        }

        // Read all the generated renderables into a gset object.
        IlvGraphicSet set = new IlvGraphicSet();
        try {
            for (int id=0; id<cardinal; id++) {
                saveGeometry.setPoint(multiPoints.getPoint(id));
                feature.setGeometry(saveGeometry);
                set.addObject(pointRenderer.makeGraphic(feature, transform), false);
            }
        } finally {
            feature.setGeometry(geometry);
        }
        return set;
    }

    /**
     * Defines the feature renderer that draws points.
     * @param renderer The feature renderer used to render points. Note that
     * you can safely cast the feature renderer to an
     * {@link IlvDefaultPointRenderer} if this is the right renderer.
     */
    public void setPointRenderer(IlvFeatureRenderer renderer) {
        pointRenderer = renderer;
    }

    /**
     * Returns the feature renderer that draws points.
     */
    public IlvFeatureRenderer getPointRenderer() {
        if (pointRenderer == null)
            pointRenderer = new IlvDefaultPointRenderer();
        return pointRenderer;
    }

    //
    //  Persistence methods.
    //

    /**
     * Returns <code>true</code>, this object can be saved into an output stream.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Writes the members of this object to the output stream.
     * @param output The output stream to write the members of this object onto.
     */
    public void write(IlvOutputStream output) throws IOException {
        // Only a persistent point renderer is saved. When none is saved, reading leaves the field
        // null and a default point renderer is created on first use.
        if ((pointRenderer != null) && (pointRenderer.isPersistent()))
            output.write("pointRenderer", pointRenderer);
    }

    /**
     * Reads an IlvDefaultMultiPointRenderer object from an IlvInputStream.
     * This constructor is not meant to be called by the user.
     * @param input The input stream from which to read the object.
     */
    public IlvDefaultMultiPointRenderer(IlvInputStream input)
           throws IlvReadFileException {
        try {
            pointRenderer = (IlvFeatureRenderer)
                input.readPersistentObject("pointRenderer");
        } catch (IlvFieldNotFoundException e) {
            pointRenderer = null;
        }
    }
}
