/*
 * Turns a map feature into a graphic by choosing one of seven per-kind renderers from the runtime
 * type of the feature's geometry and delegating to it. Each getter creates its renderer lazily the
 * first time it is needed. write stores only the renderers that were set and are persistent, so
 * reading a stream restores the others as null and the getters fill them in later. Geometry
 * collections are unfolded by swapping each element into the feature in turn and dispatching
 * again, which also handles collections nested inside collections.
 */
package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapMultiPointInterface;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.rendering.IlvDefaultAreaRenderer;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.maps.rendering.IlvDefaultMultiPointRenderer;
import ilog.views.maps.rendering.IlvDefaultPointRenderer;
import ilog.views.maps.rendering.IlvDefaultRasterRenderer;
import ilog.views.maps.rendering.IlvDefaultTextRenderer;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * A feature renderer that hands each feature to the default renderer of
 * its kind of geometry: point, curve, area, image, multi-point, raster or
 * text. The elements of a geometry collection are rendered one by one
 * into a graphic set.
 */
public class IlvDefaultFeatureRenderer implements IlvFeatureRenderer {
    /**
     * Null until first requested or read from a stream; always reach these through the getters,
     * which replace null with a default renderer.
     */
    private IlvFeatureRenderer pointRenderer;
    private IlvFeatureRenderer curveRenderer;
    private IlvFeatureRenderer areaRenderer;
    private IlvFeatureRenderer imageRenderer;
    private IlvFeatureRenderer multiPointRenderer;
    private IlvFeatureRenderer rasterRenderer;
    private IlvFeatureRenderer textRenderer;

    public IlvDefaultFeatureRenderer() {
    }

    /**
     * Reads the renderers that were written; the others are made on demand.
     */
    public IlvDefaultFeatureRenderer(IlvInputStream in) throws IlvReadFileException {
        // The keys must be the same strings that write uses; a key absent from the stream leaves
        // its field null.
        pointRenderer = read(in, "pointRenderer");
        curveRenderer = read(in, "curveRenderer");
        areaRenderer = read(in, "areaRenderer");
        imageRenderer = read(in, "imageRenderer");
        multiPointRenderer = read(in, "multiPointRenderer");
        rasterRenderer = read(in, "rasterRenderer");
        textRenderer = read(in, "textRenderer");
    }

    private static IlvFeatureRenderer read(IlvInputStream in, String key)
        throws IlvReadFileException {
        try {
            // Only a missing field is turned into null; any other read error propagates to the
            // caller.
            return (IlvFeatureRenderer) in.readPersistentObject(key);
        } catch (IlvFieldNotFoundException e) {
            return null;
        }
    }

    public void write(IlvOutputStream out) throws IOException {
        write(out, "pointRenderer", pointRenderer);
        write(out, "curveRenderer", curveRenderer);
        write(out, "areaRenderer", areaRenderer);
        write(out, "imageRenderer", imageRenderer);
        write(out, "multiPointRenderer", multiPointRenderer);
        write(out, "rasterRenderer", rasterRenderer);
        write(out, "textRenderer", textRenderer);
    }

    private static void write(IlvOutputStream out, String key, IlvFeatureRenderer r)
        throws IOException {
        // A null or non-persistent renderer is left out of the stream entirely, so on reading it
        // comes back as null and its getter creates a default one instead.
        if (r != null && r.isPersistent()) {
            out.write(key, r);
        }
    }

    public boolean isPersistent() {
        return true;
    }

    public IlvFeatureRenderer getPointRenderer() {
        // Created on the first call and then kept, so later calls return the same instance; every
        // getter below follows the same pattern.
        if (pointRenderer == null) {
            pointRenderer = new IlvDefaultPointRenderer();
        }
        return pointRenderer;
    }

    public IlvFeatureRenderer getCurveRenderer() {
        if (curveRenderer == null) {
            curveRenderer = new IlvDefaultCurveRenderer();
        }
        return curveRenderer;
    }

    public IlvFeatureRenderer getAreaRenderer() {
        if (areaRenderer == null) {
            areaRenderer = new IlvDefaultAreaRenderer();
        }
        return areaRenderer;
    }

