/*
 * Drives the styling of a tree of nodes: customize either walks from the root or takes one node,
 * and for each node calls the beans interpretation's customizeNode with the node's pseudo-classes
 * and its bean. A listener installed on the interpretation sees each property about to be set, and
 * for beans registered through setCustomizationWatch it has the state cache record the old value,
 * which restore later writes back. The order of calls matters: a bean must be watched before it is
 * styled, or its old values are not recorded.
 */
package ilog.views.util.css.model;

import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.IlvCSSmodel;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A CSS model that styles the nodes of its tree with the style sheets of its beans
 * interpretation. The values that the style sheets change on the watched beans are recorded, and
 * {@link #restore()} puts them back.
 */
public abstract class IlvAbstractCSSModel implements IlvCSSmodel
{
    /**
     * A cache passed in by the caller may also serve other models; the constructor creates one
     * only when given null.
     */
    private final IlvBeanStateCache stateCache;
    private IlvBeansInterpretation beansInterpreter;
    /**
     * The model that this one is a sub-model of, whose tree holds this model's tree.
     */
    IlvParentCSSModel parentModel;
    /**
     * Membership is by identity, matching how the cache keys beans, so two equal but distinct
     * beans are watched separately.
     */
    private final Set<Object> watches =
        Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /**
     * Records the state of the watched beans before their properties are set.
     */
    private final BeanCustomizationListener recorder = new BeanCustomizationListener()
    {
        public void beforeBeanCustomized(IlvCSSmodel model, Object bean, Object node)
        {
        }

        public void afterBeanCustomized(IlvCSSmodel model, Object bean, Object node)
        {
        }

        public void beforeBeanPropertyCustomized(Object bean, Method setter, Object[] args,
                                                 PropertyDescriptor descr, int rank)
        {
            // Beans that are not watched are still styled but leave nothing in the cache.
            if (watches.contains(bean)) {
                stateCache.updateState(bean, descr, rank);
            }
        }

        public void afterBeanPropertyCustomized(Object bean, Method setter, Object[] args,
                                                PropertyDescriptor descr, int rank)
        {
        }
    };

    /**
     * @param stateCache the cache of the watched beans' states, or <code>null</code> for a new
     *            one.
     */
    public IlvAbstractCSSModel(IlvBeanStateCache stateCache)
    {
        this.stateCache = stateCache != null ? stateCache : new IlvBeanStateCache();
    }

    public IlvBeansInterpretation getBeansInterpreter()
    {
        return beansInterpreter;
    }

    public void setBeansInterpreter(IlvBeansInterpretation beansInterpreter)
    {
        // Moving the recorder off the old interpretation stops it from recording for a model that
        // no longer uses that interpretation; setting the same interpretation again removes the
        // listener and then adds it back.
        if (this.beansInterpreter != null) {
            this.beansInterpreter.removeBeanCustomizationListener(recorder);
        }
        this.beansInterpreter = beansInterpreter;
        if (beansInterpreter != null) {
            beansInterpreter.addBeanCustomizationListener(recorder);
        }
    }

    /**
     * Returns whether the beans interpretation holds style sheets.
     */
    public boolean isStylingEnabled()
    {
        // Styling needs both an interpretation and style sheets on it; without them, customize
        // returns before any hook runs.
        return beansInterpreter != null && beansInterpreter.getStyleSheets() != null;
    }

    /**
     * Returns the predicate that accepts the nodes of this model, used when it is the sub-model
     * of an {@link IlvParentCSSModel}; <code>null</code> here.
     */
    public IlvUnaryPredicate getNodePredicate()
    {
        return null;
    }

    /**
     * Returns the bean that the declarations matching a node customize, or <code>null</code>.
     */
    public abstract Object getBean(Object node);

    /**
     * Styles the whole tree.
     */
    public void customize()
    {
        if (!isStylingEnabled()) {
            return;
        }
        // The hooks bracket the whole pass once, not each node; calling customizeTree directly
        // skips both the hooks and the enabled check.
        beforeCustomizing();
        customizeTree(getRoot());
        afterCustomizing();
    }

    /**
     * Styles one node.
     */
    public void customize(Object node)
    {
        if (!isStylingEnabled()) {
            return;
        }
        beforeCustomizing();
        // Only this node is styled, not its children.
        customizeImpl(node, getCSSPseudoClasses(node));
        afterCustomizing();
    }

    /**
     * Styles a node and the nodes below it.
     */
    public void customizeTree(Object node)
    {
        if (node == null) {
            return;
        }
        // Each node is styled before its children, depth first, and a null node ends that branch
        // at once.
        customizeImpl(node, getCSSPseudoClasses(node));
        Object[] children = getChildrenAsArray(node);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                customizeTree(children[i]);
            }
        }
    }

    /**
     * Applies the declarations that match the node with the given pseudo-classes. If they name a
     * <code>class</code>, a new bean of that class is created and customized; otherwise the
     * node's bean is.
     *
     * @return the customized bean, or <code>null</code>.
     */
    protected Object customizeImpl(Object node, String[] pseudoClasses)
    {
        if (beansInterpreter == null) {
            return null;
        }
        return beansInterpreter.customizeNode(this, node, pseudoClasses, getBean(node));
    }

    protected void beforeCustomizing()
    {
    }

    protected void afterCustomizing()
    {
    }

    /**
     * Sets whether the style sheets' changes to a bean are recorded, so that
     * {@link #restore()} puts its values back.
     */
    public void setCustomizationWatch(Object bean, boolean watch)
    {
        if (watch) {
            watches.add(bean);
        } else {
            watches.remove(bean);
        }
    }

    /**
     * Puts back the recorded values of the watched beans, then undoes the other
     * customizations.
     */
    public void restore()
    {
        // Watched beans stay watched after restore while the cache forgets their values, so a
        // later styling pass records them afresh.
        for (Object bean : watches) {
            stateCache.restoreBean(bean);
        }
        restoreUnwatchedCustomizations();
    }

    /**
     * Undoes the customizations of the beans that are not watched; nothing here.
     */
    protected void restoreUnwatchedCustomizations()
    {
    }
}
