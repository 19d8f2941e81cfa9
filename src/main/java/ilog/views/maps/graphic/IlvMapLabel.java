/*
 * Lays out and paints multi-line text on a map, either placed around an anchor point or fitted
 * into an anchor rectangle. The text is split on newlines, and layoutLines measures each line from
 * its glyph vector's logical bounds, stacks the lines using the interline factor and aligns them.
 * It caches the result in layoutBox and lineBounds until a setter clears layoutValid. Drawing
 * composes the label's own base transform with the view transformer, hides the label when its
 * transformed height is below the minimum, and shrinks it around the anchor when it is too tall.
 * It then adds the offset, paints the background and frame, applies the inner margin, and fills
 * and strokes each line's outline. write and the stream constructor save and restore the base
 * transform, the text and every style setting under named fields.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvToolkit;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapGraphicUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A label that can be located relative to an anchor point or relative to
 * an anchor rectangle.
 * 
 * <p>Text can display on several lines if the <code>"\n"</code> string occurs 
 * inside, each line being aligned according to the label alignment.
 */
public class IlvMapLabel 
    extends IlvGraphic
    implements IlvFontInterface, IlvLabelInterface   
{

    /**
     * The label's own transform. copyTransform copies it for each boundingBox, isVisible and draw
     * call, so composing it with a view transformer never changes it. Only applyTransform and
     * setTransformer modify it.
     */
    private _IlvAffineTransform baseTransform = new _IlvAffineTransform();
    private _IlvAffineTransform scratchTransform = new _IlvAffineTransform();
    /**
     * Scratch points reused by computeScaleFactors, isBigEnough and limitSize to avoid allocating
     * on each call. Their values are overwritten every time and carry nothing between calls.
     */
    private Point2D.Float tmpPoint1 = new Point2D.Float();
    private Point2D.Float tmpPoint2 = new Point2D.Float();
    /**
     * Returned as is by computeScaleFactors, so each call overwrites the previous result.
     */
    private IlvPoint scaleFactors = new IlvPoint();

    /**
     * Point anchor. It is null when the label is fitted to a rectangle, and layoutLines picks its
     * layout mode by testing rectAnchor for null.
     */
    private IlvPoint anchor;
    private String[] lines;
    private String label;
    /**
     * One rectangle per entry of lines, in label coordinates. measureLine fills each one, then
     * layoutLines moves it. drawText treats its y as the top of the line.
     */
    private IlvRect[] lineBounds;
    /**
     * For each line, the ratio of measured height to the height the line gets inside the anchor
     * rectangle. It is only allocated when rectAnchor is set.
     */
    private float[] lineScales;

    /**
     * Cached union of the line rectangles. layoutLines returns this instance itself while
     * layoutValid is true, and any geometry setter sets layoutValid to false so the next call
     * re-measures.
     */
    private IlvRect layoutBox = new IlvRect();
    private boolean layoutValid = false;

    private IlvRect rectAnchor = null;

    /**
     * Attachment code: 16 is the default. The layout switches handle 1, 2, 4, 5, 6, 8, 9, 10 and
     * 16; any other value gives a zero shift.
     */
    private int attachment = 16;
    private IlvPoint offset = new IlvPoint();
    private Paint backgroundPaint = null;
    private Paint strokePaint = null;
    private Paint fillPaint = Color.black;
    private Paint framePaint = null;
    /**
     * Line alignment: 2 (left, the default), 0 (center) or 4 (right).
     */
    private int alignment = 2;
    /**
     * Line spacing factor. 1.0 stacks lines edge to edge, and 1.5 adds half of the previous line's
     * height as a gap.
     */
    private float interline = 1.0f;
    private Font font = IlvToolkit.defaultFont;

    /**
     * Inset between the frame and the text. It is used only at draw time, after being divided by
     * the transform's scale factors.
     */
    private float innerMargin = 0.0f;
    private boolean antialiasing;
    private boolean fractionalMetrics;
    /**
     * Built with a null transform. At this point both flags still hold their default false values,
     * so the setters and the stream constructor rebuild the context when the flags change.
     */
    private FontRenderContext fontRenderContext =
        new FontRenderContext(null,antialiasing,fractionalMetrics);
    
    /**
     * A minimum of 0 disables the visibility test. Both maximums default to Integer.MAX_VALUE, so
     * limitSize never shrinks the label unless they are set.
     */
    private int minimumHeight = 0;
    private int maximumHeight = Integer.MAX_VALUE;
    private int maximumLineHeight = Integer.MAX_VALUE;

    /**
     * Creates a label anchored at the specified point.
     */
    public IlvMapLabel(IlvPoint anchor, String label) {
        this.label = label;
        // Zero lines result when the label is empty or contains only newlines.
        this.lines = tokenize(label,"\n");
        this.lineBounds = new IlvRect[lines.length];
        this.anchor = new IlvPoint(anchor);
        // Measures and places the lines. With a point anchor lineScales stays null, because only
        // the rectangle branch of layoutLines and drawText reads it.
        this.updateLayout();
    }

    /**
     * Creates a label anchored at the specified rectangle.
     */
    public IlvMapLabel(IlvRect anchor, String label) {
        this.label = label;
        this.lines = tokenize(label,"\n");
        int nLines = lines.length;
        this.lineBounds = new IlvRect[nLines];
        // Rectangle mode needs one scale per line to fit each line to its share of the rectangle
        // height.
        this.lineScales = new float[nLines];
        this.rectAnchor = new IlvRect(anchor);
        this.updateLayout();
    }

    /**
     * Creates a copy of <code>label</code>.
     */
    public IlvMapLabel(IlvMapLabel label) {
        // Copies the base transform first, so the copy is drawn at the same place as the source.
        this.setTransformer(label.getTransformer());
        // Copies whichever anchor the source has. A source without a point anchor is assumed to
        // have a rectangle anchor.
        if (label.anchor != null) {
            anchor = new IlvPoint(label.anchor);
        } else {
            rectAnchor = new IlvRect(label.rectAnchor);
        }
        this.label = new String(label.label);
        this.lines = tokenize(this.label,"\n");
        int nLines = lines.length;
        this.lineBounds = new IlvRect[nLines];
        if (rectAnchor != null) {
            this.lineScales = new float[nLines];
        }
        
        // Style is copied through the setters, which clear layoutValid. setAntialiasing and
        // setUsingFractionalMetrics rebuild the render context only when the value differs from
        // the default.
        this.setFont(label.getFont());
        this.setFillPaint(label.getFillPaint());
        this.setStrokePaint(label.getStrokePaint());
        this.setBackgroundPaint(label.getBackgroundPaint());
        this.setFramePaint(label.getFramePaint());
        this.setAlignment(label.getAlignment());
        this.setAntialiasing(label.isAntialiasing());
        this.setUsingFractionalMetrics(label.isUsingFractionalMetrics());
        this.setOffset(label.getOffset());
        this.setAttachment(label.getAttachment());
        this.setInnerMargin(label.getInnerMargin());
        this.setInterline(label.getInterline());
        this.setMinimumHeight(label.getMinimunHeight());
        this.setMaximumHeight(label.getMaximumHeight());
        this.setMaximumLineHeight(label.getMaximumLineHeight());
        // Recomputes the layout once every setting is in place.
        this.updateLayout();
    }

    public IlvMapLabel(IlvInputStream input) throws IlvReadFileException {
        super(input);
        // Fields are read under the same names that write uses, and the base transform is rebuilt
        // from the stored transformer.
        IlvTransformer transformer = input.readTransformer("transformer");
        baseTransform = new _IlvAffineTransform(transformer);
        // Each anchor field is optional and is set to null when absent, because write stores only
        // one of them.
        try {
            anchor = input.readPoint("anchor");
        } catch (IlvFieldNotFoundException e) {
            anchor = null;
        }
        try {
            rectAnchor = input.readRect("rectAnchor");
        } catch (IlvFieldNotFoundException e) {
            rectAnchor = null;
        }
        this.label = input.readString("label");
        this.lines = tokenize(this.label,"\n");
        int nLines = lines.length;
        this.lineBounds = new IlvRect[nLines];
        if (rectAnchor != null) {
            this.lineScales = new float[nLines];
        }
        this.font = input.readFont("font");
        this.fillPaint = IlvMapGraphicUtility.ReadPaint("fill",input);
        this.strokePaint = IlvMapGraphicUtility.ReadPaint("stroke",input);
        this.backgroundPaint = IlvMapGraphicUtility.ReadPaint("background",input);
        this.framePaint = IlvMapGraphicUtility.ReadPaint("frame",input);
        this.alignment = input.readInt("alignment");
        this.antialiasing = input.readBoolean("antialiasing");
        this.fractionalMetrics = input.readBoolean("fractionalMetrics");
        // Rebuilt here because the field initializer created the context before the two flags were
        // read.
        this.fontRenderContext = new FontRenderContext(null,antialiasing,
                                                       fractionalMetrics);
        this.offset = input.readPoint("offset");
        this.attachment = input.readInt("attachment");
        this.innerMargin = input.readFloat("margin");
        this.interline = input.readFloat("interline");
        this.minimumHeight = input.readInt("minimumHeight");
        this.maximumHeight = input.readInt("maximumHeight");
        this.maximumLineHeight = input.readInt("maximumLineHeight");
        this.layoutValid = false;

        // Lays out the restored text with the restored font and settings.
        this.updateLayout();
    }

    public void write(IlvOutputStream output) throws IOException {
        super.write(output);
        output.write("transformer",baseTransform.toTransformer());
        // Only one anchor is written, with the point anchor taking precedence. The stream
        // constructor treats the other anchor as absent.
        if (anchor != null) {
            output.write("anchor",anchor);
        } else if (rectAnchor != null) {
            output.write("rectAnchor",rectAnchor);
        }
        output.write("label",this.label);
        
        output.write("font",this.font);
        IlvMapGraphicUtility.WritePaint("fill",output,getFillPaint());
        IlvMapGraphicUtility.WritePaint("stroke",output,getStrokePaint());
        IlvMapGraphicUtility.WritePaint("background",output,getBackgroundPaint());
        IlvMapGraphicUtility.WritePaint("frame",output,getFramePaint());
        output.write("alignment",alignment);
        output.write("antialiasing",antialiasing);
        output.write("fractionalMetrics",fractionalMetrics);
        output.write("offset",offset);
        output.write("attachment",attachment);
        output.write("margin",innerMargin);
        output.write("interline",interline);
        output.write("minimumHeight",minimumHeight);
        output.write("maximumHeight",maximumHeight);
        output.write("maximumLineHeight",maximumLineHeight);
    }

    /**
     * Tokenizes the given input into an array of strings, based on the 
     * specified delimiters.
     * 
     * @param input The input string to tokenize.
     * @param delimit The delimiters string.
     */
    private static String[] tokenize(String input, String delimit) {
        // StringTokenizer skips empty tokens, so "A\n\nB" yields {"A","B"}, leading and trailing
        // newlines add no line, and an empty string yields an empty array.
        StringTokenizer st = new StringTokenizer(input,delimit);
        String[] ret = new String[st.countTokens()];
        int idx = 0;
        while (st.hasMoreTokens()) {
            ret[idx++] = st.nextToken();
        }
        return ret;
    }

    /**
     * Reuses r when it is given. It stores the logical bounds of the line's glyphs, which are
     * measured from the baseline origin, with the current font and render context.
     */
    private IlvRect measureLine(String line, IlvRect r) {
        if (r == null) {
            r = new IlvRect();
        }
        Font f = this.getFont();
        GlyphVector v = f.createGlyphVector(fontRenderContext,line);
        Rectangle2D rr = v.getLogicalBounds();
        r.x = (float)rr.getX();
        r.y = (float)rr.getY();
        r.width = (float)rr.getWidth();
        r.height = (float)rr.getHeight();
        return r;
    }

    /**
     * Returns the cached box while it is valid. Otherwise it re-measures every line and places the
     * lines in one of two modes, depending on whether rectAnchor is set.
     */
    private IlvRect layoutLines() {
        if (layoutValid) {
            return layoutBox;
        }

        float _interline = getInterline();
        int nLines = lines.length;
        // Re-measures every line, reusing the existing rectangles where they exist.
        for (int line = 0; line < nLines; line++) {
            String lineString = lines[line];
            this.lineBounds[line] = measureLine(lineString,this.lineBounds[line]);
        }
        // Point mode: lines keep their natural size, are stacked, and are then shifted as a block
        // so the attachment point lands on the anchor.
        if (rectAnchor == null) {
            float maxWidth = 0;
            for (int i = 0; i < lineBounds.length; i++) {
                if (lineBounds[i].width > maxWidth) {
                    maxWidth = lineBounds[i].width;
                }
            }

            float x = 0, dx = 0,
                y = 0,
                h = 0;
            // Each line's y is the previous y plus the previous height plus pad. With heights of
            // 12, interline 1.5 and first y -10, the second line's y is -10+12+6=8 and h becomes
            // 12+12+6=30.
            for (int i = 0; i < lineBounds.length; i++) {
                if (i > 0) {
                    float pad = lineBounds[i-1].height * (_interline - 1.0f);
                    lineBounds[i].y = lineBounds[i-1].y + lineBounds[i-1].height + pad;
                    h += lineBounds[i].height + pad;
                } else {
                    y = lineBounds[i].y;
                    h = lineBounds[i].height;
                }
                switch (getAlignment()) {
                case 2: // left
                    x = 0;
                    lineBounds[i].x = x + dx;
                    break;
                case 0: // center
                    x = 0;
                    lineBounds[i].x = x + dx + (maxWidth - lineBounds[i].width)/2;
                    break;
                case 4: // right
                    x = 0;
                    lineBounds[i].x = x + dx + maxWidth - lineBounds[i].width;
                    break;
                }
            }

            // Shift that brings the chosen box point onto the anchor. For center with anchor
            // (50,50), maxWidth 100, h 30 and y -10, dx2 is 0 and dy2 is 45, so the box spans y 35
            // to 65.
            float position_x = this.anchor.x,
                position_y = this.anchor.y;
            float dx2 = 0;
            float dy2 = 0;
            switch (getAttachment()) {
            case 4: // top
                dx2 = position_x - x - maxWidth/2;
                dy2 = position_y - y;
                break;
            case 5: // top left
                dx2 = position_x - x;
                dy2 = position_y - y;
                break;
            case 6: // top right
                dx2 = position_x - x - maxWidth;
                dy2 = position_y - y;
                break;
            case 16: // center
                dx2 = position_x - x - maxWidth/2;
                dy2 = position_y - y - h/2;
                break;
            case 1: // left
                dx2 = position_x - x;
                dy2 = position_y - y - h/2;
                break;
            case 2: // right
                dx2 = position_x - x - maxWidth;
                dy2 = position_y - y - h/2;
                break;
            case 8: // bottom
                dx2 = position_x - x - maxWidth/2;
                dy2 = position_y - y - h;
                break;
            case 9: // bottom left
                dx2 = position_x - x;
                dy2 = position_y - y - h;
                break;
            case 10: // bottom right
                dx2 = position_x - x - maxWidth;
                dy2 = position_y - y - h;
                break;
            }

            layoutBox.x = x+dx+dx2;
            layoutBox.y = y+dy2;
            layoutBox.width = maxWidth;
            layoutBox.height = h;
            // Moves every line by the same shift so the lines stay inside layoutBox.
            for (int i = 0; i < lineBounds.length; i++) {
                lineBounds[i].x += dx2;
                lineBounds[i].y += dy2;
            }
            
            layoutValid = true;
            return layoutBox;
        } else {
            float xx = rectAnchor.x;
            float yy = rectAnchor.y;
            float ww = rectAnchor.width;
            float hh = rectAnchor.height;
            
            layoutBox.x = xx;
            layoutBox.y = yy;
            layoutBox.width = ww;
            layoutBox.height = hh;
            
            // Solves nLines*L + (nLines-1)*(interline-1)*L = hh. With hh 100, 3 lines and
            // interline 1.5, L is 100/4 = 25, and dy below is (100-75)/2 = 12.5.
            float lineHeight = hh/(nLines+(nLines-1)*(_interline-1.0f));
            float dy = 0.0f;
            if (nLines > 1) {
                dy = (hh - nLines*lineHeight)/(nLines-1);
            }
            /*
             * First, scale the lines if needed in order to fit the rectangle.
             */
            float dx = 0.0f;
            // Converts each measured size to its fitted size. A line measured 12.5 high with L 25
            // gets a scale of 0.5, so a width of 40 becomes 80. Lines wider than the rectangle
            // widen the box, leaving dx equal to the widest line's overflow.
            for (int line = 0; line < nLines; line++) {
                Rectangle2D.Float r = lineBounds[line];
                lineScales[line] = r.height/lineHeight;
                r.width /= lineScales[line];
                r.height /= lineScales[line];
                if (r.width > layoutBox.width) {
                    dx = r.width - ww;
                    layoutBox.width = r.width;
                }
            }
            // Places the overflow according to alignment. Center splits it on both sides, and
            // right pushes the box left by all of it.
            switch (getAlignment()) {
            case 0: // center
                layoutBox.x = xx - dx/2;
                break;
            case 2: // left
                layoutBox.x = xx;
                break;
            case 4: // right
                layoutBox.x = xx - dx;
                break;
            }
            
            // Places lines top-down from the rectangle's top, stepping by lineHeight plus the gap.
            // Here r.y is the line's top, not a baseline offset.
            float y = yy;
            for (int line = 0; line < nLines; line++) {
                Rectangle2D.Float r = lineBounds[line];
                r.y = y;
                y += lineHeight + dy;
                switch (getAlignment()) {
                case 0: // center
                    lineBounds[line].x = layoutBox.x + (layoutBox.width - lineBounds[line].width)/2;
                    break;
                case 2: // left
                    r.x = layoutBox.x;
                    break;
                case 4: // right
                    lineBounds[line].x = layoutBox.x + layoutBox.width - lineBounds[line].width;
                    break;
                }
            }
            
            layoutValid = true;
            return layoutBox;
        }          
    }

    /**
     * With a point anchor, takes the current box from boundingBox(null), which includes the offset
     * and any size limit, and computes the shift that attaches it to the anchor. It then adds that
     * shift to the box and lines returned by layoutLines. With a rectangle anchor the shift stays
     * zero.
     */
    private void updateLayout() {
        float dx=0,dy=0;
        Rectangle2D.Float preBB = boundingBox((IlvTransformer)null);
        if (anchor != null) {
            float position_x = anchor.x,
                position_y = anchor.y;
            
            switch (getAttachment()) {
            case 4: // top
                dx = position_x - preBB.x - preBB.width/2;
                dy = position_y - preBB.y;
                break;
            case 5: // top left
                dx = position_x - preBB.x;
                dy = position_y - preBB.y;
                break;
            case 6: // top right
                dx = position_x - preBB.x - preBB.width;
                dy = position_y - preBB.y;
                break;
            case 16: // center
                dx = position_x - preBB.x - preBB.width/2;
                dy = position_y - preBB.y - preBB.height/2;
                break;
            case 1: // left
                dx = position_x - preBB.x;
                dy = position_y - preBB.y - preBB.height/2;
                break;
            case 2: // right
                dx = position_x - preBB.x - preBB.width;
                dy = position_y - preBB.y - preBB.height/2;
                break;
            case 8: // bottom
                dx = position_x - preBB.x - preBB.width/2;
                dy = position_y - preBB.y - preBB.height;
                break;
            case 9: // bottom left
                dx = position_x - preBB.x;
                dy = position_y - preBB.y - preBB.height;
                break;
            case 10: // bottom right
                dx = position_x - preBB.x - preBB.width;
                dy = position_y - preBB.y - preBB.height;
                break;
            }
        }

        layoutLines();
        
        layoutBox.x += dx;
        layoutBox.y += dy;
        for (int line = 0, nLines = lineBounds.length; line < nLines; line++) {
            lineBounds[line].x += dx;
            lineBounds[line].y += dy;
        }
    }

    public IlvRect boundingBox(IlvTransformer t) {
        // Works on a copy so the base transform is unchanged, and applies the view transformer
        // after it.
        _IlvAffineTransform c = copyTransform();
        if (t != null) {
            c.applyAfter(t);
        }

        // May prepend a shrink around the anchor and clear layoutValid, so it runs before
        // layoutLines reads the layout.
        limitSize(c);

        IlvRect r = layoutLines();
        // Adds the offset as a translation of the transformed result.
        c.translateResult(offset.x,offset.y);
        return transformBounds(r,c);
    }

    private IlvRect transformBounds(IlvRect r, _IlvAffineTransform c) {
        // Takes the bounds of the transformed shape, so under rotation the result is the enclosing
        // axis-aligned box.
        Rectangle2D.Float r2d = new Rectangle2D.Float(r.x,r.y,r.width,r.height);
        Shape s = c.createTransformedShape(r2d);
        Rectangle2D rr = s.getBounds2D();
        return new IlvRect((float)rr.getX(),(float)rr.getY(),
                           (float)rr.getWidth(),(float)rr.getHeight());
    }

    private void drawBackground(Graphics g, _IlvAffineTransform c) {
        Paint bPaint = getBackgroundPaint();
        Paint fPaint = getFramePaint();
        // Does nothing unless a background or a frame is requested.
        if ((bPaint == null) && (fPaint == null)) {
            return;
        }
        
        Graphics2D g2d = (Graphics2D)g;
        Font font = getFont();
        Rectangle2D.Float r = layoutLines();
        Shape s = c.createTransformedShape(new Rectangle2D.Float(r.x,r.y,
                                                                 r.width,r.height));
        // Fills before framing, so the frame outline stays visible over the background.
        if (bPaint != null) {
            g2d.setPaint(bPaint);
            g2d.fill(s);
        }
        if (fPaint != null) {
            g2d.setPaint(fPaint);
            g2d.draw(s);
        }
    }

    private void drawOutlines(Graphics2D g2d, _IlvAffineTransform c) {
        Rectangle2D.Float r = layoutLines();
        g2d.draw(c.createTransformedShape(new Rectangle2D.Float(r.x,r.y,
                                                                 r.width,r.height)));
        for (int line = 0, nLines = lineBounds.length; line < nLines; line++) {
            r = lineBounds[line];
            g2d.draw(c.createTransformedShape(new Rectangle2D.Float(r.x,r.y,
                                                                    r.width,r.height)));
        }
    }

    /**
     * Each line's outline is built with its baseline one ascent below the top of its rectangle,
     * then transformed, filled and stroked. The stroke is applied last so it sits on top of the
     * fill.
     */
    private void drawText(Graphics2D g2d, _IlvAffineTransform c) {
        Rectangle2D.Float r = null;
        Font font = getFont();
        for (int line = 0; line < lineBounds.length; line++) {
            r = lineBounds[line];
            float x = r.x;
            float y = r.y;
            
            String lineString = lines[line];
            GlyphVector v = font.createGlyphVector(fontRenderContext,lineString);
            LineMetrics lm = font.getLineMetrics(lineString, fontRenderContext);
            Shape s = v.getOutline(x,y + lm.getAscent());
                        
            AffineTransform t;
            // In rectangle mode the outline is scaled by 1/lineScale about the line's top-left
            // corner. With a scale of 2 and x 10, x maps to 2*10+(10-20)=10, so that corner stays
            // fixed.
            if (rectAnchor != null) {
                t = new _IlvAffineTransform(c);
                double scale = 1.0/lineScales[line];
                t.concatenate(new AffineTransform(scale,0,0,scale,
                                                  x-scale*x,y-scale*y));
            } else {
                t = c;
            }
            s = t.createTransformedShape(s);
            
            Paint fillPaint = getFillPaint();
            if (fillPaint != null) {
                g2d.setPaint(fillPaint);
                g2d.fill(s);
            }
            Paint strokePaint = getStrokePaint();
            if (strokePaint != null) {
                g2d.setPaint(strokePaint);
                g2d.draw(s);
            }
        }
    }

    /**
     * Compute the scaling at the center of the bounding box according to 
     * <code>c</code>.
     * @return the scaling stored in an IlvPoint (x => scaling of the vertical
     * axis, y => scaling of the horizontal axis)
     */
    private IlvPoint computeScaleFactors(_IlvAffineTransform c) {
        // Compares the vertical and horizontal midlines of the box before and after c. If c
        // doubles heights, the squared length ratio is 4 and its square root gives 2.
        Rectangle2D.Float bb = boundingBox();
        Point2D.Float p1 = tmpPoint1;
        Point2D.Float p2 = tmpPoint2;
        p1.x = bb.x + bb.width/2.0f;
        p1.y = bb.y;
        p2.x = bb.x + bb.width/2.0f;
        p2.y = bb.y+bb.height;
        double d1 = (p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y);
        
        c.transform(p1,p1);
        c.transform(p2,p2);
        double d2 = (p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y);
        double yFactor = d2/d1;
        
        p1.x = bb.x;
        p1.y = bb.y+bb.height/2.0f;
        p2.x = bb.x+bb.width;
        p2.y = bb.y+bb.height/2.0f;
        d1 = (p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y);
        
        c.transform(p1,p1);
        c.transform(p2,p2);
        d2 = (p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y);
        double xFactor = d2/d1;
        scaleFactors.x = (float)Math.sqrt(yFactor);
        scaleFactors.y = (float)Math.sqrt(xFactor);
        return scaleFactors;
    }

    /**
     * Apply the inner margin to the given transform.
     */
    private void applyInnerMargin(_IlvAffineTransform c) {
        // A margin of zero or less leaves c unchanged.
        float margin = innerMargin;
        if (margin <= 0) {
            return;
        }
        IlvRect target = layoutLines();
        IlvRect source = new IlvRect(target);

        // Converts the margin into label units by dividing dx by the x factor and dy by the y
        // factor. A margin of 4 with a factor of 2 gives an inset of 2.
        Point2D.Float scale = computeScaleFactors(c);
        float dx = margin/scale.x;
        float dy = margin/scale.y;
        
        source.x += dx;
        source.y += dy;
        source.width -= 2.0f*dx;
        source.height -= 2.0f*dy;
        _IlvAffineTransform t = new _IlvAffineTransform();
        // Relates the full box (target) to the inset box (source), then prepends the result to c.
        // Only the text drawn afterwards is affected, so the background keeps the full box.
        _IlvAffineTransform.setToRectMapping(target,source,t);
        
        c.applyBefore(t);
    }

    private boolean isBigEnough(IlvRect r, _IlvAffineTransform c) {
        // A minimum of zero or less means the label is always large enough.
        if (minimumHeight <= 0) {
            return true;
        }
        
        Point2D.Float p1 = tmpPoint1;
        Point2D.Float p2 = tmpPoint2;
        p1.x = r.x + r.width/2.0f;
        p1.y = r.y;
        p2.x = r.x + r.width/2.0f;
        p2.y = r.y+r.height;
        c.transform(p1,p1);
        c.transform(p2,p2);
        double d2 = (double)((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));
        // Compares squared lengths to avoid a square root. With a minimum of 8 and a transformed
        // height of 6, 36 is less than 64, so the label is too small.
        if (d2 < minimumHeight*minimumHeight) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Measures the box's transformed height and, if it exceeds a limit, prepends a uniform scale
     * about the anchor point or the rectangle's center. At most one of the two limits is applied
     * per call.
     */
    private void limitSize(_IlvAffineTransform c) {
        Rectangle2D.Float r = layoutLines();
        Point2D.Float p1 = tmpPoint1;
        Point2D.Float p2 = tmpPoint2;
        p1.x = r.x + r.width/2.0f;
        p1.y = r.y;
        p2.x = r.x + r.width/2.0f;
        p2.y = r.y+r.height;
        c.transform(p1,p1);
        c.transform(p2,p2);
        double d2 = Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));
        if (d2 > maximumHeight) {
            // With a transformed height of 200 and a maximum of 50, the ratio is 0.25. The
            // translation x-ratio*x keeps the pivot point in place.
            float ratio = (float)maximumHeight/(float)d2;
            double x,y;
            if (anchor != null) {
                x = anchor.x;
                y = anchor.y;
            } else {
                x = rectAnchor.x + rectAnchor.width/2.0f;
                y = rectAnchor.y + rectAnchor.height/2.0f;
            }
            c.applyBefore(new _IlvAffineTransform(ratio,0,0,ratio,
                                        x-ratio*x,y-ratio*y));
            // Forces the next layoutLines to re-measure.
            layoutValid = false;
        } else {
            // Splits the height evenly over the lines. For 3 lines totalling 90 with a maximum
            // line height of 20, the ratio is 20/30.
            double avgLineHeight = d2/lines.length;
            if (avgLineHeight > maximumLineHeight) {
                float ratio = (float)maximumLineHeight/(float)avgLineHeight;
                double x,y;
                if (anchor != null) {
                    x = anchor.x;
                    y = anchor.y;
                } else {
                    x = rectAnchor.x + rectAnchor.width/2.0f;
                    y = rectAnchor.y + rectAnchor.height/2.0f;
                }
                c.applyBefore(new _IlvAffineTransform(ratio,0,0,ratio,
                                            x-ratio*x,y-ratio*y));
                layoutValid = false;
            }
        }
    }

    public boolean isVisible(IlvTransformer t) {
        _IlvAffineTransform c = copyTransform();
        // Skips composing an identity transformer.
        if ((t != null) && (!t.isIdentity())) {
            c.applyAfter(t);
        }
        return checkVisible(c);
    }

    private boolean checkVisible(_IlvAffineTransform c) {
        // Visibility depends only on the minimum height test.
        IlvRect r = layoutLines();
        if (!isBigEnough(r,c)) {
            return false;
        }
        return true;
    }

    public void draw(Graphics g, IlvTransformer t) {
        _IlvAffineTransform c = copyTransform();
        if ((t != null) && (!t.isIdentity())) {
            c.applyAfter(t);
        }

        // Tests visibility before limitSize, so the minimum height is judged on the unshrunk size.
        if (!checkVisible(c)) {
            return;
        }

        Graphics2D g2d = (Graphics2D)g;
        AffineTransform oldTransform = g2d.getTransform();
        limitSize(c);
        c.translateResult(offset.x,offset.y);
        
        // Draws the background before the inner margin is applied, so the margin insets only the
        // text.
        drawBackground(g,c);
        applyInnerMargin(c);
        drawText(g2d,c);
        g2d.setTransform(oldTransform);
    }

    public void applyTransform(IlvTransformer t) {
        // Moves the label only through the base transform; the anchor and layout are left
        // unchanged. Null and identity transformers are ignored.
        if ((t != null) && (!t.isIdentity())) {
            baseTransform.applyAfter(t);
        }
    }

    /**
     * Copies the current object, using its <code>IlvMapLabel(IlvMapLabel)</code>
     * constructor.
     */
    public IlvGraphic copy() {
        return new IlvMapLabel(this);
    }

    private _IlvAffineTransform copyTransform() {
        // Gives each caller a fresh transform to compose into.
        return new _IlvAffineTransform(baseTransform);
    }

    /**
     * Returns the base transformer of this label.
     */
    public IlvTransformer getTransformer() {
        return new IlvTransformer(_IlvAffineTransform.copyOf(baseTransform));
    }

    /**
     * Sets the base transformer of this label.
     * <p>Note that the base transformer is combined with the transformer
     * given to the draw method before drawing happens.
     */
    public void setTransformer(IlvTransformer t) {
        baseTransform.setTransformer(t);
    }

    public boolean zoomable() { 
        return true; 
    }

    /**
     * Sets the offset of this label, relative to the anchor point or
     * rectangle.
     */
    public void setOffset(float x, float y) {
        // Does not clear layoutValid, because the offset is applied as a translation at draw and
        // bounding-box time rather than in the layout.
        offset.x = x;
        offset.y = y;
    }

    /**
     * Sets the offset of this label, relative to the anchor point or
     * rectangle.
     */
    public void setOffset(IlvPoint o) {
        setOffset(o.x,o.y);
    }

    /**
     * Returns the offset of this label, relative to the anchor point or
     * rectangle.
     */
    public IlvPoint getOffset() { 
        // Returns the live field, so changing the returned point moves the label.
        return offset; 
    }

    /**
     * Sets the paint used to fill the background behind the label text, in
     * label coordinates.
     */
    public void setBackgroundPaint(Paint bPaint) {
        this.backgroundPaint = bPaint;
    }

    /**
     * Returns the paint used to fill the background behind the label text, in
     * label coordinates.
     */
    public Paint getBackgroundPaint() {
        return this.backgroundPaint;
    }

    /**
     * Sets the paint used to fill the label text.
     */
    public void setFillPaint(Paint fPaint) {
        this.fillPaint = fPaint;
    }

    /**
     * Returns the paint used to fill the label text.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * Sets the paint used to stroke the label text.
     */
    public void setStrokePaint(Paint ssPaint) {
        strokePaint = ssPaint;
        layoutValid = false;
    }

    /**
     * Returns the paint used to stroke the label text.
     */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /**
     * Set the paint used to draw a frame around the label text, in label
     * coordinates.
     */
    public void setFramePaint(Paint framePaint) {
        this.framePaint = framePaint;
    }

    /**
     * Get the paint used to draw a frame around the label text, in label
     * coordinates.
     */
    public Paint getFramePaint() {
        return this.framePaint;
    }

    /**
     * Returns the alignment of the lines of the label:
     * 0 (center), 2 (left) or 4 (right).
     * @see #setAlignment(int)
     */
    public int getAlignment() {
        return this.alignment;
    }

    /**
     * Sets the alignment of the lines of the label.
     * The value can be 0 (center), 2 (left) or 4 (right).
     */
    public void setAlignment(int a) {
        // Values other than 0, 2 and 4 leave each line at its measured x.
        this.alignment = a;
        layoutValid = false;
    }

    public Font getFont() {
        return this.font;
    }

    public void setFont(Font f) {
        // Clears the cache so every line is re-measured with the new font.
        this.font = f;
        layoutValid = false;
    }

    public float getInterline() {
        return interline;
    }

    public void setInterline(float v) {
        this.interline = v;
        layoutValid = false;
    }

    public int getAttachment() {
        return attachment;
    }

    /**
     * Only point mode reads the attachment; rectangle mode fills the whole rectangle.
     */
    public void setAttachment(int v) {
        this.attachment = v;
        layoutValid = false;
    }

    /**
     * Gets the inner margin of the label.
     * @return The current inner margin value.
     * @see #setInnerMargin
     */
    public float getInnerMargin() {
        return this.innerMargin;
    }
    
    /**
     * Sets the inner margin of the label.
     * @param margin The new value of inner margin.
     */
    public void setInnerMargin(float margin) {
        this.innerMargin = margin;
        layoutValid = false;
    }

    /**
     * Sets the text value of this label. 
     * The text can be multiline, using the \n (newline) character as a line 
     * separator.
     * @see #getLabel
     */
    public void setLabel(String label) {
        // The new lineBounds entries are null until layoutLines measures them. layoutValid is
        // false, so every path that reads them goes through layoutLines first.
        this.label = label;
        this.lines = tokenize(label,"\n");
        this.lineBounds = new IlvRect[lines.length];
        if (rectAnchor != null) {
            this.lineScales = new float[lines.length];
        }
        layoutValid = false;
    }

    /**
     * Returns the text value of this label.
     * The text can be multiline, using the \n (newline) character as 
     * a line separator.
     * @see #setLabel
     */
    public String getLabel() {
        return this.label;
    }

    public boolean supportMultiline() {
        return true;
    }

    public IlvRect getLabelBBox(IlvTransformer t) {
        // Includes the offset and any size limit, just as boundingBox does.
        return boundingBox(t);
    }

    public void setAntialiasing(boolean antialiasing) {
        // Returns early when the value is unchanged, avoiding a new render context and a lost
        // layout cache.
        if (this.antialiasing == antialiasing) {
            return;
        }
        this.antialiasing = antialiasing;
        fontRenderContext = new FontRenderContext(null,this.antialiasing,
                                                  fractionalMetrics);
        layoutValid = false;
    }
    
    public boolean isAntialiasing() {
        return this.antialiasing;
    }
    
    /**
     * Specifies whether fractional metrics are used to compute
     * the label.
     * 
     * @param fractional <code>true</code> to use fractional metrics.
     */
    public void setUsingFractionalMetrics(boolean fractional) {
        if (this.fractionalMetrics == fractional) {
            return;
        }
        this.fractionalMetrics = fractional;
        fontRenderContext = new FontRenderContext(null,antialiasing,
                                                  this.fractionalMetrics);
        layoutValid = false;
    } 

    public boolean isUsingFractionalMetrics() {
        return this.fractionalMetrics;
    }

    public void setMinimumHeight(int minimumHeight) {
        // Measured after the full transform, so it is in output units. Zero or less disables the
        // test.
        this.minimumHeight = minimumHeight;
        layoutValid = false;
    }

    public int getMinimunHeight() {
        return this.minimumHeight;
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
        layoutValid = false;
    }

    public int getMaximumHeight() {
        return this.maximumHeight;
    }

    public void setMaximumLineHeight(int maximumLineHeight) {
        this.maximumLineHeight = maximumLineHeight;
        layoutValid = false;
    }

    public int getMaximumLineHeight() {
        return this.maximumLineHeight;
    }

    public void setAnchor(IlvPoint p) {
        // Only point-anchored labels move; for a rectangle-anchored label the call has no effect.
        // The coordinates are copied into the existing point before the layout is redone.
        if (this.anchor != null) {
            this.anchor.x = p.x;
            this.anchor.y = p.y;
            layoutValid = false;
            this.updateLayout();
        }
    }

    public IlvPoint getAnchor() {
        // Returns null for a rectangle-anchored label; otherwise it returns a new point, so
        // callers cannot change the anchor through it.
        if (this.anchor == null) {
            return null;
        } else {
            return new IlvPoint(this.anchor);
        }
    }
}
