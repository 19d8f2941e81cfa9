/*
 * Checks CSS styling of JavaBeans. setUp builds a parent model whose root node chart (type chart,
 * id main, bean chartBean) has one child, sheet, and hangs under it a sub-model of Item objects
 * (root > first > second), each with its own Bean. An IlvBeansInterpretation is attached, and the
 * two node beans are watched for restore. Each test writes sheets into a temporary directory,
 * loads them, calls customize, and reads the bean properties. The tests cover selector matching
 * and the cascade, sheet order, value functions, class declarations, error reports, restore and
 * the per-node declaration cache.
 */
package ilog.views.util.css.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.css.Function;
import ilog.views.util.css.IlvCSSmodel;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvBeansInterpretationTest
{
    /**
     * JUnit gives each test a fresh directory, and sheet() writes its files there.
     */
    @TempDir
    Path dir;

    private IlvBeansInterpretation interpretation;
    private IlvParentCSSModel model;
    private Bean chartBean;
    private Bean sheetBean;
    private TestModel items;
    private Item root;
    private Item first;
    private Item second;

    @BeforeEach
    void setUp()
    {
        interpretation = new IlvBeansInterpretation();
        chartBean = new Bean();
        sheetBean = new Bean();
        model = new IlvParentCSSModel(null);
        // The two strings are the node's type and id, as the selectors show: "chart" and "#main"
        // both match this node.
        IlvAbstractCSSNode chart = new IlvDefaultCSSNode(chartBean, "chart", "main");
        chart.addChild(new IlvDefaultCSSNode(sheetBean, "sheet", "sheet"));
        model.setRoot(chart);
        root = new Item("item", "root", null);
        // first's CSS classes are "big red", which item.big matches.
        first = new Item("item", "first", "big red");
        second = new Item("item", "second", null);
        root.children.add(first);
        first.children.add(second);
        items = new TestModel(root);
        // Only objects the predicate accepts, which are Items, are nodes of this sub-model.
        model.addSubModel(chart, items, items.getNodePredicate());
        model.setBeansInterpreter(interpretation);
        // Only watched beans have their values put back by restore. The restore test expects the
        // items' beans to keep their styled values.
        model.setCustomizationWatch(chartBean, true);
        model.setCustomizationWatch(sheetBean, true);
    }

    /**
     * Writes the text to a file and returns its path, which is the form setStyleSheets takes.
     */
    private String sheet(String name, String text) throws IOException
    {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        return file.toString();
    }

    @Test
    void rulesMatchByTypeIdClassPseudoClassAndAttributeWithTheCascade() throws Exception
    {
        // The chart node matches "chart" (width 1) and "#main" (width 2), and the id wins. first
        // matches item (3) and item.big (30), and the class wins. The commented-out rule must not
        // apply. The quoted label keeps its semicolon, so a ";" inside quotes does not end a
        // declaration.
        interpretation.setStyleSheets(new String[] {sheet("a.css",
            "chart { width: 1; label: chart }\n"
            + "sheet, #main { width: 2 }\n"
            + "/* a comment { width: 99 } */\n"
            + "item.big { width: 30 }\n"
            + "item { width: 3; label: plain }\n"
            + "item[kind=task] { label: task }\n"
            + "item:selected { label: \"selected; yes\" }\n"
            + "chart item { ratio: 0.5 }\n"
            + "item > item > item { ratio: 2.5 }\n")});
        // The model reads attributes through getValueAsObject, which is what [kind=task] tests.
        first.attributes.put("kind", "task");
        second.pseudoClasses = new String[] {"selected"};

        model.customize();

        assertEquals(2, chartBean.getWidth(), "#main is more specific than chart");
        assertEquals("chart", chartBean.getLabel());
        assertEquals(2, sheetBean.getWidth());
        assertEquals(3, root.bean.getWidth());
        assertEquals("plain", root.bean.getLabel());
        assertEquals(30, first.bean.getWidth(), "the class rule is more specific");
        assertEquals("task", first.bean.getLabel());
        assertEquals("selected; yes", second.bean.getLabel());
        // root and first are both items under the chart, so "chart item" gives them 0.5. second
        // also matches item > item > item, which has three type selectors against two and so sets
        // 2.5.
        assertEquals(0.5f, first.bean.getRatio(), "descendant of the chart");
        assertEquals(2.5f, second.bean.getRatio(), "third item down");
    }

    @Test
    void aStyleSheetOfLowerIndexWinsOverMoreSpecificRules() throws Exception
    {
        String low = sheet("low.css", "#main { width: 5; label: low }");
        String high = sheet("high.css", "chart { width: 6 }");
        // high.css is at index 0 and low.css at index 1. The width comes from high's "chart" rule
        // although low's "#main" is more specific. The label is only in low, so it still applies.
        interpretation.setStyleSheets(new String[] {high, low});

        model.customize();

        assertEquals(6, chartBean.getWidth());
        assertEquals("low", chartBean.getLabel());
    }

    @Test
    void aFunctionInAValueIsCalledWithItsEvaluatedArguments() throws Exception
    {
        // "join" takes arguments separated by ";". call starts with the simple name of the
        // expected type and appends each argument, writing an Item as "node".
        interpretation.registerFunction(new Function()
        {
            public String getName()
            {
                return "join";
            }

            public String getDelimiters()
            {
                return ";";
            }

            public Object call(Object[] args, Class type, IlvCSSmodel m, Object protocol,
                               Object object, Object subPart)
            {
                StringBuilder b = new StringBuilder(type.getSimpleName());
                for (Object arg : args) {
                    b.append('|').append(arg instanceof Item ? "node" : arg);
                }
                return b.toString();
            }
        });
        interpretation.setStyleSheets(new String[] {sheet("f.css",
            "#first { label: join(\"a;b\"; @kind; @; join(x)) }")});
        first.attributes.put("kind", "task");

        model.customize();

        assertEquals("String|a;b|task|node|Object|x", first.bean.getLabel());
    }

    @Test
    void aClassDeclarationCreatesAndStylesANewBean() throws Exception
    {
        interpretation.setStyleSheets(new String[] {sheet("c.css",
            "#first { class: \"" + Bean.class.getName() + "\"; width: 9 }")});

        // The class declaration makes a new Bean by name, and the new bean is the one styled
        // (width 9). first's own bean keeps width 0.
        Object created = items.customizeImpl(first, null);

        assertTrue(created instanceof Bean);
        assertNotSame(first.bean, created);
        assertEquals(9, ((Bean) created).getWidth());
        assertEquals(0, first.bean.getWidth());
        // getDeclarations keeps the raw value text, quotes included.
        assertEquals("\"" + Bean.class.getName() + "\"",
                     interpretation.getDeclarations(items, first, first, null).get("class"));
        // second has no class declaration, so no bean is created for it.
        assertNull(interpretation.createBeanInstance(items, second, second, null));
    }

    @Test
    void badValuesAndUnknownPropertiesAreReportedAndSkipped() throws Exception
    {
        // Traced: "wide" is not an int, "nocolor" is not a colour, Bean has no height property,
        // and no.such.Bean cannot be loaded. "1,2,3,4" still converts to Insets.
        interpretation.setStyleSheets(new String[] {sheet("b.css",
            "chart { width: wide; color: nocolor; height: 3; label: kept; insets: 1,2,3,4 }\n"
            + "#first { class: no.such.Bean; width: 4 }")});
        // Problems are reported on System.err. The finally block puts the old stream back even
        // when customize throws, so later tests print normally.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream saved = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            model.customize();
        } finally {
            System.setErr(saved);
        }

        String report = err.toString();
        assertTrue(report.contains("bad value 'wide' for width of chart#main"), report);
        assertTrue(report.contains("bad value 'nocolor' for color"), report);
        assertTrue(report.contains("no property height"), report);
        assertTrue(report.contains("cannot create the bean of item#first"), report);
        // A bad declaration is skipped without stopping the others: width stays 0, color stays at
        // its initial black, and label and insets are set.
        assertEquals(0, chartBean.getWidth());
        assertEquals(Color.black, chartBean.getColor());
        assertEquals("kept", chartBean.getLabel());
        assertEquals(new Insets(1, 2, 3, 4), chartBean.getInsets());
        // After the failed class declaration, width 4 lands on first's own bean.
        assertEquals(4, first.bean.getWidth(), "the node's own bean is styled instead");
    }

    @Test
    void unreadableOrMalformedSheetsAreRefusedAndTheOldOnesStay() throws Exception
    {
        String good = sheet("good.css", "chart { width: 1 }");
        interpretation.setStyleSheets(new String[] {good});

        // Each failing call targets index 0, where good.css sits. The failures are a missing file,
        // an unclosed block, a declaration without a value, and a "+" combinator that the parser
        // refuses.
        assertThrows(IlvStylingException.class,
                     () -> interpretation.setStyleSheets(0, dir.resolve("none.css").toString()));
        assertThrows(IlvStylingException.class,
                     () -> interpretation.setStyleSheets(0, sheet("open.css", "chart { width: 1")));
        assertThrows(IlvStylingException.class,
                     () -> interpretation.setStyleSheets(0, sheet("decl.css", "chart { width }")));
        assertThrows(IlvStylingException.class,
                     () -> interpretation.setStyleSheets(0, sheet("sel.css", "chart + x { a: 1 }")));

        // None of the refused sheets replaced the loaded one.
        assertEquals(good, interpretation.getStyleSheets(0));
    }

    @Test
    void restoreAfterTheSheetIsRemovedPutsTheWatchedValuesBack() throws Exception
    {
        List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        interpretation.addPropertyChangeListener(events::add);
        // Set before any styling, this is the value restore must bring back.
        chartBean.setColor(Color.yellow);
        interpretation.setStyleSheets(0, sheet("r.css",
            "chart { color: #0000ff; width: 7 } sheet { color: rgb(1, 2, 3) } item { width: 8 }"));
        model.customize();
        // Customizing twice must not make the styled blue the value to restore, because yellow is
        // still expected at the end.
        model.customize();
        assertEquals(Color.blue, chartBean.getColor());
        assertEquals(new Color(1, 2, 3), sheetBean.getColor());

        // With no sheets, restore and then customize put the watched beans back to their values
        // from before styling: yellow, 0 and black.
        interpretation.setStyleSheets(null);
        model.restore();
        model.customize();

        assertEquals(Color.yellow, chartBean.getColor());
        assertEquals(0, chartBean.getWidth());
        assertEquals(Color.black, sheetBean.getColor());
        assertEquals(8, root.bean.getWidth(), "unwatched beans keep their values");
        // One event is expected when the sheet is set at index 0 (old value null) and one when the
        // sheets are cleared (new value null).
        assertEquals(2, events.size());
        assertNull(events.get(0).getOldValue());
        assertNull(events.get(1).getNewValue());
    }

    @Test
    void clearForgetsTheDeclarationsFoundForANode() throws Exception
    {
        interpretation.setStyleSheets(new String[] {sheet("k.css",
            "item { width: 1 } item[kind=task] { width: 2 }")});
        // This first pass finds the declarations for first (only item matches) and keeps them.
        items.customize(first);
        first.attributes.put("kind", "task");
        items.customize(first);
        // The new attribute is ignored because the declarations kept from the first pass are
        // reused.
        assertEquals(1, first.bean.getWidth(), "the cached declarations are used");

        // Dropping first's kept declarations makes the next customize match item[kind=task] and
        // set width 2.
        interpretation.clear(first);
        items.customize(first);

        assertEquals(2, first.bean.getWidth());
    }

    /**
     * A bean with properties of several types.
     */
    public static class Bean
    {
        private int width;
        private String label;
        private float ratio;
        /**
         * Black is the unstyled colour the tests compare against. Bean has no height property,
         * which the "no property height" report relies on.
         */
        private Color color = Color.black;
        private Insets insets;

        public int getWidth()
        {
            return width;
        }

        public void setWidth(int width)
        {
            this.width = width;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public float getRatio()
        {
            return ratio;
        }

        public void setRatio(float ratio)
        {
            this.ratio = ratio;
        }

        public Color getColor()
        {
            return color;
        }

        public void setColor(Color color)
        {
            this.color = color;
        }

        public Insets getInsets()
        {
            return insets;
        }

        public void setInsets(Insets insets)
        {
            this.insets = insets;
        }
    }

    /**
     * A plain tree node whose fields TestModel hands to the CSS model. classes is a
     * space-separated string, and pseudoClasses stays null unless a test sets it.
     */
    static class Item
    {
        final String type;
        final String id;
        final String classes;
        String[] pseudoClasses;
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final List<Item> children = new ArrayList<Item>();
        final Bean bean = new Bean();

        Item(String type, String id, String classes)
        {
            this.type = type;
            this.id = id;
            this.classes = classes;
        }
    }

    /**
     * A sub-model over a tree of items.
     */
    static class TestModel extends IlvAbstractCSSModel
    {
        private final Item root;

        TestModel(Item root)
        {
            super(null);
            this.root = root;
        }

        public IlvUnaryPredicate getNodePredicate()
        {
            return object -> object instanceof Item;
        }

        public Object getRoot()
        {
            return root;
        }

        public Object[] getChildrenAsArray(Object node)
        {
            return ((Item) node).children.toArray();
        }

        public String getType(Object node)
        {
            return ((Item) node).type;
        }

        public String getID(Object node)
        {
            return ((Item) node).id;
        }

        public String getCSSclasses(Object node)
        {
            return ((Item) node).classes;
        }

        public String[] getCSSPseudoClasses(Object node)
        {
            return ((Item) node).pseudoClasses;
        }

        public Object getValueAsObject(Object node, String name)
        {
            return ((Item) node).attributes.get(name);
        }

        public Object getBean(Object node)
        {
            return ((Item) node).bean;
        }
    }
}
