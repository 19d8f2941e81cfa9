/*
 * Turns map features into graphics, styling them with rendering styles stored in the feature
 * properties "MIFSymbolStyle", "MIFPenStyle", "MIFBrushStyle" and "MIFTextStyle", and otherwise
 * relying on the inherited per-geometry renderers. The constructor switches the curve and area
 * renderers to general paths. dispatch sorts each geometry's concrete class into one of eight
 * categories, caches that category, and hands the feature to the matching renderer. Styles are
 * written into the shared renderers themselves. For points, curves and text, a style set for one
 * feature therefore stays in effect for later features that lack that property.
 */
package ilog.views.maps.format.midmif;

import ilog.views.IlvGraphic;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.rendering.IlvDefaultAreaRenderer;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvDefaultPointRenderer;
import ilog.views.maps.rendering.IlvDefaultTextRenderer;
import ilog.views.maps.rendering.IlvMapAreaRenderingStyle;
import ilog.views.maps.rendering.IlvMapLineRenderingStyle;
import ilog.views.maps.rendering.IlvMapPointRenderingStyle;
import ilog.views.maps.rendering.IlvMapTextRenderingStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.util.Hashtable;

/**
 * A feature renderer for Mapinfo features
 * The IlvMIFFeatureRenderer uses IlvDefaultFeatureRenderer
 * objects and override the renderer to apply MIF style.
 */
public class IlvMIFFeatureRenderer extends IlvDefaultFeatureRenderer{

    /**
     * Maps a geometry's concrete class to its category class, one of the eight static Class fields
     * below. dispatch fills it lazily, so the instanceof chain runs only once per concrete class.
     */
    private Hashtable geometryRenderers = new Hashtable();

    /**
     * Creates a new instance of IlvMIFFeatureRenderer.
     */
    public IlvMIFFeatureRenderer() {
	((IlvDefaultCurveRenderer) getCurveRenderer())
	    .setUsingGeneralPath(true);
	((IlvDefaultAreaRenderer) getAreaRenderer())
	    .setUsingGeneralPath(true);
    }

