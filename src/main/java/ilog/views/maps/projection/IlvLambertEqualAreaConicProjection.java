package ilog.views.maps.projection;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;

import java.io.IOException;
import java.util.Properties;

/**
 * Lambert Equal Area Conic projection.
 * The second standard parallel is always one of the poles.
 */
public class IlvLambertEqualAreaConicProjection extends IlvAlbersEqualAreaProjection {

	/**
	 * Records which pole is the second standard parallel. setSouth and setSecantLatitudes keep it
	 * in step with the secant pair.
	 */
	private boolean south=false;

	/**
	 * Creates a new <code>IlvLambertEqualAreaConicProjection</code>.
	 */
	public IlvLambertEqualAreaConicProjection() {
		super();
		try {
			// The superclass setter is called directly, so no pole snapping happens here. (0,
			// north pole) agrees with south being false.
			super.setSecantLatitudes(new IlvCoordinate(0.0, HALF_PI));
		} catch (IlvBadProjectionParameter exception) {
		}
	}

	/**
	 * Creates a lambert equal area conic projection to suit the given parameters.
	 * @param standardParallel the first standard parallel.
	 * @param south if true, the second standard parallel is the south pole,
	 *  otherwise it is the north pole.
	 */
	public IlvLambertEqualAreaConicProjection(double standardParallel, boolean south) throws IlvBadProjectionParameter {
		// A static helper is used because instance methods cannot be called inside the super call.
		super(standardParallel, latitudeForHemisphere(south));
		this.south=south;
	}

	IlvLambertEqualAreaConicProjection(Properties parameters) throws IlvBadProjectionParameter {
		super(parameters);
		// Only the presence of the key counts; its value is ignored.
		if (parameters.containsKey("+south")) { 
			setSouth(true);
		} else {
			setSouth(false);
		}
	}

	/**
	 * Creates a new <code>IlvLambertEqualAreaConicProjection</code> from
	 * an input stream.
	 */
	public IlvLambertEqualAreaConicProjection(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		// Read after the superclass state, in the order write emits it.
		boolean serializedValueOfSouth = stream.readBoolean("south");
		// use the setter so that the secant latitudes are adjusted;
		// a failure to adjust them is ignored.
		try {
			setSouth(serializedValueOfSouth);
		} catch (IlvBadProjectionParameter e) {
		}
	}

	/**
	 * Creates a copy of the given projection.
	 */
	public IlvLambertEqualAreaConicProjection(IlvLambertEqualAreaConicProjection source) {
		super(source);
		// use the setter so that the secant latitudes are adjusted;
		// a failure to adjust them is ignored.
		try {
			setSouth(source.south);
		} catch (IlvBadProjectionParameter e) {
		}
	}

	/**
	 * Virtual constructor.
	 */
	public IlvProjection copy() {
		return new IlvLambertEqualAreaConicProjection(this);
	}
	/**
	 * Returns whether the second standard parallel is the south pole (true)
	 * or the north pole (false).
	 */
	public boolean isSouth() {
		return south;
	}
	/**
	 * Specifies whether the second standard parallel is the south pole (true)
	 * or the north pole (false).
	 * @param south true if the second standard parallel is 90 degree south,
	 *  false otherwise.
	 * @exception IlvBadProjectionParameter if the second
	 * standard parallel could not be adjusted to match the hemisphere
	 * chosen by setting <code>south</code>.
	 */
	public void setSouth(boolean south) throws IlvBadProjectionParameter {
		this.south = south;

		// adjust the secant latitude accordingly
		IlvCoordinate r = getSecantLatitudes();
		// set the second standard parallel to be the pole associated
		// with required hemisphere.
		r.y = latitudeForHemisphere(this.south);
		// r.y is already an exact pole, so the superclass setter is used without this class's
		// snapping.
		super.setSecantLatitudes(r);
	}

	/**
	 * Sets the secant pair coordinates associated
	 * with this projection.<br>
	 * The second standard parallel is always set to one of the poles:
	 * if it is close to a pole, that pole is used and the hemisphere is
	 * updated; otherwise the pole of the current hemisphere is used.
	 */
	public void setSecantLatitudes(IlvCoordinate secantPair)
	throws IlvBadProjectionParameter {
		// Within 1e-8 of a pole the value is snapped and the hemisphere follows it; e.g.
		// -1.57079632 becomes -pi/2 with south true. Any other value, such as 0.5, is replaced by
		// the current pole. The caller's coordinate is changed in place.
		if (Math.abs(secantPair.y - HALF_PI) < 1e-08) {
			secantPair.y = HALF_PI;
			this.south = false;
		} else if (Math.abs(secantPair.y + HALF_PI) < 1e-08) {
			secantPair.y = -HALF_PI;
			this.south = true;
		} else {
			secantPair.y = latitudeForHemisphere(south);
		}
		super.setSecantLatitudes(secantPair);
	}

	/**
	 * Utility method to return the pole latitude associated with a given hemisphere.
	 * If south is true, the south pole latitude is returned.
	 */
	private static double latitudeForHemisphere(boolean south) {
		double p = HALF_PI;
		if (south) {
			p = -p;
		}
		return p;
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("south", south);
	}

    /**
     * Returns a PROJ.4 style definition string of this projection.
     */
    @Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("+proj=leac");
		// Written as a bare flag, matching how the Properties constructor reads it.
		if(isSouth())
			buffer.append(" +south");
		appendParameters(buffer);
		return buffer.toString();
	}
}
