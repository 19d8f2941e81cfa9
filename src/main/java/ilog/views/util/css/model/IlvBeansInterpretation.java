/*
 * Turns style sheet text into a sorted list of rules and, for each node of a CSS model, picks the
 * winning rule per property and sets the bean's properties from it. setStyleSheets reads and
 * parses all sheets into Rule objects sorted so that the strongest rule comes last. match walks
 * them in that order and keeps, for each property, the last rule whose selector chain matches the
 * node and its ancestors. apply then evaluates each winning value, converts it with a property
 * editor and calls the setter, telling the listeners before and after. customizeNode adds a
 * per-node cache of matches, cleared whenever the sheets change, and overrides the node's
 * pseudo-classes through pseudoNode and pseudoClasses while it runs.
 */
package ilog.views.util.css.model;

import ilog.views.util.css.BeansInterpretation;
import ilog.views.util.css.Function;
import ilog.views.util.css.IlvCSSmodel;
import ilog.views.util.css.beans.IlvPropertyEditorManager;
import ilog.views.util.styling.IlvStylingException;

import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The style engine. It reads style sheets, finds the declarations that match a node of a CSS
 * model, and applies them to beans through their property editors.
 *
 * <p>
 * A style sheet holds rules <code>selector, selector { property: value; ... }</code>. A
 * selector is a chain of simple selectors joined by spaces (descendant) or <code>&gt;</code>
 * (child); a simple selector is a type or <code>*</code>, followed by any of <code>#id</code>,
 * <code>.class</code>, <code>:pseudo-class</code>, <code>[attribute]</code> and
 * <code>[attribute=value]</code>. Where rules disagree, the style sheet of the lower index wins,
 * then the more specific selector, then the later rule.
 *
 * <p>
 * A value is a quoted string, <code>@name</code> (a variable, else an attribute of the node),
 * <code>@</code> (the node), a call of a registered {@link Function}, or plain text. The result
 * is converted to the type of the property by its editor. The declaration <code>class</code>
 * names the class of a new bean to create and style.
 */
public class IlvBeansInterpretation extends BeansInterpretation
{
    /**
     * Declaration name that gives the class of a bean to create; apply skips it instead of looking
     * for a property of that name.
     */
    private static final String CLASS = "class";

    /**
     * Copy of the sheet names as last set, null entries kept so that each index stays the rank of
     * its sheet.
     */
    private String[] styleSheets;
    /**
     * All rules of all sheets, sorted by Rule.compareTo so that a later rule beats an earlier one;
     * empty until sheets are set.
     */
    private List<Rule> rules = Collections.emptyList();
    private int debugMask;
    /**
     * Keyed by Function.getName; a later registration under the same name replaces the earlier
     * one.
     */
    private final Map<String, Function> functions = new HashMap<String, Function>();
    /**
     * Called by apply, which iterates over a copy of this list.
     */
    private final List<BeanCustomizationListener> listeners =
        new ArrayList<BeanCustomizationListener>();
    /**
     * The declarations last found for each node styled by a model, with its pseudo-classes.
     */
    private final Map<Object, Object[]> matchCache = new WeakHashMap<Object, Object[]>();
    /**
     * The node being styled by a model and the pseudo-classes that the model gave it.
     */
    private Object pseudoNode;
    /**
     * Read by pseudo(): while customizeNode runs, these replace what the model reports for
     * pseudoNode; both are null outside such a call.
     */
    private String[] pseudoClasses;

    public IlvBeansInterpretation()
    {
    }

    /**
     * Reads the style sheets, each a URL or a file name; index 0 has the highest priority.
     *
     * @throws IlvStylingException if a style sheet cannot be read or parsed; the previous
     *             style sheets then stay.
     */
    public void setStyleSheets(String[] sheets) throws IlvStylingException
    {
        // Everything is parsed into this local list before any field changes, so a failing sheet
        // leaves the old names, rules and cache in place.
        List<Rule> parsed = new ArrayList<Rule>();
        if (sheets != null) {
            for (int i = 0; i < sheets.length; i++) {
                // A null entry is skipped but keeps its index, so later sheets keep their rank; i
                // becomes the sheet rank of every rule parsed from it.
                if (sheets[i] != null) {
                    parse(read(sheets[i]), sheets[i], i, parsed);
                }
            }
        }
        // Sorting puts the weakest rule first: higher sheet index, then lower specificity, then
        // earlier position; match relies on this order so that the last matching rule wins.
        Collections.sort(parsed);
        String[] old = styleSheets;
        styleSheets = sheets == null ? null : sheets.clone();
        rules = parsed;
        // Cached matches hold rules of the old sheets, so they must be dropped.
        matchCache.clear();
        firePropertyChange("styleSheets", old, getStyleSheets());
    }

