/*
 * A named value held by a manager or a graphic; each subclass must supply a copy and can choose to
 * be saved. The name is fixed at creation, from a string, another property or a stream, and write
 * stores it under the same key that the stream constructor reads.
 */
package ilog.views;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;
import java.io.Serializable;

/**
 * A property stored by name in a manager or a graphic.
 */
public abstract class IlvNamedProperty implements IlvPersistentObject, Serializable {

    private final String name;

    public IlvNamedProperty(String name) {
        this.name = name;
    }

    public IlvNamedProperty(IlvNamedProperty source) {
        this.name = source.name;
    }

    public IlvNamedProperty(IlvInputStream stream) throws IlvReadFileException {
        this.name = stream.readString("name");
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a copy of this property.
     */
    public abstract IlvNamedProperty copy();

    /**
     * Returns whether the property is saved with its holder.
     */
    public boolean isPersistent() {
        // False unless a subclass overrides it.
        return false;
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("name", name);
    }
}
