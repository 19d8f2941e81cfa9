package ilog.views.maps;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

/**
 * This static class provides utility methods to control the scale of a
 * manager's view. The
 * {@link ilog.views.maps.IlvScaleController#GetScale(IlvManagerView,IlvLinearUnit)
 * GetScale()} and
 * {@link ilog.views.maps.IlvScaleController#SetScale(IlvManagerView,IlvLinearUnit,float,boolean)
 * SetScale()} methods allow to query and set the scale of the view in term of
 * the specified unit.
 * <p>
 * The {@link ilog.views.maps.IlvScaleController#GetScale(IlvManagerView)
 * GetScale()} and
 * {@link ilog.views.maps.IlvScaleController#SetScale(IlvManagerView,float,boolean)
 * SetScale()} methods without a unit parameter require the manager to be
 * associated with a coordinate system, and use the linear unit of that
 * coordinate system.
 * <p>
 * The pixel size is computed from the screen resolution, or from the screen
 * size set with the {@link IlvScaleController#SetScreenSizeMM
 * SetScreenSizeMM()} method. In headless mode, a resolution of 96 dpi and a
 * screen size of 1280x1024 pixels are assumed.
 * <p>
 * The
 * {@link ilog.views.maps.IlvScaleController#GetZoomFactor(float,IlvLinearUnit)
 * GetZoomFactor()} method transforms a scale expressed in term of a linear unit
 * to the zoom factor of the view.
 */
public class IlvScaleController {
    /** Indicates whether or not IlvScaleController.SetScreenSizeMM() was called. */
    private static boolean screenSizeSet = false;

    /** The height of the screen in mm. */
    private static int screenHeightMM;

    /** The width of the screen in mm. */
    private static int screenWidthMM;

    /**
     * Computed once and cleared only by SetScreenSizeMM, so a later change in screen resolution is
     * not noticed.
     */
    private static boolean pixelSizeCached = false;

    private static float cachedPixelSizeMM;

    /** The default screen resolution used in headless mode. */
    static int defaultResolution = 96;

    /** The default screen size used in headless mode. */
    static Dimension defaultScreenSize = new Dimension(1280, 1024);

    /**
     * Read once when the class loads; setting the system property later has no effect here.
     */
    private static boolean headless =
            "true".equalsIgnoreCase(System.getProperty("java.awt.headless"));

    /**
     * Returns the size of a screen pixel in mm.
     * 
     * @return The size of a screen pixel in mm.
     */
    public static float GetScreenPixelSizeMM() {
        // Without a set screen size, 96 dpi gives 25.4 / 96, about 0.2646 mm. With 338 x 270 mm at
        // 1280 x 1024, the two ratios are 270/1024, about 0.2637, and 338/1280, about 0.2641, and
        // their mean is about 0.2639. Because the two are averaged, their order does not matter.
        if (pixelSizeCached)
            return cachedPixelSizeMM;
        float sx, sy;
        if (!screenSizeSet) {
            sx = 1.f / getDefaultScreenResolution() * 25.4f;
            sy = sx;
        } else {
            Dimension screenSize = getDefaultScreenSize();
            sx = screenHeightMM / (float) screenSize.height;
            sy = screenWidthMM / (float) screenSize.width;
        }
        float size = (sx + sy) / 2;
        pixelSizeCached = true;
        cachedPixelSizeMM = size;
        return size;
    }

    /**
     * Private constructor. To forbid instantiation of this class.
     */
    private IlvScaleController() {
    }

    /**
     * Returns the current scale of the view.
     * 
     * @param v The view
     * @param unit The linear unit
     * @return the scale of the view.
     */
    public static float GetScale(IlvManagerView v, IlvUnitConverter unit) {
        // sqrt(|det|) is d for a transformer (d, 0, 0, d), and the geometric mean of the factors
        // otherwise. This reverses SetScale: d = 3779.5 with 0.2646 mm pixels gives 3779.5 *
        // 0.2646 / 1000, about 1.0, before fromMeters.
        double scaleFactor =
                Math.sqrt(Math.abs(v.getTransformer().getDeterminant()));
        double mm = unit.fromMeters((float) scaleFactor
                * GetScreenPixelSizeMM() / 1000);
        return (float) mm;
    }

