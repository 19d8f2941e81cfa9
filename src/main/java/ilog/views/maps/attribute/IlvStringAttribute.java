/*
 * Wraps a text value as a feature attribute, stored in streams under the key "string" after the
 * base class part. The no-argument constructor leaves the text null until setString is called.
 */
package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;

/**
 * A text attribute.
 */
public class IlvStringAttribute extends IlvFeatureAttribute {
    private String string;

    public IlvStringAttribute() {
    }

    public IlvStringAttribute(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        string = stream.readString("string");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("string", string);
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public IlvFeatureAttribute copy() {
        IlvStringAttribute copy = new IlvStringAttribute();
        // Sharing the String object is enough because Java strings cannot change; a later
        // setString on either attribute leaves the other unchanged.
        copy.string = string;
        return copy;
    }

    public String toString() {
        // Returns null when no text has been set, not an empty string.
        return string;
    }
}
