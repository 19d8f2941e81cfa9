/*
 * Converts a longitude/latitude location in radians between two horizontal shift datums with
 * Molodensky formulas, always passing through WGS84. The source is shifted to WGS84, and the
 * result is then shifted from WGS84 to the destination; each step is skipped when its datum is
 * equivalent to WGS84. Both directions share applyShift, which evaluates the shift from the given
 * datum's ellipsoid and translation relative to WGS84 and then adds or subtracts it.
 */
package ilog.views.maps.projection;

import ilog.views.maps.IlvCoordinate;

/**
 * This class is an horizontal datum converter that
 * use Molodensky formulas.
 * @see ilog.views.maps.projection.IlvHorizontalShiftDatum
 * @see ilog.views.maps.projection.IlvHorizontalDatum
 */

public class IlvMolodenskyConverter implements IlvHorizontalDatumConverter {

    /**
     * Creates an Molodensky converter.
     */
    public IlvMolodenskyConverter() { }

    @Override
    public void convert(IlvHorizontalDatum src, IlvHorizontalDatum dest,
                        IlvCoordinate location) {
        // The conversion runs at ellipsoid height 0 for both steps.
        double height = 0;
        // A datum not equivalent to WGS84 is cast to IlvHorizontalShiftDatum, so it must be one
        // for its dX, dY and dZ to be read.
        if(!src.equivalent(IlvHorizontalShiftDatum.WGS84))
            toWgs84((IlvHorizontalShiftDatum)src, location, height);
        if(!dest.equivalent(IlvHorizontalShiftDatum.WGS84))
            fromWgs84((IlvHorizontalShiftDatum)dest, location, height);
    }

    double toWgs84(IlvHorizontalShiftDatum geoidDatum, IlvCoordinate location,
                   double height) {
        return applyShift(geoidDatum, location, height, true);
    }

    double fromWgs84(IlvHorizontalShiftDatum geoidDatum,
                     IlvCoordinate location, double height) {
        return applyShift(geoidDatum, location, height, false);
    }

    private double applyShift(IlvHorizontalShiftDatum src,
                              IlvCoordinate location,
                              double height, boolean addShift) {
        IlvHorizontalDatum dst = IlvHorizontalShiftDatum.WGS84;
        double srca = src.getEllipsoid().getA();
        // Flattening comes from the squared eccentricity: e² = 2f - f² gives f = 1 - sqrt(1 - e²).
        double srcf = 1 - Math.sqrt(1 - src.getEllipsoid().getES());
        double srce2 = src.getEllipsoid().getES();
        double dsta = dst.getEllipsoid().getA();
        double dstf = 1 - Math.sqrt(1 - dst.getEllipsoid().getES());
        double af = 1 - srcf;
        // da and df are the differences from the source ellipsoid to WGS84, the target of the
        // shift.
        double da = dsta - srca;
        double df = dstf - srcf;
        double tx = src.getDX();
        double ty = src.getDY();
        double tz = src.getDZ();

        double sphi = Math.sin(location.y);
        double cphi = Math.cos(location.y);
        double slam = Math.sin(location.x);
        double clam = Math.cos(location.x);
        double temp = 1 - srce2 * sphi * sphi;
        double sqtmp = Math.sqrt(temp);
        // rn is the prime-vertical radius of curvature and rm the meridian radius at this
        // latitude; at the equator temp is 1, so rn = a and rm = a(1 - e²).
        double rn = srca / sqtmp;
        double rm = srca*(1 - srce2) / (sqtmp * temp);

        // Example at latitude 0 and longitude 0: only the tz term survives, so dphi = tz/(a(1 -
        // e²) + height), while dlambda = ty/(a + height) and dheight = tx - da.
        double dphi = (-tx*sphi*clam - ty*sphi*slam + tz*cphi
                       + da*rn*srce2*sphi*cphi / srca
                       + df*(rm/af + rn*af)*sphi*cphi) / (rm + height);

        double dlambda = (-tx*slam + ty*clam) / ((rn + height)*cphi);

        double dheight = tx*cphi*clam + ty*cphi*slam + tz*sphi
            - da*srca / rn + df*af*rn*sphi*sphi;

        // The same shift, computed from the input location, is added for toWgs84 and subtracted
        // for fromWgs84; the returned value is the adjusted height.
        if(addShift) {
            location.x += dlambda;
            location.y += dphi;
            return height + dheight;
        } else {
            location.x -= dlambda;
            location.y -= dphi;
            return height - dheight;
        }
    }
}