    /**
     * Returns the current scale of the view.
     * 
     * @param v The view
     * @param unit The linear unit
     * @return The current scale of the view.
     */
    public static float GetScale(IlvManagerView v, IlvLinearUnit unit) {
        double scaleFactor =
                Math.sqrt(Math.abs(v.getTransformer().getDeterminant()));
        double mm =
                unit.fromMeters((float) scaleFactor
                        * GetScreenPixelSizeMM() / 1000);
        return (float) mm;
    }

    /**
     * Returns the current scale of the view.
     * 
     * @param v the view.
     * @return the scale of the view.
     */
    public static float GetScale(IlvManagerView v) {
        // Throws IllegalArgumentException when the manager has no coordinate system. Other
        // coordinate system types must return an IlvLinearUnit from getUnit(0), or the cast fails.
        IlvCoordinateSystem coordinateSystem =
                IlvCoordinateSystemProperty.GetCoordinateSystem(v.getManager());
        if (coordinateSystem == null) {
            throw new IllegalArgumentException("The manager of the view is "
                    + "not georeferenced");
        }
        IlvLinearUnit unit = null;
        if (coordinateSystem instanceof IlvGeographicCoordinateSystem) {
            unit =
                    ((IlvGeographicCoordinateSystem) coordinateSystem).equivalentLinearUnit();
        } else if (coordinateSystem instanceof IlvProjectedCoordinateSystem) {
            unit =
                    ((IlvProjectedCoordinateSystem) coordinateSystem).getLinearUnit();
        } else {
            unit =
                    (IlvLinearUnit) coordinateSystem.getUnit(0);
        }
        return GetScale(v, unit);
    }

    /**
     * Sets the scale of the view with an
     * {@link ilog.views.maps.IlvUnitConverter IlvUnitConverter} The center of
     * the view is maintained. Use
     * {@link ilog.views.maps.IlvScaleController#FitTransformerToPoint(IlvManagerView,IlvLinearUnit,double,IlvPoint,boolean)
     * FitTransformerToPoint()} to set the scale of the view around a specified
     * point.
     * 
     * @param v The view.
     * @param unit A converter that has to change the values from the scale to
     *            meters.
     * @param scale The new scale of the view
     * @param withRepaint <code>true</code> calls the
     *            {@link ilog.views.IlvManagerView#repaint() repaint()} method
     *            of the <code>v</code> view.
     */
    public static void SetScale(IlvManagerView v, IlvUnitConverter unit,
            float scale, boolean withRepaint) {
        // center stays in view coordinates. worldCenter is the same point mapped back through the
        // current transformer in place, so a separate point is needed. The new translation puts
        // that world point back at the view center. For center (400, 300), world (10, 20) and d =
        // 2, it gives (380, 260). Any rotation or unequal axis scaling is dropped.
        Rectangle visibleRect = v.visibleRect();
        Point2D.Float center = new IlvPoint(visibleRect.x + visibleRect.width
                / 2.0F, visibleRect.y + visibleRect.height / 2.0F);
        IlvPoint worldCenter =
                new IlvPoint(visibleRect.x + visibleRect.width / 2.0F,
                        visibleRect.y + visibleRect.height / 2.0F);
        v.getTransformer().inverse(worldCenter);
        // With meters, scale 1 and 0.2646 mm pixels: 1 * 1000 / 0.2646, about 3779.5.
        double d = unit.toMeters(scale) * 1000 / GetScreenPixelSizeMM();
        IlvTransformer t =
                new IlvTransformer(d, 0, 0, d, center.x - d * worldCenter.x,
                        center.y - d * worldCenter.y);
        v.setTransformer(t);
        if (withRepaint) {
            v.repaint();
        }
    }

