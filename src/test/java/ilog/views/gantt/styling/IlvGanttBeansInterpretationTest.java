package ilog.views.gantt.styling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.model.IlvSimpleConstraint;
import ilog.views.util.css.IlvCSSmodel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvGanttBeansInterpretationTest
{
    @TempDir
    Path dir;

    /**
     * A model of constraint nodes.
     */
    static class ConstraintModel implements IlvCSSmodel
    {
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
        Files.writeString(sheet, "constraint { class: \"" + IlvConstraintGraphic.class.getName()
                                 + "\"; horizontalExtremitySegmentLength: 4 }");
        IlvGanttBeansInterpretation interpretation = new IlvGanttBeansInterpretation();
        interpretation.setStyleSheets(new String[] {sheet.toString()});
        IlvConstraint constraint = new IlvSimpleConstraint(null, null, IlvConstraintType.END_START);
        ConstraintModel model = new ConstraintModel();

        interpretation.setParametersForNewConstraintGraphic(null, null, constraint);
        IlvConstraintGraphic graphic =
            (IlvConstraintGraphic) interpretation.createBeanInstance(model, constraint, constraint, null);
        interpretation.setParametersForNewConstraintGraphic(null, null, null);
        IlvConstraintGraphic plain =
            (IlvConstraintGraphic) interpretation.createBeanInstance(model, constraint, constraint, null);

        assertSame(constraint, graphic.getConstraint());
        assertEquals(4f, graphic.getHorizontalExtremitySegmentLength());
        assertNull(plain.getConstraint());
    }
}