    public IlvFeatureRenderer getImageRenderer() {
        if (imageRenderer == null) {
            imageRenderer = new IlvDefaultImageRenderer();
        }
        return imageRenderer;
    }

    public IlvFeatureRenderer getMultiPointRenderer() {
        if (multiPointRenderer == null) {
            multiPointRenderer = new IlvDefaultMultiPointRenderer();
        }
        return multiPointRenderer;
    }

    public IlvFeatureRenderer getRasterRenderer() {
        if (rasterRenderer == null) {
            rasterRenderer = new IlvDefaultRasterRenderer();
        }
        return rasterRenderer;
    }

    public IlvFeatureRenderer getTextRenderer() {
        if (textRenderer == null) {
            textRenderer = new IlvDefaultTextRenderer();
        }
        return textRenderer;
    }

    public IlvGraphic makeGraphic(IlvMapFeature feature,
                                  IlvCoordinateTransformation transformation)
        throws IlvMapRenderException, IlvCoordinateTransformationException {
        // All rendering goes through dispatch, so a subclass that overrides dispatch changes how
        // both single geometries and the elements of collections are rendered.
        return dispatch(feature, transformation);
    }

    /**
     * Renders the feature with the renderer of its kind of geometry. A raster
     * is tested before the other areas. A feature without geometry gives null.
     */
    protected IlvGraphic dispatch(IlvMapFeature feature,
                                  IlvCoordinateTransformation transformation)
        throws IlvCoordinateTransformationException, IlvMapRenderException {
        // The order of the tests matters because the first matching type wins; collections are
        // tested first so that a collection is never passed to a single-geometry renderer.
        IlvMapGeometry geometry = feature.getGeometry();
        IlvFeatureRenderer renderer;
        if (geometry == null) {
            return null;
        } else if (geometry instanceof IlvMapGeometryCollection) {
            return makeGraphicFromCollection(feature, transformation);
        } else if (geometry instanceof IlvMapPoint) {
            renderer = getPointRenderer();
        } else if (geometry instanceof IlvMapCurve) {
            renderer = getCurveRenderer();
        } else if (geometry instanceof IlvMapRaster) {
            renderer = getRasterRenderer();
        } else if (geometry instanceof IlvMapArea) {
            renderer = getAreaRenderer();
        } else if (geometry instanceof IlvMapImage) {
            renderer = getImageRenderer();
        } else if (geometry instanceof IlvMapMultiPointInterface) {
            renderer = getMultiPointRenderer();
        } else if (geometry instanceof IlvMapText) {
            renderer = getTextRenderer();
        } else {
            // A geometry that matches none of the tests is rejected with a message that names it,
            // instead of yielding null.
            throw new IlvMapRenderException("unknown geometry : " + geometry);
        }
        return renderer.makeGraphic(feature, transformation);
    }

    /**
     * Renders each element of the feature's geometry collection in turn and
     * gathers the graphics in a set; the feature's geometry is put back
     * afterwards. An empty collection gives null.
     */
    protected IlvGraphic makeGraphicFromCollection(IlvMapFeature feature,
                                                   IlvCoordinateTransformation transformation)
        throws IlvCoordinateTransformationException, IlvMapRenderException {
        IlvMapGeometryCollection collection =
            (IlvMapGeometryCollection) feature.getGeometry();
        // An empty collection yields null rather than an empty set, which is the same result as a
        // feature with no geometry.
        int count = collection.getSubElementCount();
        if (count == 0) {
            return null;
        }
        IlvGraphicSet set = new IlvGraphicSet();
        try {
            for (int i = 0; i < count; i++) {
                // Each element takes the feature's geometry in turn because dispatch reads the
                // geometry from the feature; a nested collection makes dispatch call this method
                // again.
                feature.setGeometry(collection.getSubElement(i));
                IlvGraphic graphic = dispatch(feature, transformation);
                // Elements that render to null are skipped. A collection of three where one
                // element gives null yields a set of two graphics, and a collection whose elements
                // all give null yields an empty, non-null set.
                if (graphic != null) {
                    set.addObject(graphic, false);
                }
            }
        } finally {
            // Restoring in finally puts the collection back even when a renderer throws midway, so
            // the feature is never left holding one of its elements.
            feature.setGeometry(collection);
        }
        return set;
    }
}
