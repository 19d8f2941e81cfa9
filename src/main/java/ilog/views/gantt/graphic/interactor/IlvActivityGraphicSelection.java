/*
 * Adds nothing to IlvHandlesSelection but a constructor whose parameter type limits it to activity
 * graphics.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvHandlesSelection;
import ilog.views.gantt.graphic.IlvActivityGraphic;

/**
 * The selection of an activity graphic: handles at the corners of its box.
 */
public class IlvActivityGraphicSelection extends IlvHandlesSelection
{
    public IlvActivityGraphicSelection(IlvActivityGraphic graphic)
    {
        super(graphic);
    }
}
