/*
 * Pairs the three alignment names with integer values by position: Center gives 0, Left gives 2
 * and Right gives 4.
 */
package ilog.views.maps.beans.editor;

import ilog.views.util.beans.editor.IlvTagPropertyEditor;

/**
 * The property editor of the line alignment of map labels: it shows the values by name and
 * also reads them as numbers.
 */
public class AlignmentPropertyEditor extends IlvTagPropertyEditor {
    public AlignmentPropertyEditor() {
        super(new String[] {"Center", "Left", "Right"}, new int[] {0, 2, 4}, "alignment");
    }
}
