/*
 * Prime meridian: a name, a longitude from Greenwich, and the angular unit that measures that
 * longitude. It is saved to and restored from IlvOutputStream and IlvInputStream, and the name is
 * the only optional field. The coordinate transformation reads getLongitude and getUnit to shift
 * longitudes onto Greenwich.
 */
package ilog.views.maps.srs.coordsys;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAngularUnit;

import java.io.IOException;

/**
 * A prime meridian: its longitude from Greenwich, and the angular unit of the
 * geographic coordinate systems based on it.
 */
public class IlvMeridian implements IlvPersistentObject {
    /** The Greenwich meridian, in degrees. */
    public static final IlvMeridian GREENWICH =
        new IlvMeridian("Greenwich", 0., IlvAngularUnit.DEGREE);

    private String name;
    private double longitude;
    private IlvAngularUnit unit;

    /**
     * Creates a meridian.
     * @param name The name.
     * @param longitude The longitude from Greenwich, in unit.
     * @param unit The angular unit.
     */
    public IlvMeridian(String name, double longitude, IlvAngularUnit unit) {
        this.name = name;
        this.longitude = longitude;
        this.unit = unit;
    }

    /**
     * Reads a meridian from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvMeridian(IlvInputStream stream) throws IlvReadFileException {
        // The name is optional because write omits it when it is null. A missing field reads back
        // as null.
        try {
            name = stream.readString("name");
        } catch (IlvFieldNotFoundException e) {
            name = null;
        }
        // The longitude and the unit are required. The unit is read as a persistent object and
        // cast, so the stream must hold an IlvAngularUnit under "unit".
        longitude = stream.readDouble("longitude");
        unit = (IlvAngularUnit) stream.readPersistentObject("unit");
    }

    public void write(IlvOutputStream stream) throws IOException {
        // Skipping a null name pairs with the IlvFieldNotFoundException catch in the stream
        // constructor, so a null name survives a round trip.
        if (name != null)
            stream.write("name", name);
        stream.write("longitude", longitude);
        stream.write("unit", unit);
    }

    /** Returns the longitude from Greenwich, in the unit of the meridian. */
    public double getLongitude() {
        return longitude;
    }

    /** Returns the angular unit. */
    public IlvAngularUnit getUnit() {
        return unit;
    }

    public String toString() {
        return "meridian(name=" + name + ", longitude=" + longitude + unit + ")";
    }
}
