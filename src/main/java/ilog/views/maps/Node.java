/*
 * Wraps a map feature with a name and a label, and answers two queries about that feature. One
 * returns an attribute value as text, looked up by attribute name. The other returns the short
 * class name of the feature's geometry. Both queries return null when no feature is set.
 */
package ilog.views.maps;

final class Node {

    String       name;
    String       label;
    IlvMapFeature feature;

    Node(String name, IlvMapFeature feature) {
        this.name = name;
        this.feature = feature;
    }

    String getName() {
        return name;
    }

    /**
     * The constructor sets only the name and the feature, so this stays null until setLabel is
     * called.
     */
    String getDisplayLabel() {
        return getLabel();
    }

    String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setName(String name) {
        this.name = name;
    }

    void setFeature(IlvMapFeature feature) {
        this.feature = feature;
    }

    String getAttributeValue(String name) {
        if (feature == null) {
            return null;
        }
        IlvAttributeInfoProperty aProp = feature.getAttributeInfo();
        IlvAttributeProperty infos = feature.getAttributes();
        int nb = aProp.getAttributesCount();
        for (int i = 0; i < nb; i++) {
            // The index found in the attribute info is used to read the value from the attribute
            // property, so the two are taken to list attributes in the same order. The first name
            // that matches wins.
            if (aProp.getAttributeName(i).equals(name)) {
                return infos.getValue(i).toString();
            }
        }
        return null;
    }

    String getGeometryType() {
        if (feature == null) {
            return null;
        }
        IlvMapGeometry geom = feature.getGeometry();
        if (geom == null) {
            return null;
        }
        String cname = geom.getClass().getName();
        // For example, a geometry class a.b.Point gives Point. A class in no package has no dot
        // and is returned whole.
        int sepIdx = cname.lastIndexOf('.');
        if (sepIdx == -1) {
            return cname;
        } else {
            return cname.substring(sepIdx + 1);
        }
    }
}
