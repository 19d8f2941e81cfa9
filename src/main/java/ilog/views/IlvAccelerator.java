/*
 * Binds a key stroke to an action on a view: matches compares incoming key events with the stroke
 * built in the constructor, and subclasses act in handleEvent.
 */
package ilog.views;

import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.KeyStroke;

/**
 * A key binding of a view: when a key event of the given type, key code and modifiers reaches
 * the view, {@link #handleEvent} runs.
 */
public abstract class IlvAccelerator implements Serializable {

    private final KeyStroke keyStroke;

    /**
     * @param type <code>KeyEvent.KEY_PRESSED</code> or <code>KeyEvent.KEY_RELEASED</code>.
     * @param keyCode the virtual key code.
     * @param modifiers the modifiers, as in <code>KeyStroke</code>.
     */
    public IlvAccelerator(int type, int keyCode, int modifiers) {
        // Any type other than KEY_RELEASED builds a pressed stroke.
        keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers, type == KeyEvent.KEY_RELEASED);
    }

    /**
     * Performs the action on <code>view</code>.
     * @return whether the event was used.
     */
    protected abstract boolean handleEvent(IlvManagerView view);

    boolean matches(KeyEvent event) {
        // Typed events never match, and KeyStroke equality also compares the release flag, so
        // press and release bindings stay apart.
        return event.getID() != KeyEvent.KEY_TYPED
            && keyStroke.equals(KeyStroke.getKeyStrokeForEvent(event));
    }
}