    /**
     * Sets the style sheet of the given index, growing the array as needed.
     */
    public void setStyleSheets(int index, String sheet) throws IlvStylingException
    {
        // Example: with two sheets and index 3, the copy has length 4 and index 2 stays null;
        // every sheet is then read and parsed again.
        String[] sheets = styleSheets == null ? new String[index + 1]
            : Arrays.copyOf(styleSheets, Math.max(styleSheets.length, index + 1));
        sheets[index] = sheet;
        setStyleSheets(sheets);
    }

    public String[] getStyleSheets()
    {
        // A copy, so callers cannot change the stored names.
        return styleSheets == null ? null : styleSheets.clone();
    }

    public String getStyleSheets(int index)
    {
        // An index past the end gives null rather than an exception.
        return styleSheets == null || index >= styleSheets.length ? null : styleSheets[index];
    }

    /**
     * Sets the debug mask; when it is not 0, the declarations found for each styled node are
     * printed.
     */
    public void setStyleSheetDebugMask(int mask)
    {
        debugMask = mask;
    }

    public int getStyleSheetDebugMask()
    {
        return debugMask;
    }

    /**
     * Makes a function callable from the values of the style sheets.
     */
    public void registerFunction(Function function)
    {
        // The name used in sheet values is the one the function reports.
        functions.put(function.getName(), function);
    }

    public void addBeanCustomizationListener(BeanCustomizationListener listener)
    {
        listeners.add(listener);
    }

    public void removeBeanCustomizationListener(BeanCustomizationListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Forgets the declarations found for a node, so that they are matched again.
     */
    public void clear(Object node)
    {
        // Needed whenever anything match reads about the node changes, because the cache entry
        // only checks the model and the pseudo-classes.
        matchCache.remove(node);
    }

    /**
     * Returns the declarations that apply to a node, property name to value text.
     *
     * @param target passed to the functions; may be <code>null</code>.
     * @param variables unused here.
     */
    public Map getDeclarations(IlvCSSmodel model, Object node, Object target,
                               Hashtable variables)
    {
        // Order follows match: properties in order of the rules that won them, weakest first; the
        // class declaration is included.
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Rule> entry : match(model, node).entrySet()) {
            result.put(entry.getKey(), entry.getValue().declarations.get(entry.getKey()));
        }
        return result;
    }

    /**
     * Applies to a bean the declarations that match a node. Values that cannot be set are
     * reported on <code>System.err</code> and skipped.
     *
     * @param target passed to the functions; may be <code>null</code>.
     * @param variables the values of <code>@name</code> references; may be <code>null</code>.
     */
    public void customizeBean(IlvCSSmodel model, Object node, Object target, Object bean,
                              Hashtable variables)
    {
        if (bean == null) {
            return;
        }
        // Problems are collected during apply and printed afterwards, so a bad value skips only
        // its own property.
        List<String> warnings = new ArrayList<String>();
        apply(model, node, target, bean, variables, match(model, node), warnings);
        report(warnings);
    }

    /**
     * Creates the bean of the class that the declarations matching the node name, and applies
     * the declarations to it.
     *
     * @return the new bean, or <code>null</code> if no class is declared.
     */
    public Object createBeanInstance(IlvCSSmodel model, Object node, Object target,
                                     Hashtable variables)
        throws ClassNotFoundException,
            InstantiationException,
            IllegalAccessException,
            IOException,
            InvocationTargetException,
            IllegalArgumentException
    {
        List<String> warnings = new ArrayList<String>();
        Object bean = createBeanInstance(model, node, variables, warnings);
        if (bean != null) {
            // The class declaration among the matched ones is skipped by apply; target is handed
            // on to the functions.
            apply(model, node, target, bean, variables, match(model, node), warnings);
        }
        report(warnings);
        return bean;
    }

