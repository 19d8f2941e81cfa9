/*
 * Takes no arguments, so resources from two calls are distinct objects that share the same ID and
 * name until one is changed.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvResourceFactory;

/**
 * A trivial factory that creates instances of <code>IlvSimpleResource</code>
 * whose ID and name are the string <code>"New Resource"</code>.
 *
 * @see IlvSimpleResource
 */
public class IlvSimpleResourceFactory
    implements IlvResourceFactory {

    /**
     * Creates an instance of <code>IlvSimpleResource</code>.
     */
    public IlvResource createResource() {
        return new IlvSimpleResource("New Resource", "New Resource");
    }
}
