/*
 * Walks through the map library: unit conversion, reading a coordinate system from WKT, a datum
 * shift, and a projection built from a proj4 string, which may be refused with SecurityException.
 * showFeatures then builds eleven features, one per kind of geometry, that share a three-attribute
 * schema. It renders each feature twice, with the default renderer and with a CSS renderer, into
 * two manager layers, and prints the attributes stored on the graphics. readFiles adds an image
 * layer beneath and a MID/MIF layer above through the same read loop. The view is shown for two
 * seconds only when a display exists.
 */
package examples;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvMapCSSRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.format.image.IlvImageReader;
import ilog.views.maps.format.midmif.IlvMIDMIFReader;
import ilog.views.maps.format.shapefile.IlvShapeFileReader;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapCurveString;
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
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.rendering.IlvDefaultAreaRenderer;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.wkt.IlvWKTCoordinateSystemFactory;
import ilog.views.maps.srs.wkt.IlvWKTDatumFactory;
import ilog.views.maps.srs.wkt.IlvWKTProjectionFactory;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFrame;

/**
 * Converts distances between units and a position between datums, reads a
 * geographic coordinate system from its WKT, and tries a projection from its
 * proj4 definition. Then renders map features of each kind of geometry, with
 * the default renderer and with a style sheet, into a manager shown in a view,
 * and writes their attributes; adds the features of a MID/MIF pair over them and
 * an image of the world under them, and tries a shapefile.
 */
public class MapsExample {

    public static void main(String[] args) throws Exception {
        // 1. units, by abbreviation
        IlvUnit mile = IlvUnit.GetRegisteredUnit("mi");
        IlvUnit nautical = IlvUnit.GetRegisteredUnit("kmi");
        System.out.println("26.2 " + mile + " = " + nautical.fromKernel(mile.toKernel(26.2)) + " " + nautical
                           + " = " + IlvLinearUnit.KILOMETER.fromKernel(mile.toKernel(26.2)) + " km");

        // 2. a geographic system read from WKT, as an Oracle spatial table stores it
        IlvWKTCoordinateSystemFactory factory =
            new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(), new IlvWKTDatumFactory());
        // In this WKT the spheroid has a semi-major axis of 6378388 m and an inverse flattening of
        // 297. TOWGS84 gives a shift of -87, -98, -121 m with no rotation or scale, and the unit
        // factor is the number of radians in one degree.
        IlvCoordinateSystem ed50 = factory.fromWKT(
            "GEOGCS [ \"Longitude / Latitude (ED 50)\", DATUM [\"European 1950\","
            + " SPHEROID [\"International 1924\", 6378388, 297], TOWGS84 [-87, -98, -121, 0, 0, 0, 0]],"
            + " PRIMEM [ \"Greenwich\", 0.000000 ], UNIT [\"Decimal Degree\", 0.01745329251994330]]");
        System.out.println("WKT read as " + ed50);

        // 3. the same point on two datums
        IlvCoordinate paris = new IlvCoordinate(2.3508, 48.8567);
        IlvCoordinate wgs84 = new IlvCoordinate();
        // The transformation applies the ED50 datum's TOWGS84 shift and writes the result into
        // wgs84.
        IlvCoordinateTransformation.CreateTransformation(ed50, IlvGeographicCoordinateSystem.WGS84)
            .transform(paris, wgs84);
        System.out.println("ED50  " + ed50.toString(paris));
        System.out.println("WGS84 " + IlvGeographicCoordinateSystem.WGS84.toString(wgs84));

        // 4. a projection from its definition: every projection constructor runs the licence check
        String def = "+proj=lcc +lat_1=49D50'N +lat_2=51D10'N +lon_0=4D22'E +ellps=intl";
        try {
            IlvProjection lcc = IlvProjection.GetProjection(def);
            // forward takes longitude and latitude in radians and works on xy itself, which is
            // printed afterwards.
            IlvCoordinate xy = new IlvCoordinate(Math.toRadians(4.35), Math.toRadians(50.85));
            lcc.forward(xy);
            System.out.println(lcc + ": " + xy);
        } catch (SecurityException e) {
            System.out.println(def + ": refused: " + e.getMessage());
        }

