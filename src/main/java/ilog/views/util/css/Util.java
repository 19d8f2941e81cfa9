/*
 * Holds BeanState, which remembers, per bean by identity, the first value each readable property
 * had before styling, then writes those values back through the setters and forgets them. Both
 * methods synchronize on the instance, so recording and restoring never interleave.
 */
package ilog.views.util.css;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the style engine.
 */
public final class Util
{
    private Util()
    {
    }

    /**
     * Records the values that bean properties had before the style sheets changed them, so that
     * they can be put back.
     */
    public static class BeanState
    {
        /**
         * Keys are compared by identity, so beans that are equal but distinct are kept apart; the
         * inner LinkedHashMap restores properties in the order they were first set.
         */
        private final Map<Object, Map<PropertyDescriptor, Object>> states =
            new IdentityHashMap<Object, Map<PropertyDescriptor, Object>>();

        /**
         * Records the current value of a property that is about to be set, unless a value is
         * already recorded for it. Properties that cannot be read are not recorded.
         *
         * @param rank the priority of the style sheet that sets the property.
         */
        public synchronized void updateState(Object bean, PropertyDescriptor descr, int rank)
        {
            Map<PropertyDescriptor, Object> state = states.get(bean);
            if (state == null) {
                state = new LinkedHashMap<PropertyDescriptor, Object>();
                states.put(bean, state);
            }
            Method getter = descr.getReadMethod();
            // Only the first value is kept, so a property set by several style sheets is restored
            // to its value from before any of them; rank plays no part in this.
            if (getter == null || state.containsKey(descr)) {
                return;
            }
            try {
                state.put(descr, getter.invoke(bean));
            } catch (Exception e) {
                // An unreadable value cannot be restored.
            }
        }

        /**
         * Puts back the recorded values of the bean and forgets them.
         */
        public synchronized void restoreBean(Object bean)
        {
            Map<PropertyDescriptor, Object> state = states.remove(bean);
            if (state == null) {
                return;
            }
            for (Iterator<Map.Entry<PropertyDescriptor, Object>> it = state.entrySet().iterator();
                 it.hasNext();) {
                Map.Entry<PropertyDescriptor, Object> entry = it.next();
                try {
                    // A property with no setter throws here and is only reported on standard
                    // error, so the remaining properties are still restored.
                    entry.getKey().getWriteMethod().invoke(bean, entry.getValue());
                } catch (Exception e) {
                    System.err.println("CSS: cannot restore " + entry.getKey().getName()
                                       + " of " + bean + ": " + e);
                }
            }
        }
    }
}
