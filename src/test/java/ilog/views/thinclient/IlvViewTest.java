/*
 * Drives the thin-client view against a local map image server that reports a 1000 by 500 map with
 * three layers. The server subclass records each image-request query, and the view listener
 * records capability and image events, each in a blocking queue. The test thread waits on those
 * queues while the loading runs elsewhere. load performs the first full update and empties the
 * recorded queries, so each test sees only the requests its own action causes. parse and bbox
 * split a query into decoded parameters and numbers for the checks.
 */
package ilog.views.thinclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import mapserver.MapImageServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * IlvView against the stand-in map image server on the loopback.
 */
class IlvViewTest
{
    /**
     * Raw queries of image requests, added inside handle.
     */
    private final BlockingQueue<String> imageQueries = new LinkedBlockingQueue<>();
    /**
     * Event names added by the view listener and taken by the tests with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private MapImageServer server;
    private IlvView view;

    @BeforeEach
    void setUp() throws IOException {
        // The four floats come back as the view's bounds 0, 0, 1000, 500, and the layer names come
        // back in this order.
        server = new MapImageServer(0, 0f, 0f, 1000f, 500f, new String[] { "land", "roads", "rivers" }) {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                // Only queries starting with request=image are recorded; every request, recorded
                // or not, is then passed to the server.
                if (query.startsWith("request=image"))
                    imageQueries.add(query);
                // The query is queued before the server answers, so it is there by the time the
                // image event arrives.
                super.handle(exchange);
            }
        };
        view = new IlvView();
        view.setSize(400, 200);
        // Red background, which is sent as the bgcolor parameter.
        view.setBackground(Color.red);
        view.setRequestURL(server.getURL());
        view.addViewListener(new ViewListener() {
            public void capabilitiesLoaded(ViewEvent event) {
                events.add("capabilities");
            }
            public void imageLoaded(ViewEvent event) {
                events.add("image");
            }
        });
    }

    @AfterEach
    void tearDown() {
        // Stops the server that setUp made for this test.
        server.stop();
    }

    private void await(String event) throws InterruptedException {
        // poll gives null after 20 seconds with no event, which fails the comparison instead of
        // hanging.
        assertEquals(event, events.poll(20, TimeUnit.SECONDS));
    }

    /**
     * Loads the capabilities and the first image, then forgets the requests made so far. The
     * first image is asked for just before the capabilities listeners run, so the two events may
     * come in either order.
     */
    private void load() throws InterruptedException {
        view.updateAll(true, false);
        Set<String> loaded = new HashSet<>();
        // Both events go into a set because their order is not fixed.
        loaded.add(events.poll(20, TimeUnit.SECONDS));
        loaded.add(events.poll(20, TimeUnit.SECONDS));
        assertEquals(Set.of("capabilities", "image"), loaded);
        // Drops the first image query, so the tests count only later ones.
        imageQueries.clear();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            // A limit of 2 splits at the first = only, so a value holding = stays whole; the value
            // is then URL-decoded.
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    private static float[] bbox(Map<String, String> params) {
        // The box is comma-separated x, y, width and height.
        String[] parts = params.get("bbox").split(",");
        float[] box = new float[parts.length];
        for (int i = 0; i < parts.length; i++)
            box[i] = Float.parseFloat(parts[i]);
        return box;
    }

    @Test
    void loadsCapabilities() throws InterruptedException {
        load();
        assertTrue(view.isCapabilitiesLoaded());
        IlvRect bounds = view.getManagerBBox();
        assertArrayEquals(new float[] { 0f, 0f, 1000f, 500f },
                          new float[] { bounds.x, bounds.y, bounds.width, bounds.height });
        assertArrayEquals(new String[] { "land", "roads", "rivers" }, view.getLayers());
        // Only the first layer is listed for the overview.
        assertArrayEquals(new String[] { "land" }, view.getOverviewLayers());
        assertEquals(20f, view.getMaxZoomLevel());
    }

    @Test
    void imageRequestCarriesBoxSizeLayersAndColour() throws InterruptedException {
        load();
        // Hiding roads causes a new image request, whose layer list keeps the other layers in
        // server order.
        view.setLayerVisible("roads", false, false);
        await("image");
        Map<String, String> params = parse(imageQueries.poll());
        // Color.red is written as 0xff0000.
        assertEquals("0xff0000", params.get("bgcolor"));
        assertEquals("land,rivers", params.get("layer"));
        assertArrayEquals(new float[] { 0f, 0f, 1000f, 500f }, bbox(params));
        // Width and height equal the view size, 400 by 200.
        assertEquals("400", params.get("width"));
        assertEquals("200", params.get("height"));

        // The image drawn by the server shows the red background at the map's corner.
        BufferedImage shown = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        // The view's image is drawn onto a fresh 400 by 200 RGB image so that a single pixel can
        // be read.
        shown.getGraphics().drawImage(view.image, 0, 0, null);
        Color corner = new Color(shown.getRGB(3, 3));
        // The pixel must be near red rather than exactly red.
        assertTrue(corner.getRed() > 200 && corner.getGreen() < 60 && corner.getBlue() < 60,
                   corner.toString());
    }

    @Test
    void zoomInAsksForTheCentralBox() throws InterruptedException {
        load();
        view.zoomIn();
        await("image");
        String query = imageQueries.poll();
        assertNotNull(query);
        float[] box = bbox(parse(query));
        // Zooming in keeps the centre (500, 250) and divides the size by 1.5. Width 1000 / 1.5 =
        // 666.667 and height 500 / 1.5 = 333.333, so x = 500 - 333.333 = 166.667 and y = 250 -
        // 166.667 = 83.333.
        assertArrayEquals(new float[] { 166.667f, 83.333f, 666.667f, 333.333f }, box, 0.01f);
        IlvRect viewBox = view.getViewBBox();
        // The view's own box must equal the one sent, with no tolerance.
        assertArrayEquals(new float[] { viewBox.x, viewBox.y, viewBox.width, viewBox.height }, box);
    }
}
