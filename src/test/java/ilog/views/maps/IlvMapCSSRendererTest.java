/*
 * Checks that a style-sheet-driven renderer takes both the renderer class and its settings from a
 * feature attribute. A sheet is written to a temporary file and read under the element name
 * "city". Point and line features carrying a KIND string are then turned into graphics, whose type
 * and bounding box show which rules were applied.
 */
package ilog.views.maps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPoint;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvMapCSSRendererTest {

    /**
     * Builds a feature with one string attribute named KIND; the names, classes and flags of the
     * attribute info, and the value array, line up by index, so each one-element array describes
     * or fills the same slot.
     */
    private static IlvMapFeature feature(IlvMapGeometry geometry, String kind) {
        IlvStringAttribute value = new IlvStringAttribute();
        value.setString(kind);
        IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(
            new String[] {"KIND"}, new Class[] {IlvStringAttribute.class}, new boolean[] {true});
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(geometry);
        feature.setAttributeInfo(info);
        feature.setAttributes(new IlvFeatureAttributeProperty(info, new IlvFeatureAttribute[] {value}));
        return feature;
    }

    @Test
    void aFeatureAttributeChoosesTheRendererAndItsSettings(@TempDir Path dir) throws Exception {
        File sheet = dir.resolve("cities.css").toFile();
        // The points of the sheet use the default point renderer with marker size 4. A capital
        // only overrides the size, to 12. A road switches to the curve renderer and draws general
        // paths.
        Files.writeString(sheet.toPath(),
            "city.IlvMapPoint { class: 'ilog.views.maps.rendering.IlvDefaultPointRenderer';"
            + " markerSize: 4; }\n"
            + "city[KIND=capital] { markerSize: 12; }\n"
            + "city[KIND=road] { class: 'ilog.views.maps.rendering.IlvDefaultCurveRenderer';"
            + " usingGeneralPath: true; }\n");
        // The second argument is the element name the sheet's selectors start with, so only rules
        // beginning with city apply.
        IlvMapCSSRenderer renderer =
            new IlvMapCSSRenderer(null, "city", new String[] {sheet.getPath()});

        IlvMapPoint point = new IlvMapPoint(new IlvCoordinate(5, 5));
        IlvGraphic capital = renderer.makeGraphic(feature(point, "capital"), null);
        IlvGraphic town = renderer.makeGraphic(feature(point, "town"), null);
        assertTrue(capital instanceof IlvMarker);
        // A width of 12 rather than 4 shows the attribute rule was layered over the class rule.
        assertEquals(12, capital.boundingBox(null).width, 0);
        assertEquals(4, town.boundingBox(null).width, 0, "the capital's size does not stay");

        IlvMapLineString line = new IlvMapLineString();
        line.setStartPoint(new IlvCoordinate(0, 0));
        line.lineTo(new IlvCoordinate(3, 4));
        IlvGraphic road = renderer.makeGraphic(feature(line, "road"), null);
        IlvGraphic river = renderer.makeGraphic(feature(line, "river"), null);
        assertTrue(road instanceof IlvGeneralPath);
        assertTrue(river instanceof IlvPolyline, "no rule: the default curve renderer");
        // The line runs from (0, 0) to (3, 4); a box top of -4 shows that y is negated when the
        // curve becomes a graphic.
        assertEquals(-4, river.boundingBox(null).y, 1e-6);
    }
}
