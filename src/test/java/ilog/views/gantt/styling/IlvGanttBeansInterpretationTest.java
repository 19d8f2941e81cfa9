/*
 * Tests of IlvGanttBeansInterpretation, each building beans through createBeanInstance with a
 * small IlvCSSmodel whose nodes carry no ID, classes or values, so only the node type and
 * pseudo-classes decide which rules match. The first test writes a one-rule sheet into a temporary
 * folder. It checks that a constraint graphic built from that sheet gets the constraint given to
 * setParametersForNewConstraintGraphic, and gets none once the parameters are reset. The second
 * test loads the example sheet from the classpath and checks the renderer class and colours that
 * each mix of activity pseudo-classes yields.
 */
package ilog.views.gantt.styling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.renderer.IlvBasicActivityBar;
import ilog.views.gantt.graphic.renderer.IlvBasicActivitySymbol;
import ilog.views.gantt.model.IlvSimpleConstraint;
import ilog.views.util.css.IlvCSSmodel;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvGanttBeansInterpretationTest
{
    /**
     * JUnit gives each test a fresh temporary directory and deletes it afterwards, so the sheet
     * written there exists for one test only.
     */
    @TempDir
    Path dir;

    /**
     * A model of constraint nodes.
     */
    static class ConstraintModel implements IlvCSSmodel
    {
        /**
         * Every method ignores its node argument: all nodes report the type "constraint" and no
         * ID, classes, pseudo-classes or values, so only a type selector can match them.
         */
        public Object getRoot() { return null; }
        public Object[] getChildrenAsArray(Object node) { return null; }
        public String getType(Object node) { return "constraint"; }
        public String getID(Object node) { return null; }
        public String getCSSclasses(Object node) { return null; }
        public String[] getCSSPseudoClasses(Object node) { return null; }
        public Object getValueAsObject(Object node, String name) { return null; }
    }

    @Test
    void aConstraintGraphicCreatedByTheStyleSheetGetsTheConstraintOfTheParameters()
        throws Exception
    {
        Path sheet = dir.resolve("c.css");
        // The class declaration names the bean class to instantiate by its fully qualified name;
        // the second declaration sets one of that bean's properties.
        Files.writeString(sheet, "constraint { class: \"" + IlvConstraintGraphic.class.getName()
                                 + "\"; horizontalExtremitySegmentLength: 4 }");
        IlvGanttBeansInterpretation interpretation = new IlvGanttBeansInterpretation();
        interpretation.setStyleSheets(new String[] {sheet.toString()});
        IlvConstraint constraint = new IlvSimpleConstraint(null, null, IlvConstraintType.END_START);
        ConstraintModel model = new ConstraintModel();

        // The parameters are set before creation and apply to graphics built afterwards; passing
        // nulls resets them, so the second graphic, built from the same sheet and node, gets no
        // constraint.
        interpretation.setParametersForNewConstraintGraphic(null, null, constraint);
        IlvConstraintGraphic graphic =
            (IlvConstraintGraphic) interpretation.createBeanInstance(model, constraint, constraint, null);
        interpretation.setParametersForNewConstraintGraphic(null, null, null);
        IlvConstraintGraphic plain =
            (IlvConstraintGraphic) interpretation.createBeanInstance(model, constraint, constraint, null);

        // The constraint comes from the parameters and not from the node arguments, since plain
        // received the same node and has none; the sheet value 4 arrives in the float property as
        // 4f.
        assertSame(constraint, graphic.getConstraint());
        assertEquals(4f, graphic.getHorizontalExtremitySegmentLength());
        assertNull(plain.getConstraint());
    }

    @Test
    void theExampleSheetGivesEachKindOfActivityItsRendererAndColours() throws Exception
    {
        IlvGanttBeansInterpretation interpretation = new IlvGanttBeansInterpretation();
        // getResource yields a URL, and its string form is used as the sheet name, unlike the file
        // path in the other test.
        interpretation.setStyleSheets(new String[] {
            getClass().getResource("/examples/gantt.css").toString()});
        // Reuses ConstraintModel but reports every node as an activity and treats the node itself
        // as its array of pseudo-classes, so each String[] below is matched against the example
        // sheet's pseudo-class selectors.
        ConstraintModel activities = new ConstraintModel()
        {
            public String getType(Object node)
            {
                return "activity";
            }

            public String[] getCSSPseudoClasses(Object node)
            {
                return (String[]) node;
            }
        };

        Object[] beans = new Object[4];
        // The same array is passed as both object arguments of createBeanInstance, and the model
        // reads its pseudo-classes from it.
        String[][] nodes = {{"leaf"}, {"parent"}, {"leaf", "selected"}, {"leaf", "milestone"}};
        for (int i = 0; i < nodes.length; i++) {
            beans[i] = interpretation.createBeanInstance(activities, nodes[i], nodes[i], null);
        }

        // Only the first bean's class is asserted, but the casts below throw ClassCastException if
        // the sheet picks another renderer, so a milestone leaf must get an IlvBasicActivitySymbol
        // and the others a bar.
        assertTrue(beans[0] instanceof IlvBasicActivityBar);
        assertEquals(new Color(135, 206, 235), ((IlvBasicActivityBar) beans[0]).getBackground());
        assertEquals(Color.black, ((IlvBasicActivityBar) beans[0]).getForeground());
        assertEquals(Color.gray, ((IlvBasicActivityBar) beans[1]).getBackground());
        // Adding the selected pseudo-class to a leaf changes the background a plain leaf gets.
        assertEquals(Color.orange, ((IlvBasicActivityBar) beans[2]).getBackground());
        assertEquals(Color.red, ((IlvBasicActivitySymbol) beans[3]).getBackground());
    }
}
