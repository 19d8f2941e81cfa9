/*
 * A relief rectangle whose box is sized once, at construction, from the text and the relief
 * thickness. draw paints the relief through the superclass, then centers the text in the
 * foreground color over the whole bounding box. Later label or font changes do not resize the box.
 */
package ilog.views.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;

import java.awt.Font;
import java.awt.Graphics;

/**
 * A relief rectangle with a text centered in it, drawn in the foreground
 * color.
 */
public class IlvReliefLabel extends IlvReliefRectangle
    implements IlvLabelInterface, IlvFontInterface
{
    private String label;
    private Font font = IlvToolkit.defaultFont;

    /**
     * Creates a relief label centered on a point, just large enough for its
     * text and relief.
     */
    public IlvReliefLabel(IlvPoint point, String label, int thickness)
    {
        this.label = label;
        setThickness(thickness);
        IlvRect r = IlvLabel.textSize(label, font);
        // Adds the relief on both sides plus a margin: text 40 by 12 with thickness 2 gives 48 by
        // 18, and on point (100, 100) the box starts at (76, 91).
        r.width += 2 * thickness + 4;
        r.height += 2 * thickness + 2;
        r.move(point.x - r.width / 2, point.y - r.height / 2);
        drawrect = r;
    }

    public IlvReliefLabel(IlvReliefLabel source)
    {
        super(source);
        label = source.label;
        font = source.font;
    }

    public IlvGraphic copy()
    {
        return new IlvReliefLabel(this);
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
        IlvLabel.drawText(dst, label, font, getForeground(), false, boundingBox(t));
    }
}
