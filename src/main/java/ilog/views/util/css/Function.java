package ilog.views.util.css;

/**
 * A function that style sheet values may call, written <code>name(arg, arg...)</code>. The
 * arguments are evaluated before the call: quoted strings, <code>@name</code> attribute
 * references, <code>@</code> for the styled node, other function calls, or plain text.
 */
public abstract class Function
{
    /**
     * Returns the name by which style sheets call this function.
     */
    public abstract String getName();

    /**
     * Returns the characters that separate the arguments of this function.
     */
    public abstract String getDelimiters();

    /**
     * Evaluates the function.
     *
     * @param args the evaluated arguments.
     * @param type the type of the property being set.
     * @param model the model of the styled node.
     * @param protocol the style engine that calls the function.
     * @param object the styled node.
     * @param subPart the target given with the node, or <code>null</code>.
     * @return the value of the function.
     */
    public abstract Object call(Object[] args, Class type, IlvCSSmodel model,
                                Object protocol, Object object, Object subPart);
}
