/*
 * Base for interaction handlers. It holds the view it is set on, which the view assigns and clears
 * through setView. It also supplies no-op overlay painting and no status message, for subclasses
 * to override.
 */
package ilog.views.thinclient;

import java.awt.Graphics;

/**
 * The base class of the objects that handle user interaction with a view.
 * A subclass that also implements <code>MouseListener</code>, <code>MouseMotionListener</code>
 * or <code>KeyListener</code> receives the events of the view it is set on.
 * @see IlvView#setInteractor(IlvInteractor)
 */
public abstract class IlvInteractor
{
    /**
     * Null until a view sets this interactor, and null again after the view removes it.
     */
    private IlvView view;

    /**
     * Sets the view of this interactor. It is called by the view, with null when the interactor
     * is removed.
     */
    public void setView(IlvView view) {
        this.view = view;
    }

    /**
     * Returns the view of this interactor, or null.
     */
    public IlvView getView() {
        return view;
    }

    /**
     * Draws on top of the view image. It does nothing by default.
     */
    public void paint(Graphics g) {
    }

    /**
     * Returns the message shown while the mouse is in the view. It returns null by default.
     */
    public String getMessage() {
        return null;
    }
}