    /**
     * Creates, with its no-argument constructor, a bean of the class that the
     * <code>class</code> declaration matching the node names.
     *
     * @param warnings collects the problems to report.
     * @return the new bean, or <code>null</code> if no class is declared.
     */
    protected Object createBeanInstance(IlvCSSmodel model, Object node, Hashtable variables,
                                        Collection warnings)
        throws ClassNotFoundException,
            InstantiationException,
            IllegalAccessException,
            IOException,
            InvocationTargetException,
            IllegalArgumentException
    {
        // Only the winning class declaration counts.
        Rule rule = match(model, node).get(CLASS);
        if (rule == null) {
            return null;
        }
        // The value may be quoted, an @name reference or a function call; a reference with no
        // value gives null and so no bean. The node serves as target.
        Object name = evaluate(rule.declarations.get(CLASS), String.class, model, node, node,
                               variables);
        if (name == null) {
            return null;
        }
        // Beans.instantiate loads the class through this class's loader and uses its no-argument
        // constructor; spaces around the name are trimmed.
        return Beans.instantiate(IlvBeansInterpretation.class.getClassLoader(),
                                 name.toString().trim());
    }

    /**
     * Styles a node for a model: creates the bean that a <code>class</code> declaration names,
     * else takes the given bean, and applies the declarations to it.
     */
    Object customizeNode(IlvAbstractCSSModel model, Object node, String[] pseudo, Object bean)
    {
        // The pseudo state is saved and restored in finally, so styling another node from a
        // listener or function gets its own pseudo-classes and this call's are back afterwards.
        Object oldNode = pseudoNode;
        String[] oldPseudo = pseudoClasses;
        pseudoNode = node;
        pseudoClasses = pseudo;
        List<String> warnings = new ArrayList<String>();
        try {
            Map<String, Rule> declarations;
            Object[] cached = matchCache.get(node);
            // The key is the pseudo-class list: null and an empty array both give the empty list,
            // and the same classes in another order count as a change.
            List<String> key = pseudo == null ? Collections.<String>emptyList()
                : Arrays.asList(pseudo);
            // A cached entry is reused only for the same model instance and equal pseudo-classes;
            // other changes to the node go unnoticed until clear(node) or setStyleSheets.
            if (cached != null && cached[0] == model && cached[1].equals(key)) {
                declarations = (Map<String, Rule>) cached[2];
            } else {
                declarations = match(model, node);
                // WeakHashMap keys on the node, so entries go away with their nodes; the stored
                // map is the live result of match and is shared by later calls.
                matchCache.put(node, new Object[] {model, key, declarations});
            }
            // A class declaration replaces the given bean by a new one; when creation fails or
            // yields null, the given bean is styled instead.
            if (declarations.containsKey(CLASS)) {
                try {
                    // Variables are null here, so @name references in the class value come from
                    // the model only.
                    Object created = createBeanInstance(model, node, null, warnings);
                    if (created != null) {
                        bean = created;
                    }
                } catch (Exception e) {
                    warnings.add("cannot create the bean of " + describe(model, node) + ": " + e);
                }
            }
            if (bean != null) {
                // The node is also the target handed to functions.
                apply(model, node, node, bean, null, declarations, warnings);
            }
            return bean;
        } finally {
            pseudoNode = oldNode;
            pseudoClasses = oldPseudo;
            // In finally, so warnings are printed even when styling ends in an exception.
            report(warnings);
        }
    }

