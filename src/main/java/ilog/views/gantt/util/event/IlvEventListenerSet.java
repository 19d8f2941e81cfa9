/*
 * Backs the inherited listener collection with a HashSet, so a listener added twice is held once
 * and iteration order is unspecified.
 */
package ilog.views.gantt.util.event;

import java.util.Collection;
import java.util.HashSet;

/**
 * EventListenerCollection implementation based on a HashSet.
 *
 */
public class IlvEventListenerSet
  extends IlvAbstractEventListenerCollection
{
  protected void initListeners() {
    _listeners = new HashSet();
  }

  @SuppressWarnings("unchecked")
  protected Collection cloneListeners() {
    // HashSet.clone makes a shallow copy: the set is new, the listeners in it are shared.
    return (Collection)((HashSet)_listeners).clone();
  }
  
}
