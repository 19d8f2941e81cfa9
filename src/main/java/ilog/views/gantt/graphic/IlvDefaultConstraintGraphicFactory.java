package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvConstraint;

import java.awt.Color;

/**
 * Default <code>IlvConstraintGraphicFactory</code> implementation.
 */
public class IlvDefaultConstraintGraphicFactory 
    implements IlvConstraintGraphicFactory{
    
    /**
     * The color is read when each graphic is created. Changing it affects only graphics created
     * afterwards.
     */
    private Color constraintColor; 

    public IlvDefaultConstraintGraphicFactory(){
        constraintColor = Color.red;
    }

    /** 
     * @return the constraint graphic.
     */
    public IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from, 
            						IlvActivityGraphic to,
            						IlvConstraint ctr){
        IlvConstraintGraphic cgc = new IlvConstraintGraphic(from, to, ctr);
        cgc.setForeground(getConstraintColor());
        return cgc;
    }

    /**
     * Returns the <code>Color</code> used as foreground of the constraint
     * graphics created by this factory.
     * @see #setConstraintColor
     */
    public Color getConstraintColor(){
        return constraintColor;
    }

    /**
     * Sets the specified <code>Color</code> as color to draw the constraint. 
     * @see #getConstraintColor
     */
    public void setConstraintColor(Color color){
        // No null check; a null color is passed on to setForeground as is.
        constraintColor = color;
    }

    
}
