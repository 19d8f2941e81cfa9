/*
 * Wraps a double as a feature attribute, stored in streams under the key "value" and copied
 * through a copy constructor. Both the stream constructor and write handle the base class part
 * first, so the read order and write order stay aligned.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

/**
 * A floating-point attribute.
 */
public class IlvDoubleAttribute extends IlvFeatureAttribute {
    private double value;

    public IlvDoubleAttribute(double value) {
        this.value = value;
    }

    public IlvDoubleAttribute(IlvDoubleAttribute source) {
        super(source);
        // Copies only the primitive value, so the copy and its source change independently.
        value = source.value;
    }

    public IlvDoubleAttribute(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        value = stream.readDouble("value");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("value", value);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public IlvFeatureAttribute copy() {
        return new IlvDoubleAttribute(this);
    }

    public String toString() {
        // Uses Double.toString, so 3.0 prints as "3.0", not "3".
        return Double.toString(value);
    }
}
