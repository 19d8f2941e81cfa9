package ilog.views.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvFilledEllipse;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapEllipseRing;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvDefaultTextRenderer;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class IlvDefaultFeatureRendererTest {

    /** From degrees to radians: manager coordinates are radians, y pointing down. */
    private static final IlvCoordinateTransformation GEO =
        IlvCoordinateTransformation.CreateTransformation(IlvGeographicCoordinateSystem.WGS84,
                                                         IlvGeographicCoordinateSystem.KERNEL);
    private static final double K = Math.PI / 180;
    private static final double EPS = 1e-5;

    private final IlvDefaultFeatureRenderer renderer = new IlvDefaultFeatureRenderer();

    private IlvGraphic render(IlvMapGeometry geometry) throws Exception {
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(geometry);
        IlvGraphic g = renderer.makeGraphic(feature, GEO);
        assertEquals(geometry, feature.getGeometry(), "the geometry is put back");
        return g;
    }

    private static IlvMapLineString line(double... xy) {
        IlvMapLineString s = new IlvMapLineString();
        s.setStartPoint(new IlvCoordinate(xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            s.lineTo(new IlvCoordinate(xy[i], xy[i + 1]));
        }
        return s;
    }

    /** Checks a box against the degrees of its west, south, east and north sides. */
    private static void assertBox(double west, double south, double east, double north,
                                  IlvRect box) {
        assertEquals(west * K, box.x, EPS);
        assertEquals(-north * K, box.y, EPS);
        assertEquals((east - west) * K, box.width, EPS);
        assertEquals((north - south) * K, box.height, EPS);
    }

    private static void assertCenter(double lon, double lat, IlvRect box) {
        assertEquals(lon * K, box.x + box.width / 2, EPS);
        assertEquals(-lat * K, box.y + box.height / 2, EPS);
    }

    @Test
    void eachKindOfGeometryGoesToItsRenderer() throws Exception {
        IlvGraphic point = render(new IlvMapPoint(new IlvCoordinate(2, 48)));
        assertTrue(point instanceof IlvMarker);
        assertCenter(2, 48, point.boundingBox(null));

        IlvGraphic curve = render(line(0, 10, 20, 30, 40, 20));
        assertTrue(curve instanceof IlvPolyline);
        assertBox(0, 10, 40, 30, curve.boundingBox(null));

        IlvMapPolygon square = new IlvMapPolygon(new IlvMapSegmentRing(line(0, 0, 10, 0, 10, 5, 0, 5, 0, 0)));
        square.addInteriorRing(new IlvMapSegmentRing(line(2, 2, 3, 2, 3, 3, 2, 2)));
        IlvGraphic area = render(square);
        assertTrue(area instanceof IlvGraphicPath);
        assertBox(0, 0, 10, 5, area.boundingBox(null));

        IlvGraphic ellipse = render(new IlvMapPolygon(new IlvMapEllipseRing(
            new IlvMapEllipse(new IlvCoordinate(-4, 6), new IlvCoordinate(4, 2), 0, 0))));
        assertTrue(ellipse instanceof IlvFilledEllipse);
        assertBox(-4, 2, 4, 6, ellipse.boundingBox(null));

        IlvMapMultiPoint points = new IlvMapMultiPoint();
        points.addPoint(new IlvCoordinate(1, 1));
        points.addPoint(new IlvCoordinate(5, -3));
        IlvGraphic multi = render(points);
        assertTrue(multi instanceof IlvGraphicSet);
        assertEquals(2, ((IlvGraphicSet) multi).getCardinal());

        IlvMapImage image = new IlvMapImage();
        image.upperLeftCorner.x = 10;
        image.upperLeftCorner.y = 50;
        image.lowerRightCorner.x = 12;
        image.lowerRightCorner.y = 49;
        image.setImage(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB));
        IlvGraphic icon = render(image);
        assertTrue(icon instanceof IlvIcon);
        assertBox(10, 49, 12, 50, icon.boundingBox(null));

        IlvMapRaster raster = new IlvMapRaster(new IlvCoordinate(0, 1), new IlvCoordinate(2, 0),
                                               2, 1, new short[] {10, 300});
        IlvGraphic rasterIcon = render(raster);
        assertTrue(rasterIcon instanceof IlvIcon, "a raster is not drawn as an area");
        assertBox(0, 0, 2, 1, rasterIcon.boundingBox(null));

        IlvGraphic text = render(new IlvMapText(new IlvCoordinate(3, 4), "Lyon"));
        assertTrue(text instanceof IlvLabel);
        assertCenter(3, 4, text.boundingBox(null));

        IlvMapGeometryCollection collection = new IlvMapGeometryCollection();
        collection.addGeometry(new IlvMapPoint(new IlvCoordinate(0, 0)));
        collection.addGeometry(line(0, 0, 1, 1));
        IlvGraphic set = render(collection);
        assertEquals(2, ((IlvGraphicSet) set).getCardinal());
        assertNull(render(new IlvMapGeometryCollection()));
    }

    @Test
    void arcsFollowTheCircleThroughTheirPoints() throws Exception {
        // the upper half of the circle of radius 10 around (0, 0)
        IlvMapArcString arc = new IlvMapArcString(new IlvCoordinate(-10, 0));
        arc.arcTo(new IlvCoordinate(0, 10), new IlvCoordinate(10, 0));
        assertBox(-10, 0, 10, 10, render(arc).boundingBox(null));

        IlvDefaultCurveRenderer general = (IlvDefaultCurveRenderer) renderer.getCurveRenderer();
        general.setUsingGeneralPath(true);
        general.getLineRenderingStyle().setLineWidth(0);
        IlvMapArcString lower = new IlvMapArcString(new IlvCoordinate(10, 0));
        lower.arcTo(new IlvCoordinate(0, -10), new IlvCoordinate(-10, 0));
        IlvGraphic path = render(lower);
        assertTrue(path instanceof IlvGeneralPath);
        IlvRect box = path.boundingBox(null);
        assertEquals(-10 * K, box.x, 1e-3);
        assertEquals(0, box.y, 1e-3);
        assertEquals(20 * K, box.width, 1e-3);
        assertEquals(10 * K, box.height, 1e-3);
    }

    @Test
    void aRendererRefusesOtherGeometries() {
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(new IlvMapText(new IlvCoordinate(0, 0), "x"));
        assertThrows(IlvMapRenderException.class,
                     () -> renderer.getPointRenderer().makeGraphic(feature, GEO));
        assertThrows(IlvMapRenderException.class,
                     () -> renderer.getAreaRenderer().makeGraphic(feature, GEO));
        feature.setGeometry(new IlvMapGeometry() { });
        assertThrows(IlvMapRenderException.class, () -> renderer.makeGraphic(feature, GEO));
    }

    @Test
    void aTextRendererReadWithoutAStyleKeepsItsColour() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes);
        out.write("textColor", Color.red);
        out.flush();
        IlvDefaultTextRenderer text = new IlvDefaultTextRenderer(
            new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(Color.red, text.getTextColor());
    }
}
