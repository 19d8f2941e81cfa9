/*
 * Offers ten marker types by display name, each paired by position with the IlvMarker constant of
 * the same kind.
 */
package ilog.views.maps.beans.editor;

import ilog.views.graphic.IlvMarker;
import ilog.views.util.beans.editor.IlvTagPropertyEditor;

/**
 * The property editor of the marker types of point rendering styles: it
 * shows the {@link IlvMarker} types by name and also reads them as numbers.
 */
public class MarkerTypeEditor extends IlvTagPropertyEditor {
    public MarkerTypeEditor() {
        // The two arrays must keep the same length and order, because each name maps to the value
        // at its own index; FilledCircle, the seventh name, maps to IlvMarker.FILLED_CIRCLE.
        super(new String[] {"Square", "Diamond", "Circle", "Cross", "Plus",
                            "FilledSquare", "FilledCircle", "FilledDiamond",
                            "Triangle", "FilledTriangle"},
              new int[] {IlvMarker.SQUARE, IlvMarker.DIAMOND, IlvMarker.CIRCLE,
                         IlvMarker.CROSS, IlvMarker.PLUS,
                         IlvMarker.FILLED_SQUARE, IlvMarker.FILLED_CIRCLE,
                         IlvMarker.FILLED_DIAMOND, IlvMarker.TRIANGLE,
                         IlvMarker.FILLED_TRIANGLE},
              "marker type");
    }
}
