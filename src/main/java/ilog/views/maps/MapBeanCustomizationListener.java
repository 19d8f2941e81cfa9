/*
 * Forwards each bean property customization, just before it is applied, to a Util.BeanState given
 * at construction. The other three callbacks of BeanCustomizationListener do nothing.
 */
package ilog.views.maps;

import ilog.views.util.css.IlvCSSmodel;
import ilog.views.util.css.Util;
import ilog.views.util.css.model.BeanCustomizationListener;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

final class MapBeanCustomizationListener
    implements BeanCustomizationListener {

    private Util.BeanState state;

    /**
     * The field keeps a reference to the caller's state rather than a copy, so every update lands
     * in that same object.
     */
    public MapBeanCustomizationListener(Util.BeanState state) {
        this.state = state;
    }

    public void afterBeanPropertyCustomized(Object bean,
                                            Method setPropertyMethod,
                                            Object[] args,
                                            PropertyDescriptor descr,
                                            int rank) {

    }

    public void beforeBeanCustomized(IlvCSSmodel model,
                                     Object bean,
                                     Object node) {

    }

    public void beforeBeanPropertyCustomized(Object bean,
                                             Method setPropertyMethod,
                                             Object[] args,
                                             PropertyDescriptor descr,
                                             int rank) {
        // This runs before the setter is called, so the state hears about the bean, the property
        // and its rank before the new value is set.
        state.updateState(bean, descr, rank);

    }

    public void afterBeanCustomized(IlvCSSmodel model,
                                    Object bean,
                                    Object node) {

    }
}
