/*
 * Drives the Gantt page editor through its text fields and checks two things: that bad dates,
 * divider positions and page counts are refused with the matching message, and that the setup
 * dialog writes accepted values back to the printable document. A field is found by walking the
 * component tree for the label whose text is the localized message of a key, then taking that
 * label's target. A rejection is read by a background thread that polls the open windows for an
 * option pane while validateFields shows its message dialog. That thread starts before validation
 * and is joined afterwards.
 */
package ilog.views.gantt.print;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import ilog.views.gantt.GanttTestSupport;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.util.print.IlvDocumentSetupDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The page editor reports bad input in a message dialog; these tests need a display.
 */
class IlvGanttPageEditorTest
{
    /**
     * Looks up the editor's localized text under the key prefixed with IlvGanttPageEditor., so the
     * tests compare against whatever the message bundle holds rather than literal text.
     */
    private static String text(String key)
    {
        return IlvGanttMessagesSupport.getMessage("IlvGanttPageEditor." + key);
    }

    /**
     * Depth-first search returning the first component of the given type whose label or button
     * text equals text, or the first of that type when text is null. Returns null when nothing
     * matches. A non-null text only works for JLabel or AbstractButton types, since every other
     * match is cast to AbstractButton.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null
                || text.equals(child instanceof JLabel ? ((JLabel) child).getText()
                                                       : ((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            // Every container is searched, including those that matched the type but not the text,
            // so controls nested in panels are reached.
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The text field of the label with the given key.
    private static JTextField field(Container editor, String key)
    {
        // getLabelFor gives the field the label is attached to. If no label has that text, find
        // returns null and this line throws NullPointerException.
        return (JTextField) find(editor, JLabel.class, text(key)).getLabelFor();
    }

    // Checks the editor's fields, closes the message dialog it shows and returns its message.
    private static String rejection(IlvGanttPageEditor editor)
        throws InterruptedException
    {
        AtomicReference<String> message = new AtomicReference<String>();
        // Every 20 ms, looks for a showing dialog that holds a JOptionPane, records its message
        // and disposes the dialog. This lets validateFields return.
        Thread closer = new Thread(() -> {
            while (message.get() == null) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
                        if (pane != null) {
                            message.set(String.valueOf(pane.getMessage()));
                            // Disposal is queued on the event dispatch thread, where Swing
                            // components must be changed.
                            SwingUtilities.invokeLater(w::dispose);
                        }
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Reached when validation ends without a dialog; message then stays null.
                    return;
                }
            }
        });
        closer.start();
        // The closer must already be running, since this call shows the message dialog before it
        // returns.
        boolean accepted = editor.validateFields(true);
        closer.interrupt();
        // Joining makes sure the closer has finished writing message before it is read.
        closer.join();
        assertFalse(accepted);
        return message.get();
    }

    @Test
    void badInputIsRejected()
        throws Exception
    {
        // Skipped, not failed, on a headless machine, where Swing windows cannot be created.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Date t0 = GanttTestSupport.T0;
        // A document over one day from T0 on a chart with three children.
        IlvGanttPrintableDocument doc = new IlvGanttPrintableDocument(
            "doc", PrintTestSupport.chart(3), 2, false, 0.5, 2, t0,
            new Date(t0.getTime() + IlvDuration.ONE_DAY.getMillis()), PrintTestSupport.pageFormat());
        IlvGanttPageEditor editor = new IlvGanttPageEditor(doc);
        JTextField start = field(editor, "From");
        JTextField end = field(editor, "To");
        JTextField divider = field(editor, "DividerPosition");
        JTextField pages = field(editor, "FitTo1");
        // Kept so the start can be restored after the date checks, leaving each later rejection
        // caused only by the field under test.
        String startText = start.getText();

        start.setText("not a date");
        assertEquals(text("InvalidStartMessage"), rejection(editor));
        // A start equal to the end is refused as well, so the start must be strictly before the
        // end.
        start.setText(end.getText());
        assertEquals(text("StartBeforeEndMessage"), rejection(editor));
        start.setText(startText);

        // The fields refuse numbers out of their bounds, which leaves them empty.
        divider.setText("0");
        assertEquals("", divider.getText());
        assertEquals(text("InvalidDividerPosition"), rejection(editor));
        divider.setText("40");
        // 100 pages per band is outside the field's bounds, so the field is cleared and the empty
        // count is reported.
        pages.setText("100");
        assertEquals(text("InvalidNumberOfPages"), rejection(editor));
        pages.setText("3");

        // With every field valid the editor accepts and exposes the parsed values: divider 40, 3
        // pages per band and the restored start T0.
        assertTrue(editor.validateFields(true));
        assertEquals(40, editor.getDivider());
        assertEquals(3, editor.getPagesPerBand());
        assertEquals(t0, editor.getStart());
    }

    @Test
    void theSetupDialogAppliesTheGanttPageToTheDocument()
        throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // 11 children plus the root give 12 rows of 100.
        IlvHierarchyChart chart = PrintTestSupport.chart(11);
        chart.setVisibleInterval(GanttTestSupport.T0, IlvDuration.ONE_DAY);
        IlvGanttPrintingController controller = new IlvGanttPrintingController(chart);
        IlvGanttPrintableDocument doc = (IlvGanttPrintableDocument) controller.getDocument();
        assertEquals(GanttTestSupport.T0, doc.getStart());
        // Landscape letter, 648 by 468 points imageable: the two columns (149) at half the width
        // give a scale of 2.16, one row of 100 a page: 12 row slices of 2 pages.
        assertEquals(24, doc.getNumberOfPages());

        JFrame frame = new JFrame();
        IlvDocumentSetupDialog dialog = controller.createSetupDialog(frame, true, true);
        // The editor sits inside the dialog's panels, hence the recursive search.
        IlvGanttPageEditor editor = find(dialog, IlvGanttPageEditor.class, null);
        field(editor, "FitTo1").setText("3");
        field(editor, "DividerPosition").setText("30");
        field(editor, "TableColumn1").setText("1");
        // Selects over-then-down order, which reads back as page order 1.
        find(editor, AbstractButton.class, text("OverThenDown")).doClick();
        // Pressing OK applies the editor's values to the document and closes the dialog, which the
        // displayable check confirms.
        find(dialog, AbstractButton.class, "OK").doClick();

        assertFalse(dialog.isDisplayable());
        assertEquals(3, doc.getPagesPerBand());
        assertEquals(0.3, doc.getDividerPosition(), 1e-9);
        assertEquals(1, doc.getTableColumnCount());
        assertEquals(1, doc.getPageOrder());
        // The first column (99) at 30 % gives a scale of 1.944, two rows a page: 6 slices of 3.
        assertEquals(18, doc.getNumberOfPages());
        frame.dispose();
    }
}
