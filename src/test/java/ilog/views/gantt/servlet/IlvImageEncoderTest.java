/*
 * Checks that the PNG and JPEG encoders write an image into a servlet response with the right
 * content type: PNG without loss, and JPEG at the quality taken from the request. The response and
 * request are dynamic proxies. The response hands out a stream that fills the shared body buffer
 * and records setContentType into headers. The request answers only getParameterNames and
 * getParameter from a map. All other proxied methods return null.
 */
package ilog.views.gantt.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;

class IlvImageEncoderTest
{
  /**
   * Collects every byte the encoders write; JUnit makes a new instance per test, so each test
   * starts empty.
   */
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private final Map<String, String> headers = new HashMap<>();

  private HttpServletResponse response()
  {
    ServletOutputStream os = new ServletOutputStream() {
      // The single-byte write is the one abstract write, and the other write methods of
      // OutputStream end up here.
      public void write(int b) { body.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) { }
    };
    return (HttpServletResponse) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class},
        (proxy, m, args) -> {
          switch (m.getName()) {
          case "getOutputStream": return os;
          case "setContentType": headers.put("Content-Type", (String) args[0]); return null;
          default: return null;
          }
        });
  }

  private static IlvServletParameters parameters(Map<String, String> values)
  {
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
        IlvImageEncoderTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
        (proxy, m, args) -> {
          switch (m.getName()) {
          case "getParameterNames": return Collections.enumeration(values.keySet());
          case "getParameter": return values.get(args[0]);
          default: return null;
          }
        });
    // Wraps the request in IlvServletRequestParameters, the form the encoders read their options
    // from.
    return new IlvServletRequestParameters(request);
  }

  private static BufferedImage image()
  {
    // 40 by 20 pixels with a red left half and a blue right half, so one pixel in each half shows
    // whether the colours survive.
    BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 20, 20);
    g.setColor(Color.BLUE);
    g.fillRect(20, 0, 20, 20);
    g.dispose();
    return image;
  }

  @Test
  void pngEncodesLosslessly() throws Exception
  {
    BufferedImage image = image();
    new IlvPNGEncoder().encode(image, response(), parameters(new HashMap<>()));
    assertEquals("image/PNG", headers.get("Content-Type"));
    BufferedImage read = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
    // The mask drops the alpha byte so only RGB is compared.
    assertEquals(0xff0000, read.getRGB(5, 5) & 0xffffff);
    assertEquals(0x0000ff, read.getRGB(35, 5) & 0xffffff);
  }

  @Test
  void jpegQualityComesFromTheRequest() throws Exception
  {
    BufferedImage image = image();
    IlvJPEGEncoder encoder = new IlvJPEGEncoder();
    Map<String, String> low = new HashMap<>();
    low.put(IlvJPEGEncoder.QUALITY_PARAM, "0.05");
    encoder.encode(image, response(), parameters(low));
    int lowSize = body.size();
    BufferedImage read = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
    assertEquals("image/JPEG", headers.get("Content-Type"));
    assertEquals(40, read.getWidth());
    Color left = new Color(read.getRGB(5, 10));
    // Even at quality 0.05 the left half stays mostly red.
    assertTrue(left.getRed() > 200 && left.getBlue() < 60, left.toString());

    // Emptied so the second size counts only the high-quality output.
    body.reset();
    Map<String, String> high = new HashMap<>();
    high.put(IlvJPEGEncoder.QUALITY_PARAM, "1");
    encoder.encode(image, response(), parameters(high));
    // Quality 1 must produce more bytes than quality 0.05.
    assertTrue(body.size() > lowSize, body.size() + " <= " + lowSize);
  }
}
