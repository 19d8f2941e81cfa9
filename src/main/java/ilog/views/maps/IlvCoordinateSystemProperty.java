/*
 * Attaches a coordinate system to a manager as a persistent named property and reads it back. The
 * stream constructor and write use the same field key, so a property saved with write is restored
 * by the stream constructor. copy goes through the copy constructor, which gives the new property
 * its own coordinate system. The static GetCoordinateSystem looks the property up by NAME and
 * yields null when the manager holds none.
 */
package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;

/**
 * The property that stores on a manager the coordinate system of its
 * coordinates.
 *
 * <p>
 * The name of the property is
 * {@link ilog.views.maps.IlvCoordinateSystemProperty#NAME
 * IlvCoordinateSystemProperty.NAME}.
 *
 * <h3>I/O Format Information</h3> The binary format uses the field
 * coordinateSystem: (persistent object) the coordinate system.
 */
public class IlvCoordinateSystemProperty
        extends IlvNamedProperty {
    /**
     * The key under which a manager holds this property.
     */
    public static final String NAME = "__IlvCoordinateSystemProperty";
    private IlvCoordinateSystem coordinateSystem;

    /**
     * Constructs the property.
     *
     * @param cs The coordinate system.
     */
    public IlvCoordinateSystemProperty(IlvCoordinateSystem cs) {
        super(NAME);
        coordinateSystem = cs;
    }

    /**
     * Copy constructor.
     *
     * @param prop The property to copy.
     */
    public IlvCoordinateSystemProperty(IlvCoordinateSystemProperty prop) {
        super(prop);
        // The coordinate system is duplicated through its own copy method, so the two properties
        // never share one instance; a null system stays null.
        coordinateSystem = prop.coordinateSystem == null ? null : prop.coordinateSystem.copy();
    }

    /**
     * Reads the property from a stream.
     *
     * @param in The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvCoordinateSystemProperty(IlvInputStream in)
            throws IlvReadFileException {
        super(in);
        // Must use the same key as write; the object read is cast, so an object of another type
        // under this key raises a ClassCastException.
        coordinateSystem = (IlvCoordinateSystem) in.readPersistentObject("coordinateSystem");
    }

    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        out.write("coordinateSystem", coordinateSystem);
    }

    public IlvNamedProperty copy() {
        return new IlvCoordinateSystemProperty(this);
    }

    public boolean isPersistent() {
        // Returns true whatever the coordinate system holds, even when it is null.
        return true;
    }

    /**
     * Returns the coordinate system.
     */
    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Returns the coordinate system of a manager.
     *
     * @param mngr The manager.
     * @return The coordinate system, or <code>null</code> if the manager has
     *         none.
     */
    public static IlvCoordinateSystem GetCoordinateSystem(IlvManager mngr) {
        // The cast assumes that whatever the manager stores under NAME is this class; another
        // property type under the same name raises a ClassCastException.
        IlvCoordinateSystemProperty prop =
                (IlvCoordinateSystemProperty) mngr.getNamedProperty(NAME);
        if (prop == null) {
            return null;
        }
        return prop.getCoordinateSystem();
    }
}
