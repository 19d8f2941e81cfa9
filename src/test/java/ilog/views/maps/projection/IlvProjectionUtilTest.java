/*
 * Tests the projection helpers: degree-minute-second text to and from angles, the ellipsoid
 * latitude functions against their inverses and closed forms, and the y flip into view points.
 */
package ilog.views.maps.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;

import org.junit.jupiter.api.Test;

class IlvProjectionUtilTest
{
    @Test
    void degreesMinutesSeconds() throws Exception
    {
        // Minutes divided by 60 and seconds by 3600 are added to the degrees, and a trailing N
        // keeps the sign positive.
        assertEquals(49 + 50 / 60. + 0.00204 / 3600, IlvProjectionUtil.DMSToDegree("49D50'00.00204\"N"), 1e-12);
        // W makes the value negative, as S does. Plain decimal text keeps its own sign, and a
        // lowercase d is also read as the degree separator.
        assertEquals(-3., IlvProjectionUtil.DMSToDegree("003D00'00\"W"), 1e-12);
        assertEquals(-45.5, IlvProjectionUtil.DMSToDegree("-45.5"), 1e-12);
        assertEquals(-(12 + 30 / 60.), IlvProjectionUtil.DMSToDegree("12d30S"), 1e-12);
        assertEquals(Math.PI / 2, IlvProjectionUtil.DMSToRadian("90D00'00\""), 1e-15);
        double a = Math.toRadians(-(4 + 22 / 60. + 2.952 / 3600));
        // false chooses the E/W letters, so the negative angle prints with W, zero-padded minutes,
        // and seconds to five decimals.
        String s = IlvProjectionUtil.RadianToDMS(a, false);
        assertEquals("4D22'02.95200\"W", s);
        assertEquals(a, IlvProjectionUtil.DMSToRadian(s), 1e-12);
        // seconds that round up carry into the minutes
        assertEquals("10D01'00.00000\"N", IlvProjectionUtil.RadianToDMS(Math.toRadians(10 + 59.999999 / 3600), true));
        // Refused inputs: empty text, a letter alone, 61 minutes, digits after the seconds mark,
        // and a leading non-digit.
        for (String bad : new String[] {"", "N", "12D61'", "1D2'3\"4", "x12"})
            assertThrows(IlvBadProjectionParameter.class, () -> IlvProjectionUtil.DMSToDegree(bad), bad);
    }

    @Test
    void ellipsoidFunctionsInvertEachOther() throws Exception
    {
        IlvEllipsoid wgs84 = IlvHorizontalShiftDatum.WGS84.getEllipsoid();
        double e = wgs84.getEccentricity();
        double phi = Math.toRadians(52);
        // tsfn followed by phi2 must give back the 52° latitude on the WGS84 ellipsoid.
        assertEquals(phi, IlvProjectionUtil.phi2(IlvProjectionUtil.tsfn(phi, Math.sin(phi), e), e), 1e-12);
        // the authalic latitude asin(q/qp) and its inverse series
        double beta = Math.asin(IlvProjectionUtil.qsfn(Math.sin(phi), e, 1 - wgs84.getES())
                                / IlvProjectionUtil.authalicQ(1, e, 1 - wgs84.getES()));
        assertEquals(phi, wgs84.authalicToLatitude(beta), 1e-9);
        // With zero eccentricity, qsfn reduces to 2 sin φ.
        assertEquals(2 * Math.sin(phi), IlvProjectionUtil.qsfn(Math.sin(phi), 0, 1), 1e-15);
        // parallelRadius must equal cos φ / sqrt(1 - e² sin² φ), the parallel's radius for a unit
        // semi-major axis.
        assertEquals(Math.cos(phi) / Math.sqrt(1 - wgs84.getES() * Math.pow(Math.sin(phi), 2)),
                     IlvProjectionUtil.parallelRadius(Math.sin(phi), Math.cos(phi), wgs84.getES()), 1e-15);
    }

    @Test
    void toViewsTurnsTheYAxisDown() throws Exception
    {
        IlvPoint p = new IlvPoint();
        // With a null first argument, (3, 4) becomes the float point (3, -4): x is kept and y
        // negated.
        IlvProjectionUtil.ToViews(null, new IlvCoordinate(3, 4), p);
        assertEquals(3f, p.x);
        assertEquals(-4f, p.y);
    }
}
