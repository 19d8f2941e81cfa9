/*
 * Maps longitude and latitude in radians to plane coordinates of a Lambert conformal conic
 * projection, and back, with spherical and ellipsoidal variants. computeConstants derives the cone
 * exponent, the radius constant scaleB and rhoZero, the radius of the central parallel, from the
 * secant pair, the ellipsoid and the central parallel. The constructors and the three setters
 * rerun it after changing any of these. A forward transform turns latitude into a radius from the
 * cone apex and multiplies longitude by the exponent to get the angle around it. It then offsets y
 * by rhoZero and multiplies by scaleFactor; the inverse transforms undo these steps in reverse
 * order.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

public class IlvLambertConformalConicProjection extends IlvConicProjection {
	/**
	 * Cone constant n; for equal secant latitudes it stays sin of the first one. Its sign tells
	 * which pole is the apex.
	 */
	private double exponent;
	/**
	 * Constant F in rho = F·t^(−n) for the sphere (or F·t^n with tsfn for the ellipsoid). It has
	 * the sign of the exponent.
	 */
	private double scaleB;
	/**
	 * Radius of the central parallel; it is 0 when the center is a pole.
	 */
	private double rhoZero;
	/**
	 * Applied to both axes in every transform, so changing it needs no recomputation.
	 */
	private double scaleFactor = 1.0;

	/**
	 * Lambert Conformal Conic, Belgium variant.
	 * Creates a new <code>IlvLambertConformalConicProjection</code>.
	 */
	public static final IlvLambertConformalConicProjection BELGIUM() {
		// Any exception is swallowed: construction failure returns null, and a failure in a later
		// step returns a partly configured projection.
		IlvLambertConformalConicProjection proj = null;
		try {
			IlvEllipsoidCollection coll16 = IlvEllipsoidCollection.GetKernelCollection();
			double phi1 = IlvProjectionUtil.DMSToRadian("49D50'00.00204\"N");
			double phi2 = IlvProjectionUtil.DMSToRadian("51D10'00.00204\"N");
			proj = new IlvLambertConformalConicProjection(phi1, phi2);
			proj.setEllipsoid(coll16.getEllipsoid("intl"));
			proj.setCentralMeridian(IlvProjectionUtil.DMSToRadian("4D22'02.95200\""));
			// Once computeConstants runs with a 90-degree central parallel, rhoZero is 0, so y is
			// measured from the cone apex.
			proj.setCentralParallel(IlvProjectionUtil.DMSToRadian("90D00'00\""));
			proj.setFalseEasting(150000.013);
			proj.setFalseNorthing(5400088.438);
		} catch (Exception e) {
		}
		return proj;
	}

	/**
	 * Creates a new <code>IlvLambertConformalConicProjection</code>.
	 */
	public IlvLambertConformalConicProjection() {
		super(true, true, 1);
		// Writing secantPair directly bypasses setSecantLatitudes, so the constants must be
		// computed explicitly below.
		super.secantPair.x = IlvProjectionUtil.DegreeToRadian(33.);
		super.secantPair.y = IlvProjectionUtil.DegreeToRadian(45.);
		computeConstants();
	}

	/**
	 * Creates a new <code>IlvLambertConformalConicProjection</code> with a given
	 * secant latitude pair.
	 */
	public IlvLambertConformalConicProjection(double standardParallel1,
		double standardParallel2) throws IlvBadProjectionParameter {
	    super(true, true, 1);
	    // The overridden setSecantLatitudes already calls computeConstants.
	    setSecantLatitudes(new IlvCoordinate(standardParallel1, standardParallel2));
	}

	/**
	 * Creates a new <code>IlvLambertConformalConicProjection</code> from
	 * an input stream.
	 */
	public IlvLambertConformalConicProjection(IlvInputStream stream)
		throws IlvReadFileException {
		super(stream);
		// Read after the base fields, in the same order write stores them.
		this.scaleFactor = stream.readDouble("scaleFactor");
		computeConstants();
	}

	IlvLambertConformalConicProjection(Properties parameters)
		throws IlvBadProjectionParameter {
		super(true, true, 1, parameters);
		// "+k_0" takes precedence over "+k"; without either, the scale stays 1.
		String value = parameters.getProperty("+k_0");
		if(value==null){
			value = parameters.getProperty("+k");
		}
		if (value != null)
			this.scaleFactor = IlvStringProjectionFactory.parseDouble(value);
		computeConstants();
	}

	/**
	 * Creates a copy of the given projection.
	 */
	public IlvLambertConformalConicProjection(
		IlvLambertConformalConicProjection source) {
		super(source);
		this.scaleFactor = source.scaleFactor;
		computeConstants();
	}

	/**
	 * Virtual constructor.
	 */
	public IlvProjection copy() {
		return new IlvLambertConformalConicProjection(this);
	}

	protected void sForward(IlvCoordinate coord) throws
		IlvToleranceConditionException {
		double rho = 0.0;
		// At a pole, rho is 0 only for the pole on the apex side (latitude and exponent of the
		// same sign). The other pole lies at infinite radius and throws. Example: exponent > 0 and
		// φ = −π/2 gives a product ≤ 0.
		if (Math.abs(Math.abs(coord.y) - HALF_PI) < 1.0e-10) {
			if ((coord.y * exponent) <= 0.0) {
					throw new IlvToleranceConditionException();
			} else {
				rho = 0.0;
			}
		} else {
			rho = scaleB * Math.pow(Math.tan(QUARTER_PI + .5 * coord.y), -exponent);
		}
		// The angle around the apex is n·λ. Example: n = 0.6, λ = 0.5 gives 0.3.
		coord.x *= exponent;
		double x;
		double y;
		x = getScaleFactor() * (rho * Math.sin(coord.x));
		// On the central meridian at the central parallel, rho = rhoZero and cos 0 = 1, so y = 0.
		y = getScaleFactor() * (rhoZero - rho * Math.cos(coord.x));
		coord.x=x;
		coord.y=y;
	}

	protected void eForward(IlvCoordinate coord) throws
		IlvToleranceConditionException {
		double rho = 0.0;
		if (Math.abs(Math.abs(coord.y) - HALF_PI) < 1.0e-10) {
			if ((coord.y * exponent) <= 0.0) {
				throw new IlvToleranceConditionException();
			} else {
				rho = 0.0;
			}
		} else {
			double qs;
			// tsfn replaces tan(π/4 + φ/2), so the exponent is positive here, matching msfn/tsfn
			// in computeConstants.
			qs = IlvProjectionUtil.tsfn(coord.y, Math.sin(coord.y), getEllipsoid().getEccentricity());
			rho = scaleB * Math.pow(qs, exponent);
		}
		coord.x *= exponent;
		double x;
		double y;
		x = getScaleFactor() * (rho * Math.sin(coord.x));
		y = getScaleFactor() * (rhoZero - rho * Math.cos(coord.x));
		coord.x=x;
		coord.y=y;
	}

	protected void sInverse(IlvCoordinate coord) throws
		IlvToleranceConditionException {
		coord.x /= getScaleFactor();
		coord.y /= getScaleFactor();

		// Turns y into an offset from the apex, reversing rhoZero − rho·cos θ.
		coord.y = rhoZero - coord.y;
		double rho = IlvProjectionUtil.hypot(coord.x, coord.y);
		double lambda = 0.0;
		double phi = 0.0;
		if (rho != 0.0) {
			// For a negative exponent scaleB is negative. Negating rho keeps scaleB/rho positive
			// for pow, and negating x and y keeps atan2 in the right quadrant.
			if (exponent < 0.0) {
				rho = -rho;
				coord.x = -coord.x;
				coord.y = -coord.y;
			}
			// Inverts rho = scaleB·tan(π/4 + φ/2)^(−n) by solving for the tangent and taking the
			// arctangent.
			phi = 2.0 * Math.atan(Math.pow(scaleB / rho, 1.0 / exponent)) - HALF_PI;
			lambda = Math.atan2(coord.x, coord.y) / exponent;
		} else {
			lambda = 0.0;
			// rho = 0 is the apex, the pole on the exponent's side.
			phi = exponent > 0.0 ? HALF_PI : -HALF_PI;
		}
		coord.x=lambda;
		coord.y=phi;
	}

	protected void eInverse(IlvCoordinate coord) throws
		IlvToleranceConditionException {
		coord.x /= getScaleFactor();
		coord.y /= getScaleFactor();
		coord.y = rhoZero - coord.y;
		double rho = IlvProjectionUtil.hypot(coord.x, coord.y);
		double lambda = 0.0;
		double phi = 0.0;
		if (rho != 0.0) {
			if (exponent < 0.0) {
				rho = -rho;
				coord.x = -coord.x;
				coord.y = -coord.y;
			}
			// Recovers t = (rho/scaleB)^(1/n) and lets phi2 turn it into latitude using the
			// eccentricity.
			phi = IlvProjectionUtil.phi2(Math.pow(rho / scaleB, 1.0 / exponent), getEllipsoid().getEccentricity());
			lambda = Math.atan2(coord.x, coord.y) / exponent;
		} else {
			lambda = 0.0;
			phi = exponent > 0.0 ? HALF_PI : -HALF_PI;
		}
		coord.x=lambda;
		coord.y=phi;
	}

	public void setLLCenter(double centralMeridian, double centralParallel) {
		super.setLLCenter(centralMeridian, centralParallel);
		computeConstants();
	}

	/**
	 * Sets the standard parallel coordinates.
	 *
	 * @throws IlvBadProjectionParameter
	 */
	public void setSecantLatitudes(IlvCoordinate secantLatitudes)
		throws IlvBadProjectionParameter {
		super.setSecantLatitudes(secantLatitudes);
		computeConstants();
	}
	public void setEllipsoid(IlvEllipsoid ellipsoid) {
		super.setEllipsoid(ellipsoid);
		computeConstants();
	}

	private void computeConstants() {
		double cosphi;
		double sinphi = Math.sin(super.secantPair.x);
		exponent = sinphi;
		// Parallels closer than 1e-10 radians are treated as one tangent parallel, keeping
		// exponent = sin φ1.
		boolean secant = Math.abs(super.secantPair.x - super.secantPair.y) >= 1.e-10;
		cosphi = Math.cos(super.secantPair.x);
		if (getEllipsoid().getES() != 0.0) {
			double ml1;
			double m1;
			m1 = IlvProjectionUtil.msfn(sinphi, cosphi,getEllipsoid().getES());
			ml1 = IlvProjectionUtil.tsfn(super.secantPair.x, sinphi,getEllipsoid().getEccentricity());
			if (secant) {
				double s;
				double ml2;
				s = Math.sin(super.secantPair.y);
				double m2 = IlvProjectionUtil.msfn(s, Math.cos(super.secantPair.y),getEllipsoid().getES());
				ml2 = IlvProjectionUtil.tsfn(super.secantPair.y, s,getEllipsoid().getEccentricity());
				// n = ln(m1/m2)/ln(t1/t2) makes both secant parallels true to scale.
				exponent = Math.log(m1 / m2);
				exponent /= Math.log(ml1 / ml2);
			}
			// rhoZero first holds F = m1·t1^(−n)/n, which is copied to scaleB before being scaled
			// to the central parallel.
			rhoZero = m1 * Math.pow(ml1, -exponent) / exponent;
			scaleB = rhoZero;
			if (Math.abs(Math.abs(getCentralParallel()) - HALF_PI) < 1.0e-10) {
				rhoZero = 0.0;
			} else {
				rhoZero *= Math.pow(IlvProjectionUtil.tsfn(getCentralParallel(), Math.sin(getCentralParallel()),getEllipsoid().getEccentricity()), exponent);
			}

		} else {
			if (secant) {
				// Spherical n = ln(cos φ1/cos φ2)/ln(tan(π/4+φ2/2)/tan(π/4+φ1/2)).
				exponent = Math.log(cosphi / Math.cos(super.secantPair.y)) / Math.log(Math.tan(QUARTER_PI + .5 * super.secantPair.y) / Math.tan(QUARTER_PI + .5 * super.secantPair.x));
			}
			scaleB = cosphi * Math.pow(Math.tan(QUARTER_PI + .5 * super.secantPair.x), exponent) / exponent;
			if (Math.abs(Math.abs(getCentralParallel()) - HALF_PI) < 1.0e-10) {
				rhoZero = 0.0;
			} else {
				rhoZero = scaleB * Math.pow(Math.tan(QUARTER_PI + .5 * getCentralParallel()), -exponent);
			}
		}
	}

	/**
	 * The transforms read the scale factor directly, so constants are not recomputed.
	 */
	public void setScaleFactor(double sf) {
		this.scaleFactor = sf;
	}

	public double getScaleFactor() {
		return this.scaleFactor;
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		// Written after the base fields, matching the order the stream constructor reads them.
		stream.write("scaleFactor", scaleFactor);
	}

    /**
     * Returns a PROJ.4 style definition string of this projection.
     */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("+proj=lcc");
		// The default scale of 1 is left out of the string.
		if (this.scaleFactor != 1.0)
			buffer.append(" +k_0=" + this.scaleFactor);
		super.appendParameters(buffer);
		return buffer.toString();
	}
}
