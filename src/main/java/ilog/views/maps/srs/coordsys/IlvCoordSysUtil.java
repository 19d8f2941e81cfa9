/*
 * Package helpers for building coordinate systems, currently one that fills a unit array.
 */
package ilog.views.maps.srs.coordsys;

import ilog.views.maps.IlvUnit;

/**
 * Helpers of the coordinate systems.
 */
class IlvCoordSysUtil {
    private IlvCoordSysUtil() {
    }

    /**
     * Returns an array of n times the same unit.
     */
    static IlvUnit[] createUnitArray(int n, IlvUnit unit) {
        // Every slot holds the same unit reference. For example, n = 0 gives an empty array, and a
        // negative n throws NegativeArraySizeException.
        IlvUnit[] units = new IlvUnit[n];
        for (int i = 0; i < n; i++)
            units[i] = unit;
        return units;
    }
}
