/*
 * Maps longitude and latitude in radians to plane coordinates of an azimuthal equal-area
 * projection, and maps them back. The spherical methods (sForward, sInverse) and the ellipsoidal
 * methods (eForward, eInverse) each overwrite the coordinate they are given. computeConstants
 * sorts the central parallel into one of four modes and precomputes the constants those methods
 * read. Every constructor and setter that changes the ellipsoid or the center reruns it. Near the
 * point opposite the center, and outside the mapped disc, a transform throws
 * IlvToleranceConditionException.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Lambert Azimuthal Equal Area.
 * Also known as the "Lambert zenithal equal area" projection.
 */

public class IlvLambertAzimuthalEqualAreaProjection extends IlvProjection {
	/**
	 * Selects the formula branch in every transform; computeConstants always overwrites this
	 * default.
	 */
	private int mode = SOUTH_POLAR;
	/**
	 * q evaluated at the pole (sin φ = 1); set only for an ellipsoid and used as the divisor that
	 * turns q into the sine of an authalic latitude.
	 */
	private double polarQ = 0.0;
	private double invOneMinusEsHalf = 0.0;
	private double scaleH = 0.0; 
	private double authalicRadius = 0.0;
	private double scaleJ = 0.0;
	private double scaleK = 0.0;
	/**
	 * Holds qsfn(sin φ0)/polarQ, so it acts as a sine; cosBetaCenter is its matching cosine.
	 */
	private double qCenter = 0.0; 
	private double cosBetaCenter = 0.0; 
	private double sinPhi0 = 0.0;
	private double cosPhi0 = 0.0;

	/**
	 * Mode codes compared against mode; their values only need to be distinct.
	 */
	private final static int SOUTH_POLAR = 0;
	private final static int NORTH_POLAR = 1;
	private final static int OBLIQUE = 2;
	private final static int EQUATORIAL = 3;
	
	public IlvLambertAzimuthalEqualAreaProjection() {
		super(true,
		      true, 
		      2);
		// The base constructor sets the center and ellipsoid without this class's overrides, so
		// mode and the scale constants must be derived here.
		computeConstants();
	}
	
	IlvLambertAzimuthalEqualAreaProjection(Properties parameters)
	throws IlvBadProjectionParameter {
		super(true, true, 2, parameters);
		computeConstants();
	}
	
	public IlvLambertAzimuthalEqualAreaProjection(IlvInputStream input) 
		throws IlvReadFileException {
		super(input);
		computeConstants();
	}

	/**
	 * Creates a copy of the given projection.
	 */
	public IlvLambertAzimuthalEqualAreaProjection(
		IlvLambertAzimuthalEqualAreaProjection source) {
		super(source);
		computeConstants();
	}

	/**
	 * Virtual constructor.
	 */
	public IlvProjection copy() {
		return new IlvLambertAzimuthalEqualAreaProjection(this);
	}

