/*
 * Backs the inherited listener collection with an ArrayList, keeping registration order and
 * letting one listener appear more than once.
 */
package ilog.views.gantt.util.event;

import java.util.ArrayList;
import java.util.Collection;

/**
 * EventListenerCollection implementation based on an ArrayList.
 *
 */
public class IlvEventListenerList
  extends IlvAbstractEventListenerCollection
{

  protected void initListeners() {
    _listeners = new ArrayList();
  }

  @SuppressWarnings("unchecked")
  protected Collection cloneListeners() {
    // ArrayList.clone makes a shallow copy: the list is new, the listeners in it are shared.
    return (Collection)((ArrayList)_listeners).clone();
  }  

}
