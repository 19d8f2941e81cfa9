/*
 * Checks the MapInfo interchange reader, which pairs a graphics file with a data file. It reads
 * the header (delimiter, charset, coordinate system, bounds, columns) and then, for each object, a
 * geometry, a style stored as a named feature property, and one data record turned into typed
 * attributes. Further tests cover an empty last field, brushes left alone by the feature renderer,
 * headers and objects that are refused, and Earth coordinates that need a projection.
 */
package ilog.views.maps.format.midmif;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.graphic.IlvMarker;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapEllipse;
import ilog.views.maps.geometry.IlvMapEllipseRing;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.rendering.IlvMapAreaRenderingStyle;
import ilog.views.maps.rendering.IlvMapLineRenderingStyle;
import ilog.views.maps.rendering.IlvMapPointRenderingStyle;
import ilog.views.maps.rendering.IlvMapTextRenderingStyle;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.util.java2d.IlvPattern;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvMIDMIFReaderTest {

    @TempDir
    Path dir;

    /**
     * Comma delimiter, Windows Latin 1 charset, a non-earth system in metres bounded by (-10, 40)
     * and (10, 60), and four columns of char, integer, decimal and logical types.
     */
    private static final String HEADER =
        "Version 300\nCharset \"WindowsLatin1\"\nDelimiter \",\"\n"
        + "CoordSys NonEarth Units \"m\" Bounds (-10, 40) (10, 60)\n"
        + "Columns 4\n  Name Char(20)\n  Pop Integer\n  Area Decimal(8,2)\n  Big Logical\nData\n";

    /**
     * Nine objects, matched in order with the nine data records; the indented lines after an
     * object set its pen, brush, symbol or font.
     */
    private static final String DATA =
        "Point 2 48\n    Symbol (34,16711680,12)\n"
        + "Line 0 0 1 1\n    Pen (3,2,255)\n"
        + "Pline Multiple 2\n  2\n0 0\n1 0\n  3\n0 1\n1 1\n2 2\n    Pen (1,1,0)\n"
        // an outer ring, its hole, and another polygon
        + "Region 3\n  5\n0 0\n10 0\n10 10\n0 10\n0 0\n  4\n2 2\n3 2\n3 3\n2 2\n"
        + "  4\n20 20\n21 20\n21 21\n20 20\n    Pen (1,2,0)\n    Brush (5,65280,16777215)\n"
        + "Arc 0 0 4 2\n  90 180\n"
        + "Text \"Zürich\"\n    8 47 9 48\n    Font (\"Serif\",3,10,255,16777215)\n"
        + "    Justify Center\n    Angle 15\n"
        + "Rect 0 0 2 1\n    Brush (1,0)\n"
        + "Roundrect 0 0 4 2 1\n"
        + "Ellipse 0 0 4 2\n";

    private File write(String name, String text) throws IOException {
        File f = dir.resolve(name).toFile();
        // Both files are written in windows-1252, so ü is a single byte that the reader must
        // decode with the charset named in the header.
        Files.write(f.toPath(), text.getBytes(Charset.forName("windows-1252")));
        return f;
    }

    private IlvMIDMIFReader reader() throws IOException {
        File mif = write("a.mif", HEADER + DATA);
        // Nine records for nine objects; the second leaves the integer column empty.
        File mid = write("a.mid", "\"Lyon\",516092,47.87,\"F\"\n\"Zürich\",,87.88,\"T\"\n"
                         + "\"c\",3,1,\"T\"\n\"d\",4,1,\"T\"\n\"e\",5,1,\"T\"\n\"f\",6,1,\"T\"\n"
                         + "\"g\",7,1,\"T\"\n\"h\",8,1,\"T\"\n\"i\",9,1,\"T\"\n");
        return new IlvMIDMIFReader(mif.getPath(), mid.getPath());
    }

    @Test
    void readsTheObjectsWithTheirStylesAndAttributes() throws IOException {
        IlvMIDMIFReader reader = reader();
        IlvMIFReader mif = reader.getMIFReader();
        assertEquals(',', mif.getDelimiter());
        assertEquals("windows-1252", mif.getJavaCharset());
        // NonEarth gives no coordinate system, yet the bounds still set the corners: upper left
        // (-10, 60) and lower right y 40.
        assertNull(reader.getCoordinateSystem());
        assertEquals(-10, reader.getUpperLeftCorner().x);
        assertEquals(60, reader.getUpperLeftCorner().y);
        assertEquals(40, reader.getLowerRightCorner().y);
        assertInstanceOf(IlvMIFFeatureRenderer.class, reader.getDefaultFeatureRenderer());

        IlvMapFeature point = reader.getNextFeature();
        // Ids count the objects from 0.
        assertEquals(0, point.getId());
        IlvCoordinate p = ((IlvMapPoint)point.getGeometry()).getPoint();
        assertEquals(2, p.x);
        assertEquals(48, p.y);
        // The symbol becomes a point style under this property name; the assertions expect a
        // filled circle, red, of size 12.
        IlvMapPointRenderingStyle symbol =
            (IlvMapPointRenderingStyle)point.getProperty("MIFSymbolStyle");
        assertEquals(IlvMarker.FILLED_CIRCLE, symbol.getMarkerType());
        assertEquals(Color.red, symbol.getMarkerColor());
        assertEquals(12, symbol.getMarkerSize());
        assertEquals("Lyon", ((IlvStringAttribute)point.getAttributes().getAttribute(0)).getString());
        assertEquals(516092,
                     ((IlvIntegerAttribute)point.getAttributes().getAttribute(1)).getValue());
        assertEquals(47.87,
                     ((IlvDoubleAttribute)point.getAttributes().getAttribute(2)).getValue(), 1e-9);
        // The logical "F" reads as false.
        assertFalse(((IlvBooleanAttribute)point.getAttributes().getAttribute(3)).isTrue());

        IlvMapFeature line = reader.getNextFeature();
        assertEquals(2, ((IlvMapLineString)line.getGeometry()).getPointCount());
        IlvMapLineRenderingStyle pen = (IlvMapLineRenderingStyle)line.getProperty("MIFPenStyle");
        assertEquals(Color.blue, pen.getForeground());
        assertEquals(3, pen.getLineWidth());
        // Only a pen was given, so the line has no brush property at all.
        assertNull(line.getProperty("MIFBrushStyle"));
        // the second record: an empty integer, a name in the charset of the files
        assertNull(line.getAttributes().getAttribute(1));
        assertEquals("Zürich", ((IlvStringAttribute)line.getAttributes().getAttribute(0)).getString());

        IlvMapFeature pline = reader.getNextFeature();
        IlvMapMultiCurve curves = (IlvMapMultiCurve)pline.getGeometry();
        // Multiple 2 yields two line strings, of 2 and 3 points.
        assertEquals(2, curves.getCardinal());
        assertEquals(3, ((IlvMapLineString)curves.getCurve(1)).getPointCount());
        // pattern 1 draws nothing
        assertEquals(0, ((IlvMapLineRenderingStyle)pline.getProperty("MIFPenStyle"))
                     .getForeground().getAlpha());

        IlvMapFeature region = reader.getNextFeature();
        // The three rings make two polygons: the second ring lies inside the first and becomes its
        // hole, and the third, outside it, a polygon of its own.
        IlvMapMultiArea areas = (IlvMapMultiArea)region.getGeometry();
        assertEquals(2, areas.getCardinal());
        IlvMapPolygon outer = (IlvMapPolygon)areas.getArea(0);
        assertEquals(1, outer.getInteriorRingCount());
        assertEquals(0, ((IlvMapPolygon)areas.getArea(1)).getInteriorRingCount());
        IlvMapAreaRenderingStyle brush =
            (IlvMapAreaRenderingStyle)region.getProperty("MIFBrushStyle");
        assertTrue(brush.isFillingObject());
        assertEquals(Color.green, brush.getFillColor());
        assertEquals(IlvPattern.BACK_DIAGONAL, brush.getFillPattern().getType());
        assertEquals(Color.white, brush.getFillPattern().getBackground());

        // The box 0 0 4 2 puts the upper left corner at the larger y, 2, since y grows upwards in
        // these coordinates.
        IlvMapEllipse arc = (IlvMapEllipse)reader.getNextFeature().getGeometry();
        assertEquals(0, arc.getUpperLeftCorner().x);
        assertEquals(2, arc.getUpperLeftCorner().y);
        assertEquals(4, arc.getLowerRightCorner().x);
        // The angles are kept in degrees, as written.
        assertEquals(90, arc.getBeginningAngle());
        assertEquals(180, arc.getEndingAngle());

        IlvMapFeature text = reader.getNextFeature();
        IlvMapText t = (IlvMapText)text.getGeometry();
        assertEquals("Zürich", t.getText());
        // The rectangle starts at the first corner given, 8 47.
        assertEquals(8, t.getRectangle().x);
        assertEquals(47, t.getRectangle().y);
        IlvMapTextRenderingStyle font = (IlvMapTextRenderingStyle)text.getProperty("MIFTextStyle");
        // The style value in the font clause reads as bold and italic together.
        assertEquals(Font.BOLD | Font.ITALIC, font.getFont().getStyle());
        assertEquals(10, font.getFont().getSize());
        assertEquals(Color.blue, font.getFillPaint());
        assertEquals(Color.white, font.getBackgroundPaint());

        IlvMapFeature rect = reader.getNextFeature();
        IlvMapPolygon r = (IlvMapPolygon)rect.getGeometry();
        assertEquals(5, ((IlvMapLineString)r.getExteriorRing().getOutline()).getPointCount());
        // A brush whose pattern is 1 leaves the area unfilled.
        assertFalse(((IlvMapAreaRenderingStyle)rect.getProperty("MIFBrushStyle")).isFillingObject());

        IlvMapPolygon round = (IlvMapPolygon)reader.getNextFeature().getGeometry();
        IlvMapCurveString outline = (IlvMapCurveString)round.getExteriorRing().getOutline();
        // four sides and four corners
        assertEquals(8, outline.getSegmentCount());
        // The outline starts at (3.5, 2), half a unit in from the right end of the top edge.
        assertEquals(3.5, outline.getStartPoint().x, 1e-9);
        assertEquals(2, outline.getStartPoint().y, 1e-9);
        assertTrue(round.getExteriorRing().contains(new IlvCoordinate(2, 1)));
        // (0.02, 0.02) is inside the box but cut off by the rounded corner.
        assertFalse(round.getExteriorRing().contains(new IlvCoordinate(0.02, 0.02)));

        IlvMapPolygon ellipse = (IlvMapPolygon)reader.getNextFeature().getGeometry();
        // An ellipse becomes a polygon whose outer ring is the ellipse itself.
        assertInstanceOf(IlvMapEllipseRing.class, ellipse.getExteriorRing());

        // After the ninth object the reader returns null.
        assertNull(reader.getNextFeature());
        reader.dispose();
    }

    @Test
    void readsARecordWhoseLastFieldIsEmpty() throws IOException {
        File mif = write("a.mif", HEADER + "Point 2 48\n");
        // Nothing follows the final comma; the empty field must read as a null attribute rather
        // than fail.
        File mid = write("a.mid", "\"Lyon\",516092,47.87,\n");
        IlvMIDMIFReader reader = new IlvMIDMIFReader(mif.getPath(), mid.getPath());
        assertNull(reader.getNextFeature().getAttributes().getAttribute(3));
        reader.dispose();
    }

    @Test
    void anAreaWithoutBrushLeavesTheBrushOfAnEarlierAreaAlone() throws Exception {
        IlvMIFFeatureRenderer renderer = new IlvMIFFeatureRenderer();
        IlvMapAreaRenderingStyle brush = new IlvMapAreaRenderingStyle();
        IlvMapFeature filled = square();
        filled.setProperty("MIFBrushStyle", brush);
        // One renderer draws both features; the second has no brush property, and the first
        // feature's brush must still be filling afterwards.
        renderer.makeGraphic(filled, null);
        renderer.makeGraphic(square(), null);
        assertTrue(brush.isFillingObject());
    }

    /**
     * Builds a polygon feature on a closed ring of three corners, the first point repeated, with
     * no style properties.
     */
    private static IlvMapFeature square() {
        IlvMapLineString ring = new IlvMapLineString();
        ring.addPoint(new IlvCoordinate(0, 0));
        ring.addPoint(new IlvCoordinate(1, 0));
        ring.addPoint(new IlvCoordinate(1, 1));
        ring.addPoint(new IlvCoordinate(0, 0));
        IlvMapFeature f = new IlvMapFeature();
        f.setGeometry(new IlvMapPolygon(new IlvMapSegmentRing(ring)));
        return f;
    }

    @Test
    void rejectsABadHeader() throws IOException {
        // Each header is wrong in one way and must fail in the constructor: no Data line, a Blob
        // column, a Palette clause, and a projection list holding x.
        for (String header : new String[] {"Version 300\nColumns 1\n  n Char(10)\n",
                                           "Version 300\nColumns 1\n  n Blob\nData\n",
                                           "Version 300\nPalette 2\nData\n",
                                           "Version 300\nCoordSys Earth Projection 1, x\nData\n"}) {
            File mif = write("bad.mif", header);
            // The header is the failure message, to tell which one passed.
            assertThrows(IlvMapFormatException.class, () -> new IlvMIFReader(mif.getPath()),
                         header);
        }
        // A header that parses is accepted; the faulty object only fails when the features are
        // read.
        File mif = write("bad.mif", "Version 300\nColumns 1\n  n Char(10)\nData\nCircle 1 2 3\n");
        IlvMIFReader reader = new IlvMIFReader(mif.getPath());
        assertThrows(IlvMapFormatException.class, reader::getNextFeature);
        reader.dispose();
    }

    @Test
    void earthFeaturesNeedTheirProjection() throws IOException {
        // An Earth system is read as geographic coordinates and makes the reader georeferenced,
        // though no feature has been read yet.
        File mif = write("earth.mif", "Version 300\nCoordSys Earth Projection 1, 104\nData\n"
                         + "Point 2 48\n");
        IlvMIFReader reader = new IlvMIFReader(mif.getPath());
        assertInstanceOf(IlvGeographicCoordinateSystem.class, reader.getCoordinateSystem());
        assertTrue(reader.isGeoreferenced());
        // the feature makes the projection of its coordinate system, which the licence check
        // refuses
        assertThrows(SecurityException.class, reader::getNextFeature);
        reader.dispose();
    }
}
