package ilog.views.maps.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.IlvUnresizeableDrawSelection;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * A graphic object that represents a label and a line.
 * 
 * The class is composed of two objects:
 * <ul>
 * <li> a <code>IlvMapLabel</code>, which can be moved away from its anchor point.
 *   
 * <li> a reference object that is used both as an anchor for the label
 * and an object that is displayed with the label. The reference
 * point for the label is either the center of the bounding box of the
 * reference object (default behavior) or a user-selected point called
 * <i>Reference point</i>.
 * </ul>
 * When the line is visible, a line is drawn from the reference point
 * to the closest point of the label bounding box. It is computed during
 * each repaint.
 */

public class IlvAnchoredLabel extends IlvGraphic
{
    private IlvGraphic reference;
    private IlvPoint referencePoint;
    private IlvMapLabel label;
    /**
     * Property set on the label that points back to its owner; GetAnchoredLabel reads it.
     */
    private static final String PARENT_KEY = "__IlvLabelerParent";
    private Color lineColor = Color.black;
    /**
     * One translation transformer per instance, reused by every moveLabel call; copies get their
     * own.
     */
    private IlvTransformer moveTransformer = new IlvTransformer();

    /**
     * The IlvAnchoredLabel constructor. The reference cannot be null.
     * This method associates the property "__IlvLabelerParent" with
     * the label. You can then use IlvAnchoredLabel.GetAnchoredLabel(myLabel) to
     * get the associated IlvAnchoredLabel of a label.
     */
    public IlvAnchoredLabel( IlvGraphic reference, IlvMapLabel label )
    {
        if ( reference == null )
        {
            throw new IllegalArgumentException("reference cannot be null");
        }

        this.reference = reference;
        this.label = label;

        if ( this.label != null )
        {
            // This back link lets GetAnchoredLabel find the owner from the label alone.
            this.label.setProperty(PARENT_KEY, this);
        }
    }

    public IlvAnchoredLabel( IlvAnchoredLabel l )
    {
        super( l );
        // The reference, label and reference point are duplicated so the copy can be moved
        // independently. Color values are immutable and are shared.
        reference = l.reference.copy();

        if ( l.label != null )
        {
            label = new IlvMapLabel( l.label );
        }

        lineColor = l.lineColor;

        if ( l.referencePoint != null )
        {
            referencePoint = new IlvPoint( l.referencePoint );
        }

        if ( label != null )
        {
            // The copied label must point back to this new owner, not to the source of the copy.
            label.setProperty( PARENT_KEY, this );
        }

        this.lineVisible = l.lineVisible;
    }

    /**
     * Field initializers run before any constructor body, so the copy and stream constructors may
     * overwrite this default.
     */
    private boolean lineVisible = true;

    /**
     * Writes the reference, the label (if any), the line color,
     * the reference point (if any) and the <code>lineVisible</code> property.
     */
    @Override
    public void write(IlvOutputStream os) throws IOException 
    {
        super.write(os);
        os.write("reference", reference);

        // A null label or reference point is simply omitted; the stream constructor treats the
        // missing fields as null.
        if ( label != null )
        {
            os.write("label", label);
        }

        os.write("lineColor", lineColor);

        if ( referencePoint != null )
        {
            os.write("referencePoint", referencePoint);
        }

        os.write("lineVisible", lineVisible);
    }

    public IlvAnchoredLabel( IlvInputStream is ) throws IlvReadFileException
    {
        super( is );

        // The reference and the line color have no fallback, so a missing field aborts the read.
        reference = (IlvGraphic)is.readPersistentObject("reference");

        try
        {
            label = (IlvMapLabel)is.readPersistentObject("label");
        }
        catch ( IlvFieldNotFoundException e )
        {
            label = null;
        }

        lineColor = is.readColor("lineColor");

        try
        {
            referencePoint = is.readPoint("referencePoint");
        }
        catch ( IlvFieldNotFoundException e )
        {
            referencePoint = null;
        }

        if ( label != null )
        {
            label.setProperty( PARENT_KEY, this );
        }

        // Streams without this field load with the line shown, the class default.
        try
        {
            lineVisible = is.readBoolean("lineVisible");
        }
        catch ( IlvFieldNotFoundException e )
        {
            lineVisible = true;
        }
    }

