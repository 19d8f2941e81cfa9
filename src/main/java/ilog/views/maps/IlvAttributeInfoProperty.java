/*
 * Keeps, under one fixed property name, three parallel arrays that describe feature attributes and
 * answers queries on them by index. The attribute count comes from the names array alone, so every
 * class index below that count must also exist in the classes array.
 */
package ilog.views.maps;

import ilog.views.IlvNamedProperty;

/**
 * Describes the attributes of map features: their names, their classes
 * and whether each one is mandatory.
 */
public class IlvAttributeInfoProperty extends IlvNamedProperty {
    /** The name of the property. */
    public static final String NAME = "__AttributeInfo";

    /**
     * Parallel arrays indexed by attribute position; the arrays passed in are stored as given.
     */
    private String[] names;
    private Class[] classes;
    private boolean[] mandatory;

    public IlvAttributeInfoProperty(String[] names, Class[] classes,
                                    boolean[] mandatory) {
        super(NAME);
        this.names = names;
        this.classes = classes;
        this.mandatory = mandatory;
    }

    public IlvNamedProperty copy() {
        // The copy is built from the same three array objects, so changing an element through one
        // property also changes it in the other.
        return new IlvAttributeInfoProperty(names, classes, mandatory);
    }

    public int getAttributesCount() {
        return names.length;
    }

    public String getAttributeName(int i) {
        return names[i];
    }

    public Class getAttributeClass(int i) {
        return classes[i];
    }
}
