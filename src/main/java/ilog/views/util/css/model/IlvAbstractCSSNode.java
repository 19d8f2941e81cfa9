/*
 * Base of the nodes that IlvParentCSSModel builds its tree from: subclasses supply the bean, type
 * and identifier, and the children added here are the children that model reports for the node.
 */
package ilog.views.util.css.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of an {@link IlvParentCSSModel}: it stands for a bean under a CSS type and
 * identifier.
 */
public abstract class IlvAbstractCSSNode
{
    /**
     * Kept in order of addition; addChild checks neither null nor duplicates.
     */
    private final List<IlvAbstractCSSNode> children = new ArrayList<IlvAbstractCSSNode>();

    /**
     * Returns the bean that the declarations matching this node customize.
     */
    public abstract Object getBean();

    /**
     * Returns the CSS type of this node.
     */
    public abstract String getType();

    /**
     * Returns the CSS identifier of this node.
     */
    public abstract String getID();

    public void addChild(IlvAbstractCSSNode child)
    {
        children.add(child);
    }

    /**
     * Returns the live list; IlvParentCSSModel copies it before appending sub-model roots.
     */
    List<IlvAbstractCSSNode> getChildren()
    {
        return children;
    }
}