    /**
     * Returns the IlvAnchoredLabel associated to <code>label</code>.
     * Note that this method has the same functionality as calling
     * label.getProperty( PARENT_KEY) but it ensures type safety.
     * PARENT_KEY refers to the property set up when the
     * IlvAnchoredLabel has been constructed. 
     */
    static public IlvAnchoredLabel GetAnchoredLabel( IlvMapLabel l )
    {
        // Throws ClassCastException if the property holds something other than an
        // IlvAnchoredLabel.
        return (IlvAnchoredLabel)l.getProperty( PARENT_KEY );
    }

    /**
    * @return Returns a copy of the anchor point of the IlvAnchoredLabel
    * from which a line is drawn (if lines are set to be drawn). 
    * If no reference point is set, the center of 
    * the reference graphic object is returned instead. */
    public IlvPoint getReferencePoint() 
    {
        // A new point is returned each time, so callers such as drawLine can transform it in
        // place. Example: a box at (10,20) sized 30 by 40 gives (25,40).
        if ( referencePoint == null )
        {
            Rectangle2D.Float bbox = reference.boundingBox();
            return new IlvPoint( bbox.x + bbox.width / 2.0f, 
                                 bbox.y + bbox.height / 2.0f);
        }
        else
        {
            return new IlvPoint( referencePoint );
        }
    }

    /** Sets the reference point. Set to null to use the center of the 
    * graphic object as reference point. */
    public void setReferencePoint(IlvPoint ptImpl) 
    {
        // The given object is stored, not copied; null restores the bounding-box center.
        referencePoint = ptImpl;
    }

    public IlvGraphic getReference()
    {
        return reference;
    }

    /**
     * Sets the new object referenced by the label.
     * The reference cannot be null.
     */
    public void setReference( IlvGraphic g )
    {
        if ( g == null )
        {
            throw new IllegalArgumentException("reference cannot be null");
        }

        reference = g;
    }

    public IlvMapLabel getLabel()
    {
        return label;
    }

    public IlvRect boundingBox( IlvTransformer t )
    {
        IlvRect r = reference.boundingBox( t );

        if ( label != null )
        {
            r.add( label.boundingBox( t ) );
        }

        return r;
    }

    public void draw( Graphics g, IlvTransformer t )
    {
        // The line is drawn under the reference, and the label on top. The color is saved before
        // drawLine changes it and restored before the label is drawn.
        Color savedColor = g.getColor();

        if ( lineVisible )
        {
            drawLine( g, t );
        }

        reference.draw( g, t );

        g.setColor( savedColor );

        if ( label != null )
        {
            label.draw( g, t );
        }
    }

    public void applyTransform( IlvTransformer t )
    {
        // A null or identity transformer changes nothing, so both parts are left untouched.
        if ( t == null || t.isIdentity() )
            return;

        reference.applyTransform( t );

        if ( label != null )
        {
            label.applyTransform( t );
        }
    }

    public boolean zoomable()
    {
        // Zoomability follows the reference; makeSelection uses it to choose the selection kind.
        return reference.zoomable();
    }

    public IlvGraphic copy()
    {
        return new IlvAnchoredLabel( this );
    }

    /**
    * Moves the label so that the top-left corner of its bounding box
    * is at the specified position.
    * @param labelPos The label's new position. */
    public void moveLabel( IlvPoint labelPos ) 
    {
        IlvGraphicBag root = getGraphicBag();
        IlvMapLabel label = getLabel();

        if ( label == null )
            return;
        
        // Bounding box in untransformed coordinates, so the translation is in the label's own
        // space. Example: a box at (5,8) and a target of (20,10) give tx 15, ty 2.
        Rectangle2D.Float bbox = label.boundingBox(null);
        
        final double tx = labelPos.x - bbox.x;
        final double ty = labelPos.y - bbox.y;
    
        moveTransformer.setValues( 1.0, 0.0, 0.0, 1.0, tx, ty );

        // Outside a bag the label is moved directly. Inside one, the change goes only through the
        // bag's applyToObject on this object.
        if ( root == null )
        {
            label.applyTransform(moveTransformer);
            return;
        }

        final IlvAnchoredLabel owner = this;
        final IlvMapLabel mapLabel = label;

        root.applyToObject( this,
                            new IlvApplyObject()
                            {
                                public void apply(IlvGraphic obj, Object arg)
                                {
                                    // Reads the same transformer that was filled just above,
                                    // through the static accessor.
                                    mapLabel.applyTransform(getMoveTransformer(owner));
                                }
                            },
                            labelPos, false);
    }