    /**
     * Order of work: debug print, beforeBeanCustomized, then for each property evaluate, convert,
     * beforeBeanPropertyCustomized, setter and afterBeanPropertyCustomized, and last
     * afterBeanCustomized; each failure adds a warning and skips only its property.
     */
    private void apply(IlvCSSmodel model, Object node, Object target, Object bean,
                       Hashtable variables, Map<String, Rule> declarations, List<String> warnings)
    {
        // The debug line matches again through getDeclarations and lists the property names only.
        if (debugMask != 0) {
            System.err.println("CSS: " + describe(model, node) + " -> "
                               + getDeclarations(model, node, target, variables).keySet());
        }
        // Iterating over a copy lets a listener add or remove listeners during its callback.
        for (BeanCustomizationListener l : listeners.toArray(new BeanCustomizationListener[0])) {
            l.beforeBeanCustomized(model, bean, node);
        }
        PropertyDescriptor[] descriptors;
        try {
            descriptors = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            warnings.add("cannot introspect " + bean.getClass().getName() + ": " + e);
            // Returning here skips every property and the afterBeanCustomized call.
            return;
        }
        for (Map.Entry<String, Rule> entry : declarations.entrySet()) {
            String name = entry.getKey();
            if (CLASS.equals(name)) {
                continue;
            }
            PropertyDescriptor descr = null;
            // The first descriptor with this name and a setter is taken, so a read-only property
            // counts as missing.
            for (int i = 0; i < descriptors.length && descr == null; i++) {
                if (descriptors[i].getName().equals(name)
                    && descriptors[i].getWriteMethod() != null) {
                    descr = descriptors[i];
                }
            }
            String text = entry.getValue().declarations.get(name);
            if (descr == null) {
                warnings.add("no property " + name + " in " + bean.getClass().getName());
                continue;
            }
            Object[] args = new Object[1];
            try {
                // Example: '@width' on an int property evaluates to the node's width attribute; an
                // Integer is kept as is, other values are parsed from their text by the editor.
                args[0] = convert(evaluate(text, descr.getPropertyType(), model, node, target,
                                           variables), descr, bean);
            } catch (Exception e) {
                warnings.add("bad value '" + text + "' for " + name + " of "
                             + describe(model, node) + ": " + e);
                continue;
            }
            Method setter = descr.getWriteMethod();
            // Index of the style sheet of the winning rule, 0 being the highest priority.
            int rank = entry.getValue().sheet;
            for (BeanCustomizationListener l : listeners.toArray(new BeanCustomizationListener[0])) {
                l.beforeBeanPropertyCustomized(bean, setter, args, descr, rank);
            }
            try {
                setter.invoke(bean, args);
            } catch (Exception e) {
                warnings.add("cannot set " + name + " of " + describe(model, node) + ": "
                             + (e instanceof InvocationTargetException ? e.getCause() : e));
                continue;
            }
            // These run only when the setter succeeded.
            for (BeanCustomizationListener l : listeners.toArray(new BeanCustomizationListener[0])) {
                l.afterBeanPropertyCustomized(bean, setter, args, descr, rank);
            }
        }
        for (BeanCustomizationListener l : listeners.toArray(new BeanCustomizationListener[0])) {
            l.afterBeanCustomized(model, bean, node);
        }
    }

