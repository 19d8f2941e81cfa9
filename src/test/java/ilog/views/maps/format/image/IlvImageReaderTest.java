/*
 * Checks that an image reader turns one image file into a single feature placed between the given
 * corners, and that its default renderer draws it in manager coordinates. A missing file fails in
 * the constructor.
 */
package ilog.views.maps.format.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvImageReaderTest {

    @TempDir
    Path dir;

    @Test
    void placesTheImageBetweenItsCorners() throws Exception {
        File png = dir.resolve("a.png").toFile();
        // A 4 by 2 image; its pixels do not matter, only its placement.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        IlvCoordinate ulc = new IlvCoordinate(-10, 50);
        IlvCoordinate lrc = new IlvCoordinate(30, 30);
        IlvImageReader reader = new IlvImageReader(png.getPath(), ulc, lrc);
        IlvMapFeature feature = reader.getNextFeature();
        IlvMapImage image = (IlvMapImage)feature.getGeometry();
        assertEquals(-10, image.upperLeftCorner.x);
        assertEquals(50, image.upperLeftCorner.y);
        assertEquals(30, image.lowerRightCorner.x);
        // The reader keeps its own copy of the corner, so later changes to ulc do not move the
        // image.
        assertNotSame(ulc, image.upperLeftCorner);
        // An image gives exactly one feature.
        assertNull(reader.getNextFeature());

        // The box spans 30 - (-10) = 40 by 50 - 30 = 20, with its top at -50 because y is negated.
        IlvGraphic icon = reader.getDefaultFeatureRenderer().makeGraphic(
            feature, IlvCoordinateTransformation.CreateTransformation(null, null));
        // y grows downwards in the manager
        assertEquals(new IlvRect(-10, -50, 40, 20), icon.boundingBox(null));
        reader.dispose();
    }

    @Test
    void aMissingFileIsReportedAtOnce() {
        // The constructor opens the file, so a missing path fails before any feature is asked for.
        assertThrows(FileNotFoundException.class, () -> new IlvImageReader(
            dir.resolve("none.png").toString(), new IlvCoordinate(), new IlvCoordinate()));
    }
}
