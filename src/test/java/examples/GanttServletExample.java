/*
 * Embeds a Jetty server on the loopback address with one servlet. The servlet's support keeps one
 * Gantt chart per HTTP session and builds it on that session's first request. main starts the
 * server on a free port and sends three GET requests through ask, which prints the status, the
 * content type and either an error message or the body size. The server is then stopped unless
 * "serve" was given.
 */
package examples;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.servlet.IlvComponentSessionAttribute;
import ilog.views.gantt.servlet.IlvGanttServlet;
import ilog.views.gantt.servlet.IlvGanttServletSupport;
import ilog.views.gantt.servlet.IlvServletRequestParameters;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

/**
 * Runs the gantt servlet in a servlet container on a local port. The servlet
 * builds one chart per HTTP session, on the model of the gantt example's SDXL
 * file, and registers a server action "select". Building the chart runs the
 * licence check, which refuses as things stand: a request that needs the chart
 * is answered with that refusal as an error. The example asks for an image and
 * the capabilities and prints the answers; with the argument "serve" it keeps
 * serving until it is stopped.
 * <pre>
 * xvfb-run -a mvn -q test-compile exec:java -Dexec.mainClass=examples.GanttServletExample
 * </pre>
 */
public class GanttServletExample
{
    /**
     * The servlet a deployer writes: it only creates its support.
     */
    public static class ScheduleServlet extends IlvGanttServlet
    {
        protected IlvGanttServletSupport createServletSupport()
        {
            ScheduleSupport support = new ScheduleSupport();
            // The image request in main carries action=select(A1), which is how a client calls
            // this action; its parameters are printed.
            support.addServerAction("select", event ->
                System.out.println("select" + java.util.Arrays.toString(event.getParameters())));
            return support;
        }
    }

    /**
     * Gives each HTTP session its own chart on the schedule file.
     */
    public static class ScheduleSupport extends IlvGanttServletSupport
    {
        protected IlvHierarchyChart getChart(HttpServletRequest request,
                                             IlvServletRequestParameters parameters)
            throws ServletException
        {
            // true creates a session on first contact. The requests in main send no cookie, so
            // each one gets a new session and builds its own chart.
            HttpSession session = request.getSession(true);
            // Locking the session keeps two concurrent requests from both finding no attribute and
            // building two charts.
            synchronized (session) {
                IlvComponentSessionAttribute attribute =
                    (IlvComponentSessionAttribute) session.getAttribute("chart");
                if (attribute == null) {
                    IlvGanttModel model;
                    try {
                        // The path is relative to the working directory, so the server must run
                        // from the project root.
                        model = GanttExample.read("src/test/resources/examples/schedule.sdxl");
                    } catch (Exception e) {
                        throw new ServletException(e);
                    }
                    // GanttChart's constructor runs the licence check; a refusal propagates out of
                    // getChart and the request fails.
                    IlvHierarchyChart chart = new GanttExample.GanttChart();
                    chart.setGanttModel(model);
                    chart.expandAllRows();
                    // Storing the chart in the session attribute lets later requests of the same
                    // session reuse it.
                    attribute = new IlvComponentSessionAttribute(chart);
                    session.setAttribute("chart", attribute);
                }
                return (IlvHierarchyChart) attribute.getComponent();
            }
        }
    }

    /**
     * Starts a container with the servlet at /gantt on the given port (0: a free one).
     */
    public static Server start(int port) throws Exception
    {
        Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", port));
        // SESSIONS turns on session handling, which getChart relies on for getSession(true).
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ScheduleServlet()), "/gantt");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception
    {
        Server server = start(0);
        String base = server.getURI().toString() + "gantt";
        System.out.println("Gantt servlet at " + base);
        ask(base + "?request=image&width=400&height=200&format=PNG&action=select(A1)");
        ask(base + "?request=capabilities&format=html");
        ask(base + "?request=map");
        // join blocks until the server stops; otherwise the server is stopped right after the
        // three requests.
        if (args.length > 0 && args[0].equals("serve")) {
            server.join();
        } else {
            server.stop();
        }
    }

    static void ask(String url) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        System.out.println("\nGET " + url + "\n  " + status + " " + connection.getContentType());
        // A status of 400 or more has its body on the error stream, which may be null.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in != null) {
            String body = new String(in.readAllBytes(), "UTF-8");
            java.util.regex.Matcher m =
                java.util.regex.Pattern.compile("MESSAGE:</th><td>([^<]*)").matcher(body);
            System.out.println("  " + (m.find() ? m.group(1) : body.length() + " bytes"));
        }
    }
}