	/**
	 * x = k·cos(lat)·sin(lon); the equatorial and oblique spherical cases share this.
	 */
	double sineProjectX(double k,double coslat, 
									    IlvCoordinate ll) {
		return k * coslat * Math.sin(ll.x);

	}
	protected void sForward(IlvCoordinate ll) throws
		IlvToleranceConditionException {
		double sinphi, cosphi;
		double coslam;
		double x = 0.0, y = 0.0;

		sinphi = Math.sin(ll.y);
		cosphi = Math.cos(ll.y);
		coslam = Math.cos(ll.x);
		switch (mode) {
		case EQUATORIAL:
		case OBLIQUE:
			double denom;
			if (mode == EQUATORIAL) {
				denom = 1.0 + cosphi*coslam;
			} else {
				denom = 1.0 + sinPhi0*sinphi + cosPhi0*cosphi*coslam;
			}
			// denom is 1 plus the cosine of the angular distance from the center, so it reaches 0
			// at the antipode. Example: equatorial, ll = (π, 0) gives 1 + 1·(−1) = 0 and throws
			// instead of dividing by zero.
			if (denom <= 1e-10) {
				throw new IlvToleranceConditionException();
			}

			double kprime = Math.sqrt(2.0 / denom);
			x = sineProjectX(kprime,cosphi,ll);
			if (mode == EQUATORIAL) {
				y = kprime * sinphi;
			} else {
				y = kprime * (cosPhi0 * sinphi - sinPhi0 * cosphi*coslam);
			}
			break;
		case NORTH_POLAR:
			// Negating cos(lon) makes y = −rho·cos(lon), so meridians point the other way from the
			// south-polar case.
			coslam = -coslam;
			/* Fall through */
		case SOUTH_POLAR:
			// A latitude equal to minus the central parallel is the opposite pole, where rho would
			// reach its maximum of 2 and longitude is undefined.
			if (Math.abs(ll.y + getCentralParallel()) < 1e-10) {
				throw new IlvToleranceConditionException();
			}
			double rho;
			double halfColatitude;
			// With h = π/4 − φ/2, the south case gives rho = 0 at φ = −π/2 and √2 at the equator.
			// The north case gives rho = 0 at φ = π/2.
			halfColatitude = QUARTER_PI - ll.y/2.0;
			if (mode == SOUTH_POLAR) {
				rho = 2.0 * Math.cos(halfColatitude);
			} else {
				rho = 2.0 * Math.sin(halfColatitude);
			}
			x = rho * Math.sin(ll.x);
			y = rho * coslam;
			break;
		default:
		}
		ll.x = x;
		ll.y = y;
	}

	protected void eForward(IlvCoordinate ll) throws
		IlvToleranceConditionException {
		double sinphi;
		double coslam, sinlam;
		double q_ = 0.0;
		double beta_ = 0;
		double cosbeta_ = 0.0;
		double denom = 0.0;

		coslam = Math.cos(ll.x);
		sinlam = Math.sin(ll.x);
		sinphi = Math.sin(ll.y);
		q_ = IlvProjectionUtil.qsfn(sinphi, 
					 getEllipsoid().getEccentricity(),
					 1.0 - getEllipsoid().getES());
		if (mode == OBLIQUE || mode == EQUATORIAL) {
			// beta_ is q scaled by the polar value, a sine of the authalic latitude, so it lies in
			// [−1, 1].
			beta_ = q_/polarQ;
			cosbeta_ = Math.sqrt(1.0 - beta_ * beta_);
		}
		switch (mode) {
		case NORTH_POLAR:
			denom = HALF_PI + ll.y;
			// q_ becomes the squared map radius: 0 at the center pole, rising to 2·polarQ at the
			// opposite pole.
			q_ = polarQ - q_;
			break;
		case SOUTH_POLAR:
			denom = ll.y - HALF_PI;
			q_ = polarQ + q_;
			break;
		case EQUATORIAL:
			denom = 1.0 + cosbeta_ * coslam;
			break;
		case OBLIQUE:
			denom = 1.0 + qCenter * beta_ + cosBetaCenter * cosbeta_ * coslam;
			break;
		default:
			break;
		}

		if (Math.abs(denom) < 1.e-10) {
			throw new IlvToleranceConditionException();
		}
		
		double kprime = 0.0;
		double x=0.0,y=0.0;
		switch (mode) {
		case OBLIQUE:
			kprime = Math.sqrt(2.0 / denom);
			y = scaleK * kprime * (cosBetaCenter * beta_ - qCenter * cosbeta_ * coslam);
			x = scaleJ * kprime * cosbeta_ * sinlam;
			break;

		case EQUATORIAL:
			kprime = Math.sqrt(2.0 / (1.0 + cosbeta_ * coslam));
			x = scaleJ * kprime * cosbeta_ * sinlam;
			y = kprime * beta_ * scaleK;
			break;

		case NORTH_POLAR:
		case SOUTH_POLAR:
			// A negative q_ would make sqrt return NaN; the origin is returned instead.
			if (q_ >= 0.0) {
				kprime = Math.sqrt(q_);

				x = kprime * sinlam;

				y = coslam * ((mode == SOUTH_POLAR) ? kprime : -kprime);
			} else {
				x = 0;
				y = 0;
			}
		}
		ll.x = x;
		ll.y = y;
	}

