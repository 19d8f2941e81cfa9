/*
 * Pairs nine attachment names with integers by position. Compound values are sums of simple ones,
 * so TopLeft is Top 4 plus Left 1, giving 5; Center stands apart at 16.
 */
package ilog.views.maps.beans.editor;

import ilog.views.util.beans.editor.IlvTagPropertyEditor;

/**
 * The property editor of the attachment of map labels to their anchor: it shows the values by name and
 * also reads them as numbers.
 */
public class AttachmentPropertyEditor extends IlvTagPropertyEditor {
    public AttachmentPropertyEditor() {
        super(new String[] {"Center", "Left", "Right", "Top", "TopLeft", "TopRight", "Bottom", "BottomLeft", "BottomRight"},
              new int[] {16, 1, 2, 4, 5, 6, 8, 9, 10}, "attachment");
    }
}
