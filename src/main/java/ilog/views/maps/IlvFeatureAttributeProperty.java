/*
 * Stores a feature's attribute values as an array of attribute objects indexed like its
 * description. Reads and writes go straight to that array; copy is the only place where values are
 * duplicated.
 */
package ilog.views.maps;

import ilog.views.IlvNamedProperty;

/**
 * The attribute values of a map feature as {@link IlvFeatureAttribute}
 * objects. The array given to the constructor is kept, not copied.
 */
public class IlvFeatureAttributeProperty extends IlvAttributeProperty {
    private IlvFeatureAttribute[] attributes;

    public IlvFeatureAttributeProperty(IlvAttributeInfoProperty info,
                                       IlvFeatureAttribute[] attributes) {
        super(info);
        this.attributes = attributes;
    }

    public IlvFeatureAttribute getAttribute(int i) {
        return attributes[i];
    }

    public Object getValue(int i) {
        // Returns the attribute object itself, not a plain value, so callers must cast to the
        // concrete attribute class to read it.
        return attributes[i];
    }

    /**
     * Sets the attribute at index <code>i</code> without checking its class
     * against the attribute description.
     */
    public void unsafeSetAttribute(int i, IlvFeatureAttribute attribute) {
        // An index outside the array raises ArrayIndexOutOfBoundsException.
        attributes[i] = attribute;
    }

    /**
     * Same as {@link #unsafeSetAttribute}.
     */
    public void unsafeSetValue(int i, IlvFeatureAttribute attribute) {
        attributes[i] = attribute;
    }

    /**
     * Returns a copy holding copies of the attributes.
     */
    public IlvNamedProperty copy() {
        IlvFeatureAttribute[] values = new IlvFeatureAttribute[attributes.length];
        for (int i = 0; i < values.length; i++) {
            // Each attribute is copied through its own copy method and null slots stay null, while
            // both properties share the same description object.
            values[i] = attributes[i] == null ? null : attributes[i].copy();
        }
        return new IlvFeatureAttributeProperty(getInfo(), values);
    }
}
