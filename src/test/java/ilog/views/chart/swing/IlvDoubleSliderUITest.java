package ilog.views.chart.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class IlvDoubleSliderUITest {

    private static void mouse(JSlider s, int id, int x, int y) {
        s.dispatchEvent(new MouseEvent(s, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                                       MouseEvent.BUTTON1));
    }

    @Test
    void draggingTheSecondThumbMovesTheExtent() {
        IlvDoubleSlider slider = new IlvDoubleSlider(JSlider.HORIZONTAL, 0, 100, 20, 30);
        slider.setShowToolTip(false);
        slider.setSize(300, 40);
        slider.setThumbSize(12); // lays the thumbs out
        IlvDoubleSliderUI ui = (IlvDoubleSliderUI) slider.getUI();
        Rectangle t2 = new Rectangle(ui.thumbRect2);
        assertTrue(ui.unionRect.width > t2.width);
        int y = t2.y + t2.height / 2;
        mouse(slider, MouseEvent.MOUSE_PRESSED, t2.x + 2, y);
        mouse(slider, MouseEvent.MOUSE_DRAGGED, t2.x + 2 + 54, y);
        mouse(slider, MouseEvent.MOUSE_RELEASED, t2.x + 2 + 54, y);
        assertEquals(20, slider.getValue());
        assertTrue(slider.getExtent() > 45, "extent " + slider.getExtent());
        assertTrue(ui.thumbRect2.x > t2.x + 40);
    }

    @Test
    void verticalTrackStartsAtSecondThumbCenter() {
        IlvDoubleSlider slider = new IlvDoubleSlider(JSlider.VERTICAL, 0, 100, 20, 60);
        slider.setSize(40, 300);
        slider.setThumbSize(10);
        slider.setTrackSize(20);
        IlvDoubleSliderUI ui = (IlvDoubleSliderUI) slider.getUI();
        Rectangle t2 = ui.thumbRect2;
        BufferedImage image = new BufferedImage(40, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        ui.paintTrack(g);
        g.dispose();
        // the track is drawn from the middle of the upper thumb (5 pixels down), not 10 pixels down
        int x = t2.x + t2.width / 2 - 1;
        assertNotEquals(0, image.getRGB(x, t2.y + 6) >>> 24);
    }

    @Test
    void snappedThumbsAreDrawnAtTheirTicks() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            IlvDoubleSlider slider = new IlvDoubleSlider(JSlider.HORIZONTAL, 0, 100, 20, 30);
            slider.setShowToolTip(false);
            slider.setMinorTickSpacing(10);
            slider.setSnapToTicks(true);
            slider.setSize(300, 40);
            slider.setThumbSize(12); // lays the thumbs out
            IlvDoubleSliderUI ui = (IlvDoubleSliderUI) slider.getUI();
            Rectangle thumbs = new Rectangle(ui.unionRect);
            slider.setValue(23);
            assertEquals(20, slider.getValue());
            assertEquals(thumbs, ui.unionRect);
        });
    }
}
