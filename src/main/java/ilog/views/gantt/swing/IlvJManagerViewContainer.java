package ilog.views.gantt.swing;

/**
 * An interface for getting key events that occur on manager views.
 */
public interface  IlvJManagerViewContainer {

    /**
     * Processes a key event that occurs on any of the manager views
     * shown in the manager container.
     *
     * @param ev The current event
     * 
     */
    public void processManagerViewKeyEvent(java.awt.event.KeyEvent ev);
}
