/*
 * Converts angles between a unit and radians by multiplying or dividing by one stored factor, and
 * compares units by that factor. The factor is written and read under the key radiansPerUnit,
 * after the part that IlvUnit handles, and the three constants cover radians, degrees and grads.
 */
package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A unit of angle. The kernel unit is the radian.
 */
public class IlvAngularUnit extends IlvUnit {
    /**
     * Never changed after construction; a zero factor makes fromKernel return infinity or NaN.
     */
    private double radiansPerUnit;

    /** The radian. */
    public static final IlvAngularUnit RADIAN = new IlvAngularUnit(1.0, "rad", "Radian");
    /** The degree. */
    public static final IlvAngularUnit DEGREE = new IlvAngularUnit(Math.PI / 180.0, "deg", "Degree");
    /** The grad. */
    public static final IlvAngularUnit GRAD = new IlvAngularUnit(Math.PI / 200.0, "grad", "Grad");

    /**
     * Creates an angular unit.
     * @param radiansPerUnit The number of radians in one unit.
     * @param abbreviation The abbreviation.
     * @param name The name.
     */
    public IlvAngularUnit(double radiansPerUnit, String abbreviation, String name) {
        super(name, abbreviation);
        this.radiansPerUnit = radiansPerUnit;
    }

    /**
     * Reads an angular unit from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvAngularUnit(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        // Read by key, so it must match the key that write uses; IlvUnit's stream constructor runs
        // first, as Java requires.
        radiansPerUnit = stream.readDouble("radiansPerUnit");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("radiansPerUnit", radiansPerUnit);
    }

    /**
     * Returns the number of radians in one unit.
     */
    public double getRadiansPerUnit() {
        return radiansPerUnit;
    }

    public double toKernel(double value) {
        // For DEGREE, 90 becomes 90 * π / 180 ≈ 1.5708 radians.
        return value * radiansPerUnit;
    }

    public double fromKernel(double value) {
        // For GRAD, π radians becomes π / (π / 200) = 200.
        return value / radiansPerUnit;
    }

    /**
     * An angular unit is equivalent to another angular unit of the same size.
     */
    public boolean equivalent(IlvUnit unit) {
        // Compares the factors with ==, so units whose factors differ only by rounding are not
        // equivalent; names and abbreviations are ignored.
        return unit instanceof IlvAngularUnit
            && ((IlvAngularUnit) unit).radiansPerUnit == radiansPerUnit;
    }
}
