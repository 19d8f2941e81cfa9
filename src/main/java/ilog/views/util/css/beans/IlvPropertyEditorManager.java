/*
 * Maps types to editor classes in a static map guarded by the class lock, and creates a new editor
 * instance on every lookup, so callers never share an editor's value. Lookup is by exact Class,
 * with no search of superclasses or interfaces.
 */
package ilog.views.util.css.beans;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's own property editor registry. Its editors take precedence over those of
 * <code>java.beans.PropertyEditorManager</code> for the same type.
 */
public class IlvPropertyEditorManager
{
    private static final Map<Class, Class> editors = new HashMap<Class, Class>();

    private IlvPropertyEditorManager()
    {
    }

    /**
     * Registers the editor class for the specified type; a <code>null</code> editor class
     * removes the registration.
     */
    public static synchronized void registerEditor(Class type, Class editorClass)
    {
        editors.put(type, editorClass);
    }

    /**
     * Returns a new instance of the editor registered for the specified type, or
     * <code>null</code> if none is registered here.
     */
    public static synchronized PropertyEditor findEditor(Class type)
    {
        Class editorClass = editors.get(type);
        if (editorClass == null) {
            return null;
        }
        try {
            return (PropertyEditor) editorClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // A class without an accessible no-argument constructor, or one that is not a
            // PropertyEditor, reads as unregistered.
            return null;
        }
    }
}
