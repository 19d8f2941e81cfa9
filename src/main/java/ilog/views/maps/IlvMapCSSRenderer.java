package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.format.IlvMapDataPathManager;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.util.css.Util;
import ilog.views.util.css.model.IlvBeansInterpretation;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A feature renderer that uses a CSS style sheet.
 * 
 * <p>
 * The customization of the renderer bean used for a feature is defined
 * separately, in Cascading Style Sheets (CSS), and is based on the renderer
 * type and on the feature.
 * 
 * <h3>I/O Format Information</h3> The binary format for an
 * IlvMapCSSRenderer object uses two fields:
 * <ul>
 * <li>type: (string) The name of the style.</li>
 * <li>styleSheets: (string[]) The names of the style sheets used to style this
 * renderer.</li>
 * </ul>
 * It can optionally use an additional field, renderer, if a persistent
 * renderer was given to create the style.
 */
public class IlvMapCSSRenderer extends IlvDefaultFeatureRenderer implements
        IlvStylable {

    /**
     * Only the type and style sheets are written by write; the other state here is rebuilt by
     * initialize after reading.
     */
    private Object[] args = new Object[1];
    private HashMap classCache;
    private HashMap instanceCache;
    private int styleSheetDebugMask;
    private IlvFeatureRenderer renderer;
    /**
     * Handed to the customization listener in initialize; dispatch passes each renderer back to
     * restoreBean after its graphic is made, because one renderer instance serves many features.
     */
    private Util.BeanState beanState = new Util.BeanState();
    private CSSmodel cssModel;
    private IlvBeansInterpretation interpretation;
    private String rendererType;
    private String[] styleSheets;
    private MapBeanCustomizationListener customizationListener;

    /**
     * A null styleSheetFiles array throws IllegalArgumentException, and any name that cannot be
     * resolved throws IlvStylingException.
     */
    public IlvMapCSSRenderer(IlvFeatureRenderer renderer,
            String rendererType,
            String[] styleSheetFiles)
            throws FileNotFoundException, IOException, IlvStylingException {
        this.initialize(renderer, rendererType, styleSheetFiles);
    }

    /**
     * Constructs a feature renderer with the data from the description.
     * 
     * @param in The input stream from which the object description is read.
     * @exception IlvReadFileException An exception occurred while reading
     *                the object.
     */
    public IlvMapCSSRenderer(IlvInputStream in)
            throws IlvReadFileException, FileNotFoundException,
            IOException, IlvStylingException {
        // Fields are read in the order type, styleSheets, then the optional renderer. A missing
        // renderer field leaves it null, so renderers are then picked per feature from the CSS or
        // from the geometry type.
        super(in);

        String rendererType = in.readString("type");
        String[] styleSheetFiles = in.readStringArray("styleSheets");
        IlvFeatureRenderer renderer = null;
        try {
            renderer = (IlvFeatureRenderer) in.readPersistentObject("renderer");
        } catch (IlvFieldNotFoundException ignore) {
        }
        initialize(renderer, rendererType, styleSheetFiles);
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        // Mirrors the reading constructor. The renderer is written only when it is persistent, so
        // after reading back, a non-persistent renderer is replaced by per-feature selection.
        out.write("type", rendererType);
        out.write("styleSheets", styleSheets);
        if (renderer != null && renderer.isPersistent()) {
            out.write("renderer", renderer);
        }
    }

    /**
     * Filled lazily by the static block below.
     */
    static Class stringArrayClass;
    static Class stringArrayEditorClass;
    static {
        // register a string array editor
        Class arrayClass =
                stringArrayClass == null ? (stringArrayClass =
                        classForName(
                                "[Ljava.lang.String;")) : stringArrayClass;
        // classForName throws NoClassDefFoundError when the class is absent, so a missing editor
        // makes initialization of this class fail.
        Class editorClass =
                stringArrayEditorClass == null ? (stringArrayEditorClass =
                        classForName(
                                "ilog.views.maps.beans.editor.StringArrayEditor")) : stringArrayEditorClass;
        // Registered once per class load and globally for String[], not only for this renderer.
        PropertyEditorManager.registerEditor(arrayClass, editorClass);
    }

    /**
     * The interpretation and its listener must exist before setStyleSheets, which forwards to the
     * interpretation. This renderer is styled last so that its own rules come from the loaded
     * sheets. An empty array is accepted.
     */
    private void initialize(IlvFeatureRenderer renderer,
            String rendererType,
            String cssSheetPath[])
            throws FileNotFoundException, IOException, IlvStylingException {
        if (cssSheetPath == null) {
            throw new IllegalArgumentException("No style sheet provided");
        }

        this.cssModel = new CSSmodel();
        this.interpretation = new IlvBeansInterpretation();
        this.rendererType = rendererType;
        this.renderer = renderer;
        customizationListener = new MapBeanCustomizationListener(beanState);
        interpretation.addBeanCustomizationListener(customizationListener);

        setStyleSheets(cssSheetPath);

        // Style this renderer
        Node rendererNode = new Node(this.rendererType, null);
        rendererNode.setLabel("IlvMapCSSRenderer");
        customizeRendererBean(rendererNode, this);
    }

    private void customizeRendererBean(Node rendererNode, Object rendererBean) {
        interpretation.customizeBean(cssModel,
                rendererNode,
                rendererNode,
                rendererBean,
                null);
    }

    /**
     * An empty collection gives null. A single element is drawn without a wrapping set. Otherwise
     * each element gets its own graphic, and null graphics are left out of the set. The feature's
     * geometry is swapped for each element and put back afterwards.
     */
    protected IlvGraphic dispatch(IlvMapFeature feature,
            IlvCoordinateTransformation transformation)
            throws IlvCoordinateTransformationException,
            IlvMapRenderException {
        IlvMapGeometry geometry = feature.getGeometry();
        if (geometry instanceof IlvMapGeometryCollection) {
            IlvMapGeometryCollection coll =
                    (IlvMapGeometryCollection) geometry;
            if (coll.getSubElementCount() == 0)
                return null;
            else if (coll.getSubElementCount() == 1) {
                // makeGraphic re-enters dispatch, so an element that is itself a collection is
                // handled in the same way.
                feature.setGeometry(coll.getSubElement(0));
                try {
                    return makeGraphic(feature, transformation);
                } finally {
                    feature.setGeometry(geometry);
                }
            }
            IlvGraphicSet set = new IlvGraphicSet();
            try {
                for (int i = 0; i < coll.getSubElementCount(); i++) {
                    feature.setGeometry(coll.getSubElement(i));
                    IlvGraphic gr = makeGraphic(feature, transformation);
                    if (gr != null)
                        set.addObject(gr, false);
                }
            } finally {
                feature.setGeometry(geometry);
            }
            return set;
        }

        // A renderer is chosen in this order: the one given at construction or read from the
        // stream, then the CSS "class" declaration for this node, then a default for the geometry
        // type.
        Node rendererNode = new Node(rendererType, feature);
        Object rendererBean = null;
        IlvFeatureRenderer renderer = this.renderer;
        if (renderer == null) {
            renderer = createRendererFromNode(rendererNode);
        }
        if (renderer == null) {
            // These tests are not else-if, so when a geometry matches several types, the last
            // match wins.
            if (geometry instanceof IlvMapPoint) {
                rendererBean = getPointRenderer();
            }
            if (geometry instanceof IlvMapCurve) {
                rendererBean = getCurveRenderer();
            }
            if (geometry instanceof IlvMapArea) {
                rendererBean = getAreaRenderer();
            }
            if (geometry instanceof IlvMapImage) {
                rendererBean = getImageRenderer();
            }
            if (geometry instanceof IlvMapMultiPoint) {
                rendererBean = getMultiPointRenderer();
            }
            if (geometry instanceof IlvMapRaster) {
                rendererBean = getRasterRenderer();
            }
            if (geometry instanceof IlvMapText) {
                rendererBean = getTextRenderer();
            }
            // A null geometry yields null only on this default path. A renderer that was given or
            // found in the CSS still receives the feature.
            if (geometry == null)
                return null;
            if (rendererBean == null)
                throw new IlvMapRenderException("unknown geometry : "
                        + geometry);
            renderer = (IlvFeatureRenderer) rendererBean;
        }

        // Set up interpreter
        customizeRendererBean(rendererNode, renderer);

        // make graphic
        IlvGraphic gr = renderer.makeGraphic(feature, transformation);
        beanState.restoreBean(renderer);
        return gr;
    }

    /**
     * Returns null when the CSS declares no "class", when creating the bean throws (the stack
     * trace is printed), or when the bean is not an IlvFeatureRenderer. Beans are cached by their
     * "class" value, so features with the same class share one instance. Failed creations are not
     * cached and are retried on every call.
     */
    private IlvFeatureRenderer createRendererFromNode(Node rendererNode) {
        Object result = null;

        Object type = null;
        {
            Map style =
                    interpretation.getDeclarations(cssModel,
                            rendererNode,
                            rendererNode,
                            null);
            type = style.get("class");
        }
        // If there is no bean type specified, we cannot do anything.
        if (type != null) {
            // Try to find an instance that was used for a previous rendering.
            if (instanceCache != null) {
                result = instanceCache.get(type);
            }
            // ...otherwise create a new renderer bean for the feature.
            if (result == null) {
                try {
                    result =
                            interpretation.createBeanInstance(cssModel,
                                    rendererNode,
                                    rendererNode,
                                    null);
                    // Remember the newly created bean for later use.
                    if (result != null) {
                        if (instanceCache == null) {
                            instanceCache = new HashMap();
                        }
                        instanceCache.put(type, result);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (result != null) {
            IlvFeatureRenderer rendererBean = null;

            try {
                // A cached bean of another type stays cached and yields null on each call.
                rendererBean = (IlvFeatureRenderer) result;

            } catch (ClassCastException e) {
                rendererBean = null;
            }
            return rendererBean;
        }
        return null;
    }

    protected IlvGraphic makeGraphicFromCollection(IlvMapFeature feature,
            IlvCoordinateTransformation coordinateTransformation)
            throws IlvCoordinateTransformationException,
            IlvMapRenderException {
        // Routes collections through dispatch so that each element is styled separately.
        return dispatch(feature, coordinateTransformation);
    }

    public IlvGraphic makeGraphic(
            IlvMapFeature feature,
            IlvCoordinateTransformation transformation)
            throws IlvMapRenderException,
            IlvCoordinateTransformationException {
        return dispatch(feature, transformation);
    }

    /**
     * Indicates whether this renderer is persistent.
     * 
     * @return Always <code>true</code>.
     */
    public boolean isPersistent() {
        return true;
    }

    /**
     * Tries the data path manager first, then an existing local file with the name as given, then
     * a URL, which is returned as its string form. Any exception gives null.
     */
    private final static String resolveStyleSheetPath(String styleSheetPath) {
        try {
            String resolvedPath =
                    IlvMapDataPathManager.ResolvePath(styleSheetPath);
            if (resolvedPath == null)
                if (new File(styleSheetPath).exists()) {
                    resolvedPath = styleSheetPath;
                }
            if (resolvedPath != null)
                return resolvedPath;
            URL resolvedURL =
                    IlvMapDataPathManager.ResolveURL(styleSheetPath);
            if (resolvedURL == null)
                return null;
            return resolvedURL.toString();
        } catch (Exception ex) {
            // nothing to do
        }
        return null;
    }

    /**
     * Sets the style sheets.
     * 
     * @param styleSheets The style sheets.
     * @exception IlvStylingException if a style sheet cannot be resolved.
     */
    public synchronized void setStyleSheets(String[] styleSheets)
            throws IlvStylingException {
        // Every name is resolved before any state changes, so one bad entry leaves the previous
        // sheets in place. A null array throws NullPointerException. The caller's unresolved array
        // is kept by reference, while the interpretation receives the resolved paths.
        int length = styleSheets.length;
        String[] resolvedPaths = new String[length];
        for (int i = 0; i < length; i++) {
            String styleSheetPath = styleSheets[i];
            resolvedPaths[i] = resolveStyleSheetPath(styleSheetPath);
            if (resolvedPaths[i] == null) {
                throw new IlvStylingException("Bad file or URL name "
                        + styleSheets[i]);
            }
        }
        this.styleSheets = styleSheets;
        interpretation.setStyleSheets(resolvedPaths);
    }

    /**
     * Sets the style sheet located at <code>idx</code> to
     * <code>styleSheetName</code>.
     * 
     * @param idx The style sheet index.
     * @param styleSheetName The style sheet.
     * @exception IlvStylingException if the style sheet cannot be resolved.
     */
    public synchronized void setStyleSheets(int idx, String styleSheetName)
            throws IlvStylingException {
        // An index out of range fails on the array store, before the interpretation is updated.
        String resolvedPath = resolveStyleSheetPath(styleSheetName);
        if (resolvedPath == null)
            throw new IlvStylingException("Bad file or URL name "
                    + styleSheetName);
        styleSheets[idx] = styleSheetName;
        interpretation.setStyleSheets(idx, resolvedPath);
    }

    /**
     * Returns the style sheet located at <code>idx</code>.
     * 
     * @param idx The style sheet index.
     * @return The style sheet.
     */
    public synchronized String getStyleSheets(int idx) {
        return styleSheets[idx];
    }

    /**
     * Gets the style sheets.
     * 
     * @return The style sheets.
     */
    public synchronized String[] getStyleSheets() {
        // Returns the internal array itself. Changing it alters what write and the getters see,
        // but not the loaded sheets.
        return styleSheets;
    }

    /**
     * Sets the debugging mask.
     * 
     * @param mask The debugging mask
     */
    public synchronized void setStyleSheetDebugMask(int mask) {
        // Kept here only so the getter can return it.
        this.styleSheetDebugMask = mask;
        interpretation.setStyleSheetDebugMask(mask);
    }

    /**
     * Returns the debugging mask.
     * 
     * @return The debugging mask.
     */
    public synchronized int getStyleSheetDebugMask() {
        return styleSheetDebugMask;
    }

    /**
     * Sets the first style sheet.
     * 
     * @param styleSheetName The style sheet.
     * @exception IlvStylingException if the style sheet cannot be resolved.
     */
    public final void setStyleSheet(String styleSheetName)
            throws IlvStylingException {
        // Requires at least one style sheet to be set already.
        setStyleSheets(0, styleSheetName);
    }

    /**
     * Returns the first style sheet.
     * 
     * @return The first style sheet.
     */
    public final String getStyleSheet() {
        return getStyleSheets(0);
    }

    /**
     * Listens to bean property changes.
     * 
     * @param l A property change listener to be added to the object
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        interpretation.addPropertyChangeListener(l);
    }

    /**
     * Removes a property change listener.
     * 
     * @param l A property change listener to be removed from the object
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        interpretation.removePropertyChangeListener(l);
    }

    /**
     * Turns the checked exception into an Error so that it can be called from the static
     * initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