    /**
     * Sets the scale of the view with a specific unit. The center of the view
     * is maintained. Use
     * {@link ilog.views.maps.IlvScaleController#FitTransformerToPoint(IlvManagerView,IlvLinearUnit,double,IlvPoint,boolean)
     * FitTransformerToPoint()} to set the scale of the view around a specified
     * point.
     * 
     * @param v The view.
     * @param unit The declared unit of the scale.
     * @param scale The new scale of the view
     * @param withRepaint <code>true</code> calls the
     *            {@link ilog.views.IlvManagerView#repaint() repaint()} method
     *            of the <code>v</code> view.
     */
    public static void SetScale(IlvManagerView v, IlvLinearUnit unit,
            float scale, boolean withRepaint) {
        // Same computation as the IlvUnitConverter overload above.
        Rectangle visibleRect = v.visibleRect();
        Point2D.Float center = new IlvPoint(visibleRect.x + visibleRect.width
                / 2.0F, visibleRect.y + visibleRect.height / 2.0F);
        IlvPoint worldCenter =
                new IlvPoint(visibleRect.x + visibleRect.width / 2.0F,
                        visibleRect.y + visibleRect.height / 2.0F);
        v.getTransformer().inverse(worldCenter);
        double d = unit.toMeters(scale) * 1000 / GetScreenPixelSizeMM();
        IlvTransformer t =
                new IlvTransformer(d, 0, 0, d, center.x - d * worldCenter.x,
                        center.y - d * worldCenter.y);
        v.setTransformer(t);
        if (withRepaint) {
            v.repaint();
        }
    }

    /**
     * Sets the scale of the view with the unit declared by the
     * {@link ilog.views.maps.IlvCoordinateSystemProperty IlvCoordinateSystemProperty}.
     * The center of the view is maintained. Use
     * {@link ilog.views.maps.IlvScaleController#FitTransformerToPoint(IlvManagerView,IlvLinearUnit,double,IlvPoint,boolean)
     * FitTransformerToPoint()} to set the scale of the view around a specified
     * point.
     * 
     * @param v The view.
     * @param scale The new scale of the view
     * @param withRepaint <code>true</code> calls the
     *            {@link ilog.views.IlvManagerView#repaint() repaint()} method
     *            of the <code>v</code> view.
     */
    public static void SetScale(IlvManagerView v, float scale,
            boolean withRepaint) {
        // Throws IllegalArgumentException when the manager has no coordinate system.
        IlvCoordinateSystem coordinateSystem =
                IlvCoordinateSystemProperty.GetCoordinateSystem(v.getManager());
        if (coordinateSystem == null) {
            throw new IllegalArgumentException("The manager of the view is "
                    + "not georeferenced");
        }
        IlvLinearUnit unit = IlvProjectionUtil.GetLinearUnit(coordinateSystem);
        SetScale(v, unit, scale, withRepaint);
    }

    /**
     * Sets the scale of the view around the <code>point</code> anchor. The
     * <code>point</code> is defined in world coordinates.
     * 
     * @param v The view.
     * @param unit The declared unit of the scale.
     * @param zoomFactor The scale
     * @param point The center point.
     * @param withRepaint <code>true</code> calls the
     *            {@link ilog.views.IlvManagerView#repaint() repaint()} method
     *            of the <code>v</code> view.
     */
    public static void FitTransformerToPoint(IlvManagerView v,
            IlvLinearUnit unit, double zoomFactor, IlvPoint point,
            boolean withRepaint) {
        // point is in world coordinates and is placed at the view center. zoomFactor is a scale in
        // unit, converted through GetZoomFactor after narrowing to float.
        Rectangle visibleRect = v.visibleRect();
        IlvPoint center =
                new IlvPoint(visibleRect.x + visibleRect.width / 2.0F,
                        visibleRect.y + visibleRect.height / 2.0F);

        double zoom = GetZoomFactor((float) zoomFactor, unit);
        IlvTransformer t =
                new IlvTransformer(zoom, 0, 0, zoom,
                        center.x - zoom * point.x,
                        center.y - zoom * point.y);
        v.setTransformer(t);
        if (withRepaint) {
            v.repaint();
        }
    }

