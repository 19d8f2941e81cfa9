/*
 * Maps the three BasicStroke line-join constants to names by passing parallel tag and value arrays
 * to IlvTagPropertyEditor, which does all of the text conversion.
 */
package ilog.views.util.beans.editor;

import java.awt.BasicStroke;

/**
 * A property editor for the line joins of <code>BasicStroke</code>, written
 * as "miter", "round" or "bevel".
 */
public class IlvLineJoinPropertyEditor extends IlvTagPropertyEditor
{
    public IlvLineJoinPropertyEditor()
    {
        super(new String[] {"miter", "round", "bevel"},
              new int[] {BasicStroke.JOIN_MITER, BasicStroke.JOIN_ROUND, BasicStroke.JOIN_BEVEL},
              "line join");
    }
}
