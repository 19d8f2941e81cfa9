/*
 * Manager layer that holds constraint graphics as links of the enclosing grapher. Adding and
 * removing go through the grapher so links stay registered with it. Lookups scan the layer's
 * elements and ignore anything that is not a constraint graphic.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.gantt.IlvConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class IlvConstraintGraphicLayer extends IlvManagerLayer {
  public IlvConstraintGraphicLayer() {}
  
  public IlvConstraintGraphicLayer(int index, int capacity) {
    super(index, capacity);
  }
  
  public void addConstraintGraphic(IlvConstraintGraphic graphic) {
    if (graphic == null)
      return; 
    // The owning manager must be an IlvGrapher; with no manager the call does nothing. Added links
    // are made non-editable.
    IlvGrapher ilvGrapher = (IlvGrapher)getManager();
    if (ilvGrapher != null) {
      ilvGrapher.addLink(graphic, getIndex(), true);
      ilvGrapher.setEditable(graphic, false);
    } 
  }
  
  public void removeConstraintGraphic(IlvConstraintGraphic graphic) {
    if (graphic == null)
      return; 
    IlvGrapher ilvGrapher = (IlvGrapher)getManager();
    if (ilvGrapher != null)
      ilvGrapher.removeObject(graphic, true); 
  }
  
  public void removeAllConstraintGraphics() {
    IlvManager ilvManager = getManager();
    // Deletes every object at this layer's index, not only constraint graphics, then redraws.
    ilvManager.deleteAll(getIndex(), false);
    ilvManager.reDraw();
  }
  
  public Iterator constraintGraphicsIterator() {
    return getConstraintGraphics().iterator();
  }
  
  public Collection getConstraintGraphics() {
    // Returns a fresh list, so the iterator from constraintGraphicsIterator is not affected by
    // later changes to the layer.
    ArrayList list = new ArrayList(37);
    IlvGraphicEnumeration elements = getElements();
    while (elements.hasMoreElements()) {
      IlvGraphic ilvGraphic = elements.nextElement();
      if (ilvGraphic instanceof IlvConstraintGraphic)
        list.add(ilvGraphic); 
    } 
    return list;
  }
  
  public IlvConstraintGraphic getConstraintGraphic(IlvConstraint constraint) {
    if (constraint == null)
      return null; 
    IlvGraphicEnumeration elements = getElements();
    while (elements.hasMoreElements()) {
      IlvGraphic ilvGraphic = elements.nextElement();
      if (ilvGraphic instanceof IlvConstraintGraphic) {
        IlvConstraintGraphic ilvConstraintGraphic = (IlvConstraintGraphic)ilvGraphic;
        // Matches with equals and returns the first hit; null when nothing matches.
        if (constraint.equals(ilvConstraintGraphic.getConstraint()))
          return ilvConstraintGraphic; 
      } 
    } 
    return null;
  }
}