        // 5. features of each kind of geometry, with attributes, rendered into a manager
        showFeatures();
    }

    /** The attributes of the features: their name, kind and size. */
    private static final IlvAttributeInfoProperty ATTRIBUTES = new IlvAttributeInfoProperty(
        new String[] {"NAME", "KIND", "SIZE"},
        new Class[] {IlvStringAttribute.class, IlvStringAttribute.class, IlvIntegerAttribute.class},
        new boolean[] {true, true, false});

    /**
     * Every feature shares the ATTRIBUTES schema, and the three values are given in its order
     * NAME, KIND, SIZE, so the integer SIZE must come third.
     */
    private static IlvMapFeature feature(IlvMapGeometry geometry, String name, String kind, int size) {
        IlvStringAttribute nameValue = new IlvStringAttribute();
        nameValue.setString(name);
        IlvStringAttribute kindValue = new IlvStringAttribute();
        kindValue.setString(kind);
        IlvMapFeature feature = new IlvMapFeature();
        feature.setGeometry(geometry);
        feature.setAttributeInfo(ATTRIBUTES);
        feature.setAttributes(new IlvFeatureAttributeProperty(ATTRIBUTES, new IlvFeatureAttribute[] {
            nameValue, kindValue, new IlvIntegerAttribute(size)}));
        return feature;
    }

    /**
     * Reads the arguments as longitude, latitude pairs: the first pair starts the line and each
     * later pair adds a segment, so line(4.0, 45.0, 2.0, 47.3) is one segment. At least one pair
     * is needed, and an odd count fails on the last index.
     */
    private static IlvMapLineString line(double... lonLat) {
        IlvMapLineString line = new IlvMapLineString();
        line.setStartPoint(new IlvCoordinate(lonLat[0], lonLat[1]));
        for (int i = 2; i < lonLat.length; i += 2)
            line.lineTo(new IlvCoordinate(lonLat[i], lonLat[i + 1]));
        return line;
    }

    private static IlvMapFeature[] makeFeatures() {
        IlvMapMultiPoint islands = new IlvMapMultiPoint();
        islands.addPoint(new IlvCoordinate(-1.3, 46.2));
        islands.addPoint(new IlvCoordinate(-2.3, 46.7));
        IlvMapArcString arc = new IlvMapArcString(new IlvCoordinate(-4.5, 48.4));
        arc.arcTo(new IlvCoordinate(-3.2, 49.0), new IlvCoordinate(-1.6, 49.6));
        IlvMapCurveString coast = new IlvMapCurveString();
        // The line joined after the arc starts at the arc's end point (-1.6, 49.6), so the curve
        // string stays continuous.
        coast.joinSegment(arc);
        coast.joinSegment(line(-1.6, 49.6, 1.6, 50.9));
        // The exterior ring repeats its first point (-4.5, 48.4) at the end to close; the interior
        // ring added next is a triangle that forms a hole.
        IlvMapPolygon country = new IlvMapPolygon(new IlvMapSegmentRing(
            line(-4.5, 48.4, 2.5, 51.0, 8.2, 48.9, 7.5, 43.8, 3.1, 42.4, -1.8, 43.4, -4.5, 48.4)));
        country.addInteriorRing(new IlvMapSegmentRing(line(1.5, 46.5, 2.5, 46.5, 2.0, 47.2, 1.5, 46.5)));
        IlvMapPolygon lake = new IlvMapPolygon(new IlvMapEllipseRing(
            new IlvMapEllipse(new IlvCoordinate(6.1, 46.5), new IlvCoordinate(6.9, 46.2), 0, 0)));
        IlvMapImage image = new IlvMapImage();
        // The image spans longitude 8.5 to 9.6 and latitude 43.0 down to 41.4; the upper corner
        // has the larger latitude.
        image.upperLeftCorner.x = 8.5;
        image.upperLeftCorner.y = 43.0;
        image.lowerRightCorner.x = 9.6;
        image.lowerRightCorner.y = 41.4;
        // A 2 by 2 image with two pixels coloured; the other two keep the zero value, which is
        // black.
        BufferedImage pixels = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        pixels.setRGB(0, 0, 0x2e8b57);
        pixels.setRGB(1, 1, 0x8fbc8f);
        image.setImage(pixels);
        // Six values, one for each cell of the 3 by 2 grid, laid out between the two corner
        // coordinates.
        IlvMapRaster relief = new IlvMapRaster(new IlvCoordinate(5.5, 46.0), new IlvCoordinate(7.0, 45.0),
                                               3, 2, new short[] {800, 2500, 4800, 300, 1200, 3100});
        IlvMapGeometryCollection route = new IlvMapGeometryCollection();
        // The route's point coincides with the start of its line, both at (5.4, 43.3).
        route.addGeometry(new IlvMapPoint(new IlvCoordinate(5.4, 43.3)));
        route.addGeometry(line(5.4, 43.3, 7.3, 43.7));
        return new IlvMapFeature[] {
            feature(country, "France", "country", 551695),
            feature(lake, "Leman", "lake", 580),
            feature(relief, "Alps", "relief", 0),
            feature(image, "Corsica", "island", 8680),
            feature(line(4.0, 45.0, 2.0, 47.3, 0.7, 47.4, -2.2, 47.3), "Loire", "river", 1006),
            feature(coast, "Channel coast", "coast", 0),
            feature(islands, "Oleron, Yeu", "islands", 198),
            feature(route, "Riviera", "route", 0),
            feature(new IlvMapText(new IlvCoordinate(-6.0, 46.0), "Atlantic"), "Atlantic", "sea", 0),
            feature(new IlvMapPoint(new IlvCoordinate(2.35, 48.86)), "Paris", "capital", 2100),
            feature(new IlvMapPoint(new IlvCoordinate(4.84, 45.76)), "Lyon", "town", 520),
        };
    }

    /**
     * Renders the features with the default renderer into one layer and with the style sheet
     * examples/maps.css into another, shows them in a view, and writes the attributes of the
     * graphics of the first layer.
     */
    private static void showFeatures() throws Exception {
        IlvManager manager = new IlvManager();
        IlvManagerLayer plain = new IlvManagerLayer();
        IlvManagerLayer styled = new IlvManagerLayer();
        // The plain layer takes index 0 and the styled layer index 1, matching the renderer
        // indexes that the loop below uses as layer numbers.
        manager.addLayer(plain, 0);
        manager.addLayer(styled, 1);
        // A WGS84-to-WGS84 transformation leaves coordinates in degrees, so graphics use longitude
        // and latitude directly and the view's transformer scales them to pixels.
        IlvCoordinateTransformation degrees = IlvCoordinateTransformation.CreateTransformation(
            IlvGeographicCoordinateSystem.WGS84, IlvGeographicCoordinateSystem.WGS84);
        // The default area renderer's style is changed in place, so areas made by plainRenderer
        // get this fill.
        IlvDefaultFeatureRenderer plainRenderer = new IlvDefaultFeatureRenderer();
        ((IlvDefaultAreaRenderer) plainRenderer.getAreaRenderer()).getAreaRenderingStyle()
            .setFillColor(new Color(0xf0e6c8));
        IlvFeatureRenderer[] renderers = {
            plainRenderer, new IlvMapCSSRenderer(null, "map", new String[] {"examples/maps.css"})};
        IlvMapFeature[] features = makeFeatures();
        for (int layer = 0; layer < renderers.length; layer++) {
            for (IlvMapFeature feature : features) {
                // Each feature is rendered once per renderer, so each layer gets one graphic per
                // feature, eleven in all.
                IlvGraphic graphic = renderers[layer].makeGraphic(feature, degrees);
                // A copy of the attributes is stored on each graphic, so the two graphics of a
                // feature do not share one object; the loop below reads it back under
                // IlvAttributeProperty.NAME.
                graphic.setNamedProperty(feature.getAttributes().copy());
                manager.addObject(graphic, layer, false);
            }
        }
        System.out.println(plain.getCardinal() + " features rendered by the default renderer, "
                           + styled.getCardinal() + " by the style sheet");
        // Prints each graphic's class followed by name=value for every attribute, in schema order:
        // NAME, KIND, SIZE.
        for (IlvGraphicEnumeration e = plain.getElements(); e.hasMoreElements();) {
            IlvGraphic graphic = e.nextElement();
            IlvFeatureAttributeProperty attributes =
                (IlvFeatureAttributeProperty) graphic.getNamedProperty(IlvAttributeProperty.NAME);
            StringBuilder line = new StringBuilder(graphic.getClass().getSimpleName());
            IlvAttributeInfoProperty info = attributes.getInfo();
            for (int i = 0; i < info.getAttributesCount(); i++)
                line.append(' ').append(info.getAttributeName(i)).append('=').append(attributes.getValue(i));
            System.out.println("  " + line);
        }
        readFiles(manager);

        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("no display: the view is not shown");
            return;
        }
        IlvManagerView view = new IlvManagerView(manager);
        // 40 pixels a degree, longitude -7 at x 20 and latitude 51.5 at y 60
        view.setTransformer(new IlvTransformer(40, 0, 0, 40, 300, 2120));
        JFrame frame = new JFrame("MapsExample");
        frame.getContentPane().add(view);
        frame.setSize(760, 480);
        frame.setVisible(true);
        // The frame stays up for two seconds and is then disposed, so the example ends on its own.
        Thread.sleep(2000);
        frame.dispose();
    }

    /** Adds the graphics of the features of a reader to a layer, and returns their number. */
    private static int read(IlvMapFeatureIterator reader, IlvManager manager, IlvManagerLayer layer)
        throws Exception {
        // Uses the reader's own default renderer rather than the renderers of showFeatures.
        IlvFeatureRenderer renderer = reader.getDefaultFeatureRenderer();
        int count = 0;
        // The loop ends when getNextFeature returns null, and count rises once for each feature
        // added.
        for (IlvMapFeature feature; (feature = reader.getNextFeature()) != null; count++)
            manager.addObject(renderer.makeGraphic(feature, IlvCoordinateTransformation
                .CreateTransformation(feature.getCoordinateSystem(), null)), layer.getIndex(), false);
        reader.dispose();
        return count;
    }

    /**
     * Reads the files shipped in src/test/resources/examples: the image world.png, which covers
     * longitudes -180 to 180 and latitudes 90 to -90, into a layer under the others; the
     * MID/MIF pair france.mif, france.mid into a layer over them; then tries paris.shp.
     */
    private static void readFiles(IlvManager manager) throws Exception {
        // The resource directory is found through france.mif on the classpath; turning its URL
        // into a File needs the resources to be plain files, not entries in a jar.
        File dir = new File(MapsExample.class.getResource("/examples/france.mif").toURI()).getParentFile();
        IlvManagerLayer under = new IlvManagerLayer();
        IlvManagerLayer over = new IlvManagerLayer();
        manager.addLayer(under, 0);
        manager.addLayer(over, -1);
        // The image's corners are given as upper left (-180, 90) and lower right (180, -90), the
        // whole globe in degrees.
        int images = read(new IlvImageReader(new File(dir, "world.png").getPath(),
                                             new IlvCoordinate(-180, 90), new IlvCoordinate(180, -90)),
                          manager, under);
        int mif = read(new IlvMIDMIFReader(new File(dir, "france.mif").getPath(),
                                           new File(dir, "france.mid").getPath()), manager, over);
        System.out.println(images + " image and " + mif + " MID/MIF features read");
        String shp = new File(dir, "paris.shp").getPath();
        // If creating or reading the shapefile throws SecurityException, the refusal is printed
        // instead of a count; other exceptions propagate.
        try {
            System.out.println(shp + ": " + read(new IlvShapeFileReader(shp, null), manager, over)
                               + " shapes read");
        } catch (SecurityException e) {
            System.out.println(shp + ": refused: " + e.getMessage());
        }
    }
}
