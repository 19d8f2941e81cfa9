/*
 * Checks the unit registry: lookup by abbreviation, conversion through the kernel unit of each
 * kind, and when two units count as equivalent. Registered converters for linear units are checked
 * as well.
 */
package ilog.views.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IlvUnitTest
{
    @Test
    void registeredUnitsConvertByAbbreviation()
    {
        // the lookup ignores case; linear units convert through meters, angular ones through radians
        IlvUnit km = IlvUnit.GetRegisteredUnit("KM");
        assertSame(IlvLinearUnit.KILOMETER, km);
        IlvLinearUnit usFoot = (IlvLinearUnit) IlvUnit.GetRegisteredUnit("us-ft");
        // The US survey foot is exactly 1200/3937 m.
        assertEquals(1200. / 3937., usFoot.getMetersPerUnit(), 1e-15);
        // A mile is 1609.344 m, so 2.5 / 1.609344 miles is 2.5 km; the round trip through the
        // kernel unit must give it back.
        assertEquals(2.5, km.fromKernel(IlvLinearUnit.MI.toKernel(2.5 / 1.609344)), 1e-12);
        IlvUnit grad = IlvUnit.GetRegisteredUnit("grad");
        // 100 grads make a right angle, which reads as 90 degrees.
        assertEquals(90., IlvAngularUnit.DEGREE.fromKernel(grad.toKernel(100.)), 1e-12);
        assertNull(IlvUnit.GetRegisteredUnit("furlong"));
    }

    @Test
    void registeredConvertersFollowTheLinearUnits()
    {
        IlvUnitConverter mi = IlvUnitConverter.GetRegisteredConverter("MI");
        assertEquals(3218.688, mi.toMeters(2), 1e-9);
        assertEquals(2., IlvUnitConverter.GetRegisteredConverter("ft").fromMeters(0.6096), 1e-12);
        // Angular abbreviations have no converter; only linear units do.
        assertNull(IlvUnitConverter.GetRegisteredConverter("deg"));
    }

    @Test
    void unitsAreEquivalentOnlyWithinTheirKindAndSize()
    {
        // Equivalence ignores names: same kind and same size per unit is enough.
        assertTrue(IlvLinearUnit.METER.equivalent(new IlvLinearUnit(1., "metre", "Metre")));
        assertFalse(IlvLinearUnit.METER.equivalent(IlvAngularUnit.RADIAN));
        assertFalse(IlvAngularUnit.DEGREE.equivalent(IlvAngularUnit.GRAD));
    }
}
