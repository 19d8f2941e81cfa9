/*
 * Runs the example schedule servlet in an embedded Jetty server on a free loopback port and checks
 * it over real HTTP requests. It covers the servlet's parameter checks, its refusal once the chart
 * is needed, and the fallback order of the verbose setting. Two mappings share one context:
 * /context takes verbose only from the context init parameter, while /quiet overrides it with a
 * servlet init parameter of false. The get helper reduces each response to its status and the
 * message that Jetty's error page prints.
 */
package ilog.views.gantt.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examples.GanttServletExample;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gantt servlet in a servlet container on the loopback. What runs before
 * the chart is asked for is checked; once the chart is asked for, the licence
 * check refuses and the servlet answers with that refusal.
 */
class IlvGanttServletTest
{
    /**
     * Shared by all tests; started once before them and stopped after them.
     */
    private static Server server;
    private static String base;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setInitParameter("verbose", "true");
        context.addServlet(new ServletHolder(new GanttServletExample.ScheduleServlet()), "/context");
        ServletHolder quiet = new ServletHolder(new GanttServletExample.ScheduleServlet());
        quiet.setInitParameter("verbose", "false");
        context.addServlet(quiet, "/quiet");
        server.setHandler(context);
        server.start();
        // The base URL uses the port actually bound.
        base = "http://127.0.0.1:" + server.getURI().getPort();
    }

    @AfterAll
    static void stop() throws Exception
    {
        server.stop();
    }

    /** Status and error message (or body length) of a GET. */
    private static String get(String path) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        int status = c.getResponseCode();
        // For statuses of 400 and above, HttpURLConnection throws from getInputStream, so the body
        // is read from the error stream.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        // ISO-8859-1 maps every byte to a character, so any body decodes without error.
        String body = new String(in.readAllBytes(), "ISO-8859-1");
        // Captures the text after MESSAGE: in the error page table. &quot; is turned back into a
        // quote so expected messages can contain quotes. A success yields just the status and a
        // space.
        java.util.regex.Matcher m =
            java.util.regex.Pattern.compile("MESSAGE:</th><td>([^<]*)").matcher(body);
        return status + " " + (m.find() ? m.group(1).replace("&quot;", "\"") : "");
    }

    @Test
    void requestsAreDispatchedAndParametersChecked() throws Exception
    {
        assertEquals("500 javax.servlet.ServletException: Parameter \"request\" not found",
                     get("/quiet"));
        assertEquals("500 javax.servlet.ServletException: Unrecognized request \"map\"",
                     get("/quiet?request=map"));
        // A missing height is reported by naming the parameter.
        assertTrue(get("/quiet?request=image&width=10").contains("\"height\""));
        assertTrue(get("/quiet?request=image&width=ten&height=10").startsWith("500 java.lang.NumberFormatException"));
        // The unaccepted comp value is reported by name.
        assertTrue(get("/quiet?request=image&width=10&height=10&comp=tree").contains("comp"));
        assertTrue(get("/quiet?request=capabilities&format=xml").contains("format"));
    }

    @Test
    void theChartIsBehindTheLicenceCheck() throws Exception
    {
        String image = get("/quiet?request=image&width=100&height=50&format=PNG");
        // The whole answer is passed as the failure message.
        assertTrue(image.startsWith("500 java.lang.SecurityException: No valid licence"), image);
        String capabilities = get("/quiet?request=capabilities&format=octet-stream");
        assertTrue(capabilities.startsWith("500 java.lang.SecurityException"), capabilities);
    }

    @Test
    void verboseFallsBackFromRequestToInitToContextParameters() throws Exception
    {
        // System.out is swapped for a buffer to capture the servlet's trace and restored in
        // finally, so a failing request cannot leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        System.setOut(new PrintStream(trace, true));
        try {
            get("/context?request=map&n=1");
            get("/quiet?request=map&n=2");
            get("/quiet?request=map&n=3&verbose=yes");
        } finally {
            System.setOut(out);
        }
        String text = trace.toString();
        assertTrue(text.contains("GET request=map&n=1"), text);
        // n=1 traces through the context parameter true; n=2 is hidden by /quiet's false; n=3
        // turns tracing on for that request with verbose=yes.
        assertFalse(text.contains("n=2"), text);
        assertTrue(text.contains("n=3&verbose=yes"), text);
    }
}
