package ilog.views.thinclient;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.Beans;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A view on a map whose images are drawn by a server.<p>
 */
public class IlvView
    extends java.awt.Panel
{

    /**
     * The URL of the servlet on the web server that generates the view images.
     */
    private String requestURL;

    /**
     * The x coordinate of the lower left corner of the model space.
     */
    float managerMinX = 0f;

    /**
     * The y coordinate of the lower left corner of the model space.
     */
    float managerMinY = 0f;

    /**
     * The x coordinate of the upper right corner of the model space.
     */
    float managerMaxX = 0f;

    /**
     * The y coordinate of the upper right corner of the model space.
     */
    float managerMaxY = 0f;

    /**
     * The maximum zoom factor (that is, model size versus view size) that is allowed.
     * It is read from the capabilities sent by the server.
     */
    private float maxZoomLevel = 0f;

    /**
     * The x coordinate of the lower left corner of the visible space.
     */
    float viewX = 0f;

    /**
     * The y coordinate of the lower left corner of the visible space.
     */
    float viewY = 0f;

    /**
     * The width of the visible space.
     */
    float viewWidth = 0f;

    /**
     * The height of the visible space.
     */
    float viewHeight = 0f;

    /**
     * Whether to use the cookie sent by the web server for session control.
     */
    private boolean useAppletCookie = false;

    /**
     * A cookie previously obtained from the web server for session control.
     */
    private String sessionKey = null;

    /**
     * The text message displayed when a request to the web server fails.
     * @see #setErrorMessage(String)
     */
    private String errorMessage = "Service not available, click to retry";

    /**
     * Whether the last capabilities load succeeded. updateImage does nothing while it is false,
     * and paint does not start loads.
     */
    private boolean capabilitiesLoaded = false;

    /**
     * The background thread that checks whether to refresh the display.
     */
    private Thread refreshThread = null;

    /**
     * The interval in seconds between an automatic refresh of this view.
     * <br> It specifies how long in seconds the viewer should wait before sending a new request to the Web server to update the display. If this is set to 0 (which is the default), the display is not updated. This feature is typically used in the case of dynamic displays where the layer objects need to be refreshed periodically.
     * @see #getUpdateInterval()
     * @see #setUpdateInterval(int)
     */
    private int updateInterval = 0;

    /**
     * The vector of layer names.
     */
    private Vector layerNames = new Vector();

    /**
     * The vector of visible states of layers, as Boolean values.
     */
    private Vector layerVisible = new Vector();

    /**
     * The vector of overview states of layers, as Boolean values.
     */
    private Vector overviewLayers = new Vector();

    /**
     * The image that is displayed while the view is waiting for the server.
     * @see #setWaitingImage(URL)
     * @see #getWaitingImage()
     */
    private Image waitingImage = null;

    /**
     * The image that is used for double buffering purposes.
     */
    private Image offscreenImage = null;

    /**
     * A boolean value that indicates whether the waiting image is visible.
     */
    private boolean showWaitingImage = false;

    /**
     * The URL of the waiting image.
     */
    private URL waitingImageURL = null;

    /**
     * The size of the view image the last time it was obtained.
     * It is used by <code>paint</code> to determine if the image needs to
     * be repainted.
     */
    private Dimension lastSize = null;

    /**
     * The factor by which the view is zoomed in or out.
     */
    private float zoomFactor = 1.5f;

    /**
     * The size of the pan step expressed as fraction of the view.
     */
    private float panFactor = 0.5f;

    /**
     * The last thread that loads the view image.
     * It is used to cancel the thread if a new update is needed.
     */
    private LoadThread loadThread = null;

    /**
     * The image that is used to display the view.
     */
    Image image = null;

    /**
     * The image currently being loaded.
     * It will be displayed as soon it is loaded.
     */
    private Image pendingImage = null;

    /**
     * The current interactor, if any, used to interact with the view.
     */
    private IlvInteractor interactor = null;

    /**
     * Whether an error occurred during the last update of the view.
     */
    private boolean errorState = false;

    private boolean reloadPending = false;

    /**
     * The vector of listeners notified of view events.
     */
    private Vector viewListeners = new Vector();

    /**
     * The vector of listeners notified of modifications of the interactor.
     */
    private Vector interactorListeners = new Vector();

    /**
     * Whether to update capabilities every time the view image is refreshed.
     * <br> Capabilities are retrieved every time the view image is refreshed, if this property is set to true.
     * @see #isAutoUpdateCapabilities()
     * @see #setAutoUpdateCapabilities(boolean)
     */
    private boolean autoUpdateCapabilities = false;

    /**
     * The hashtable of additional parameters.
     */
    Hashtable additionalParameters;

    /**
     * The preferred size.
     * It is returned by <code>getPreferredSize()</code>
     */
    private Dimension preferredSize = null;

    /**
     * The component that displays the status messages.
     */
    private java.awt.Component messageComponent;

    /**
     * Creates a view instance.
     */
    public IlvView() {
        // Needed so processMouseEvent receives mouse events even when no mouse listener is
        // registered. The status messages and the error retry rely on this.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                     AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Sets the URL of the Web server referred to when the view requests and needs to update the view image.
     */
    public void setRequestURL(String url) {
        requestURL = url;
    }

    /**
     * Returns the URL of the Web server referred to when the view requests and needs to update the view image.
     */
    public String getRequestURL() {
        return requestURL;
    }

    /**
     * Collects the names of visible layers in list order. layerNames and layerVisible are parallel
     * and must have the same length. Returns null if the URL cannot be built, in which case
     * LoadThread makes no request.
     */
    private URL buildImageURL() {
        Dimension size = getSize();
        int nb = 0;
        int n = layerNames.size();
        for (int i = 0; i < n; i++) {
            if (((Boolean)layerVisible.elementAt(i)).booleanValue()) nb++;
        }
        String[] layers = new String[nb];
        int pos = 0;
        for (int i = 0; i < n; i++) {
            if (((Boolean)layerVisible.elementAt(i)).booleanValue())
                layers[pos++] = (String)layerNames.elementAt(i);
        }
        try {
            return new URL(createRequestURL(viewX, viewY, viewWidth, viewHeight, size.width, size.height, layers));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a URL string that can be used by HTTP to request a view image from the server.
     * @param x The x coordinate of the lower left corner of the area to be displayed in the view.
     * @param y The y coordinate of the lower left corner of the area to be displayed in the view.
     * @param w The width of the area to be displayed in the view.
     * @param h The height of the area to be displayed in the view.
     * @param width The desired width in pixels of the view image.
     * @param height The desired height in pixels of the view image.
     * @param layers The layers to be displayed in the view.
     * @return A URL string.
     * @see #createCapabilitiesRequestURL()
     */
    public String createRequestURL(float x, float y, float w, float h, int width, int height, String[] layers) {
        // Parameters come in a fixed order: request, bgcolor, layer (only if at least one layer is
        // given), bbox, format, width, height, then the additional parameters in hashtable order.
        // Keys of additional parameters are appended as they are; only their values go through
        // encodeURLParameter.
        StringBuffer sb = new StringBuffer(requestURL);
        sb.append("?request=image");
        sb.append("&bgcolor=0x");
        Color c = getBackground();
        sb.append(Integer.toHexString(0x100 | c.getRed()).substring(1));
        sb.append(Integer.toHexString(0x100 | c.getGreen()).substring(1));
        sb.append(Integer.toHexString(0x100 | c.getBlue()).substring(1));
        StringBuffer layersBuf = null;
        for (int i = 0; i < layers.length; i++) {
            if (layersBuf == null) {
                layersBuf = new StringBuffer(layers[i]);
            }
            else {
                // The comma separator is encoded along with the names, so layers {"a", "b"} are
                // sent as "layer=a%2Cb".
                layersBuf.append(',');
                layersBuf.append(layers[i]);
            }
        }
        if (layersBuf != null) {
            sb.append("&layer=");
            sb.append(encodeURLBuffer(layersBuf));
        }
        StringBuffer buf = new StringBuffer(25);
        buf.append(x);
        buf.append(',');
        buf.append(y);
        buf.append(',');
        buf.append(w);
        buf.append(',');
        buf.append(h);
        sb.append("&bbox=");
        // Example: the box 0, 0, 100.5, 50 is written "0.0,0.0,100.5,50.0" and sent as
        // "0%2E0%2C0%2E0%2C100%2E5%2C50%2E0".
        sb.append(encodeURLBuffer(buf));
        sb.append("&format=JPEG");
        sb.append("&width=");
        sb.append(width);
        sb.append("&height=");
        sb.append(height);
        if (additionalParameters != null) {
            Enumeration e = additionalParameters.keys();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String value = (String)additionalParameters.get(key);
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(encodeURLParameter(value));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the value of a specific additional parameter.
     * The additional parameters are included in every URL string built to request a view image or the capabilities of this view.
     * @param name The name of the additional parameter.
     * @return The value of the specified parameter.
     * @see #createRequestURL(float, float, float, float, int, int, String[])
     * @see #createCapabilitiesRequestURL()
     * @see #setAdditionalParameters(String, String)
     */
    public String getAdditionalParameters(String name) {
        if (additionalParameters != null)
            return (String)additionalParameters.get(name);
        else
            return null;
    }

    /**
     * Adds/removes an additional parameter to request URL strings built for the view.
     * The additional parameters are included in every URL string built to request a view image or the capabilities of this view.
     * @param name The name of the additional parameter.
     * @param value The value of the specified parameter.
     * @see #createRequestURL(float, float, float, float, int, int, String[])
     * @see #createCapabilitiesRequestURL()
     * @see #getAdditionalParameters(String)
     */
    public void setAdditionalParameters(String name, String value) {
        // A null value removes the parameter. The table is created on the first non-null value.
        if (value == null) {
            if (additionalParameters != null)
                additionalParameters.remove(name);
        }
        else {
            if (additionalParameters == null)
                additionalParameters = new Hashtable();
            additionalParameters.put(name, value);
        }
    }

    /**
     * Executes an action on the server.
     * The action is sent as an additional parameter with the next image request.
     * @param name The action name.
     * @param arguments The action arguments. It uses a collection of strings.
     * @see #updateImage()
     */
    public void performAction(String name, String[] arguments) {
        StringBuffer buf = new StringBuffer(name);
        buf.append("(");
        for (int i = 0; i < arguments.length; i++) {
            buf.append(arguments[i]);
            if (i < arguments.length-1)
                buf.append(',');
        }
        buf.append(")");
        // The action is an additional parameter only while updateImage runs. LoadThread builds its
        // URL when it is constructed, so the action is already in that URL when it is removed
        // below. If updateImage returns early, because capabilities are not loaded or an error is
        // shown, the action is never sent. Example: name "select" with arguments {"a", "b"} gives
        // "select(a,b)", sent as "action=select%28a%2Cb%29".
        setAdditionalParameters("action", buf.toString());
        updateImage();
        setAdditionalParameters("action", null);
    }

    /**
     * Returns the current interactor, if any, used to interact with the view.
     * @see #setInteractor(IlvInteractor)
     * @see #addInteractorListener(InteractorListener)
     */
    public IlvInteractor getInteractor() {
        return interactor;
    }

    /**
     * Sets the current interactor, if any, used to interact with the view.
     * An interactor is an object that manages user interaction with the view, in particular mouse and keyboard events. A view can have only one interactor at a time.
     * @param interactor The interactor used to interact with this view. If null, any existing interactor is removed.
     * @see #getInteractor()
     */
    public void setInteractor(IlvInteractor interactor) {
        IlvInteractor oldInteractor = this.interactor;
        // The old interactor is detached and its listener registrations removed before the new one
        // is attached, so events never reach both. Listeners are notified on every call, even when
        // the same interactor is set again.
        if (this.interactor != null) {
            this.interactor.setView(null);
            if (this.interactor instanceof MouseListener)
                removeMouseListener((MouseListener)this.interactor);
            if (this.interactor instanceof MouseMotionListener)
                removeMouseMotionListener((MouseMotionListener)this.interactor);
            if (this.interactor instanceof java.awt.event.KeyListener)
                removeKeyListener((java.awt.event.KeyListener)this.interactor);
        }
        this.interactor = interactor;
        if (this.interactor != null) {
            this.interactor.setView(this);
            if (this.interactor instanceof MouseListener)
                addMouseListener((MouseListener)this.interactor);
            if (this.interactor instanceof MouseMotionListener)
                addMouseMotionListener((MouseMotionListener)this.interactor);
            if (this.interactor instanceof java.awt.event.KeyListener)
                addKeyListener((java.awt.event.KeyListener)this.interactor);
        }
        InteractorChangedEvent evt = new InteractorChangedEvent(this,
                                                                oldInteractor,
                                                                interactor);
        Enumeration e = interactorListeners.elements();
        while (e.hasMoreElements()) {
            InteractorListener l = (InteractorListener)e.nextElement();
            l.interactorChanged(evt);
        }
    }

    /**
     * Adds a listener to be notified of changes in the interactor used for this view.
     * @see #removeInteractorListener(InteractorListener)
     */
    public void addInteractorListener(InteractorListener listener) {
        interactorListeners.addElement(listener);
    }

    /**
     * Removes an interactor listener previously added to this view.
     * @see #addInteractorListener(InteractorListener)
     */
    public void removeInteractorListener (InteractorListener listener) {
        interactorListeners.removeElement(listener);
    }

    /**
     * Called once the peer of the view is created. Causes initial view capabilities reading if the request URL is set.
     */
    public void addNotify() {
        super.addNotify();
        // Skipped at design time so a builder tool does not contact the server. At runtime
        // capabilities load asynchronously, and the box is fitted to the whole manager.
        if (!java.beans.Beans.isDesignTime()) {
            loadCapabilities(true, false);
        }
    }

    private void showError() {
        errorState = true;
        image = null;
        repaint();
    }

    /**
     * Specifies the error message displayed when a request to the server fails.
     * @param msg The message (a String).
     */
    public void setErrorMessage(String msg) {
        this.errorMessage = msg;
    }

    /**
     * Returns a String specifying the error message displayed when a request to the server fails.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the component displaying the status messages at runtime.
     @see #setMessageComponent(Component)
     */
    public java.awt.Component getMessageComponent() {
        return messageComponent;
    }

    /**
     * Sets the component used to display the status messages at runtime.
     * To display messages, it should be either an AWT TextComponent or an AWT Label. Messages are also shown in the status bar of an enclosing applet, if any.
     * <br>
     * @param messageComponent the message component
     @see #getMessageComponent()
     */
    public void setMessageComponent(java.awt.Component messageComponent) {
        this.messageComponent = messageComponent;
    }

    /**
     * Sets the time interval between two automatic updates of the view image.
     * @see #getUpdateInterval()
     */
    public void setUpdateInterval(int interval) {
        updateInterval = interval;
        // A value of 0 stops automatic refresh by dropping the reference only. A thread already
        // sleeping then sees it is no longer refreshThread and does nothing. Any other value
        // starts a fresh thread, which makes earlier ones stale in the same way.
        if (updateInterval == 0) {
            if (refreshThread != null) {
                refreshThread = null;
            }
        }
        else {
            refreshThread = new AutoRefreshThread();
            refreshThread.start();
        }
    }

    /**
     * Returns the time interval between two automatic updates of the view image.
     * @see #setUpdateInterval(int)
     */
    public int getUpdateInterval() {
        return updateInterval;
    }

    /**
     * Returns whether to update capabilities every time the view image is refreshed.
     * This property indicates whether capabilities should be retrieved on update. It is set to false by default.
     @see #isCapabilitiesLoaded()
     @see #setAutoUpdateCapabilities(boolean)
     */
    public boolean isAutoUpdateCapabilities() {
        return autoUpdateCapabilities;
    }

    /**
     * Sets whether capabilities should be retrieved on update.
     @see #isAutoUpdateCapabilities()
     @see #isCapabilitiesLoaded()
     */
    public void setAutoUpdateCapabilities(boolean b) {
        autoUpdateCapabilities = b;
    }

    /**
     * Returns the bounding box of the manager displayed by this view.
     */
    public IlvRect getManagerBBox() {
        return new IlvRect(managerMinX, managerMinY,
                           managerMaxX-managerMinX, managerMaxY-managerMinY);
    }

    /**
     * Returns the bounding box of the rectangular area displayed by this view.
     */
    public IlvRect getViewBBox() {
        return new IlvRect(viewX, viewY, viewWidth, viewHeight);
    }

    /**
     * Reads additional view capabilities from the specified stream.
     * This method is called during the loading of the view capabilities, after the standard capabilities have been read.
     * It does nothing by default.
     @see #isCapabilitiesLoaded()
     */
    public void readAdditionalCapabilities(InputStream stream) {}

    public void readAdditionalCapabitilies(InputStream stream) {}

    /**
     * Returns the URL string for capabilities of this view.
     * @return The URL string for capabilities of this view.
     * @see #setAdditionalParameters(String, String)
     */
    public String createCapabilitiesRequestURL() {
        StringBuffer sb = new StringBuffer(requestURL);
        sb.append("?request=capabilities&format=octet-stream");
        if (additionalParameters != null) {
            Enumeration e = additionalParameters.keys();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String value = (String)additionalParameters.get(key);
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(encodeURLParameter(value));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the capabilities of this view.
     * @param fitView Whether to fit the view box.
     * @param keepVisibility Whether to keep layers hidden that were hidden before.
     * @see #isCapabilitiesLoaded()
     */
    private void loadCapabilities(final boolean fitView,
                                  final boolean keepVisibility) {
        new Thread() {
                public void run() {
                    if (requestURL == null)
                        return;
                    String capled = createCapabilitiesRequestURL();
                    try {
                        drawWaitingImage(true);
                        URL url = new URL(capled);
                        URLConnection connection = url.openConnection();
                        if (useAppletCookie()) {
                            setSessionKey(connection);
                        }
                        connection.setUseCaches(false);
                        DataInputStream dstream =
                            new DataInputStream(connection.getInputStream());
                        if (useAppletCookie()) {
                            updateSessionKey(connection);
                        }
                        // The capabilities stream is read in a fixed order that must match what
                        // the server writes: four floats for the manager bounds, an int layer
                        // count, then for each layer a UTF name and a boolean overview flag, then
                        // a float for the maximum zoom level, then whatever the two hooks read.
                        managerMinX = dstream.readFloat();
                        managerMinY = dstream.readFloat();
                        managerMaxX = dstream.readFloat();
                        managerMaxY = dstream.readFloat();
                        if (fitView) {
                            viewX = managerMinX;
                            viewY = managerMinY;
                            viewWidth = managerMaxX - managerMinX;
                            viewHeight = managerMaxY - managerMinY;
                        }
                        // The old vectors are set aside, and new ones are created instead of
                        // cleared, so the previous visibility can still be checked after the new
                        // layer list is read. Every new layer starts visible.
                        Vector oldLayerNames = layerNames;
                        Vector oldLayerVisible = layerVisible;
                        int nbLayers = dstream.readInt();
                        layerNames = new Vector();
                        layerVisible = new Vector();
                        overviewLayers.removeAllElements();
                        for (int i = 0; i < nbLayers; i++) {
                            String layerName = dstream.readUTF();
                            layerNames.addElement(layerName);
                            layerVisible.addElement(new Boolean(true));
                            Boolean iBool = new Boolean(dstream.readBoolean());
                            overviewLayers.addElement(iBool);
                        }
                        // When reached through updateAll, capabilitiesLoaded is false here. The
                        // updateImage inside setLayerVisible therefore returns at once, and the
                        // image is requested only once, further down. Previously hidden layers
                        // that the server no longer lists are ignored.
                        if (keepVisibility && oldLayerNames != null) {
                            for (int i = 0; i < oldLayerNames.size(); i++) {
                                if (!((Boolean)oldLayerVisible.elementAt(i)).booleanValue()) {
                                    setLayerVisible((String)oldLayerNames.elementAt(i), false, false);
                                }
                            }
                        }
                        maxZoomLevel = dstream.readFloat();
                        // Called with the same stream just before readAdditionalCapabilities. It
                        // also does nothing by default, and any bytes it consumes are no longer
                        // available to readAdditionalCapabilities.
                        readAdditionalCapabitilies(dstream);
                        readAdditionalCapabilities(dstream);
                    }
                    catch (MalformedURLException ex) {
                        showError();
                    }
                    catch (IOException ex) {
                        showError();
                    }
                    // showError sets errorState on any failure above, so capabilities count as
                    // loaded only if no error is pending. updateAll clears errorState before it
                    // starts a load.
                    capabilitiesLoaded = !errorState;
                    if (capabilitiesLoaded) {
                        // The image is requested only after the capabilities are in, and listeners
                        // are told after that request has started.
                        fitViewToManager();
                        updateImage();
                        ViewEvent event = new ViewEvent(IlvView.this);
                        Enumeration e = viewListeners.elements();
                        while (e.hasMoreElements()) {
                            ((ViewListener)e.nextElement()).capabilitiesLoaded(event);
                        }
                    }
                    drawWaitingImage(false);
                }
            }.start();
    }

    /**
     * Tells whether capabilities of this view are loaded.
     @see #loadCapabilities(boolean, boolean)
     */
    public boolean isCapabilitiesLoaded() {
        return capabilitiesLoaded;
    }

    /**
     * Returns the list of layers available to be viewed.
     @see #getOverviewLayers()
     */
    public String[] getLayers() {
        String[] layers = new String[layerNames.size()];
        layerNames.copyInto(layers);
        return layers;
    }

    /**
     * Returns the list of layers flagged as overview layers by the server.
     @see #getLayers()
     */
    public String[] getOverviewLayers() {
        // Same count-then-fill pass as buildImageURL. It relies on overviewLayers having exactly
        // one entry per layer name.
        int nb = 0;
        int n = layerNames.size();
        for (int i = 0; i < n; i++) {
            if (((Boolean)overviewLayers.elementAt(i)).booleanValue()) nb++;
        }
        String[] layers = new String[nb];
        int pos = 0;
        for (int i = 0; i < n; i++) {
            if (((Boolean)overviewLayers.elementAt(i)).booleanValue())
                layers[pos++] = (String)layerNames.elementAt(i);
        }
        return layers;
    }

    /**
     * Sets whether a specific layer is displayed in the view.
     * The view image is updated whenever the visibility changes.
     * @param layer The layer name.
     * @param visible <code>true</code> if the layer is visible; <code>false</code> otherwise.
     * @param forImage Not used.
     * @see #isLayerVisible(String)
     */
    public void setLayerVisible(String layer, boolean visible, boolean forImage) {
        // The image is requested only when the stored state actually changes. An unknown layer
        // name changes nothing.
        for (int i=0; i<layerNames.size(); i++) {
            if (((String)layerNames.elementAt(i)).equals(layer) && ((Boolean)(layerVisible.elementAt(i))).booleanValue() != visible) {
                layerVisible.setElementAt(new Boolean(visible), i);
                updateImage();
            }
        }
    }

    /**
     * Returns whether a specific layer is displayed in this view.
     @see #setLayerVisible(String, boolean, boolean)
     */
    public boolean isLayerVisible(String layer) {
        for (int i=0; i<layerNames.size(); i++) {
            if (((String)layerNames.elementAt(i)).equals(layer)) {
                return ((Boolean)(layerVisible.elementAt(i))).booleanValue();
            }
        }
        return false;
    }

    /**
     * Moves the view by the specified amount, in pixels.
     @param delta The amount to scroll.
     */
    public void moveTo(Point delta) {
        Dimension size = getSize();
        // Converts pixels to model units with the current scale. Example: a shift of 100 pixels in
        // a 250 pixel wide view showing 500 units moves viewX by 200.
        float deltaX = delta.x * (viewWidth) / size.width;
        float deltaY = delta.y * (viewHeight) / size.height;
        viewX += deltaX;
        viewY += deltaY;
        fitViewToManager();
        updateImage();
    }

    /**
     * Moves the view box so that the specified point is located at the lower left corner of the view.
     * @param pt0 The x coordinate of the point to place at the lower left corner of the view.
     * @param pt1 The y coordinate of the point to place at the lower left corner of the view.
     */
    public void moveTo(float pt0, float pt1) {
        viewX = pt0;
        viewY = pt1;
        fitViewToManager();
        updateImage();
    }

    /**
     * Adjusts the view box in three steps. It caps the zoom so the manager is at most maxZoomLevel
     * times the box, clamps the box inside the manager bounds, then stretches one axis so the box
     * has the component's pixel aspect ratio. Does nothing while the component has no size.
     */
    private void fitViewToManager() {
        Dimension retval = getSize();
        if (retval.height == 0 || retval.width == 0)
            return;
        float viewFactor = (float)retval.width/(float)retval.height;
        float factor = Math.max((managerMaxX-managerMinX)/viewWidth,
                                (managerMaxY-managerMinY)/viewHeight);
        // Example: a manager 1000 wide with maxZoomLevel 10 and a box 50 wide gives a factor of
        // 20. The box is widened to 100 and viewX moves back by 25 to keep the same center; the
        // other axis follows the pixel aspect ratio.
        if (factor > maxZoomLevel) {
            if ((managerMaxX-managerMinX)/viewWidth > (managerMaxY-managerMinY)/viewHeight) {
                float originalWidth = viewWidth;
                viewWidth = (managerMaxX - managerMinX) / maxZoomLevel;
                viewX += (originalWidth - viewWidth)/2.0f;
                float originalHeight = viewHeight;
                viewHeight = viewWidth / viewFactor;
                viewY += (originalHeight - viewHeight)/2.0f;
            }
            else {
                float originalHeight = viewHeight;
                viewHeight = (managerMaxY - managerMinY) / maxZoomLevel;
                viewY += (originalHeight - viewHeight)/2.0f;
                float originalWidth = viewWidth;
                viewWidth = viewHeight * viewFactor;
                viewX += (originalWidth - viewWidth)/2.0f;
            }
        }
        if (viewX < managerMinX)
            viewX = managerMinX;
        if (viewY < managerMinY)
            viewY = managerMinY;
        if (viewWidth > managerMaxX - managerMinX)
            viewWidth = managerMaxX - managerMinX;
        if (viewHeight > managerMaxY - managerMinY)
            viewHeight = managerMaxY - managerMinY;
        if (viewX + viewWidth > managerMaxX)
            viewX = managerMaxX - viewWidth;
        if (viewY + viewHeight > managerMaxY)
            viewY = managerMaxY - viewHeight;
        // Runs last so the box always matches the pixel aspect ratio. Example: a 400 by 300 pixel
        // view gives a factor of about 1.333. A 100 by 100 box becomes about 133.3 wide, and viewX
        // moves by about -16.7 so the center stays put.
        if (viewWidth < viewHeight * viewFactor) {
            float deltaX = viewWidth;
            viewWidth = viewHeight * viewFactor;
            viewX += (deltaX - viewWidth)/2.0f;
        }
        else {
            float deltaY = viewHeight;
            viewHeight = viewWidth / viewFactor;
            viewY += (deltaY - viewHeight)/2.0f;
        }
    }

    /**
     * Sets the size of the pan step expressed as a fraction of the view.
     @see #getPanFactor()
     */
    public void setPanFactor(float panFactor) {
        this.panFactor = panFactor;
    }

    /**
     * Returns the size of the pan step expressed as a fraction of the view.
     @see #setPanFactor(float)
     */
    public float getPanFactor() {
        return panFactor;
    }

    /**
     * Pan one step to the east. One step to the east is equivalent to the width of the view multiplied by the current pan factor.
     @see #getPanFactor()
     @see #setPanFactor(float)
     @see #panWest()
     @see #panNorth()
     @see #panSouth()
     */
    public void panEast() {
        // Example: with pan factor 0.5 and a box 200 wide, viewX grows by 100 before
        // fitViewToManager clamps it.
        moveTo(viewX + viewWidth * panFactor, viewY);
    }

    /**
     * Pan one step to the west. One step to the west is equivalent to the width of the view multiplied by the current pan factor.
     @see #getPanFactor()
     @see #setPanFactor(float)
     @see #panEast()
     @see #panNorth()
     @see #panSouth()
     */
    public void panWest() {
        moveTo(viewX - viewWidth * panFactor, viewY);
    }

    /**
     * Pan one step to the south. One step south is equivalent to the height of the view multiplied by the current pan factor.
     @see #getPanFactor()
     @see #setPanFactor(float)
     @see #panEast()
     @see #panWest()
     @see #panNorth()
     */
    public void panSouth() {
        moveTo(viewX, viewY + viewHeight * panFactor);
    }

    /**
     * Pan one step to the north. One step north is equivalent to the height of the view multiplied by the current pan factor.
     @see #getPanFactor()
     @see #setPanFactor(float)
     @see #panEast()
     @see #panWest()
     @see #panSouth()
     */
    public void panNorth() {
        moveTo(viewX, viewY - viewHeight * panFactor);
    }

    /**
     * Pans one step to the south-east, using the current pan factor.
     @see #panEast()
     @see #panSouth()
     @see #panSouthWest()
     @see #panNorthEast()
     @see #panNorthWest()
     @see #getPanFactor()
     */
    public void panSouthEast() {
        moveTo(viewX + viewWidth * panFactor, viewY + viewHeight * panFactor);
    }

    /**
     * Pans one step to the north-east, using the current pan factor.
     @see #getPanFactor()
     @see #panNorthWest()
     @see #panSouthEast()
     @see #panSouthWest()
     @see #panEast()
     @see #panNorth()
     */
    public void panNorthEast() {
        moveTo(viewX + viewWidth * panFactor, viewY - viewHeight * panFactor);
    }

    /**
     * Pans one step to the south-west, using the current pan factor.
     @see #getPanFactor()
     @see #panNorthWest()
     @see #panSouthEast()
     @see #panNorthEast()
     @see #panSouth()
     @see #panWest()
     */
    public void panSouthWest() {
        moveTo(viewX - viewWidth * panFactor, viewY + viewHeight * panFactor);
    }

    /**
     * Pans one step to the north-west, using the current pan factor.
     @see #getPanFactor()
     @see #panSouthWest()
     @see #panNorthEast()
     @see #panSouthEast()
     @see #panNorth()
     @see #panWest()
     */
    public void panNorthWest() {
        moveTo(viewX - viewWidth * panFactor, viewY - viewHeight * panFactor);
    }

    /**
     * Sets the visible view box to the manager box.
     * The view box is fit to the manager bounding box before being applied to the view.
     @see #setViewBBox(float, float, float, float)
     */
    public void showAll() {
        setViewBBox(managerMinX, managerMinY, managerMaxX-managerMinX,
                    managerMaxY-managerMinY);
    }

    /**
     * Centers the view at a specified point, expressed in pixels relative to the view.
     @param point The point to center the view at.
     @see #centerAt(float, float)
     */
    public void centerAt(Point point) {
        Dimension size = getSize();
        // Example: in a 200 pixel wide view showing 100 units, a click at x = 150 adds 75 to
        // viewX. Half the width is then taken off, so that point becomes the center.
        float scaleX = viewWidth/size.width;
        float scaleY = viewHeight/size.height;
        viewX += point.x*scaleX;
        viewY += point.y*scaleY;
        viewX -= viewWidth/2;
        viewY -= viewHeight/2;
        if (viewX < managerMinX)
            viewX = managerMinX;
        if (viewX + viewWidth > managerMaxX)
            viewX = managerMaxX - viewWidth;
        if (viewY < managerMinY)
            viewY = managerMinY;
        if (viewY + viewHeight > managerMaxY)
            viewY = managerMaxY - viewHeight;
        fitViewToManager();
        updateImage();
    }

    /**
     * Centers the view at a specified point, expressed in model coordinates.
     * @param pt0 The x coordinate of the point at the center of the view.
     * @param pt1 The y coordinate of the point at the center of the view.
     @see #centerAt(Point)
     */
    public void centerAt(float pt0, float pt1) {
        viewX = pt0;
        viewY = pt1;
        viewX -= viewWidth/2;
        viewY -= viewHeight/2;
        if (viewX < managerMinX)
            viewX = managerMinX;
        if (viewX + viewWidth > managerMaxX)
            viewX = managerMaxX - viewWidth;
        if (viewY < managerMinY)
            viewY = managerMinY;
        if (viewY + viewHeight > managerMaxY)
            viewY = managerMaxY - viewHeight;
        fitViewToManager();
        updateImage();
    }

    /**
     * Sets the view box.
     * The view box is fit to the manager bounding box before being applied to the view.
     @see #setViewBBox(float, float, float, float)
     */
    public void setViewBBox(Rectangle rect) {
        Dimension size = getSize();
        // The rectangle is in pixels relative to the current view and is converted with the
        // current scale. The same rectangle therefore means a different model area after every
        // zoom or pan. Example: at 0.5 units per pixel, the rectangle (20, 40, 100, 60) moves the
        // box origin by (10, 20) and sizes it 50 by 30.
        float scaleX = viewWidth/size.width;
        float scaleY = viewHeight/size.height;
        viewX += rect.x*scaleX;
        viewY += rect.y*scaleY;
        viewWidth = rect.width*scaleX;
        viewHeight = rect.height*scaleY;
        fitViewToManager();
        updateImage();
    }

    /**
     * Sets the view box, specifying its location and size.
     * The view box is fit to the manager bounding box before being applied to the view.
     @see #setViewBBox(Rectangle)
     */
    public void setViewBBox(float x, float y, float w, float h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
        fitViewToManager();
        updateImage();
    }

    /**
     * Sets the factor to be used when zooming in or out of the view.
     @see #getZoomFactor()
     @see #getMaxZoomLevel()
     */
    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * Returns the factor to be used when zooming in or out of the view.
     @see #setZoomFactor(float)
     @see #getMaxZoomLevel()
     */
    public float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Returns the maximum zoom factor that is allowed, that is, model size versus view size, depending on the capabilities of the server.
     @see #getZoomFactor()
     @see #setZoomFactor(float)
     */
    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * Zooms in the view by a factor defined by <code>getZoomFactor()</code>.
     @see #zoomOut()
     @see #zoomBy(float)
     @see #getZoomFactor()
     */
    public void zoomIn() {
        zoomBy(zoomFactor);
    }

    /**
     * Zooms out the view by a factor <code>1/zoomFactor</code>, defined by <code>getZoomFactor()</code>.
     @see #zoomIn()
     @see #zoomBy(float)
     @see #getZoomFactor()
     */
    public void zoomOut() {
        // Example: with the default factor 1.5, the box grows by 1.5 in each direction around its
        // center.
        zoomBy(1/zoomFactor);
    }

    /**
     * Zooms the view by a factor specified as an argument.
     @param factor The zoom factor.
     @see #zoomIn()
     @see #zoomOut()
     @see #getZoomFactor()
     @see #setZoomFactor(float)
     */
    public void zoomBy(float factor) {
        // The box is scaled around its center. Example: factor 2 on the box (0, 0, 100, 100) gives
        // (25, 25, 50, 50). A factor below 1 zooms out.
        setViewBBox(viewX+viewWidth*(1-1/factor)/2, viewY+viewHeight*(1-1/factor)/2,
                    viewWidth/factor, viewHeight/factor);
    }

    /**
     * Returns the URL of the image that is displayed while waiting for the server.
     @see #setWaitingImage(URL)
     */
    public URL getWaitingImage() {
        return waitingImageURL;
    }

    /**
     * Sets the URL of the image that is displayed while waiting for the server.
     @param url The URL of the waiting GIF/JPEG image.
     @see #getWaitingImage()
     */
    public void setWaitingImage(URL url) {
        waitingImageURL = url;
        if (url == null) {
            waitingImage = null;
            return;
        }
        else {
            waitingImage = Toolkit.getDefaultToolkit().getImage(waitingImageURL);
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(waitingImage, 0);
            try {
                // Blocks the calling thread until the image is loaded or fails. If the wait is
                // interrupted, both the image and its URL are cleared.
                tracker.waitForID(0);
            }
            catch (InterruptedException ex) {
                waitingImage = null;
                waitingImageURL = null;
                return;
            }
        }
    }

    private void drawWaitingImage(boolean show) {
        showWaitingImage = show;
        Dimension size = getSize();
        if (waitingImage != null) {
            // prepareImage returns true only when the image is fully available; otherwise
            // imageUpdate repaints it later. Only the centered rectangle is repainted.
            if (Toolkit.getDefaultToolkit().prepareImage(waitingImage, -1, -1, this))
                repaint((size.width - waitingImage.getWidth(null))/2,
                        (size.height - waitingImage.getHeight(null))/2,
                        waitingImage.getWidth(null),
                        waitingImage.getHeight(null));
        }
    }

    /**
     * Loads the view capabilities and updates the view image.
     * @param fitView Whether the view should be automatically fit to the bounding box of the manager when loading capabilities.
     * @param keepLayerVisibilities Whether layers hidden before stay hidden.
     @see #isCapabilitiesLoaded()
     @see #updateImage()
     @see #loadCapabilities(boolean, boolean)
     @see #showAll()
     */
    public synchronized void updateAll(boolean fitView, boolean keepLayerVisibilities) {
        // Both flags are cleared first. This blocks updateImage until the new capabilities arrive
        // and lets loadCapabilities judge success by errorState alone.
        capabilitiesLoaded = false;
        errorState = false;
        repaint();
        loadCapabilities(fitView, keepLayerVisibilities);
    }

    /**
     * Requests a view image.
     * This method starts a separate thread to retrieve a new image from the server that corresponds to the current view parameters.
     @see #isAutoUpdateCapabilities()
     @see #setAutoUpdateCapabilities(boolean)
     @see #updateAll(boolean, boolean)
     */
    public synchronized void updateImage() {
        // Clearing refreshThread makes any sleeping AutoRefreshThread find itself stale when it
        // wakes. An explicit update thus cancels the scheduled refresh until this load completes
        // and re-arms it.
        refreshThread = null;
        if (!isCapabilitiesLoaded() || errorState)
            return;
        Dimension size = getSize();
        if (size.width < 0 || size.height <= 0)
            return;
        // Only the newest load may publish its image. The previous thread is flagged, not stopped,
        // so it still finishes its download and then discards the result.
        if (loadThread != null)
            loadThread.cancelled = true;
        loadThread = new LoadThread();
        loadThread.start();
    }

    /**
     * A thread that loads an image.
     */
    final class LoadThread
        extends Thread
    {
        /**
         * This flag is only read after the download, so a cancelled thread still completes its
         * request.
         */
        boolean cancelled = false;
        /**
         * The URL is built when the thread object is created, that is inside updateImage on the
         * caller's thread. It therefore captures the view box, the visible layers and the
         * additional parameters as they are at that moment, not as they are when the download
         * runs.
         */
        URL imageURL = buildImageURL();

        public LoadThread() {
        }

        public void run() {
            Dimension size = getSize();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            try {
                drawWaitingImage(true);
                if (imageURL == null)
                    return;
                // Recorded before the request so that paint, which compares it with the current
                // size, does not start another load for the same size.
                lastSize = new Dimension(size.width,
                                         size.height); // the last size of this view
                URLConnection connection = imageURL.openConnection();
                if (useAppletCookie()) {
                    // The cookie must be set before getInputStream, because request properties
                    // cannot be changed once the connection is open. The reply cookie can only be
                    // read after it.
                    setSessionKey(connection);
                }
                connection.setUseCaches(false);
                BufferedInputStream bis =
                    new BufferedInputStream(connection.getInputStream());
                if (useAppletCookie()) {
                    updateSessionKey(connection);
                }
                ByteArrayOutputStream bos =
                    new ByteArrayOutputStream(1024);
                int length;
                byte[] buf = new byte[1024];
                // Reads until the stream ends; the yield lets other threads run between chunks.
                while((length = bis.read(buf)) > 0) {
                    bos.write(buf, 0, length);
                    java.lang.Thread.yield();
                }
                bis.close();
                bos.flush();
                byte[] imageBuf = bos.toByteArray();
                // A cancelled load drops its bytes here. A load that finishes re-arms the auto
                // refresh by starting a new refresh thread with the current interval. Each refresh
                // is therefore timed from the end of the previous successful download.
                if (!cancelled) {
                    pendingImage = toolkit.createImage(imageBuf);
                    // Force another auto refresh if needed
                    IlvView.this.setUpdateInterval(getUpdateInterval());
                }
            }
            catch (IOException ex) {
                // Any I/O failure clears the pending image and switches to the error display,
                // which a mouse press retries.
                ex.printStackTrace();
                pendingImage = null;
                showError();
            }
            // Decoding starts asynchronously; imageUpdate swaps the image in once all bits have
            // arrived.
            if (pendingImage != null && !cancelled)
                toolkit.prepareImage(pendingImage, -1, -1, IlvView.this);
        }
    }

    public static java.awt.Image GetImageFromFile(java.lang.Class context,
                                                  String imageFile)
        throws IOException
    {
        InputStream is = context.getResourceAsStream(imageFile);
        // A missing resource raises an unchecked exception, while an empty one raises IOException.
        if (is == null) {
            throw new RuntimeException(context + ".getResourceAsStream(" + imageFile + ") returns null");
        }
        final byte [][] imageBuffers = new byte[1][];
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        int length;
        imageBuffers[0] = new byte[1024];
        while ( (length = bis.read(imageBuffers[0])) > 0) {
            bos.write(imageBuffers[0], 0, length);
        }
        bis.close();
        bos.flush();
        imageBuffers[0] = bos.toByteArray();
        if (imageBuffers[0] == null) {
            throw new IOException(context.getName() + "/" + imageFile + " not found.");
        }
        if (imageBuffers[0].length == 0) {
            throw new IOException("warning: " + imageFile + " is zero-length");
        }
        return Toolkit.getDefaultToolkit().createImage(imageBuffers[0]);
    }

    /**
     * Only these seven characters are percent-encoded; every other character is copied unchanged.
     * Example: "1.5,2" becomes "1%2E5%2C2". s must not be null.
     */
    private String encodeURLParameter(String s) {
        int length = s.length();
        StringBuffer buf = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            switch(c) {
            case '(':
                buf.append("%28");
                break;
            case ')':
                buf.append("%29");
                break;
            case ',':
                buf.append("%2C");
                break;
            case '.':
                buf.append("%2E");
                break;
            case '\'':
                buf.append("%27");
                break;
            case ' ':
                buf.append("%20");
                break;
            case '"':
                buf.append("%22");
                break;
            default:
                buf.append(c);
                continue;
            }
        }
        return buf.toString();
    }

    private String encodeURLBuffer(StringBuffer buf) {
        return encodeURLParameter(buf.toString());
    }

    /**
     * Called to update the current view. The implementation only calls paint.
     */
    public void update(Graphics g) {
        // Calls paint directly instead of the default update, which clears the component first and
        // would make the double buffering flicker.
        paint(g);
    }

    /**
     * Paints the current view.
     * Called by the AWT thread event queue
     @param g The graphics context.
     */
    public void paint(Graphics g) {
        if (g == null)
            return;
        Dimension size = getSize();
        int w = size.width;
        int h = size.height;
        if (w <= 0 || h <= 0)
            return;
        // A change of component size since the last load refits the box to the new aspect ratio
        // and requests a matching image. A null lastSize means no load has run yet.
        if (isCapabilitiesLoaded() && !errorState &&
            (lastSize == null || (lastSize != null && !lastSize.equals(size)))) {
            fitViewToManager();
            updateImage();
        }
        // The offscreen buffer is recreated whenever the component size changes. Only the clip
        // area is cleared and redrawn.
        if (offscreenImage == null ||
            offscreenImage.getWidth(this) != w ||
            offscreenImage.getHeight(this) != h)
            offscreenImage = createImage(w, h);

        Rectangle clip = g.getClipBounds();
        if (clip == null)
            clip = new Rectangle(0, 0, w, h);

        Graphics g2 = offscreenImage.getGraphics();
        g2.clipRect(clip.x, clip.y, clip.width, clip.height);
        g2.setColor(getBackground());
        g2.fillRect(clip.x, clip.y, clip.width, clip.height);
        // Drawing order: the server image stretched to the full view, then the interactor's own
        // drawing, then the centered waiting image on top.
        if (!errorState) {
            if (image != null)
                g2.drawImage(image, 0, 0, w, h, getBackground(), null);
            if (interactor != null)
                interactor.paint(g2);
            if (showWaitingImage && waitingImage != null)
                g2.drawImage(waitingImage,
                             (w - waitingImage.getWidth(null))/2,
                             (h - waitingImage.getHeight(null))/2,
                             null);
        }
        else if (errorMessage != null) {
            // In error state only the message is drawn, at half height; showError has already
            // dropped the image.
            g2.setColor(getForeground());
            g2.setFont(getFont());
            g2.drawString(errorMessage, 0, h/2);
        }
        g.drawImage(offscreenImage, 0, 0, null);
        g2.dispose();
    }

    /**
     * Overriding implementation of imageUpdate() that allows animated images such as GIF images to be displayed.
     @param img The image.
     @param infoflags The bitwise inclusive OR of the following flags: <code>WIDTH</code>, <code>HEIGHT</code>, <code>PROPERTIES</code>, <code>SOMEBITS</code>, <code>FRAMEBITS</code>, <code>ALLBITS</code>, <code>ERROR</code>, <code>ABORT</code>.
     @param x The x coordinate.
     @param y The y coordinate.
     @param width The width.
     @param height The height.
     @return <code>false</code> if <code>infoFlags</code> indicates that the image is completely loaded; <code>true</code> otherwise.
     */
    public boolean imageUpdate(Image img, int infoflags,
                               int x, int y,
                               int width, int height) {
        // An animated waiting image repaints only its centered rectangle for each frame. Returning
        // false once it is hidden stops further notifications for that image.
        if (waitingImage != null && img == waitingImage) {
            if ((infoflags & (ALLBITS|FRAMEBITS)) != 0) {
                // repaint upon ALLBITS and FRAMEBITS so that animated GIFs are displayed
                Dimension size = getSize();
                repaint((size.width - waitingImage.getWidth(null))/2,
                        (size.height - waitingImage.getHeight(null))/2,
                        waitingImage.getWidth(null),
                        waitingImage.getHeight(null));
                // shall we keep on animating (if any)?
                if (!showWaitingImage)
                    return false;
            }
            // keep on repainting while not done...
            return (infoflags & (ABORT|ERROR|ALLBITS)) == 0;
        }
        else if (img == pendingImage) {
            // Only a fully decoded image replaces the displayed one. The waiting image is hidden
            // before the repaint, and listeners are told last.
            if ((infoflags & ALLBITS) != 0) {
                image = pendingImage;
                ViewEvent event = new ViewEvent(this);
                drawWaitingImage(false);
                repaint();
                Enumeration e = viewListeners.elements();
                while (e.hasMoreElements()) {
                    ((ViewListener)e.nextElement()).imageLoaded(event);
                }
            }
            else if ((infoflags & ERROR) != 0) {
                pendingImage = null;
                showError();
            }
            // keep on repainting while not done...
            return (infoflags & (ABORT|ERROR|ALLBITS)) == 0;
        }
        else
            return false;
    }

    /**
     * Adds a listener to be notified of changes in this view.
     */
    public void addViewListener(ViewListener vl) {
        viewListeners.addElement(vl);
    }

    /**
     * Removes a view listener previously added to this view.
     */
    public void removeViewListener(ViewListener vl) {
        viewListeners.removeElement(vl);
    }

    /**
     * Shows a status string in the message component and in the status bar of an enclosing applet.
     */
    void showStatus(String message) {
        if (message == null)
            message = "";
        if (messageComponent != null) {
            if (messageComponent instanceof java.awt.TextComponent) {
                ((java.awt.TextComponent)messageComponent).setText(message);
            }
            else if (messageComponent instanceof java.awt.Label) {
                ((java.awt.Label)messageComponent).setText(message);
            }
        }
        java.awt.Component parent = getParent();
        // Walks up to the nearest enclosing Applet, if any. The message component and the applet
        // status bar get the same text.
        while(parent != null && !(parent instanceof java.applet.Applet))
            parent = parent.getParent();
        if (parent != null && parent instanceof java.applet.Applet)
            ((java.applet.Applet)parent).showStatus(message);
    }

    /**
     * Overrides the processMouseEvent() implemented in <code>Component</code>, adding the capacity to handle <code>MOUSE_ENTERED</code> and <code>MOUSE_EXITED</code> events and showing view messages accordingly.
     * A mouse press after an error retries the request.
     @param evt The event.
     @see IlvInteractor#getMessage()
     @see #setMessageComponent(java.awt.Component)
     */
    protected void processMouseEvent(MouseEvent evt) {
        if (evt.getID() == MouseEvent.MOUSE_ENTERED) {
            if (interactor != null) {
                showStatus(interactor.getMessage());
            }
        }
        else if (evt.getID() == MouseEvent.MOUSE_EXITED) {
            showStatus("");
        }
        else if (errorState &&
                 evt.getID() == MouseEvent.MOUSE_PRESSED) {
            // Retry after an error. If capabilities are loaded, only the image is requested again.
            // Otherwise everything is reloaded, fitting the view and keeping layer visibility.
            if (isCapabilitiesLoaded()) {
                errorState = false;
                repaint();
                fitViewToManager();
                updateImage();
            }
            else
                updateAll(true, true);
        }
        // Always forwarded so the interactor's listeners see the event too, including a press that
        // triggered a retry.
        super.processMouseEvent(evt);
    }

    /**
     * Sets the preferred size.
     */
    public void setPreferredSize(Dimension dim) {
        // A copy is stored, and getPreferredSize returns copies, so callers cannot change the
        // stored size.
        if (dim != null)
            preferredSize = new Dimension(dim.width, dim.height);
        else
            preferredSize = null;
    }

    /**
     * Returns the preferred size.
     */
    public Dimension getPreferredSize() {
        if (preferredSize != null) {
            return new Dimension(preferredSize.width,
                                 preferredSize.height);
        }
        else {
            // Default size when no preferred size was set.
            return new Dimension(200, 200);
        }
    }

    /**
     * Sets whether to use the cookie sent by the web server for session control.
     * @param use Whether to use the cookie sent by the web server for session control.
     * @see #useAppletCookie()
     */
    public void setUseAppletCookie(boolean use) {
        useAppletCookie = use;
    }

    /**
     * Returns whether to use the cookie sent by the web server for session control.
     @return <code>true</code> if a cookie is used for session control; <code>false</code> otherwise.
     @see #setUseAppletCookie(boolean)
     */
    public boolean useAppletCookie() {
        return useAppletCookie;
    }

    /**
     * Gets the cookie sent by the web server for session control.
     @see #useAppletCookie()
     */
    private String getSessionKey() {
        return sessionKey;
    }

    /**
     * Returns the session cookie.
     */
    private static String parseSessionCookie(URLConnection cnx) {
        String cookie = null;
        // Only the first segment of the Set-Cookie header is kept. Example: "ID=abc; Path=/"
        // yields "ID=abc". Returns null if the header is missing.
        String cookieInfo = cnx.getHeaderField("Set-Cookie");
        StringTokenizer cookieTokens = null;
        if (cookieInfo != null)
            cookieTokens = new StringTokenizer(cookieInfo, ";", false);
        if (cookieTokens != null && cookieTokens.hasMoreTokens())
            cookie = cookieTokens.nextToken();
        return cookie;
    }

    /**
     * Reads a session cookie sent by the web server.
     */
    public void updateSessionKey(URLConnection connection) {
        // The first cookie received is kept for the lifetime of the view; later Set-Cookie headers
        // are ignored.
        if (sessionKey == null)
            sessionKey = parseSessionCookie(connection);
    }

    /**
     * Initializes the session cookie on a connection.
     */
    public void setSessionKey(URLConnection connection) {
        // Does nothing until a cookie has been received.
        if (sessionKey != null)
            connection.setRequestProperty("Cookie", sessionKey);
    }

    /**
     * The background thread that checks whether to refresh the display.
     *
     * @see #refreshThread
     */
    final class AutoRefreshThread
        extends Thread
    {
        AutoRefreshThread() {
        }

        public void run() {
            Thread t = Thread.currentThread();
            try {
                // The interval is in seconds; an interval of 5 sleeps 5000 ms.
                sleep(updateInterval * 1000);
                // Acts only if no later call to setUpdateInterval or updateImage has replaced or
                // cleared refreshThread during the sleep. A stale thread just exits.
                if (refreshThread == t) {
                    if (autoUpdateCapabilities) {
                        updateAll(false, true);
                    }
                    else {
                        updateImage();
                    }
                }
            }
            catch (InterruptedException ignore) {
            }
        }
    }
}