    /**
     * Converts an evaluated value to the type of a property: values of that type are kept, the
     * others are given as text to the property's editor, else to the editor of its type.
     */
    private static Object convert(Object value, PropertyDescriptor descr, Object bean)
    {
        Class type = descr.getPropertyType();
        if (value == null) {
            // A primitive property cannot take null; the exception becomes a warning in apply.
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type);
            }
            return null;
        }
        // wrap() maps a primitive type to its wrapper, so an Integer passes for an int property;
        // any instance of the type is returned unconverted.
        if (MethodType.methodType(type).wrap().returnType().isInstance(value)) {
            return value;
        }
        // Editors are looked for in order: the descriptor's own, then IlvPropertyEditorManager,
        // then the standard PropertyEditorManager.
        PropertyEditor editor = descr.createPropertyEditor(bean);
        if (editor == null) {
            editor = IlvPropertyEditorManager.findEditor(type);
        }
        if (editor == null) {
            editor = PropertyEditorManager.findEditor(type);
        }
        if (editor == null) {
            throw new IllegalArgumentException("no editor for " + type.getName());
        }
        // The value's toString is used, so a non-string result such as a number is converted
        // through its text.
        editor.setAsText(value.toString());
        return editor.getValue();
    }

    /**
     * Evaluates the text of a value.
     */
    private Object evaluate(String text, Class type, IlvCSSmodel model, Object node,
                            Object target, Hashtable variables)
    {
        // Cases are tried in order: quoted string, '@', '@name', function call, then the trimmed
        // text itself.
        String s = text.trim();
        int n = s.length();
        String unquoted = unquote(s);
        // unquote returns the same instance when there are no quotes, so this identity test tells
        // whether it removed any; a quoted value is returned as text, even one like '@x'.
        if (unquoted != s) {
            return unquoted;
        }
        if (s.equals("@")) {
            return node;
        }
        if (s.startsWith("@")) {
            String name = s.substring(1);
            // A variable of that name takes precedence over the model's attribute of the same
            // name.
            if (variables != null && variables.containsKey(name)) {
                return variables.get(name);
            }
            return model.getValueAsObject(node, name);
        }
        int open = s.indexOf('(');
        // A call needs a non-empty name before '(' and a ')' at the very end; an unknown name
        // leaves the whole text as plain text.
        if (open > 0 && s.endsWith(")")) {
            Function function = functions.get(s.substring(0, open).trim());
            if (function != null) {
                // Example: with ',' as delimiters, 'f(@a, "x,y")' gives two arguments, the value
                // of a and the text x,y, each evaluated again with type Object; the function gets
                // the property type to convert to.
                List<String> parts = split(s.substring(open + 1, n - 1), function.getDelimiters());
                Object[] args = new Object[parts.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = evaluate(parts.get(i), Object.class, model, node, target, variables);
                }
                return function.call(args, type, model, this, node, target);
            }
        }
        return s;
    }

    /**
     * Finds the winning rule of each property that applies to a node.
     */
    private Map<String, Rule> match(IlvCSSmodel model, Object node)
    {
        // remove before put moves a property to the end, so the order reflects the rule that last
        // won it.
        Map<String, Rule> result = new LinkedHashMap<String, Rule>();
        List<Object> ancestors = null;
        // The ancestors of a sub-model's node are looked for in the tree of its parent model.
        IlvCSSmodel tree = model;
        while (tree instanceof IlvAbstractCSSModel
               && ((IlvAbstractCSSModel) tree).parentModel != null) {
            tree = ((IlvAbstractCSSModel) tree).parentModel;
        }
        // The node's own pseudo-classes honour the override set by customizeNode.
        String[] pseudo = pseudo(model, node);
        for (Rule rule : rules) {
            Compound[] chain = rule.selector;
            // The last simple selector must match the node itself; the ones before it are checked
            // against ancestors.
            if (!chain[chain.length - 1].matches(model, node, pseudo)) {
                continue;
            }
            if (chain.length > 1) {
                // Ancestors are computed at most once per call and only when a selector has more
                // than one simple selector; the path runs from the top model's root down to the
                // node's parent.
                if (ancestors == null) {
                    ancestors = new ArrayList<Object>();
                    if (!findPath(tree, tree.getRoot(), node, ancestors)) {
                        // When the node is not found in the tree, the empty list makes every
                        // selector with ancestors fail.
                        ancestors.clear();
                    }
                }
                // Ancestors are matched through the top model rather than the given one.
                if (!matchAncestors(tree, chain, chain.length - 2, ancestors,
                                    ancestors.size() - 1)) {
                    continue;
                }
            }
            // Example: 'button {color: red}' and '#ok {color: blue}' in one sheet score 1 and
            // 10000, so the #ok rule sorts later and blue wins for button#ok; a rule of sheet 0
            // would still beat both were they in sheet 1.
            for (String property : rule.declarations.keySet()) {
                result.remove(property);
                result.put(property, rule);
            }
        }
        return result;
    }

    private String[] pseudo(IlvCSSmodel model, Object node)
    {
        // Identity test: only the very node being styled gets the override, its ancestors ask the
        // model.
        return node == pseudoNode ? pseudoClasses : model.getCSSPseudoClasses(node);
    }

    /**
     * Whether the simple selectors up to <code>c</code> match the ancestors up to
     * <code>a</code>, the selector after <code>c</code> having matched the node below.
     */
    private boolean matchAncestors(IlvCSSmodel model, Compound[] chain, int c,
                                   List<Object> ancestors, int a)
    {
        // Example: 'a > b c' gives [a, b, c] with b marked child; c matched the node, so b is
        // sought at any ancestor scanning up from the parent, and once b matches at i, a must
        // match exactly at i-1.
        if (c < 0) {
            return true;
        }
        // The combinator is stored on the selector after c: child means only the nearest ancestor
        // at a may match c.
        boolean child = chain[c + 1].child;
        for (int i = a; i >= 0; i--) {
            Object ancestor = ancestors.get(i);
            if (chain[c].matches(model, ancestor, pseudo(model, ancestor))
                && matchAncestors(model, chain, c - 1, ancestors, i - 1)) {
                return true;
            }
            // With a child combinator only one ancestor is tried.
            if (child) {
                return false;
            }
        }
        return false;
    }

    /**
     * Fills <code>path</code> with the nodes from <code>from</code> down to the parent of
     * <code>node</code>.
     */
    private static boolean findPath(IlvCSSmodel model, Object from, Object node,
                                    List<Object> path)
    {
        // Depth-first search; path holds the current route and keeps the route to node when the
        // search succeeds.
        if (from == null) {
            return false;
        }
        // The node itself is never added, so path ends at its parent; when node is the root the
        // path stays empty.
        if (from == node) {
            return true;
        }
        Object[] children = model.getChildrenAsArray(from);
        // A null children array marks a leaf, which is never put on the path.
        if (children != null) {
            path.add(from);
            for (int i = 0; i < children.length; i++) {
                if (findPath(model, children[i], node, path)) {
                    return true;
                }
            }
            // Backtrack: this node is not an ancestor of the target.
            path.remove(path.size() - 1);
        }
        return false;
    }

    private void report(List<String> warnings)
    {
        for (String warning : warnings) {
            System.err.println("CSS: " + warning);
        }
    }

    private static String describe(IlvCSSmodel model, Object node)
    {
        // Example: type button and id ok give button#ok; without an id just button.
        String id = model.getID(node);
        return model.getType(node) + (id != null ? "#" + id : "");
    }

    private static String read(String sheet) throws IlvStylingException
    {
        try {
            URL url;
            try {
                // Text that forms a valid URL is opened as one; anything else is taken as a file
                // path, a relative one resolved against the working directory.
                url = new URL(sheet);
            } catch (MalformedURLException e) {
                url = new File(sheet).toURI().toURL();
            }
            InputStream in = url.openStream();
            try {
                // The whole sheet is read at once as UTF-8.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IlvStylingException("Cannot read the style sheet " + sheet + ": " + e);
        }
    }

    // ---------------------------------------------------------------- parsing

    /**
     * Parses the rules of a style sheet.
     */
    private static void parse(String text, String name, int sheet, List<Rule> out)
        throws IlvStylingException
    {
        String s = text.replaceAll("(?s)/\\*.*?\\*/", " ");
        int pos = 0;
        while (true) {
            // Braces inside quotes are ignored; whatever lies between the last '}' and this '{' is
            // the selector list.
            int open = indexOf(s, '{', pos);
            if (open < 0) {
                // Only whitespace may follow the last rule.
                if (s.substring(pos).trim().length() > 0) {
                    throw new IlvStylingException(name + ": text after the last rule: "
                                                  + s.substring(pos).trim());
                }
                return;
            }
            // The block ends at the first '}' outside quotes, so blocks cannot nest.
            int close = indexOf(s, '}', open);
            if (close < 0) {
                throw new IlvStylingException(name + ": no '}' after " + s.substring(pos, open));
            }
            Map<String, String> declarations = new LinkedHashMap<String, String>();
            // Declarations split at ';' outside quotes, parentheses and brackets, so a value like
            // f(a;b) stays whole; the empty piece after a trailing ';' is skipped.
            for (String declaration : split(s.substring(open + 1, close), ";")) {
                if (declaration.trim().length() == 0) {
                    continue;
                }
                int colon = declaration.indexOf(':');
                // A missing ':' or an empty name is an error; a property given twice in one block
                // keeps its last value.
                if (colon <= 0) {
                    throw new IlvStylingException(name + ": bad declaration " + declaration.trim());
                }
                declarations.put(declaration.substring(0, colon).trim(),
                                 declaration.substring(colon + 1).trim());
            }
            // Each comma-separated selector becomes its own Rule sharing one declarations map;
            // out.size() gives a position unique across all sheets, used as the last tie-breaker.
            for (String selector : split(s.substring(pos, open), ",")) {
                out.add(new Rule(parseSelector(selector.trim(), name), declarations, sheet,
                                 out.size()));
            }
            pos = close + 1;
        }
    }

    private static Compound[] parseSelector(String text, String name)
        throws IlvStylingException
    {
        // Example: 'panel > button.primary:hover' gives two simple selectors: panel, then button
        // with class primary, pseudo-class hover and child set.
        List<Compound> chain = new ArrayList<Compound>();
        boolean child = false;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '>') {
                // '>' only marks the next simple selector; a leading '>' is ignored because
                // nothing comes before it.
                child = true;
                i++;
                continue;
            }
            Compound compound = new Compound();
            compound.child = child && !chain.isEmpty();
            child = false;
            int start = i;
            // A simple selector runs up to whitespace or '>'.
            while (i < n && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>') {
                char k = text.charAt(i);
                if (k == '[') {
                    // The closing ']' is looked for outside quotes; [a] tests presence and [a=v]
                    // compares text, v being unquoted first.
                    int end = indexOf(text, ']', i);
                    if (end < 0) {
                        throw new IlvStylingException(name + ": bad selector " + text);
                    }
                    String attr = text.substring(i + 1, end);
                    int eq = attr.indexOf('=');
                    compound.attributes.add(eq < 0 ? new String[] {attr.trim()}
                        : new String[] {attr.substring(0, eq).trim(),
                                        unquote(attr.substring(eq + 1).trim())});
                    i = end + 1;
                    continue;
                }
                int j = i + 1;
                while (j < n && isNameChar(text.charAt(j))) {
                    j++;
                }
                // For '#', '.' and ':' the prefix is left out of the word; otherwise the word
                // starts at i.
                String word = text.substring(k == '#' || k == '.' || k == ':' ? i + 1 : i, j);
                // Only a bare '#', '.' or ':' leaves the word empty here.
                if (word.length() == 0 && k != '*') {
                    throw new IlvStylingException(name + ": bad selector " + text);
                }
                if (k == '#') {
                    compound.id = word;
                } else if (k == '.') {
                    compound.classes.add(word);
                } else if (k == ':') {
                    compound.pseudoClasses.add(word);
                } else if (i == start && (k == '*' || isNameChar(k))) {
                    compound.type = k == '*' ? null : word;
                    if (k == '*') {
                        j = i + 1;
                    }
                } else {
                    // Any other character, such as a type after a class, makes the selector
                    // invalid.
                    throw new IlvStylingException(name + ": bad selector " + text);
                }
                i = j;
            }
            chain.add(compound);
        }
        if (chain.isEmpty()) {
            throw new IlvStylingException(name + ": empty selector");
        }
        return chain.toArray(new Compound[chain.size()]);
    }

    private static boolean isNameChar(char c)
    {
        // Used for type, id, class and pseudo-class names; a digit may come first.
        return Character.isLetterOrDigit(c) || c == '-' || c == '_';
    }

    /**
     * Returns the text inside the quotes of a quoted string, else the string itself.
     */
    private static String unquote(String s)
    {
        int n = s.length();
        // Both ends must carry the same quote character; a lone quote or mixed quotes leave the
        // text as is.
        if (n >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(n - 1) == s.charAt(0)) {
            return s.substring(1, n - 1);
        }
        return s;
    }

    /**
     * Returns the index of <code>c</code> from <code>from</code>, outside quotes.
     */
    private static int indexOf(String s, char c, int from)
    {
        // quote holds the open quote character, 0 outside quotes; the same character closes it.
        char quote = 0;
        for (int i = from; i < s.length(); i++) {
            char k = s.charAt(i);
            if (quote != 0) {
                if (k == quote) {
                    quote = 0;
                }
            } else if (k == '"' || k == '\'') {
                quote = k;
            } else if (k == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits a text at the given delimiters, outside quotes, parentheses and brackets.
     */
    private static List<String> split(String s, String delimiters)
    {
        List<String> parts = new ArrayList<String>();
        // Blank text gives no parts; otherwise there is always at least one part, possibly empty,
        // e.g. 'a;b;' gives a, b and an empty string.
        if (s.trim().length() == 0) {
            return parts;
        }
        char quote = 0;
        // depth counts open parentheses and brackets together; delimiters count only at depth 0.
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char k = s.charAt(i);
            if (quote != 0) {
                if (k == quote) {
                    quote = 0;
                }
            } else if (k == '"' || k == '\'') {
                quote = k;
            } else if (k == '(' || k == '[') {
                depth++;
            } else if (k == ')' || k == ']') {
                depth--;
            } else if (depth == 0 && delimiters.indexOf(k) >= 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    /**
     * A simple selector.
     */
    private static final class Compound
    {
        /**
         * null matches any type, for '*' or a selector without a type.
         */
        String type;
        /**
         * null matches any identifier.
         */
        String id;
        final List<String> classes = new ArrayList<String>();
        final List<String> pseudoClasses = new ArrayList<String>();
        final List<String[]> attributes = new ArrayList<String[]>();
        /**
         * Whether the node must be a child, rather than a descendant, of the node matched by
         * the simple selector before this one.
         */
        boolean child;

        /**
         * Example: 'button#ok.primary:hover' scores 10000 + 2 * 100 + 1 = 10201; Rule adds up the
         * scores of its chain.
         */
        int specificity()
        {
            return (id != null ? 10000 : 0)
                + 100 * (classes.size() + pseudoClasses.size() + attributes.size())
                + (type != null ? 1 : 0);
        }

        boolean matches(IlvCSSmodel model, Object node, String[] pseudo)
        {
            if (type != null && !type.equals(model.getType(node))) {
                return false;
            }
            if (id != null && !id.equals(model.getID(node))) {
                return false;
            }
            if (!classes.isEmpty()) {
                // The node's class text is split at whitespace and commas, so 'primary, big'
                // carries primary and big; every class of the selector must be present, in any
                // order.
                String nodeClasses = model.getCSSclasses(node);
                if (nodeClasses == null
                    || !Arrays.asList(nodeClasses.trim().split("[\\s,]+")).containsAll(classes)) {
                    return false;
                }
            }
            // A node without pseudo-classes fails any selector that names one.
            if (!pseudoClasses.isEmpty()
                && (pseudo == null || !Arrays.asList(pseudo).containsAll(pseudoClasses))) {
                return false;
            }
            for (String[] attribute : attributes) {
                Object value = model.getValueAsObject(node, attribute[0]);
                // [a] needs a non-null value; [a=v] compares v with the value's toString.
                if (value == null
                    || (attribute.length == 2 && !attribute[1].equals(value.toString()))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A selector with its declarations, ordered by priority: style sheet, specificity, then
     * position.
     */
    private static final class Rule implements Comparable<Rule>
    {
        final Compound[] selector;
        final Map<String, String> declarations;
        /**
         * Index of the style sheet; lower means higher priority.
         */
        final int sheet;
        /**
         * Position across all parsed sheets; among otherwise equal rules the later one is
         * stronger.
         */
        final int order;
        final int specificity;

        Rule(Compound[] selector, Map<String, String> declarations, int sheet, int order)
        {
            this.selector = selector;
            this.declarations = declarations;
            this.sheet = sheet;
            this.order = order;
            int sum = 0;
            for (Compound c : selector) {
                sum += c.specificity();
            }
            this.specificity = sum;
        }

        /**
         * The weakest sorts first: a higher sheet index before a lower, then less specific before
         * more, then earlier before later. Example: a sheet 1 rule of specificity 10000 sorts
         * before a sheet 0 rule of specificity 1, so the sheet 0 rule wins.
         */
        public int compareTo(Rule other)
        {
            if (sheet != other.sheet) {
                return sheet > other.sheet ? -1 : 1;
            }
            if (specificity != other.specificity) {
                return specificity < other.specificity ? -1 : 1;
            }
            return Integer.compare(order, other.order);
        }
    }
}
