/*
 * Renders an activity as a bar whose graphic must be an `IlvShadowLabel` or an `IlvReliefLabel`.
 * That restriction is enforced in `setGraphic`, which also runs from the constructor through the
 * superclass. Every style-specific accessor inspects or casts the current graphic. Changing the
 * style replaces the graphic and copies the colors and label from the old one to the new one.
 */
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphic.IlvReliefRectangle;
import ilog.views.graphic.IlvShadowLabel;
import ilog.views.graphic.IlvShadowRectangle;

import java.awt.Color;
import java.awt.Font;

/**
 * The <code>IlvBasicActivityBar</code> class is
 * a basic rendering class for activities drawn as bars.
 * <p>
 * The <code>IlvBasicActivityBar</code> class implements the
 * <code>IlvActivityRenderer</code> interface using bar graphics. The
 * <code>IlvBasicActivityBar</code> fits the size and position of its
 * components to the activity time period in the Gantt chart.
 *
 * @see ilog.views.gantt.graphic.IlvActivityGraphic
 *
 */
public class IlvBasicActivityBar
    extends IlvActivityGraphicRenderer
{
    /**
     * Style values returned by `getStyle` and accepted by `setStyle`.
     */
    public static final int SHADOW = 0;
    public static final int RELIEF = 1;

    /**
     * The default constructor.
     * By default, creates an <code>IlvBasicActivityBar</code>
     * using a shadow style, with a black foreground and a pink background
     * fill color.
     */
    public IlvBasicActivityBar()
    {
        // The superclass constructor calls `setGraphic`, which dispatches to this class's
        // override, so the type check already applies here.
        super(createShadowLabel());
        setForeground(Color.black);
        setBackground(Color.pink);
    }

    static IlvShadowLabel createShadowLabel()
    {
        // The initial 16x16 rectangle is only a starting size: `prepareGraphic` resizes the
        // graphic to the activity before each draw.
        return new IlvShadowLabel(new IlvRect(0,0,16,16),
                                      null,
                                      2.0F,
                                      10);
    }

    static IlvReliefLabel createReliefLabel()
    {
        return new IlvReliefLabel(new IlvPoint(0,0),
                                      null,
                                      2);
    }

    /**
     * Returns the current bar style.
     *
     * @return The value of the style property, either <code>SHADOW</code>
     * or <code>RELIEF</code>.
     *
     */
    public int getStyle()
    {
        // `setGraphic` admits only these two types, so one of the first two branches normally
        // matches.
        IlvGraphic g = getGraphic();
        if (g instanceof IlvShadowLabel)
            return SHADOW;
        else if (g instanceof IlvReliefLabel)
            return RELIEF;
        else
            throw new IllegalStateException(
                "Graphic is not IlvShadowLabel or " +
                "IlvReliefLabel");
    }

    /**
     * Changes the style of the bar.
     *
     * @param style Possible values are <code>SHADOW</code> or
     * <code>RELIEF</code>.
     *
     */
    public void setStyle(int style)
    {
        IlvGraphic g = getGraphic();
        // Requesting the current style returns early and keeps the existing graphic and its
        // settings.
        if (g != null && style == getStyle())
            return;
        // The old graphic's properties are read first, because the newly created graphic starts
        // with its own defaults.
        Color foreground = getForeground();
        Color background = getBackground();
        String label = ((IlvLabelInterface) g).getLabel();
        switch (style) {
        case SHADOW:
            setGraphic(createShadowLabel());
            break;
        case RELIEF:
            setGraphic(createReliefLabel());
            break;
        default:
            // An unknown style throws before `setGraphic` runs, so the renderer keeps its current
            // graphic and state.
            throw new IllegalArgumentException("Style must be SHADOW " +
                "or RELIEF");
        }
        setForeground(foreground);
        setBackground(background);
        // `setLabel` is virtual. In `IlvActivityBar` this call stores the copied text as the
        // static label, and with a displayed property set the new graphic shows no text until the
        // next draw.
        setLabel(label);
    }

    /**
     * Returns the foreground color of this bar renderer.
     * @return The foreground color
     */
    public Color getForeground()
    {
        // The current graphic is cast to `IlvRectangle` to read its foreground color.
        return ((IlvRectangle) getGraphic()).getForeground();
    }

    /**
     * Returns the background color of this bar renderer.
     * @return The background color
     */
    public Color getBackground()
    {
        IlvGraphic g = getGraphic();
        if (g instanceof IlvReliefRectangle)
            return ((IlvReliefRectangle) g).getBackground();
        else if (g instanceof IlvShadowRectangle)
            return ((IlvShadowRectangle) g).getBackground();
        // Black is returned when the graphic is neither relief nor shadow rectangle.
        return Color.black;
    }

    /**
     * Returns the thickness of shadow bars or the relief
     * depth for relief bars.
     *
     * @return The thickness of shadow bars or the relief
     * depth for relief bars.
     *
     */
    public int getThickness()
    {
        IlvGraphic g = getGraphic();
        // The shadow thickness is cast to `int`, dropping any fractional part.
        if (g instanceof IlvShadowLabel)
            return (int) ((IlvShadowLabel) g).getThickness();
        else if (g instanceof IlvReliefLabel)
            return ((IlvReliefLabel) g).getThickness();
        // 0 is returned for any other graphic type.
        return 0;
    }

    /**
     * Sets the thickness of shadow bars or the relief
     * depth for relief bars.
     *
     * @param thickness Thickness of shadow bars or
     * relief depth of relief bars in pixels.
     *
     */
    public void setThickness(int thickness)
    {
        IlvGraphic g = getGraphic();
        // For any other graphic type the call has no effect.
        if (g instanceof IlvShadowLabel)
            ((IlvShadowLabel) g).setThickness(thickness);
        else if (g instanceof IlvReliefLabel)
            ((IlvReliefLabel) g).setThickness(thickness);
    }

    /**
     * Returns the font of this renderer.
     *
     * @return The font of this renderer.
     */
    public Font getFont()
    {
        // Font and label access both cast the graphic to the matching interface.
        return ((IlvFontInterface) getGraphic()).getFont();
    }

    /**
     * Sets the font of this renderer.
     *
     * @param font The new font of this renderer.
     *
     */
    public void setFont(Font font)
    {
        ((IlvFontInterface) getGraphic()).setFont(font);
    }

    /**
     * Returns the label of this renderer.
     *
     * @return The label of this renderer
     */
    public String getLabel()
    {
        return ((IlvLabelInterface) getGraphic()).getLabel();
    }

    /**
     * Sets the label of this renderer.
     *
     * @param label The new label of this renderer
     *
     */
    public void setLabel(String label)
    {
        ((IlvLabelInterface) getGraphic()).setLabel(label);
    }

    /**
     * Assign a new graphic to this renderer.
     *
     * @param g The new graphic used by this renderer.
     * @exception IllegalArgumentException if <code>g</code> is not
     * an <code>IlvShadowLabel</code> or <code>IlvReliefLabel</code>
     *
     */
    public void setGraphic(IlvGraphic g)
    {
        // Narrows the superclass check. Null also fails both `instanceof` tests, so it is rejected
        // here with this message rather than the superclass's.
        if (!(g instanceof IlvShadowLabel) &&
            !(g instanceof IlvReliefLabel)) {
            throw new IllegalArgumentException("Graphic must be an "+
                "IlvShadowLabel or IlvReliefLabel");
        }
        super.setGraphic(g);
    }
}
