/*
 * Projects a sphere with the Robinson method, in place. sForward interpolates the parallel length
 * X and the distance Y for the latitude in two fixed tables, scales them by the constants FXC and
 * FYC, and multiplies the longitude by the scaled X. sInverse finds the latitude by bisection on
 * the interpolated Y, then divides x by the same scaled X. Both go through interpolate, which
 * mirrors the tables below the equator so that four rows are always available near 0 degrees.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.util.Properties;

/**
 * Robinson projection (sphere), interpolated in the table of
 * lengths of the parallels (X) and distances from the equator (Y) every 5 degrees.
 */
public class IlvRobinsonProjection extends IlvProjection {

    /**
     * Creates the projection.
     */
    public IlvRobinsonProjection() {
        super(false, true, 0);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvRobinsonProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    IlvRobinsonProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    /**
     * Copy constructor.
     */
    public IlvRobinsonProjection(IlvRobinsonProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvRobinsonProjection(this);
    }

    /**
     * Nineteen rows, one every 5 degrees, so row n is for latitude 5n, from 0 to 90.
     */
    private static final double[] X = {
        1.0000, 0.9986, 0.9954, 0.9900, 0.9822, 0.9730, 0.9600, 0.9427, 0.9216, 0.8962,
        0.8679, 0.8350, 0.7986, 0.7597, 0.7186, 0.6732, 0.6213, 0.5722, 0.5322};
    private static final double[] Y = {
        0.0000, 0.0620, 0.1240, 0.1860, 0.2480, 0.3100, 0.3720, 0.4340, 0.4958, 0.5571,
        0.6176, 0.6769, 0.7346, 0.7903, 0.8435, 0.8936, 0.9394, 0.9761, 1.0000};
    private static final double FXC = 0.8487;
    private static final double FYC = 1.3523;

    /**
     * Interpolates a table at an absolute latitude in degrees with the cubic
     * through the four nearest rows; the rows below the equator mirror those
     * above it (X is even, Y odd).
     */
    private static double interpolate(double[] t, boolean odd, double deg) {
        // u is the position in rows, and i0 is the first of four consecutive rows around u,
        // clamped so that the last window is rows 15 to 18. Example: deg = 12 gives u = 2.4 and
        // rows 1 to 4; deg = 2 gives rows -1 to 2; deg = 90 gives i0 = 15.
        double u = deg / 5.;
        int i0 = Math.min((int) Math.floor(u), 17) - 1;
        if (i0 > 15)
            i0 = 15;
        double sum = 0;
        for (int k = 0; k < 4; k++) {
            int n = i0 + k;
            // A negative row reads its mirror row, with the sign flipped for the odd table Y.
            double v = n < 0 ? (odd ? -t[-n] : t[-n]) : t[n];
            // w is the Lagrange weight of row n at u. The sum is therefore the cubic through the
            // four rows, and it equals the table exactly on a row.
            double w = 1;
            for (int j = 0; j < 4; j++)
                if (j != k)
                    w *= (u - (i0 + j)) / (double) (k - j);
            sum += w * v;
        }
        return sum;
    }

    protected void sForward(IlvCoordinate location) {
        // The tables are indexed by the absolute latitude in degrees. The latitude's sign is put
        // back on y afterwards, and x keeps the longitude's sign.
        double deg = Math.toDegrees(Math.abs(location.y));
        location.x *= FXC * interpolate(X, false, deg);
        double y = FYC * interpolate(Y, true, deg);
        location.y = location.y < 0 ? -y : y;
    }

    protected void sInverse(IlvCoordinate location) throws IlvToleranceConditionException {
        // yv above 1, beyond the last Y row, lies past the poles and is rejected.
        double yv = Math.abs(location.y) / FYC;
        if (yv > 1. + 1e-9)
            throw new IlvToleranceConditionException();
        // Y grows with the latitude: bisection
        double lo = 0, hi = 90;
        // Sixty halvings of [0, 90] shrink the interval below double precision, so the midpoint is
        // the latitude whose interpolated Y equals yv.
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (interpolate(Y, true, mid) < yv)
                lo = mid;
            else
                hi = mid;
        }
        double deg = (lo + hi) / 2;
        // x is divided by the same parallel factor that sForward multiplied it by.
        location.x /= FXC * interpolate(X, false, deg);
        location.y = location.y < 0 ? -Math.toRadians(deg) : Math.toRadians(deg);
    }

    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=robin");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
