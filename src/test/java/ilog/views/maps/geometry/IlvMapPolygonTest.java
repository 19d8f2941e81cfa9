/*
 * Checks point containment for map areas: a square polygon with a square hole and a round hole, a
 * disc outlined by two arcs, and a multi-area made of a triangle and an ellipse. It also checks
 * that a line string built from an empty point array accepts a point, and that looking up one
 * raster cell twice gives the same value.
 */
package ilog.views.maps.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.maps.IlvCoordinate;

import org.junit.jupiter.api.Test;

class IlvMapPolygonTest {

    /**
     * The first pair is the start point and each following pair adds a line segment. The caller
     * repeats the first point to close a ring, and xy must have an even length of at least 2.
     */
    private static IlvMapLineString ring(double... xy) {
        IlvMapLineString s = new IlvMapLineString();
        s.setStartPoint(new IlvCoordinate(xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            s.lineTo(new IlvCoordinate(xy[i], xy[i + 1]));
        }
        return s;
    }

    private static boolean contains(IlvMapArea a, double x, double y) {
        return a.contains(new IlvCoordinate(x, y));
    }

    @Test
    void pointInPolygonWithHoles() {
        IlvMapPolygon polygon =
            new IlvMapPolygon(new IlvMapSegmentRing(ring(0, 0, 10, 0, 10, 10, 0, 10, 0, 0)));
        polygon.addInteriorRing(new IlvMapSegmentRing(ring(1, 1, 4, 1, 4, 4, 1, 4, 1, 1)));
        polygon.addInteriorRing(
            new IlvMapCircularRing(new IlvMapCircle(new IlvCoordinate(7, 7), 1.5)));

        assertTrue(contains(polygon, 5, 5));
        // (0.5, 2.5) lies in the band between the outer edge and the square hole, which starts at
        // x 1.
        assertTrue(contains(polygon, 0.5, 2.5));
        assertFalse(contains(polygon, 2, 2), "in the square hole");
        // (7.5, 7) is 0.5 from the circle's centre, inside the radius of 1.5.
        assertFalse(contains(polygon, 7.5, 7), "in the round hole");
        assertFalse(contains(polygon, 12, 5));
        assertFalse(contains(polygon, -1, 5));
        // the horizontal ray goes through the vertices (10, 0) and (10, 10)
        assertTrue(contains(polygon, 5, 0.5));
        // y 10.5 is just above the top edge.
        assertFalse(contains(polygon, 5, 10.5));
    }

    @Test
    void arcRingContainsTheDiscItBounds() {
        // two half circles of radius 5 around (0, 0)
        IlvMapArcString arcs = new IlvMapArcString(new IlvCoordinate(-5, 0));
        // Each arcTo passes through its first point and ends at its second, so the first arc is
        // the upper half circle through (0, 5) and the second closes it back at (-5, 0).
        arcs.arcTo(new IlvCoordinate(0, 5), new IlvCoordinate(5, 0));
        arcs.arcTo(new IlvCoordinate(0, -5), new IlvCoordinate(-5, 0));
        IlvMapCurveString outline = new IlvMapCurveString();
        outline.joinSegment(arcs);
        IlvMapPolygon disc = new IlvMapPolygon(new IlvMapSegmentRing(outline));

        assertTrue(contains(disc, 0, 0));
        // (4.9, 0.5) is about 4.925 from the centre, just inside the radius of 5.
        assertTrue(contains(disc, 4.9, 0.5));
        assertTrue(contains(disc, 0, -4.9));
        // (3.6, 3.6) is about 5.09 from the centre, outside the circle though inside the square
        // from -5 to 5.
        assertFalse(contains(disc, 3.6, 3.6), "outside, inside the bounding square");
        assertFalse(contains(disc, 0, 5.1));
    }

    @Test
    void multiAreaContainsThePointsOfEachArea() {
        IlvMapMultiArea areas = new IlvMapMultiArea();
        // The triangle (0, 0), (1, 0), (1, 1) lies below the diagonal y = x, so (0.8, 0.2) is in
        // it and (0.2, 0.8) is not.
        areas.addArea(new IlvMapPolygon(new IlvMapSegmentRing(ring(0, 0, 1, 0, 1, 1, 0, 0))));
        areas.addArea(new IlvMapPolygon(new IlvMapEllipseRing(
            new IlvMapEllipse(new IlvCoordinate(10, 12), new IlvCoordinate(14, 10), 0, 0))));

        assertTrue(contains(areas, 0.8, 0.2));
        assertFalse(contains(areas, 0.2, 0.8));
        assertTrue(contains(areas, 13.5, 11));
        // Both points lie in the rectangle spanned by the ellipse's two given coordinates, so
        // rejecting (13.5, 11.9) shows that containment follows the curved outline, not that
        // rectangle.
        assertFalse(contains(areas, 13.5, 11.9));
    }

    @Test
    void aLineStringMadeFromNoPointsTakesAPoint() {
        // Built with a zero-length array, the string still has to grow when the point is added.
        IlvMapLineString s = new IlvMapLineString(0, 0, new IlvCoordinate[0]);
        s.addPoint(new IlvCoordinate(1, 2));
        assertEquals(new IlvCoordinate(1, 2), s.getPoint(0));
    }

    @Test
    void aRasterLooksUpTheSameCellTwice() throws Exception {
        // A 2 by 2 grid from (0, 2) to (2, 0) with values listed row by row from the top. (1.5,
        // 0.5) falls in the bottom right cell, whose value is 4.
        IlvMapRaster raster = new IlvMapRaster(new IlvCoordinate(0, 2), new IlvCoordinate(2, 0),
                                               2, 2, new short[] {1, 2, 3, 4});
        IlvCoordinate c = new IlvCoordinate(1.5, 0.5);
        // The second, identical lookup must return the same value as the first.
        assertEquals(4, raster.getValue(c));
        assertEquals(4, raster.getValue(c));
    }
}
