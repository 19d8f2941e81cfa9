// Stand-in for the map image server that ilog.views.thinclient.IlvView talks to; no such server is
// part of this tree. It runs on the JDK's com.sun.net.httpserver and serves a map of the bounds and
// layer names it is started with. request=capabilities&format=octet-stream answers the bounds, the
// layers (the first one is the overview layer) and the maximum zoom level; request=image draws, for
// each request, the bbox of the asked layers at width x height over bgcolor, as a JPEG. Each layer
// is a row of simple shapes that the server computes from the layer's index and the map bounds.
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class MapImageServer implements HttpHandler
{
  /** The path of the map on the server. */
  private static final String PATH = "/map";

  /** The maximum zoom level sent with the capabilities. */
  private static final float MAX_ZOOM_LEVEL = 20f;

  /** The number of shapes of a layer. */
  private static final int SHAPES = 5;

  private final HttpServer server;
  private final float minX, minY, maxX, maxY;
  private final String[] layers;

  /**
   * Starts a server on the loopback address and the given port (0 picks a free one), for a map
   * with the given bounds and layers.
   */
  public MapImageServer(int port, float minX, float minY, float maxX, float maxY, String[] layers)
    throws IOException
  {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    this.layers = layers.clone();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(PATH, this);
    server.start();
  }

  /**
   * Returns the URL to give to IlvView.setRequestURL.
   */
  public String getURL()
  {
    InetSocketAddress address = server.getAddress();
    return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
  }

  /**
   * Stops the server.
   */
  public void stop()
  {
    server.stop(0);
  }

  /**
   * Answers a capabilities or image request; any other request gets HTTP 400.
   */
  public void handle(HttpExchange exchange) throws IOException
  {
    try {
      Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
      String request = params.get("request");
      byte[] body;
      String type;
      if ("capabilities".equals(request) && "octet-stream".equals(params.get("format"))) {
        body = capabilities();
        type = "application/octet-stream";
      }
      else if ("image".equals(request)) {
        String[] bbox = params.get("bbox").split(",");
        String layer = params.get("layer");
        BufferedImage image = draw(Float.parseFloat(bbox[0]), Float.parseFloat(bbox[1]),
                                   Float.parseFloat(bbox[2]), Float.parseFloat(bbox[3]),
                                   Integer.parseInt(params.get("width")),
                                   Integer.parseInt(params.get("height")),
                                   layer == null ? new String[0] : layer.split(","),
                                   Color.decode(params.get("bgcolor")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", bytes);
        body = bytes.toByteArray();
        type = "image/jpeg";
      }
      else {
        throw new IllegalArgumentException("unknown request " + request);
      }
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    }
    catch (RuntimeException ex) {
      byte[] body = String.valueOf(ex).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(400, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    }
  }

  private static Map<String, String> parseQuery(String query)
  {
    Map<String, String> params = new HashMap<String, String>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0)
          params.put(pair.substring(0, eq),
                     URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  /**
   * Writes the bounds, the layers with their overview flags and the maximum zoom level.
   */
  private byte[] capabilities() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeFloat(minX);
    out.writeFloat(minY);
    out.writeFloat(maxX);
    out.writeFloat(maxY);
    out.writeInt(layers.length);
    for (int i = 0; i < layers.length; i++) {
      out.writeUTF(layers[i]);
      out.writeBoolean(i == 0);
    }
    out.writeFloat(MAX_ZOOM_LEVEL);
    out.flush();
    return bytes.toByteArray();
  }

  /**
   * Draws the box (x, y, w, h) of the map, y down, at width x height pixels. Layer i is a row of
   * shapes across the map at the height of its band: ellipses, rectangles or a zigzag line, in a
   * colour of its own. Unknown layer names are skipped; the shapes keep off the map's edges.
   */
  private BufferedImage draw(float x, float y, float w, float h, int width, int height,
                             String[] visible, Color background)
  {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(background);
    g.fillRect(0, 0, width, height);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.scale(width / (double)w, height / (double)h);
    g.translate(-x, -y);
    List<String> names = Arrays.asList(layers);
    double cellW = (maxX - minX) / (SHAPES + 1.0);
    double bandH = (maxY - minY) / (layers.length + 1.0);
    g.setStroke(new BasicStroke((float)(bandH * 0.1)));
    for (String name : visible) {
      int i = names.indexOf(name);
      if (i < 0)
        continue;
      g.setColor(Color.getHSBColor(0.15f + i / (float)layers.length, 0.8f, 0.7f));
      double cy = minY + bandH * (i + 1);
      Path2D.Double zigzag = new Path2D.Double();
      for (int k = 0; k < SHAPES; k++) {
        double cx = minX + cellW * (k + 1);
        double r = Math.min(cellW, bandH) * 0.4;
        switch (i % 3) {
        case 0:
          g.fill(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
          break;
        case 1:
          g.fill(new Rectangle2D.Double(cx - r, cy - r / 2, 2 * r, r));
          break;
        default:
          if (k == 0)
            zigzag.moveTo(cx, cy + (k % 2 == 0 ? r : -r));
          else
            zigzag.lineTo(cx, cy + (k % 2 == 0 ? r : -r));
        }
      }
      g.draw(zigzag);
    }
    g.dispose();
    return image;
  }
}
