/*
 * Implements the spherical Miller Cylindrical projection, which changes only the latitude (y) of
 * an IlvCoordinate in place; the class has no state of its own, so copying, reading and writing
 * rely entirely on the superclass.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Miller Cylindrical projection.
 */
public class IlvMillerCylindricalProjection extends IlvProjection {

    public IlvMillerCylindricalProjection() {
        super(false, true, 0);
    }
    public IlvMillerCylindricalProjection(IlvInputStream input) throws IlvReadFileException {
        super(input);
    }

    public IlvMillerCylindricalProjection(IlvMillerCylindricalProjection source) {
        super(source);
    }

    @Override
    public IlvProjection copy() {
        return new IlvMillerCylindricalProjection(this);
    }

    IlvMillerCylindricalProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 0, properties);
    }

    @Override
    protected void sForward(IlvCoordinate location) {
        // A Mercator-like formula with latitude scaled by 0.4 inside the tangent and 1.25 outside
        // the log, which keeps the poles finite: at phi = HALF_PI the argument is QUARTER_PI + 0.2
        // pi, still below HALF_PI.
        location.y = 5./4 * Math.log(Math.tan(QUARTER_PI + 0.4 * location.y));
    }

    @Override
    protected void sInverse(IlvCoordinate location) {
        // Exact inverse of sForward: exp(0.8 y) recovers tan(QUARTER_PI + 0.4 phi), and
        // subtracting QUARTER_PI then multiplying by 2.5 returns phi.
        location.y = 2.5 * (Math.atan(Math.exp(0.8 * location.y)) - QUARTER_PI);
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
    }

    @Override
    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=mill");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
