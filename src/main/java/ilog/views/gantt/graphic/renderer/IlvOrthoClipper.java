package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

/**
 * A clipper class for the Gantt chart
 * 
 */
class IlvOrthoClipper
{
    /**
     * The limits are ±16383 (2^14 − 1). They are declared long, and the comparisons promote them
     * to float.
     */
    final static long MIN_LIMIT = -(1<<14) + 1;
    final static long MAX_LIMIT = (1<<14) - 1;

    public IlvOrthoClipper() {
    }

    /**
     * Returns whether the given value is outside the clipping region or not.
     */
    public static boolean IsOutside(float a) {
        // The limits themselves count as neither outside nor strictly inside; both tests return
        // false for 16383.
        return a < MIN_LIMIT || a > MAX_LIMIT;
    }

    /**
     * Returns whether the given value is strictly inside the clipping region
     * or not.
     */
    public static boolean IsInside(float a) {
        return a > MIN_LIMIT && a < MAX_LIMIT;
    }

    /**
     * Clips the given value to the clipping region.
     */
    public static float Clip(float a) {
        // Values are clamped to [-16383, 16383]. NaN passes through unchanged, because Math.max
        // propagates it.
        return Math.min(Math.max(a,MIN_LIMIT),MAX_LIMIT);
    }

    /**
     * Clips the given point to the clipping region.
     */
    public static void Clip(IlvPoint p) {
        p.x=Clip(p.x);
        p.y=Clip(p.y);
    }

    /**
     * Clips the given rectangle to the clipping region.
     */
    public static void Clip(IlvRect r) {
        // Clip top-right corner
        float maxX = Clip(r.x+r.width);
        float maxY = Clip(r.y+r.height);
        // Clip bottom-left corner
        r.x=Clip(r.x);
        r.y=Clip(r.y);
        // Fix width and height
        r.width=maxX-r.x;
        r.height=maxY-r.y;
    }

    /**
     * Clips the given value to the clipping region which is transformed by
     * the given transformer
     */
    public static float ClipX(float x, IlvTransformer tx) {
        // The limits are mapped back through the inverse transform into the coordinate space of x.
        // With a null transformer they apply unchanged.
        IlvPoint min = new IlvPoint((float)MIN_LIMIT,0);
        IlvPoint max = new IlvPoint((float)MAX_LIMIT,0);
        if (tx!=null) {
            tx.inverse(min);
            tx.inverse(max);
        }
        return Math.min(Math.max(x,min.x),max.x);
    }

    /**
     * Clips the given value to the clipping region which is transformed by
     * the given transformer
     */
    public static float ClipY(float y, IlvTransformer tx) {
        IlvPoint min = new IlvPoint(0,(float)MIN_LIMIT);
        IlvPoint max = new IlvPoint(0,(float)MAX_LIMIT);
        if (tx!=null) {
            tx.inverse(min);
            tx.inverse(max);
        }
        return Math.min(Math.max(y,min.y),max.y);
    }

    /**
     * Clips the given point to the clipping region which is transformed by
     * the given transformer
     */
    public static void ClipX(IlvPoint p, IlvTransformer tx) {
        p.x=ClipX(p.x,tx);
    }

    /**
     * Clips the given point to the clipping region which is transformed by
     * the given transformer
     */
    public static void ClipY(IlvPoint p, IlvTransformer tx) {
        p.y=ClipY(p.y,tx);
    }

    /**
     * Clips the given point to the clipping region which is transformed by
     * the given transformer
     */
    public static void Clip(IlvPoint p, IlvTransformer tx) {
        p.x=ClipX(p.x,tx);
        p.y=ClipY(p.y,tx);
    }

    /**
     * Ensures that the width and height of the given rectangle is at least 2.
     */
    public static void EnsureDrawable(IlvRect r) {
        // Sizes are raised to at least 2; larger sizes and the position are left untouched.
        r.height=Math.max(r.height,2);
        r.width=Math.max(r.width,2);
    }

}
