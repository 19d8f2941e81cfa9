/*
 * One static check behind a private constructor: any row that is not a resource, null included,
 * raises an IllegalArgumentException whose message begins with the row's string form.
 */
package ilog.views.gantt.property;

import ilog.views.gantt.IlvResource;

/**
 * Argument checks of the resource properties.
 */
class IlvResourcePropertyDebug {

	private IlvResourcePropertyDebug() {
	}

	/**
	 * @exception IllegalArgumentException if the row is not a resource.
	 */
	static void checkResource(Object row) {
		if (!(row instanceof IlvResource))
			throw new IllegalArgumentException(row + " is not an IlvResource");
	}
}
