/*
 * Checks the conversion between map scales and view zoom. Setting a scale needs the manager to
 * hold a coordinate system, and the zoom it produces follows from the size of a screen pixel. A
 * scale visibility filter turns its scale limits into zoom factors in the same way.
 */
package ilog.views.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import org.junit.jupiter.api.Test;

class IlvScaleControllerTest
{
    static {
        // the controller reads it when it loads, to use its default screen instead of AWT's
        if (java.awt.GraphicsEnvironment.isHeadless())
            System.setProperty("java.awt.headless", "true");
    }

    @Test
    void scaleOfAGeoreferencedView()
    {
        IlvManager manager = new IlvManager();
        IlvManagerView view = new IlvManagerView(manager);
        // With no coordinate system on the manager yet, the view has no ground units, so setting a
        // scale is refused.
        assertThrows(IllegalArgumentException.class, () -> IlvScaleController.SetScale(view, 1e-6f, false));
        // a view in WGS84 degrees: one degree is 111319.5 m at the equator
        manager.setNamedProperty(new IlvCoordinateSystemProperty(IlvGeographicCoordinateSystem.WGS84));
        IlvScaleController.SetScale(view, 1e-6f, false);
        assertEquals(1e-6f, IlvScaleController.GetScale(view), 1e-12f);
        // At scale 1e-6, one degree (111319.5 m) becomes 0.111 m, or 111.3 mm, on screen. Dividing
        // by the pixel size in mm gives pixels per degree, which must equal the transformer's
        // linear zoom, the square root of its determinant.
        assertEquals(1e-6 * 6378137 * Math.PI / 180 * 1000 / IlvScaleController.GetScreenPixelSizeMM(),
                     Math.sqrt(view.getTransformer().getDeterminant()), 1e-2);
    }

    @Test
    void visibilityFilterScalesBecomeZoomFactors()
    {
        // A minimum of -1 is kept as given; the maximum is stored as a scale and also turned into
        // a zoom factor for kilometres.
        IlvScaleVisibilityFilter filter = new IlvScaleVisibilityFilter(-1, 2e-5f, IlvLinearUnit.KILOMETER);
        assertEquals(-1, filter.getMinScale());
        assertEquals(2e-5f, filter.getMaxScale(), 1e-11f);
        assertEquals(IlvScaleController.GetZoomFactor(2e-5f, IlvLinearUnit.KILOMETER), filter.getMaxZoomFactor(), 1e-3);
        filter.setMinScale(1e-6f);
        assertEquals(1e-6f, filter.getMinScale(), 1e-12f);
    }
}
