/*
 * Extends the named datum with three geocentric shifts to WGS84 and an optional description, and
 * adds them to both persistence and comparison. The stream constructor reads the fields after the
 * superclass fields, in the order write emits them, and treats a missing description as null.
 * equivalent applies the ellipsoid test of the superclass first, then compares the shifts. A plain
 * datum is treated as one with zero shifts.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A horizontal datum defined by the geocentric shift, in meters, from its
 * ellipsoid's centre to the WGS84 one.
 * @see ilog.views.maps.projection.IlvMolodenskyConverter
 */
public class IlvHorizontalShiftDatum extends IlvHorizontalDatum {
    /** The WGS84 datum. */
    public static final IlvHorizontalShiftDatum WGS84 =
        new IlvHorizontalShiftDatum("WGS84", "World Geodetic System 1984",
                                    new IlvEllipsoid(6378137., IlvEllipsoid.ESFromFlattening(1. / 298.257223563)),
                                    0, 0, 0);

    /**
     * Free text, or null; it takes no part in equivalent, equals or hashCode.
     */
    private String description;
    private double dx;
    private double dy;
    private double dz;

    /**
     * Creates a datum.
     * @param name The name.
     * @param description A description, or null.
     * @param ellipsoid The ellipsoid.
     * @param dx The shift along the X axis to WGS84.
     * @param dy The shift along the Y axis to WGS84.
     * @param dz The shift along the Z axis to WGS84.
     */
    public IlvHorizontalShiftDatum(String name, String description, IlvEllipsoid ellipsoid,
                                   double dx, double dy, double dz) {
        super(name, ellipsoid);
        this.description = description;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /**
     * Reads a datum from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvHorizontalShiftDatum(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        try {
            description = stream.readString("description");
        } catch (IlvFieldNotFoundException e) {
            description = null;
        }
        // Unlike the name and the description, the shifts are always written, so they are read
        // without a fallback.
        dx = stream.readDouble("dx");
        dy = stream.readDouble("dy");
        dz = stream.readDouble("dz");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (description != null)
            stream.write("description", description);
        stream.write("dx", dx);
        stream.write("dy", dy);
        stream.write("dz", dz);
    }

    /** Returns the shift along the X axis to WGS84, in meters. */
    public double getDX() {
        return dx;
    }

    /** Returns the shift along the Y axis to WGS84, in meters. */
    public double getDY() {
        return dy;
    }

    /** Returns the shift along the Z axis to WGS84, in meters. */
    public double getDZ() {
        return dz;
    }

    /**
     * Equivalent datums have equivalent ellipsoids and the same shifts; a datum
     * that is not a shift datum has none.
     */
    public boolean equivalent(IlvHorizontalDatum datum) {
        // The superclass test already rejects null and datums whose ellipsoids are not equivalent.
        if (!super.equivalent(datum))
            return false;
        if (!(datum instanceof IlvHorizontalShiftDatum))
            return dx == 0 && dy == 0 && dz == 0;
        IlvHorizontalShiftDatum d = (IlvHorizontalShiftDatum) datum;
        // The shifts are compared with exact double equality, with no tolerance.
        return d.dx == dx && d.dy == dy && d.dz == dz;
    }

    public String toString() {
        return "shiftDatum(name=" + getName() + ", ellipsoid=" + getEllipsoid()
            + ", dx=" + dx + ", dy=" + dy + ", dz=" + dz + ")";
    }
}