    /**
     * Sets the scale of the view around the <code>point</code> anchor with the
     * unit declared by the
     * {@link ilog.views.maps.IlvCoordinateSystemProperty IlvCoordinateSystemProperty}
     * .
     * 
     * @param v The view.
     * @param zoomFactor The scale
     * @param point The center point.
     * @param withRepaint <code>true</code> calls the
     *            {@link ilog.views.IlvManagerView#repaint() repaint()} method
     *            of the <code>v</code> view.
     */
    public static void FitTransformerToPoint(IlvManagerView v, double zoomFactor,
            IlvPoint point, boolean withRepaint) {
        // Throws IllegalArgumentException when the manager has no coordinate system.
        IlvCoordinateSystem coordinateSystem =
                IlvCoordinateSystemProperty.GetCoordinateSystem(v.getManager());
        if (coordinateSystem == null) {
            throw new IllegalArgumentException("The manager of the view is "
                    + "not georeferenced");
        }
        IlvLinearUnit unit = IlvProjectionUtil.GetLinearUnit(coordinateSystem);
        FitTransformerToPoint(v, unit, zoomFactor, point, withRepaint);
    }

    /**
     * Sets the size of the screen.
     * <p>
     * This modifies the computation of the scale, which takes the screen
     * size into account.
     * 
     * @param mm A <code>Dimension</code> object specifying the screen width and
     *            height in mm.
     * @see ilog.views.maps.IlvScaleController#GetScreenSizeMM()
     */
    public static void SetScreenSizeMM(Dimension mm) {
        // Overrides the default resolution for every later pixel size computation.
        screenSizeSet = true;
        screenHeightMM = mm.height;
        screenWidthMM = mm.width;
        // the pixel size depends on the screen size
        pixelSizeCached = false;
    }

    /**
     * Computes the size of the screen in milimeter.
     * 
     * @return The size of the screen in milimeter.
     * @see ilog.views.maps.IlvScaleController#SetScreenSizeMM(Dimension)
     */
    public static Dimension GetScreenSizeMM() {
        // Derived from the default screen: at 1280 x 1024 and 96 dpi, 1280/96 * 25.4 is about
        // 338.67 and 1024/96 * 25.4 is about 270.93, truncated to 338 x 270 mm.
        if (screenSizeSet) {
            return new Dimension(screenWidthMM, screenHeightMM);
        }
        Dimension screenSize = new Dimension(getDefaultScreenSize());
        double x = screenSize.width / ((double) getDefaultScreenResolution());
        double y =
                screenSize.height / ((double) getDefaultScreenResolution());
        screenSize.width = (int) (x * 25.4);
        screenSize.height = (int) (y * 25.4);
        return screenSize;
    }

    /**
     * Converts a scale into a zoom factor.
     * 
     * @param scale The scale
     * @param unit A converter that has to change the values from the scale to
     *            meters.
     * @return The zoom factor used when setting the transformer of a view.
     */
    public static float GetZoomFactor(float scale, IlvUnitConverter unit) {
        // Same conversion as SetScale, in float: meters and scale 1 give 1000 / 0.2646, about
        // 3779.5. The current pixel size is used, so results change after SetScreenSizeMM.
        float m = (float) unit.toMeters(scale * 1000);
        return m / GetScreenPixelSizeMM();
    }

    /**
     * Converts a scale into a zoom factor.
     * 
     * @param scale The scale
     * @param unit The linear unit given the scale unit.
     * @return The zoom factor used when setting the transformer of a view.
     */
    public static float GetZoomFactor(float scale, IlvLinearUnit unit) {
        float m = (float) unit.toMeters(scale * 1000);
        return m / GetScreenPixelSizeMM();
    }

    /**
     * Headless mode uses the fixed defaults; otherwise AWT supplies the values.
     */
    private static int getDefaultScreenResolution() {
        if (headless)
            return defaultResolution;
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    private static Dimension getDefaultScreenSize() {
        if (headless)
            return defaultScreenSize;
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
}
