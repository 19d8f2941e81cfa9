/*
 * Checks IlvTransformer arithmetic on points and rectangles, and IlvRect intersection. Each test
 * builds its own values and compares float results within 1e-5.
 */
package ilog.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IlvTransformerTest
{
    @Test
    void applyAndInverseRoundTrip()
    {
        IlvTransformer t = new IlvTransformer(2, 1, -1, 3, 5, -7);
        IlvPoint p = new IlvPoint(3, 4);
        t.apply(p);
        // x' = 2*3 + 1*4 + 5, y' = -1*3 + 3*4 - 7
        assertEquals(15f, p.x, 1e-5);
        assertEquals(2f, p.y, 1e-5);
        t.inverse(p);
        assertEquals(3f, p.x, 1e-5);
        assertEquals(4f, p.y, 1e-5);
    }

    @Test
    void composeAppliesThisFirstThenArgument()
    {
        // as IlvGanttZoomOut: the view transformer, then a zoom about a view point
        IlvTransformer t = new IlvTransformer(new IlvPoint(10, 0));
        // The translation applies first: (1, 1) becomes (11, 1). The argument then doubles x and
        // subtracts 4, giving 22 - 4 = 18, and leaves y at 1.
        t.compose(new IlvTransformer(2, 0, 0, 1, -4, 0));
        IlvPoint p = t.apply(new IlvPoint(1, 1));
        assertEquals(18f, p.x, 1e-5);
        assertEquals(1f, p.y, 1e-5);
    }

    @Test
    void rectBecomesBoundingBoxOfTransformedCorners()
    {
        IlvTransformer t = new IlvTransformer();
        // A 90 degree rotation about the origin maps (x, y) to (-y, x). The corners of (0, 0, 4,
        // 2) land at x in -2..0 and y in 0..4, whose bounding box is (-2, 0, 2, 4).
        t.rotate(0, 0, 90);
        IlvRect r = t.apply(new IlvRect(0, 0, 4, 2));
        assertEquals(-2f, r.x, 1e-5);
        assertEquals(0f, r.y, 1e-5);
        assertEquals(2f, r.width, 1e-5);
        assertEquals(4f, r.height, 1e-5);
        t.inverse(r);
        // Rounding absorbs the float error of rotating back.
        assertEquals(new IlvRect(0, 0, 4, 2).toString(), round(r).toString());
    }

    @Test
    void intersectionWorksInPlace()
    {
        IlvRect clip = new IlvRect(0, 0, 10, 10);
        // The overlap of x 0..10, y 0..10 with x 5..15, y -5..5 is x 5..10, y 0..5. clip is
        // changed in place, and a further disjoint rectangle leaves it empty.
        clip.intersection(new IlvRect(5, -5, 10, 10));
        assertEquals(new IlvRect(5, 0, 5, 5), clip);
        clip.intersection(new IlvRect(20, 20, 1, 1));
        assertEquals(true, clip.isEmpty());
    }

    private static IlvRect round(IlvRect r)
    {
        return new IlvRect(Math.round(r.x), Math.round(r.y),
                           Math.round(r.width), Math.round(r.height));
    }
}
