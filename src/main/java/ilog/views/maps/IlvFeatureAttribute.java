/*
 * Empty base class for feature attribute values: its constructors and write do nothing. Subclasses
 * call super(stream) and super.write first, so stream reading and writing chain through the
 * hierarchy, and each subclass supplies its own copy.
 */
package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The base class of the attribute values of a map feature.
 */
public abstract class IlvFeatureAttribute implements IlvPersistentObject {
    public IlvFeatureAttribute() {
    }

    public IlvFeatureAttribute(IlvFeatureAttribute source) {
    }

    public IlvFeatureAttribute(IlvInputStream stream) throws IlvReadFileException {
    }

    public void write(IlvOutputStream stream) throws IOException {
    }

    /**
     * Returns a copy of this attribute.
     */
    public abstract IlvFeatureAttribute copy();
}
