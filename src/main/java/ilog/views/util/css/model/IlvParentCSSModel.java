/*
 * Builds a model from a tree of IlvAbstractCSSNode objects and hands every other object to the
 * first sub-model whose predicate accepts it. getChildrenAsArray appends each sub-model's root to
 * the children of the node it hangs under, so a walk from getRoot reaches sub-model nodes and
 * IlvBeansInterpretation finds their ancestors here. The three sub-model lists run in parallel by
 * index, and addSubModel sets the sub-model's parentModel and interpreter, which
 * setBeansInterpreter keeps in step later. Nodes of this tree report no classes, pseudo-classes or
 * attributes, so only type, id and '*' selectors can match them.
 */
package ilog.views.util.css.model;

import ilog.views.util.collections.IlvUnaryPredicate;

import java.util.ArrayList;
import java.util.List;

/**
 * A CSS model whose tree is made of {@link IlvAbstractCSSNode}s, under which sub-models hang
 * their own trees. The nodes that a sub-model's predicate accepts belong to that sub-model.
 */
public class IlvParentCSSModel extends IlvAbstractCSSModel
{
    private IlvAbstractCSSNode root;
    /**
     * Parallel lists: index i holds the parent node, sub-model and predicate of one registration.
     */
    private final List<IlvAbstractCSSNode> subParents = new ArrayList<IlvAbstractCSSNode>();
    private final List<IlvAbstractCSSModel> subModels = new ArrayList<IlvAbstractCSSModel>();
    private final List<IlvUnaryPredicate> subPredicates = new ArrayList<IlvUnaryPredicate>();

    public IlvParentCSSModel(IlvBeanStateCache stateCache)
    {
        super(stateCache);
    }

    public void setRoot(IlvAbstractCSSNode root)
    {
        this.root = root;
    }

    public Object getRoot()
    {
        return root;
    }

    /**
     * Hangs the tree of a sub-model under a node.
     *
     * @param owns accepts the nodes that belong to the sub-model.
     */
    public void addSubModel(IlvAbstractCSSNode parent, IlvAbstractCSSModel model,
                            IlvUnaryPredicate owns)
    {
        subParents.add(parent);
        subModels.add(model);
        subPredicates.add(owns);
        // With parentModel set, the style engine climbs to this model and looks for ancestors in
        // its tree.
        model.parentModel = this;
        // The sub-model shares the current interpreter; later calls to setBeansInterpreter pass
        // the new one on again.
        model.setBeansInterpreter(getBeansInterpreter());
    }

    /**
     * Returns the sub-model that a node or bean belongs to, or <code>null</code>.
     */
    protected IlvAbstractCSSModel getSubModel(Object bean)
    {
        // Predicates are tried in order of registration, so the first accepting sub-model owns the
        // object.
        for (int i = 0; i < subModels.size(); i++) {
            if (subPredicates.get(i).evaluate(bean)) {
                return subModels.get(i);
            }
        }
        return null;
    }

    /**
     * Sets the customization watches before the first styling; nothing here.
     */
    protected void initCustomizationWatches()
    {
    }

    public void setBeansInterpreter(IlvBeansInterpretation beansInterpreter)
    {
        super.setBeansInterpreter(beansInterpreter);
        for (IlvAbstractCSSModel model : subModels) {
            model.setBeansInterpreter(beansInterpreter);
        }
    }

    public void customize()
    {
        // Watches are set only when styling is enabled, and always before the superclass styles.
        if (isStylingEnabled()) {
            initCustomizationWatches();
        }
        super.customize();
    }

    public void customize(Object node)
    {
        // Nodes of this tree are never handed on; another object goes to its sub-model, or to the
        // superclass when none accepts it.
        IlvAbstractCSSModel model = node instanceof IlvAbstractCSSNode ? null : getSubModel(node);
        if (model != null) {
            model.customize(node);
        } else {
            super.customize(node);
        }
    }

    public void customizeTree(Object node)
    {
        IlvAbstractCSSModel model = node instanceof IlvAbstractCSSNode ? null : getSubModel(node);
        if (model != null) {
            model.customizeTree(node);
        } else {
            super.customizeTree(node);
        }
    }

    public void restore()
    {
        // Sub-models are restored after this model, in order of registration.
        super.restore();
        for (IlvAbstractCSSModel model : subModels) {
            model.restore();
        }
    }

    public Object[] getChildrenAsArray(Object node)
    {
        // Objects outside this tree ask their sub-model; null when none accepts them.
        if (!(node instanceof IlvAbstractCSSNode)) {
            IlvAbstractCSSModel model = getSubModel(node);
            return model != null ? model.getChildrenAsArray(node) : null;
        }
        // A copy, so appending sub-model roots leaves the node's own list unchanged; a node
        // without children gives an empty array, not null.
        List<Object> children = new ArrayList<Object>(((IlvAbstractCSSNode) node).getChildren());
        for (int i = 0; i < subModels.size(); i++) {
            Object subRoot = subModels.get(i).getRoot();
            // Identity test on the parent; a sub-model without a root adds nothing, and several
            // sub-models may hang under one node in order of registration.
            if (subParents.get(i) == node && subRoot != null) {
                children.add(subRoot);
            }
        }
        return children.toArray();
    }

    public Object getBean(Object node)
    {
        if (node instanceof IlvAbstractCSSNode) {
            return ((IlvAbstractCSSNode) node).getBean();
        }
        IlvAbstractCSSModel model = getSubModel(node);
        return model != null ? model.getBean(node) : null;
    }

    public String getType(Object node)
    {
        if (node instanceof IlvAbstractCSSNode) {
            return ((IlvAbstractCSSNode) node).getType();
        }
        IlvAbstractCSSModel model = getSubModel(node);
        return model != null ? model.getType(node) : null;
    }

    public String getID(Object node)
    {
        if (node instanceof IlvAbstractCSSNode) {
            return ((IlvAbstractCSSNode) node).getID();
        }
        IlvAbstractCSSModel model = getSubModel(node);
        return model != null ? model.getID(node) : null;
    }

    public String getCSSclasses(Object node)
    {
        // Nodes of this tree give null, so '.class' selectors never match them; pseudo-classes
        // below behave the same.
        IlvAbstractCSSModel model = node instanceof IlvAbstractCSSNode ? null : getSubModel(node);
        return model != null ? model.getCSSclasses(node) : null;
    }

    public String[] getCSSPseudoClasses(Object node)
    {
        IlvAbstractCSSModel model = node instanceof IlvAbstractCSSNode ? null : getSubModel(node);
        return model != null ? model.getCSSPseudoClasses(node) : null;
    }

    public Object getValueAsObject(Object node, String name)
    {
        IlvAbstractCSSModel model = node instanceof IlvAbstractCSSNode ? null : getSubModel(node);
        // Also the source of '@name' values and [attribute] tests, both null for nodes of this
        // tree.
        return model != null ? model.getValueAsObject(node, name) : null;
    }
}
