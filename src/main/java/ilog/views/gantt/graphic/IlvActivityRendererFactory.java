/*
 * A single method maps each activity to its renderer, so an implementation may choose one per
 * activity.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/**
 * Creates the renderer that draws an activity in a Gantt sheet.
 */
public interface IlvActivityRendererFactory {

    public IlvActivityRenderer createActivityRenderer(IlvActivity activity);
}
