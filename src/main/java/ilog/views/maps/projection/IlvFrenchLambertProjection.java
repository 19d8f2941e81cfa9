/*
 * Preconfigures the Lambert conformal conic projection of its superclass with fixed parameters.
 * These are an ellipsoid derived from two semi-axes, a shift datum on that ellipsoid, two secant
 * latitudes, the centre, and a false easting and northing. The stream and copy constructors rely
 * entirely on the superclass, so only the no-argument constructor applies these values.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

/**
 * The French Lambert projection, zone II extended ("Lambert II etendu"): a
 * Lambert Conformal Conic projection on the NTF datum (Clarke 1880 IGN
 * ellipsoid), centred on the Paris meridian.
 */
public class IlvFrenchLambertProjection extends IlvLambertConformalConicProjection {

    /**
     * Creates the projection.
     */
    public IlvFrenchLambertProjection() {
        super();
        // es = 1 - (b/a)² with a = 6378249.2 and b = 6356515, the same rule that
        // IlvEllipsoidCollection applies to a b attribute.
        IlvEllipsoid clarke1880 = new IlvEllipsoid(6378249.2, 1. - Math.pow(6356515. / 6378249.2, 2));
        // The three numbers are the dx, dy and dz shifts, in meters, to WGS84.
        setDatum(new IlvHorizontalShiftDatum("NTF", "Nouvelle Triangulation Francaise",
                                             clarke1880, -168, -60, 320));
        setEllipsoid(clarke1880);
        try {
            setSecantLatitudes(new IlvCoordinate(IlvProjectionUtil.DegreeToRadian(45.898918964),
                                                 IlvProjectionUtil.DegreeToRadian(47.696014173)));
        } catch (IlvBadProjectionParameter e) {
            // the secants are valid
        }
        // The central meridian is written as 2° 20' 14.025" and summed to about 2.3372292 degrees
        // before conversion to radians.
        setLLCenter(IlvProjectionUtil.DegreeToRadian(2. + 20. / 60. + 14.025 / 3600.), IlvProjectionUtil.DegreeToRadian(46.8));
        setFalseEasting(600000.);
        setFalseNorthing(2200000.);
    }

    /**
     * Reads the projection from a stream.
     */
    public IlvFrenchLambertProjection(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
    }

    /**
     * Copy constructor.
     */
    public IlvFrenchLambertProjection(IlvFrenchLambertProjection source) {
        super(source);
    }

    public IlvProjection copy() {
        return new IlvFrenchLambertProjection(this);
    }
}
