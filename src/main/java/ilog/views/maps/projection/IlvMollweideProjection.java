/*
 * Implements the spherical Mollweide projection on an IlvCoordinate in place. The forward
 * transform solves for an auxiliary angle by Newton iteration, then scales its cosine and sine
 * into x and y. The inverse recovers that angle directly with arcsines, so it needs no iteration.
 * The class keeps no state beyond its constants and the superclass, so copying, reading and
 * writing add nothing.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Mollweide projection.
 */
public class IlvMollweideProjection extends IlvProjection {

    /**
     * Newton steps allowed before sForward gives up and snaps to a pole.
     */
    private static final int MAX_ITERATIONS = 10;
    private static final double TOLERANCE2 = 1.0e-7;
    private static final double ONE = 1;
    private static final double SQRT_TWO = Math.sqrt(2);
    private static final double X_SCALE = 2 * SQRT_TWO / Math.PI;
    private static final double Y_SCALE = SQRT_TWO;
    private static final double PI = Math.PI;
   
    public IlvMollweideProjection() {
        super(false, true, 2);
    }

    IlvMollweideProjection(Properties properties) throws IlvBadProjectionParameter {
        super(false, true, 2, properties);
    }

    public IlvMollweideProjection(IlvInputStream input)
        throws IlvReadFileException
    {
        super(input);
    }

    public IlvMollweideProjection(IlvMollweideProjection source) {
        super(source);
    }

    @Override
    public IlvProjection copy() {
        return new IlvMollweideProjection(this);
    }

    @Override
    protected void sForward(IlvCoordinate location) {
        double theta = location.y;
        double lam = location.x;
        int curIter = 0;
        double k = PI * Math.sin(theta);
        // Newton's method on f(t) = t + sin t - pi sin phi with f'(t) = 1 + cos t, starting from t
        // = phi; t is twice the auxiliary angle. For phi = 0, k is 0 and the first step is already
        // 0.
        for(curIter = MAX_ITERATIONS; curIter != 0; curIter--) {
            double tmp = (theta + Math.sin(theta) - k) / (1 + Math.cos(theta));
            theta -= tmp;
            if(Math.abs(tmp) < TOLERANCE2) break;
        }
        // curIter is 0 only when every step ran without one falling below TOLERANCE2; the angle is
        // then taken as the pole of the same sign, otherwise it is halved to the auxiliary angle.
        if(curIter == 0)
            theta = (theta < 0) ? -HALF_PI : HALF_PI;
        else
            theta = theta / 2;
        // With theta = 0, x = (2 sqrt 2 / pi) lam, about 0.900 lam, and y = 0.
        location.x = X_SCALE * lam * Math.cos(theta);
        location.y = Y_SCALE * Math.sin(theta);
    }

    @Override
    protected void sInverse(IlvCoordinate location)
        throws
        IlvToleranceConditionException
    {
        double arg = location.y / Y_SCALE;
        double theta = IlvProjectionUtil.safeAsin(arg);
        // Longitude is undone by dividing by the same X_SCALE cos theta factor that the forward
        // transform applied, before theta is doubled for the latitude formula.
        double ar = location.x / (X_SCALE * Math.cos(theta));
        theta = 2 * theta;
        double phi = IlvProjectionUtil.safeAsin((theta + Math.sin(theta))/PI);
        location.x = ar;
        location.y = phi;
    }

    @Override
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        super.setEllipsoid(ellipsoid);
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
    }

    @Override
    public String toString() {
        StringBuffer bfr = new StringBuffer();
        bfr.append("+proj=moll");
        super.appendParameters(bfr);
        return bfr.toString();
    }
}
