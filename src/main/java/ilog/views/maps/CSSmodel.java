/*
 * Answers CSS queries by casting each node to Node and reading its name, display label, geometry
 * type and attribute values. There is no tree, so getRoot and getChildrenAsArray return null, and
 * nodes have no pseudo-classes.
 */
package ilog.views.maps;

import ilog.views.util.css.IlvCSSmodel;

/**
 * The CSS model of the map CSS renderer. Its nodes are {@link Node}
 * objects, each one standing alone: the type of a node is the renderer
 * type, its identifier the node label, its CSS class the short class name
 * of the feature geometry (such as <code>IlvMapPoint</code>) and its
 * attributes the feature attributes, in their text form.
 */
final class CSSmodel implements IlvCSSmodel {
    CSSmodel() {
    }

    public Object getRoot() {
        return null;
    }

    public Object[] getChildrenAsArray(Object node) {
        return null;
    }

    /**
     * An object that is not a Node throws ClassCastException in every per-node query.
     */
    public String getType(Object node) {
        return ((Node) node).getName();
    }

    public String getID(Object node) {
        return ((Node) node).getDisplayLabel();
    }

    public String getCSSclasses(Object node) {
        return ((Node) node).getGeometryType();
    }

    public String[] getCSSPseudoClasses(Object node) {
        return null;
    }

    public Object getValueAsObject(Object node, String name) {
        return ((Node) node).getAttributeValue(name);
    }
}
