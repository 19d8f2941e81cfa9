package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSSmodel;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Told by {@link IlvBeansInterpretation} about each bean it styles and each property it sets.
 */
public interface BeanCustomizationListener
{
    /**
     * Called before the declarations that match <code>node</code> are applied to the bean.
     */
    void beforeBeanCustomized(IlvCSSmodel model, Object bean, Object node);

    /**
     * Called after the declarations that match <code>node</code> are applied to the bean.
     */
    void afterBeanCustomized(IlvCSSmodel model, Object bean, Object node);

    /**
     * Called before a property is set.
     *
     * @param args the arguments of the setter.
     * @param rank the priority of the style sheet that sets the property (0 is the highest).
     */
    void beforeBeanPropertyCustomized(Object bean, Method setter, Object[] args,
                                      PropertyDescriptor descr, int rank);

    /**
     * Called after a property is set.
     */
    void afterBeanPropertyCustomized(Object bean, Method setter, Object[] args,
                                     PropertyDescriptor descr, int rank);
}
