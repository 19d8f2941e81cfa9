package ilog.views.util.css;

/**
 * The tree of nodes that style sheets are matched against. Selectors test a node's type,
 * identifier, CSS classes, pseudo-classes and attribute values; descendant and child selectors
 * follow the tree from its root.
 */
public interface IlvCSSmodel
{
    /**
     * Returns the root node of the tree, or <code>null</code>.
     */
    Object getRoot();

    /**
     * Returns the children of a node, or <code>null</code> if it has none.
     */
    Object[] getChildrenAsArray(Object node);

    /**
     * Returns the type of a node, matched by type selectors such as <code>activity</code>.
     */
    String getType(Object node);

    /**
     * Returns the identifier of a node, matched by <code>#id</code> selectors.
     */
    String getID(Object node);

    /**
     * Returns the CSS classes of a node, separated by spaces or commas, or <code>null</code>.
     */
    String getCSSclasses(Object node);

    /**
     * Returns the pseudo-classes of a node, matched by <code>:name</code> selectors.
     */
    String[] getCSSPseudoClasses(Object node);

    /**
     * Returns the value of an attribute of a node, matched by <code>[name=value]</code>
     * selectors and read by <code>@name</code> in declaration values.
     */
    Object getValueAsObject(Object node, String name);
}
