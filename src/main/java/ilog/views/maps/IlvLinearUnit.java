/*
 * Describes a length unit by its number of meters and converts values to and from meters, the
 * kernel unit that toKernel and fromKernel work in. The stream constructor reads the fields
 * inherited from IlvUnit first and then metersPerUnit, matching the order used by write. Two units
 * are equivalent based on their length alone.
 */
package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A unit of length. The kernel unit is the meter.
 */
public class IlvLinearUnit extends IlvUnit {
    private double metersPerUnit;

    /** The meter. */
    public static final IlvLinearUnit METER = new IlvLinearUnit(1.0, "m", "Meter");
    /** The kilometer. */
    public static final IlvLinearUnit KILOMETER = new IlvLinearUnit(1000.0, "km", "Kilometer");
    /** The international nautical mile. */
    public static final IlvLinearUnit KMI = new IlvLinearUnit(1852.0, "kmi", "International Nautical Mile");
    /** The international foot. */
    public static final IlvLinearUnit FT = new IlvLinearUnit(0.3048, "ft", "International Foot");
    /** The international statute mile. */
    public static final IlvLinearUnit MI = new IlvLinearUnit(1609.344, "mi", "International Statute Mile");

    /**
     * Creates a linear unit.
     * @param metersPerUnit The number of meters in one unit.
     * @param abbreviation The abbreviation.
     * @param name The name.
     */
    public IlvLinearUnit(double metersPerUnit, String abbreviation, String name) {
        super(name, abbreviation);
        this.metersPerUnit = metersPerUnit;
    }

    /**
     * Reads a linear unit from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvLinearUnit(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        metersPerUnit = stream.readDouble("metersPerUnit");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("metersPerUnit", metersPerUnit);
    }

    /**
     * Returns the number of meters in one unit.
     */
    public double getMetersPerUnit() {
        return metersPerUnit;
    }

    /**
     * Converts a value in this unit to meters.
     */
    public double toMeters(double value) {
        // For example, KILOMETER.toMeters(2.5) gives 2.5 × 1000 = 2500 meters.
        return value * metersPerUnit;
    }

    /**
     * Converts a value in meters to this unit.
     */
    public double fromMeters(double value) {
        // For example, FT.fromMeters(1.0) gives 1 / 0.3048 ≈ 3.2808 feet; a unit whose
        // metersPerUnit is zero makes this return infinity, or NaN when the value is also zero.
        return value / metersPerUnit;
    }

    public double toKernel(double value) {
        return toMeters(value);
    }

    public double fromKernel(double value) {
        return fromMeters(value);
    }

    /**
     * A linear unit is equivalent to another linear unit of the same length.
     */
    public boolean equivalent(IlvUnit unit) {
        // Name and abbreviation are ignored and the factors must be exactly equal, so a new unit
        // of 1000.0 meters is equivalent to KILOMETER whatever its name, while 0.3048 and
        // 0.30480000001 are not.
        return unit instanceof IlvLinearUnit
            && ((IlvLinearUnit) unit).metersPerUnit == metersPerUnit;
    }
}