    protected IlvGraphic dispatch(IlvMapFeature feature,
				  IlvCoordinateTransformation c)
	throws IlvCoordinateTransformationException,
	       IlvMapRenderException
    {


	IlvMapGeometry geom = feature.getGeometry();
	// A feature without geometry yields no graphic rather than an error.
	if (geom == null)
	    return null;
	else {
	    Hashtable t = geometryRenderers;
	    Class geomClass = geom.getClass();
	    // Keyed by the exact runtime class, so two different IlvMapPoint implementations each get
	    // their own entry, both mapped to the point category.
	    Class rendererClass = (Class)t.get(geomClass);
	    if (rendererClass == null) {
		// Store renderer by categories of IlvMapGeometry implementation
		if (geom instanceof IlvMapPoint) {
		    // The order of the tests matters: a geometry that is an instance of several categories
		    // is classed by the first match, points before curves before areas and so on.
		    rendererClass = (pointClass == null ? pointClass = classForName("ilog.views.maps.geometry.IlvMapPoint") : pointClass);
		} else
		    if (geom instanceof IlvMapCurve) {
			rendererClass = (curveClass == null ? curveClass = classForName("ilog.views.maps.geometry.IlvMapCurve") : curveClass);
		    } else
			if (geom instanceof IlvMapArea) {
			    rendererClass = (areaClass == null ? areaClass = classForName("ilog.views.maps.geometry.IlvMapArea") : areaClass);
			} else
			    if (geom instanceof IlvMapImage) {
				rendererClass = (imageClass == null ? imageClass = classForName("ilog.views.maps.geometry.IlvMapImage") : imageClass);
			    } else
				if (geom instanceof IlvMapMultiPoint) {
				    rendererClass = (multiPointClass == null ? multiPointClass = classForName("ilog.views.maps.geometry.IlvMapMultiPoint") : multiPointClass);
				} else
				    if (geom instanceof IlvMapRaster) {
					rendererClass = (rasterClass == null ? rasterClass = classForName("ilog.views.maps.geometry.IlvMapRaster") : rasterClass);
				    } else
					if (geom instanceof IlvMapText) {
					    rendererClass = (textClass == null ? textClass = classForName("ilog.views.maps.geometry.IlvMapText") : textClass);
					} else
					    if (geom instanceof IlvMapGeometryCollection) {
						// An unmatched geometry throws before anything is cached, so the same
						// class is tested again on its next feature.
						rendererClass = (geometryCollectionClass == null ? geometryCollectionClass = classForName("ilog.views.maps.geometry.IlvMapGeometryCollection") : geometryCollectionClass);
					    } else
						throw new IlvMapRenderException("unknown geometry : " + geom);
		t.put(geomClass, rendererClass);
	    }
	    // dispatch
	    if (rendererClass == (pointClass == null ? pointClass = classForName("ilog.views.maps.geometry.IlvMapPoint") : pointClass)) {
		// look for style stored in input data
		IlvMapPointRenderingStyle pointStyle = (IlvMapPointRenderingStyle)feature.getProperty("MIFSymbolStyle");
		// The symbol style can only be applied when the point renderer is an
		// IlvDefaultPointRenderer; any other renderer draws the point unstyled.
		IlvFeatureRenderer fr = getPointRenderer();
		if (fr instanceof IlvDefaultPointRenderer) {
		    if (pointStyle!=null) {
			// A style carrying a font is drawn as a font marker; without a font, the renderer's
			// non-font marker is used.
			if (pointStyle.getFont() == null)
			    ((IlvDefaultPointRenderer)fr).setUsingFontMarker(false);
			else
			    ((IlvDefaultPointRenderer)fr).setUsingFontMarker(true);
			((IlvDefaultPointRenderer)fr).setPointRenderingStyle(pointStyle);
		    }
		}
		// When the feature has no symbol style, the renderer keeps whatever style an earlier point
		// feature set.
		return getPointRenderer().makeGraphic(feature, c);
	    } else
		if (rendererClass == (curveClass == null ? curveClass = classForName("ilog.views.maps.geometry.IlvMapCurve") : curveClass)) {
		    // look for style stored in input data
		    IlvMapLineRenderingStyle curveStyle = (IlvMapLineRenderingStyle)feature.getProperty("MIFPenStyle");
		    // Without a pen style, the curve renderer keeps its current line style, which may be
		    // the one set for a previous feature.
		    if (curveStyle!=null) {
			((IlvDefaultCurveRenderer)(getCurveRenderer())).setLineRenderingStyle(curveStyle);
		    }
		    return getCurveRenderer().makeGraphic(feature, c);
		} else
		    if (rendererClass == (areaClass == null ? areaClass = classForName("ilog.views.maps.geometry.IlvMapArea") : areaClass)) {
			IlvFeatureRenderer fr = getAreaRenderer();
			// look for style stored in input data
			IlvMapAreaRenderingStyle areaStyle = (IlvMapAreaRenderingStyle)feature.getProperty("MIFBrushStyle");
			// Without a brush style, a copy of the renderer's current style is used with filling
			// turned off, so the area is drawn unfilled.
			if (areaStyle == null) {
			    areaStyle = new IlvMapAreaRenderingStyle(((IlvDefaultAreaRenderer)fr).getAreaRenderingStyle());
			    areaStyle.setFillingObject(false);
			}
			// The pen style supplies the outline, and the stroke is drawn only when one is
			// present. An area with neither brush nor pen ends up unfilled and unstroked.
			IlvMapLineRenderingStyle areaLineStyle = (IlvMapLineRenderingStyle)feature.getProperty("MIFPenStyle");
			if (areaLineStyle != null) {
			    areaStyle.setLineRenderingStyle(areaLineStyle);
			    areaStyle.setDrawingStroke(true);
			} else
			    areaStyle.setDrawingStroke(false);
			if (!areaStyle.isFillingObject()) {
			    if (areaLineStyle != null) {
				areaStyle.setFillingObject(false); // Filling False
			    }
			}
			((IlvDefaultAreaRenderer)fr).setAreaRenderingStyle(areaStyle);
			// Unlike points, curves and text, an area style is set for every area feature, so
			// nothing carries over from the previous area.
			return fr.makeGraphic(feature, c);
		    } else
			if (rendererClass == (imageClass == null ? imageClass = classForName("ilog.views.maps.geometry.IlvMapImage") : imageClass)) {
			    // Images, multipoints and rasters take no MIF style and go straight to their
			    // inherited renderers.
			    return getImageRenderer().makeGraphic(feature, c);
			} else
			    if (rendererClass == (multiPointClass == null ? multiPointClass = classForName("ilog.views.maps.geometry.IlvMapMultiPoint") : multiPointClass)) {
				return getMultiPointRenderer().makeGraphic(feature, c);
			    } else
				if (rendererClass == (rasterClass == null ? rasterClass = classForName("ilog.views.maps.geometry.IlvMapRaster") : rasterClass)) {
				    return getRasterRenderer().makeGraphic(feature, c);
				} else
				    if (rendererClass == (textClass == null ? textClass = classForName("ilog.views.maps.geometry.IlvMapText") : textClass)) {
					IlvFeatureRenderer fr = getTextRenderer();
					// look for style stored in input data
					IlvMapTextRenderingStyle textStyle = (IlvMapTextRenderingStyle)feature.getProperty("MIFTextStyle");
					// As with curves, a missing text style leaves the previous text style in
					// place.
					if (textStyle!=null) {
					    ((IlvDefaultTextRenderer)(getTextRenderer())).setTextRenderingStyle(textStyle);
					}
					return fr.makeGraphic(feature, c);
				    } else
					if (rendererClass == (geometryCollectionClass == null ? geometryCollectionClass = classForName("ilog.views.maps.geometry.IlvMapGeometryCollection") : geometryCollectionClass)) {
					    // Collections are handled by the inherited collection rendering rather
					    // than by a dedicated renderer.
					    return makeGraphicFromCollection(feature, c);
					} else
					    throw new IlvMapRenderException("unknown geometry : " + geom);
	}
    }

    /**
     * Category classes, resolved on first use through classForName and shared by all instances.
     * dispatch compares against them by identity.
     */
    static Class pointClass;
    static Class curveClass;
    static Class areaClass;
    static Class imageClass;
    static Class multiPointClass;
    static Class rasterClass;
    static Class textClass;
    static Class geometryCollectionClass;
    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, so the lazy initialisers
     * in dispatch need no try block.
     */
    static Class classForName(String cname){
	try {
	    Class c = Class.forName(cname);
	    return c;
	} catch (ClassNotFoundException exc) {
	    throw new NoClassDefFoundError(exc.getMessage());
	}
    }
}