	protected void sInverse(IlvCoordinate xy) throws
		IlvToleranceConditionException {
		double rho = 0.0;
		double sinz = 0, cosz = 0;
		double c = 0.0, lon = 0.0, lat = 0.0;

		// rho is the distance from the center. For the unit sphere, 2·asin(rho/2) is the angular
		// distance c, valid only while rho ≤ 2.
		rho = IlvProjectionUtil.hypot(xy.x,xy.y);
		c = rho * 0.5;
		if (c > 1.0) {
			throw new IlvToleranceConditionException();
		}
		c = 2.0 * Math.asin(c);
		if (mode == OBLIQUE || mode == EQUATORIAL) {
			sinz = Math.sin(c);
			cosz = Math.cos(c);
		}
		switch (mode) {
		case SOUTH_POLAR:
			lat = c - HALF_PI;
			break;
		case NORTH_POLAR:
			lat = HALF_PI - c;
			// Flipping y undoes the negated cos(lon) of the north-polar forward path, so atan2
			// yields the original longitude.
			xy.y = -xy.y;
			break;
		case EQUATORIAL:
			// At rho = 0 the point is the center itself, and the asin formula would divide by
			// zero.
			lat = (Math.abs(rho) <= 1e-10) ? 0.0 : Math.asin(xy.y * sinz / rho);
			xy.x *= sinz;
			xy.y = cosz * rho;
			break;
		case OBLIQUE:
			lat = (Math.abs(rho) <= 1e-10) ? getCentralParallel() : Math.asin(cosz * sinPhi0 + xy.y * sinz * cosPhi0 / rho);
			xy.x *= (sinz * cosPhi0);
			xy.y = (cosz - Math.sin(lat) * sinPhi0) * rho;
			break;
		default:
		}

		if ((xy.y == 0.0) && ((mode == EQUATORIAL) || (mode == OBLIQUE))) {
			lon = 0.0;
		} else {
			lon = Math.atan2(xy.x, xy.y);
		}
		xy.x = lon;
		xy.y = lat;
	}

	protected void eInverse(IlvCoordinate xy) throws
		IlvToleranceConditionException {
		double cCe = 0.0, sCe = 0.0, q = 0.0;
		double rho = 0.0;
		double ab = 0.0;
		double lat, lon;

		switch (mode) {
		case NORTH_POLAR:
			// Mirrors the negated cos(lon) used by the forward north-polar path.
			xy.y = -xy.y;
			/* Fall through */
		case SOUTH_POLAR:
			q = (xy.x*xy.x) + (xy.y*xy.y);
			// The origin is the center pole, where longitude is undefined, so 0 is used.
			if (q == 0.0) {
				xy.x = 0.0;
				xy.y = getCentralParallel();
				return;
			}
			// ab is the sine of the authalic latitude: 1 − q/polarQ. Example: north polar, q =
			// polarQ gives ab = 0, the equator; the south case negates it.
			ab = 1.0 - q/polarQ;
			if (mode == SOUTH_POLAR) ab = -ab;
			break;
		case OBLIQUE:
		case EQUATORIAL:
			// Undoes the forward factors scaleJ and scaleK, leaving both axes scaled by
			// authalicRadius, as the angular-distance formula below expects.
			xy.x /= scaleH;
			xy.y *= scaleH;
			rho = IlvProjectionUtil.hypot(xy.x,xy.y);
			if (rho < 1.e-10) {
				xy.x = 0.0;
				xy.y = getCentralParallel();
				return;
			}
			// Angular distance from the center on the authalic sphere of radius authalicRadius.
			double c = 2.0 * Math.asin(.5 * rho / authalicRadius);
			cCe = Math.cos(c);
			sCe = Math.sin(c);
			xy.x *= sCe;
			if (mode == OBLIQUE) {
				ab = cCe * qCenter + xy.y * sCe *
					cosBetaCenter / rho;
				q = polarQ * ab;
				xy.y = (rho * cosBetaCenter * cCe)
					- (xy.y * qCenter * sCe);
			} else {
				ab = xy.y * sCe / rho;
				q = polarQ * ab;
				xy.y = rho * cCe;
			}
			break;
		}
		lon = Math.atan2(xy.x, xy.y);
		// ab is an authalic sine, so it is converted back to a geodetic latitude.
		lat = getEllipsoid().inverseAuthalicLatitude(Math.asin(ab));
		xy.x = lon;
		xy.y = lat;
	}

