/*
 * Checks that IlvMapLabelerController lays anchored labels out again, centring each on its
 * reference point in view coordinates. It does so when a view's transformer changes or a layer it
 * watches changes visibility, but not for a view marked as ignored or for layers it does not
 * watch. A last test checks the box of a label whose lines are wider than its rectangle. offCenter
 * measures the result: 0 means the label is centred on its reference point.
 */
package ilog.views.maps.labelling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.maps.graphic.IlvAnchoredLabel;
import ilog.views.maps.graphic.IlvMapLabel;

import org.junit.jupiter.api.Test;

class IlvMapLabelerControllerTest {

    /** Returns the distance between the label center and the reference point in the view. */
    private static double offCenter(IlvAnchoredLabel anchored, IlvTransformer t) {
        // The box and the reference point both go through the same transformer, so the distance is
        // in view pixels.
        IlvRect box = anchored.getLabel().boundingBox(t);
        IlvPoint ref = t.apply(anchored.getReferencePoint());
        return Math.hypot(box.x + box.width / 2 - ref.x, box.y + box.height / 2 - ref.y);
    }

    @Test
    void labelsAreLaidOutAgainAfterAZoom() {
        IlvManager manager = new IlvManager();
        IlvManagerLayer layer = new IlvManagerLayer();
        manager.addLayer(layer, 0);
        IlvManagerView view = new IlvManagerView(manager);
        IlvMapLabel reference = new IlvMapLabel(new IlvPoint(50, 40), "x");
        IlvMapLabel text = new IlvMapLabel(new IlvPoint(50, 40), "Paris");
        text.setMaximumHeight(20);
        IlvAnchoredLabel anchored = new IlvAnchoredLabel(reference, text);
        anchored.setReferencePoint(new IlvPoint(50, 40));
        manager.addObject(anchored, 0, false);

        // The controller watches layer 0, which holds the anchored label.
        IlvMapLabelerController controller = new IlvMapLabelerController(manager);
        controller.addManagerLayer(layer);
        // Moving the label far from (50, 40) triggers no layout by itself, as the next check
        // shows.
        anchored.moveLabel(new IlvPoint(200, 300));
        assertTrue(offCenter(anchored, view.getTransformer()) > 100);

        IlvTransformer zoom = new IlvTransformer(4, 0, 0, 4, -30, 10);
        // Setting the transformer is what lays the label out again, bringing its centre to within
        // 0.01 of the reference point.
        view.setTransformer(zoom);
        assertEquals(0, offCenter(anchored, zoom), 0.01);

        // an ignored view leaves the labels where they are
        controller.setIgnoringView(view, true);
        anchored.moveLabel(new IlvPoint(200, 300));
        view.setTransformer(new IlvTransformer(2, 0, 0, 2, 0, 0));
        // With the view ignored, the label stays where moveLabel put it, even though the
        // transformer changed.
        assertTrue(offCenter(anchored, view.getTransformer()) > 100);
    }

    @Test
    void hidingALayerOfTheControllerLaysOutTheViews() {
        IlvManager manager = new IlvManager();
        IlvManagerLayer layer = new IlvManagerLayer();
        IlvManagerLayer labels = new IlvManagerLayer();
        manager.addLayer(layer, 0);
        manager.addLayer(labels, 1);
        IlvManagerView view = new IlvManagerView(manager);
        IlvMapLabel text = new IlvMapLabel(new IlvPoint(0, 0), "Lyon");
        IlvAnchoredLabel anchored =
            new IlvAnchoredLabel(new IlvMapLabel(new IlvPoint(10, 10), "o"), text);
        // The label sits in layer 1, the only layer the controller watches.
        manager.addObject(anchored, 1, false);
        IlvMapLabelerController controller = new IlvMapLabelerController(manager);
        controller.addManagerLayer(labels);

        anchored.moveLabel(new IlvPoint(500, 500));
        // Hiding layer 0, which the controller does not watch, leaves the moved label where it is.
        manager.setVisible(0, false, false);
        assertTrue(offCenter(anchored, view.getTransformer()) > 100, "not a layer of the controller");
        // Hiding and showing the watched layer centres the label again.
        manager.setVisible(1, false, false);
        manager.setVisible(1, true, false);
        assertEquals(0, offCenter(anchored, view.getTransformer()), 0.01);
    }

    @Test
    void centredLinesWiderThanTheirRectangleStayCentred() {
        // The rectangle is 10 wide, and the "WWWW" line is wider than that.
        IlvMapLabel label = new IlvMapLabel(new IlvRect(0, 0, 10, 100), "i\nWWWW");
        label.setAlignment(0);
        IlvRect box = label.boundingBox(null);
        // The box's centre stays at x 5, the middle of the rectangle, so the wide line overflows
        // on both sides.
        assertEquals(5, box.x + box.width / 2, 0.01);
    }
}
