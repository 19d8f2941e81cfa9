/*
 * Abstract holder of a feature's attribute values under the fixed name "__Attributes". It pairs a
 * description of the attributes, set once at construction, with subclasses that supply each value
 * by index.
 */
package ilog.views.maps;

import ilog.views.IlvNamedProperty;

/**
 * The attribute values of a map feature, described by an
 * {@link IlvAttributeInfoProperty}.
 */
public abstract class IlvAttributeProperty extends IlvNamedProperty {
    /** The name of the property. */
    public static final String NAME = "__Attributes";

    private IlvAttributeInfoProperty info;

    protected IlvAttributeProperty(IlvAttributeInfoProperty info) {
        super(NAME);
        this.info = info;
    }

    /**
     * Returns the description of the attributes.
     */
    public IlvAttributeInfoProperty getInfo() {
        return info;
    }

    /**
     * Returns the value of the attribute at index <code>i</code>.
     */
    public abstract Object getValue(int i);
}
