/*
 * Wraps a single boolean as a feature attribute that can be written to a stream under the key
 * "value", read back, and copied into an independent instance.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

/**
 * A boolean attribute.
 */
public class IlvBooleanAttribute extends IlvFeatureAttribute {
    private boolean value;

    public IlvBooleanAttribute(boolean value) {
        this.value = value;
    }

    public IlvBooleanAttribute(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        // Reads after the base class part, using the same key that write uses.
        value = stream.readBoolean("value");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("value", value);
    }

    public boolean isTrue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public IlvFeatureAttribute copy() {
        // The copy holds the same boolean but is a separate object, so a later setValue on one
        // leaves the other unchanged.
        return new IlvBooleanAttribute(value);
    }

    public String toString() {
        return Boolean.toString(value);
    }
}
