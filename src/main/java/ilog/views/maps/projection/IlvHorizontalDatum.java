/*
 * Represents a datum as an optional name plus an ellipsoid. It is persisted as named fields of an
 * IlvOutputStream and read back by the stream constructor. equivalent compares only the ellipsoids
 * and equals adds the name. Both go through the overridable equivalent, so subclasses such as
 * IlvHorizontalShiftDatum extend the comparison.
 */
package ilog.views.maps.projection;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

/**
 * A horizontal datum: a named reduction ellipsoid.
 */
public class IlvHorizontalDatum implements Serializable, IlvPersistentObject {
    private String name;
    private IlvEllipsoid ellipsoid;

    /**
     * Creates a datum.
     * @param name The name.
     * @param ellipsoid The ellipsoid.
     */
    public IlvHorizontalDatum(String name, IlvEllipsoid ellipsoid) {
        this.name = name;
        this.ellipsoid = ellipsoid;
    }

    /**
     * Reads a datum from a stream.
     * @param stream The input stream.
     * @exception IlvReadFileException if the stream cannot be read.
     */
    public IlvHorizontalDatum(IlvInputStream stream) throws IlvReadFileException {
        try {
            // The name field is optional because write omits it when it is null; a missing field
            // restores null.
            name = stream.readString("name");
        } catch (IlvFieldNotFoundException e) {
            name = null;
        }
        ellipsoid = (IlvEllipsoid) stream.readPersistentObject("ellipsoid");
    }

    public void write(IlvOutputStream stream) throws IOException {
        if (name != null)
            stream.write("name", name);
        stream.write("ellipsoid", ellipsoid);
    }

    /** Returns the name of the datum. */
    public String getName() {
        return name;
    }

    /** Returns the ellipsoid of the datum. */
    public IlvEllipsoid getEllipsoid() {
        return ellipsoid;
    }

    /**
     * Two datums are equivalent when coordinates need no conversion between
     * them: here, when their ellipsoids are equivalent.
     * @param datum The other datum.
     */
    public boolean equivalent(IlvHorizontalDatum datum) {
        // The comparison is delegated to IlvEllipsoid.equivalent; a null datum is never
        // equivalent.
        return datum != null && ellipsoid.equivalent(datum.ellipsoid);
    }

    /**
     * Two datums are equal when they are equivalent and have the same name.
     */
    public boolean equals(Object obj) {
        // equivalent is called on this object, so the receiver's override decides which extra
        // fields are compared.
        if (!(obj instanceof IlvHorizontalDatum) || !equivalent((IlvHorizontalDatum) obj))
            return false;
        String n = ((IlvHorizontalDatum) obj).name;
        // Two null names count as equal.
        return name == null ? n == null : name.equals(n);
    }

    public int hashCode() {
        // Only the ellipsoid is hashed, so datums that differ only in name share a hash code.
        return ellipsoid.hashCode();
    }

    public String toString() {
        return "datum(name=" + name + ", ellipsoid=" + ellipsoid + ")";
    }
}
