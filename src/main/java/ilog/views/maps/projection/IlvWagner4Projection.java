package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * This class defines the Wagner IV projection, using a spherical computation.
 */
public class IlvWagner4Projection extends IlvProjection
{
    // Maximum number of iterations of the forward projection algorithm.
    private static final int MAX_ITERATIONS = 10;
    
    // Precision at which the iteration of the forward projection algorithm stops.
    private static final double TOLERANCE3 = 1.0e-7;

    // One third of PI
    private static final double ONE_THIRD_PI = Math.PI / 3.0;
    
    // Two thirds of PI
    private static final double TWO_THIRDS_PI = 2.0 * ONE_THIRD_PI;  
    
    private static final double SIN_PI_OVER_3 = Math.sin(ONE_THIRD_PI);

    /**
     * All scales are constants of the sphere formulas, so they do not depend on the ellipsoid.
     */
    private static final double baseScale = Math.sqrt(2 * Math.PI * SIN_PI_OVER_3 / (TWO_THIRDS_PI + Math.sin(TWO_THIRDS_PI)));
    private static final double xScale = 2 * baseScale / Math.PI;
    private static final double yScale = baseScale / SIN_PI_OVER_3;

    /**
     * The maximum of y + sin(y), reached at y = 2*pi/3. At a pole, s equals this value.
     */
    private static final double areaFactor = TWO_THIRDS_PI + Math.sin(TWO_THIRDS_PI);

    /**
     * Constructs the Wagner IV projection.
     */
    public IlvWagner4Projection()
    {
        super(false, true, 2);
    }
    
    IlvWagner4Projection(Properties properties) throws IlvBadProjectionParameter
    {
        super(false, true, 2, properties);
    }

    /**
     * Create a Wagner IV Projection from an IlvInputStream.
     */
    public IlvWagner4Projection(IlvInputStream stream) throws IlvReadFileException
    {
        super(stream);
    }

    /**
     * Copy constructor.
     */
    public IlvWagner4Projection(IlvWagner4Projection projection)
    {
        super(projection);
    }

    public IlvProjection copy()
    {
        return new IlvWagner4Projection(this);
    }

    /**
     * Transforms geodetic latitude and longitude to Cartesian X and Y using a
     * spherical ellipsoid.
     */
    protected void sForward(IlvCoordinate ll)
    {
        int i;
        double s, x, y;
        x = ll.x;
        y = ll.y;
        // Newton iteration on f(y) = y + sin(y) - s, with derivative 1 + cos(y). y starts at the
        // latitude and converges to twice the auxiliary angle.
        s = areaFactor * Math.sin(y);
        for (i = MAX_ITERATIONS; i != 0; i--)
        {
            double dphi;
            // Near the poles, 1 + cos(y) approaches 0, which slows convergence.
            y -= dphi = (y + Math.sin(y) - s) / (1.0 + Math.cos(y));
            if (Math.abs(dphi) < TOLERANCE3)
                break;
        }
        // i reaches 0 only when all iterations run without converging. The point is then treated
        // as a pole, and the angle is already halved.
        if (i == 0)
        {
            y = y < 0.0 ? -Math.PI / 2 : Math.PI / 2;
        }
        else
        {
            y *= 0.5;
        }
        // For example, at the equator s = 0, so y = 0, x = xScale * lambda and y = 0.
        x = xScale * x * Math.cos(y);
        y = yScale * Math.sin(y);

        ll.x = x;
        ll.y = y;

    }

    /**
     * Transforms Cartesian X and Y to longitude and geodetic latitude using a
     * spherical ellipsoid
     */ 
    protected void sInverse(IlvCoordinate xy) throws IlvToleranceConditionException
    {
        double latResult, lonResult;

        // At |y| = yScale, cos(var) is 0, so the longitude division does not give a finite value.
        double var = IlvProjectionUtil.safeAsin(xy.y / yScale);
        lonResult = xy.x / (xScale * Math.cos(var));
        // Doubled to undo the halving in sForward before the area equation is applied.
        var += var;
        latResult = IlvProjectionUtil.safeAsin((var + Math.sin(var)) / areaFactor);
        xy.x = lonResult;
        xy.y = latResult;
    }

    /**
     * Sets the ellipsoid used by this projection.
     * @param ellipsoid  The target ellipsoid.
     */
    public void setEllipsoid(IlvEllipsoid ellipsoid)
    {
        // No coefficients depend on the ellipsoid here, so nothing is recomputed.
        super.setEllipsoid(ellipsoid);
    }

    public void write(IlvOutputStream stream) throws IOException
    {
        super.write(stream);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+proj=wag4");
        super.appendParameters(buffer);
        return buffer.toString();        
    }
}
