/*
 * Checks that a compass attached to a view tracks both the view's rotation (cartographic north)
 * and the angle between grid and true north that a projection brings (geographic north). The first
 * test uses an unprojected view; the second uses a transverse Mercator system built field by
 * field, with the view centred on a point east of the central meridian.
 */
package ilog.views.maps.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvProjectionTest;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

class IlvCompassTest
{
    @Test
    void followsTheRotationOfItsView()
    {
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvManagerView view = new IlvManagerView(manager);
        IlvCompass compass = new IlvCompass();
        // Attaching the view lets the compass read its transformer; the identity transformer gives
        // a north of 0.
        compass.setView(view);
        assertEquals(0, compass.getCartographicNorth(), 1e-9);
        // a view turned by 30 degrees: the needle turns back by as much; the map is not projected,
        // so geographic north stays on cartographic north
        double a = Math.toRadians(30);
        // The matrix turns by 30 degrees and adds a translation, which must not change the angle.
        view.setTransformer(new IlvTransformer(Math.cos(a), -Math.sin(a), Math.sin(a), Math.cos(a), 5, 7));
        assertEquals(-a, compass.getCartographicNorth(), 1e-6);
        assertEquals(0, compass.getGeographicNorth(), 1e-9);
    }

    @Test
    void geographicNorthEastOfATransverseMercatorMeridian() throws Exception
    {
        // central meridian 3E on a sphere. The projected system's constructor copies the projection
        // through the licence check: it is made without it and given the fields the constructor sets.
        IlvTransverseMercatorProjection tm =
            IlvProjectionTest.sphere(IlvTransverseMercatorProjection.class, 6370997, 3, 0);
        tm.setScaleFactor(1);
        // The instance is made without running a constructor; the four fields set next are all the
        // compass needs: units and axis names of the base class, and the geographic system and
        // projection of the projected one.
        IlvProjectedCoordinateSystem pcs = new ObjenesisStd().newInstance(IlvProjectedCoordinateSystem.class);
        set(IlvCoordinateSystem.class, pcs, "units", new IlvUnit[] {IlvLinearUnit.METER, IlvLinearUnit.METER});
        set(IlvCoordinateSystem.class, pcs, "axisNames", new String[] {"X", "Y"});
        set(IlvProjectedCoordinateSystem.class, pcs, "geographicCS", IlvGeographicCoordinateSystem.KERNEL);
        set(IlvProjectedCoordinateSystem.class, pcs, "projection", tm);
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(pcs));
        IlvManagerView view = new IlvManagerView(manager);
        // the view on 9E 60N (manager y is the opposite of the system's y)
        IlvCoordinate centre = new IlvCoordinate(Math.toRadians(9), Math.toRadians(60));
        // forward replaces the radians in centre with projected metres, in place.
        tm.forward(centre);
        // Translating by minus the projected x and plus y puts the centre at the view origin,
        // since manager y is opposite.
        view.setTransformer(new IlvTransformer(1, 0, 0, 1, -centre.x, centre.y));
        IlvCompass compass = new IlvCompass();
        compass.setView(view);
        // true north lies anticlockwise of grid north by the convergence, tan g = tan 6 sin 60
        assertEquals(Math.atan(Math.tan(Math.toRadians(6)) * Math.sin(Math.toRadians(60))),
                     compass.getGeographicNorth(), 1e-3);
    }

    /**
     * Sets a field by reflection on the class that declares it, since the fields of the base class
     * are not found through the subclass.
     */
    private static void set(Class<?> c, Object o, String name, Object value) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
