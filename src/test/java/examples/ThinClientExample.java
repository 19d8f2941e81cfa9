/*
 * Builds a window that shows an IlvView of the maps served by a MapImageServer over a 1000 by 500
 * area with four named layers. The view requests its images from the server's URL, and two buttons
 * zoom it in and out. Closing the window disposes the frame and then stops the server. When a
 * number of seconds is given as the first argument, the main thread does the same two steps after
 * that delay.
 */
package examples;

import ilog.views.thinclient.IlvView;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import mapserver.MapImageServer;

/**
 * Shows an IlvView in a frame, on the stand-in map image server started on a free local port.
 * With an argument n, the frame closes itself after n seconds; otherwise it stays open until
 * it is closed.
 */
public class ThinClientExample
{
    public static void main(String[] args) throws Exception {
        final MapImageServer server = new MapImageServer(0, 0f, 0f, 1000f, 500f,
            new String[] { "land", "roads", "rivers", "cities" });
        final IlvView view = new IlvView();
        view.setRequestURL(server.getURL());
        view.setBackground(new Color(0xd0e8ff));

        Button zoomIn = new Button("Zoom in");
        zoomIn.addActionListener(e -> view.zoomIn());
        Button zoomOut = new Button("Zoom out");
        zoomOut.addActionListener(e -> view.zoomOut());
        Panel buttons = new Panel();
        buttons.add(zoomIn);
        buttons.add(zoomOut);

        final Frame frame = new Frame("Thin client");
        frame.add(view, BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setSize(640, 400);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
                server.stop();
            }
        });
        frame.setVisible(true);
        if (args.length > 0) {
            // Seconds are multiplied by a long 1000 so that large counts cannot overflow an int. A
            // non-numeric argument throws NumberFormatException out of main before the frame is
            // disposed.
            Thread.sleep(Integer.parseInt(args[0]) * 1000L);
            frame.dispose();
            server.stop();
        }
    }
}
