/*
 * Maps the three BasicStroke end-cap constants to names by passing parallel tag and value arrays
 * to IlvTagPropertyEditor, which does all of the text conversion.
 */
package ilog.views.util.beans.editor;

import java.awt.BasicStroke;

/**
 * A property editor for the end caps of <code>BasicStroke</code>, written
 * as "butt", "round" or "square".
 */
public class IlvEndCapPropertyEditor extends IlvTagPropertyEditor
{
    public IlvEndCapPropertyEditor()
    {
        super(new String[] {"butt", "round", "square"},
              new int[] {BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND, BasicStroke.CAP_SQUARE},
              "end cap");
    }
}
