/*
 * Wraps an int as a feature attribute, stored in streams under the key "value" after the base
 * class part, and copied into a new instance that holds the same number.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

/**
 * An integer attribute.
 */
public class IlvIntegerAttribute extends IlvFeatureAttribute {
    private int value;

    public IlvIntegerAttribute(int value) {
        this.value = value;
    }

    public IlvIntegerAttribute(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        value = stream.readInt("value");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("value", value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public IlvFeatureAttribute copy() {
        // The new attribute holds the same number, so a later setValue on either one leaves the
        // other unchanged.
        return new IlvIntegerAttribute(value);
    }

    public String toString() {
        return Integer.toString(value);
    }
}
