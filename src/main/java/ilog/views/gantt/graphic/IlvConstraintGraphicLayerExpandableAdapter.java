/*
 * Keeps the constraint graphics in the sheet's constraint layer in step with the constraints of a
 * Gantt configuration. setExpandableGanttConfigurationImpl moves this listener from the old
 * configuration to the new one, and clears the old graphics along the way. After that,
 * constraintChanged adds a graphic when a constraint is inserted, removes one when a constraint is
 * removed, and redraws the manager when a property changes. A graphic is created only when both
 * end activities already have graphics in the activity layer. addActivityConstraintGraphics later
 * creates the graphics that were skipped, once an activity graphic exists.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvManager;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintPropertyEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;

import java.util.Iterator;

/**
 * The <code>IlvConstraintGraphicLayerExpandableAdapter</code> is a utility
 * class used to synchronize the constraint graphics with their source model.
 */
class IlvConstraintGraphicLayerExpandableAdapter
    implements ConstraintListener {

    /**
     * Supplies the activity layer, the constraint layer, the manager and the graphic factory; it
     * is set once in the constructor.
     */
    private IlvGanttSheet sheet;
    /**
     * The configuration this adapter listens to and whose model it reads; null until one is set.
     */
    private IlvGanttConfiguration ganttConfiguration;

    public IlvConstraintGraphicLayerExpandableAdapter(IlvGanttSheet sheet){
        this.sheet = sheet;
    }
    
    private final IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }
    
    private final IlvGanttModel getGanttModel(){
        final IlvGanttConfiguration gc = getGanttConfiguration();
        // Yields null while no configuration is set.
        return gc == null ? null:gc.getGanttModel();
    }
    
    private final IlvGanttSheet getGanttSheet(){
        return sheet;
    }
    
    private final IlvActivityGraphicLayer getActivityGraphicLayer(){
        return getGanttSheet().getActivityLayer();
    }
    
    private final IlvConstraintGraphicLayer getConstraintGraphicLayer(){
        return getGanttSheet().getConstraintLayer();
    }
    
    private final IlvManager getManager(){
        return getConstraintGraphicLayer().getManager();
    }
    
    /**
     * Yields null when the sheet has no activity layer, so the constraint is then skipped by
     * addConstraintGraphicBetween.
     */
    private final IlvActivityGraphic getActivityGraphic(IlvActivity a) {
        IlvActivityGraphicLayer alayer = getActivityGraphicLayer();
        return alayer != null ? alayer.getActivityGraphic(a):null;
    }

    public void setExpandableGanttConfigurationImpl(
                                IlvGanttConfiguration gConfig) {
        // The old model is read while the field still holds the old configuration, so this must
        // happen before the assignment below.
        if (ganttConfiguration != null) {
            ganttConfiguration.removeListener(this);
            // Get rid of all the previous constraint graphic.
            removeConstraintGraphics(getGanttModel());
        }
        this.ganttConfiguration = gConfig;
        if (ganttConfiguration != null) {
            // No graphics are built here for the new configuration's existing constraints;
            // addConstraintGraphics does that from a model.
            ganttConfiguration.addConstraintListener(this);
        }
    }

    public void ganttModelChanged(GanttModelChangedEvent event){
        // Only events flagged as a change clear the layer.
        if (!event.isChangedEvent()) {
            return;
        }        
        removeConstraintGraphics(event.getOldGanttModel());
    }
    
    /**
     * The ConstraintListener Event dispatcher.
     */
    public void constraintChanged(ConstraintEvent e) {
        // Events of any other subclass are ignored.
        if (e instanceof ConstraintInsertedEvent) {
            addConstraintGraphic(
                ((ConstraintInsertedEvent) e).getConstraint());
        }  else if (e instanceof ConstraintRemovedEvent) {
            IlvConstraintGraphicLayer layer = getConstraintGraphicLayer();
            IlvConstraintGraphic gc = layer.getConstraintGraphic(
                e.getConstraint());
            // A removed constraint may have no graphic, because one end had no activity graphic
            // when it was inserted.
            if (gc != null) {
                layer.removeConstraintGraphic(gc);
            }
        } else if (e instanceof ConstraintPropertyEvent) {
            // A property change keeps the same graphic, so only a repaint is needed.
            getManager().reDraw();
        }
    }

    /**
     * Adds all the constraint graphics associated with the 
     * <code>IlvGanttModel</code> gModel.
     */
    final void addConstraintGraphics(IlvGanttModel gModel) {
        if (gModel == null) {
            return;
        }
        Iterator cIterator = gModel.constraintIterator();
        while (cIterator.hasNext()) {
            IlvConstraint constraint = (IlvConstraint) cIterator.next();
            addConstraintGraphic(constraint);
        }
    }

    /**
     * Removes all the constraint graphics associated with the 
     * <code>IlvGanttModel</code> gModel.
     */
    final void removeConstraintGraphics(IlvGanttModel gModel) {
        if (gModel == null) {
            return;
        }
        // Clears every constraint graphic in the layer, whatever model it came from; gModel only
        // gates the call.
        getConstraintGraphicLayer().removeAllConstraintGraphics();
    }

    /**
     * Adds all the constraint graphics associated with the 
     * <code>IlvActivity</code>.
     */
    final void addActivityConstraintGraphics(IlvActivityGraphic agc) {
        // Example: for a constraint A to B, where B's graphic exists but A's did not, calling this
        // with A's graphic finds the constraint in the outgoing loop and links A to B. A
        // constraint that already has a graphic is skipped, which prevents duplicates.
        IlvActivity source = agc.getActivity();
        IlvGanttModel ganttModel = getGanttModel();
        final IlvActivityGraphicLayer alayer = getActivityGraphicLayer();
        final IlvConstraintGraphicLayer clayer = getConstraintGraphicLayer();
        // Outgoing constraints, where agc is the from end.
        Iterator ite = ganttModel.constraintIteratorFromActivity(source);
        while (ite.hasNext()) {
            IlvConstraint constraint = (IlvConstraint) ite.next();
            IlvConstraintGraphic cgc = clayer.getConstraintGraphic(constraint);
            if (cgc == null) {
                IlvActivityGraphic igc = alayer.getActivityGraphic(
                    constraint.getToActivity());
                if (igc != null) {
                    addConstraintGraphicBetween(agc, igc, constraint);
                }
            }
        }

        // Incoming constraints, where agc is the to end.
        ite = ganttModel.constraintIteratorToActivity(source);
        while (ite.hasNext()) {
            IlvConstraint constraint = (IlvConstraint)ite.next();
            IlvConstraintGraphic cgc = clayer.getConstraintGraphic(constraint);
            if (cgc == null) {
                IlvActivityGraphic igc = alayer.getActivityGraphic(
                    constraint.getFromActivity());
                if (igc != null) {
                    addConstraintGraphicBetween(igc, agc, constraint);
                }
            }
        }
    }

    private final void addConstraintGraphic(IlvConstraint constraint) {
        addConstraintGraphicBetween(
            getActivityGraphic(constraint.getFromActivity()),
            getActivityGraphic(constraint.getToActivity()),
            constraint);
    }

    private final IlvConstraintGraphic addConstraintGraphicBetween(
                                    final IlvActivityGraphic from, 
                                    final IlvActivityGraphic to, 
                                    final IlvConstraint ctr) {
        // Both ends are required, so no graphic that is missing an end ever enters the layer.
        if (from != null && to != null) {
            final IlvConstraintGraphic cgc =
                    createConstraintGraphic(from, to, ctr);
            getConstraintGraphicLayer().addConstraintGraphic(cgc);
            return cgc;
        }
        return null;
    }
    
    private IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from,
            				      IlvActivityGraphic to,
            				      IlvConstraint c){
        // The sheet's factory decides the graphic's class and colour.
        return getGanttSheet().getConstraintGraphicFactory().
            createConstraintGraphic(from, to, c);
    }
}