	private void computeConstants() {
		double sinphi = 0.0;

		double abCenter = Math.abs(getCentralParallel());
		// Poles and the equator are matched within 1e-10 radians; any other center is oblique.
		if (Math.abs(Math.abs(abCenter) - HALF_PI) < 1e-10) {
			mode = getCentralParallel() < 0.0 ? SOUTH_POLAR : NORTH_POLAR;
		} else if (Math.abs(abCenter) < 1e-10) {
			mode = EQUATORIAL;
		} else {
			mode = OBLIQUE;
		}
		// A nonzero squared eccentricity selects the ellipsoid constants. A sphere needs only
		// sinPhi0 and cosPhi0, and only in oblique mode.
		if (getEllipsoid().getES() != 0.0) {
                    polarQ = IlvProjectionUtil.qsfn(1.0,getEllipsoid().getEccentricity() , 1.0 - getEllipsoid().getES());
                    invOneMinusEsHalf = 0.5 / (1.0 - getEllipsoid().getES());
			switch (mode) {

			case NORTH_POLAR:
			case SOUTH_POLAR:
				scaleH = 1.0;
				break;
			case OBLIQUE:
				// Radius of the equal-area sphere in ellipsoid units; for ES → 0, polarQ → 2 and
				// this tends to 1.
				authalicRadius = Math.sqrt(0.5 * polarQ);
				sinphi = Math.sin(getCentralParallel());
				qCenter = IlvProjectionUtil.qsfn( sinphi, 
						      getEllipsoid().getEccentricity(), 
						      1.0 - getEllipsoid().getES()) / 
				polarQ;
				cosBetaCenter = Math.sqrt(1.0 - qCenter * qCenter);
				// scaleH corrects the oblique axes; the forward path multiplies x by scaleJ =
				// radius·scaleH and y by scaleK = radius/scaleH.
				scaleH = Math.cos(getCentralParallel()) / (
					Math.sqrt(1.0 - getEllipsoid().getES() * sinphi * sinphi)
					* authalicRadius * cosBetaCenter);
				scaleJ = authalicRadius;
				scaleK = authalicRadius/scaleH;
				scaleJ *= scaleH;
				break;
			case EQUATORIAL:
				authalicRadius = Math.sqrt(0.5 * polarQ);
				scaleH = 1.0 / authalicRadius;
				scaleJ = 1.0;
				scaleK = 0.5 * polarQ;
				break;
			default:
			}
		} else {
			if (mode == OBLIQUE)
				{
					sinPhi0 = Math.sin(getCentralParallel());
					cosPhi0 = Math.cos(getCentralParallel());
				}
	}
	}

	/**
	 * Mode and constants depend on the ellipsoid, so they are rebuilt after every change.
	 */
	public void setEllipsoid(IlvEllipsoid ellipsoid) {
		super.setEllipsoid(ellipsoid);
		computeConstants();
	}
	
	/**
	 * The central parallel decides the mode, so the constants are rebuilt here.
	 */
	public void setLLCenter(double centralMeridian,
							double centralParallel) {
		super.setLLCenter(centralMeridian, centralParallel);
		computeConstants();
	}


	public void write(IlvOutputStream stream) throws IOException{
		super.write(stream);
	}

    /**
     * Returns a PROJ.4 style definition string of this projection.
     */
	public String toString() {
		// Builds "+proj=laea" followed by whatever parameters the base class appends.
		StringBuffer buffer = new StringBuffer();
		buffer.append("+proj=laea");
		super.appendParameters(buffer);
		return buffer.toString();
	}
}
