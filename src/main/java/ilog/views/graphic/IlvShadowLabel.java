/*
 * A shadow rectangle with text. draw paints the rectangle and its shadow through the superclass,
 * then centers the text in the foreground color on getBox, the face without the shadow band. The
 * text therefore stays centered on the face whichever sides the shadow takes.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvRect;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.Graphics;

/**
 * A shadow rectangle with a text centered in it, drawn in the foreground
 * color.
 */
public class IlvShadowLabel extends IlvShadowRectangle
    implements IlvLabelInterface, IlvFontInterface
{
    private String label;
    private Font font = IlvToolkit.defaultFont;

    public IlvShadowLabel(IlvRect rect, String label, float thickness, int shadowPosition)
    {
        // thickness is the shadow width in pixels, and shadowPosition uses the LEFT, RIGHT, TOP
        // and BOTTOM flags of IlvShadowRectangle.
        super(rect, thickness, shadowPosition);
        this.label = label;
    }

    public IlvShadowLabel(IlvShadowLabel source)
    {
        super(source);
        label = source.label;
        font = source.font;
    }

    public IlvGraphic copy()
    {
        return new IlvShadowLabel(this);
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public void draw(Graphics dst, IlvTransformer t)
    {
        super.draw(dst, t);
        IlvLabel.drawText(dst, label, font, getForeground(), false, getBox(t));
    }
}
