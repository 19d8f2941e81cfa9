package ilog.views.maps.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.jupiter.api.Test;

class IlvCompassTest
{
    @Test
    void followsTheRotationOfItsView()
    {
        IlvManager manager = new IlvManager();
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvManagerView view = new IlvManagerView(manager);
        IlvCompass compass = new IlvCompass();
        compass.setView(view);
        assertEquals(0, compass.getCartographicNorth(), 1e-9);
        // a view turned by 30 degrees: the needle turns back by as much; the map is not projected,
        // so geographic north stays on cartographic north
        double a = Math.toRadians(30);
        view.setTransformer(new IlvTransformer(Math.cos(a), -Math.sin(a), Math.sin(a), Math.cos(a), 5, 7));
        assertEquals(-a, compass.getCartographicNorth(), 1e-6);
        assertEquals(0, compass.getGeographicNorth(), 1e-9);
    }
}