    /**
     * Set the offset of the label center to its reference point.
     * @param offsetX The horizontal offset of the label center to 
     * the reference point.
     * @param offsetY The vertical offset of the label center 
     * to the reference point.
     */
    public void setLabelOffset( float offsetX, float offsetY )
    {
        final IlvMapLabel label = getLabel();
        if ( label == null ) return;

        final IlvGraphicBag root = getGraphicBag();

        if ( root == null )
        {
            label.setOffset( offsetX, offsetY );
        }
        else
        {
            final float x = offsetX;
            final float y = offsetY;

            // As in moveLabel, a label inside a bag is changed only through applyToObject on this
            // object.
            root.applyToObject( this, new IlvApplyObject() 
            {
                public void apply( IlvGraphic obj, Object arg )
                {
                    label.setOffset(x, y);
                }
            }, null, false);
        }
    }

    /**
     * Draws a line from the reference point to the closest point of the
     * label bounding box, using the line color. Nothing is drawn if the
     * reference point lies inside the label bounding box.
     * @param g The graphic context.
     * @param t The IlvTransformer used to display the label.
     */
    protected void drawLine( Graphics g, IlvTransformer t )
    {
        IlvMapLabel label = getLabel();

        if ( label == null ) return;

        IlvPoint reference = getReferencePoint();

        // The reference point and the label box are both taken in view coordinates, so the line
        // joins them after zooming.
        if ( t != null && !t.isIdentity() )
        {
            t.apply( reference );
        }

        float xt = reference.x;
        float yt = reference.y;

        float x = xt;
        float y = yt;

        Rectangle2D.Float bbox = label.boundingBox(t);
        float left = bbox.x;
        float bottom = bbox.y;
        float right = bbox.x + bbox.width;
        float top = bbox.y + bbox.height;

        // Directly above or below the box, the line drops straight to the nearer horizontal edge.
        // Example: box x 0 to 10, y 0 to 5 and reference (4,-3) draw to (4,0). Strict comparisons
        // send points exactly on a side line to the corner branch.
        if ( x > left && x < right )
        {
            x = xt;

            if ( y < bottom )
            {
                y = bottom;
            }
            else if ( y > top ) 
            {
                y = top;
            }
            else
            {
                return; // reference point is inside the label
            }
        }
        else if ( y > bottom && y < top )
        {
            // Directly beside the box, the line runs straight across to the nearer vertical edge.
            y = yt;

            if ( x < left )
            {
                x = left;
            }
            else if ( x > right )
            {
                x = right;
            }
            else 
            {
                return; // reference point is inside the label
            }
        }
        else
        {
            // point is in a corner region:
            // keep the closest corner.

            float xRef = left;
            float yRef = bottom;

            // Squared distances are enough to compare. Corners are tried left-bottom,
            // right-bottom, right-top, left-top, and the earlier one wins ties.
            float bestDist = (xRef-xt) * (xRef-xt) + (yRef-yt) * (yRef-yt);

            x = xRef;
            y = yRef;

            xRef = right;
            yRef = bottom;

            float dist = (xRef - xt) * (xRef - xt) + (yRef - yt) * (yRef - yt);

            if ( dist < bestDist )
            {
                x = xRef;
                y = yRef;
                bestDist = dist;
            }

            xRef = right;
            yRef = top;

            dist = (xRef - xt) * (xRef - xt) + (yRef - yt) * (yRef - yt);

            if ( dist < bestDist )
            {
                x = xRef;
                y = yRef;
                bestDist = dist;
            }

            xRef = left;
            yRef = top;

            dist = (xRef - xt) * (xRef - xt) + (yRef - yt) * (yRef - yt);

            if ( dist < bestDist )
            {
                x = xRef;
                y = yRef;
                bestDist = dist;
            }
        }

        g.setColor(lineColor);

        // Coordinates are truncated to int for AWT drawing.
        g.drawLine((int)xt,
                   (int)yt,
                   (int)x,
                   (int)y);
    }

    /**
     * For internal use only.
     * @exclude
     */
    public IlvSelection makeSelection()
    {
        if ( zoomable() )
        {
            return super.makeSelection();
        }
        else
        {
            return new IlvUnresizeableDrawSelection(this);
        }
    }

    public void setLineColor( Color color )
    {
        lineColor = color;
    }

    public Color getLineColor()
    {
        return lineColor;
    }

    public void setLineVisible( boolean visible )
    {
        lineVisible = visible;
    }

    public boolean isLineVisible()
    {
        return lineVisible;
    }

    /**
     * Gives the anonymous apply object in moveLabel access to the instance's transformer.
     */
    static
    IlvTransformer getMoveTransformer( IlvAnchoredLabel l )
    {
        return l.moveTransformer;
    }
}
