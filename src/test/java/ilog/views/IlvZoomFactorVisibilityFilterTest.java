/*
 * Round-trips IlvZoomFactorVisibilityFilter through an in-memory IlvOutputStream and
 * IlvInputStream. It checks that both limits survive and decide whether a layer is visible at a
 * view's zoom. roundTrip writes any persistent object under the field "filter" and reads it back
 * by that name. Partial writes only one of the two limits, so reading it back must fail with a
 * missing-field cause.
 */
package ilog.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class IlvZoomFactorVisibilityFilterTest {

    /** A filter that forgets to write its maximum. */
    public static class Partial extends IlvZoomFactorVisibilityFilter {
        Partial() {
            super(1, 2);
        }

        public Partial(IlvInputStream in) throws IlvReadFileException {
            super(in);
        }

        @Override
        public void write(IlvOutputStream out) throws IOException {
            // Only "minZoom" is written, so reading back through the superclass constructor finds
            // no maximum field.
            out.write("minZoom", getMinZoomFactor());
        }
    }

    private static IlvPersistentObject roundTrip(IlvPersistentObject o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes);
        out.write("filter", o);
        // Flushing before taking the bytes ensures everything written is in the array.
        out.flush();
        return new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).readPersistentObject("filter");
    }

    @Test
    void limitsReadBackAndDecideVisibility() throws IOException {
        IlvZoomFactorVisibilityFilter filter =
            (IlvZoomFactorVisibilityFilter) roundTrip(new IlvZoomFactorVisibilityFilter(0.5, 4));
        assertEquals(0.5, filter.getMinZoomFactor());
        assertEquals(4, filter.getMaxZoomFactor());

        IlvManagerView view = new IlvManagerView(new IlvManager());
        IlvManagerLayer layer = new IlvManagerLayer();
        // A zoom of 4 sits at the inclusive upper limit. A transformer scaling x by 8 and y by 2
        // still counts as in range.
        view.setTransformer(new IlvTransformer(4, 0, 0, 4, 0, 0));
        assertTrue(filter.isVisible(layer, view));
        view.setTransformer(new IlvTransformer(8, 0, 0, 2, 0, 0));
        assertTrue(filter.isVisible(layer, view));
        // A zoom of 0.25 falls below the 0.5 minimum. A minimum of -1 then removes that lower
        // bound and makes the layer visible again.
        view.setTransformer(new IlvTransformer(0.25, 0, 0, 0.25, 0, 0));
        assertFalse(filter.isVisible(layer, view));
        filter.setMinZoomFactor(-1);
        assertTrue(filter.isVisible(layer, view));
    }

    @Test
    void missingLimitIsReported() {
        IlvReadFileException e =
            assertThrows(IlvReadFileException.class, () -> roundTrip(new Partial()));
        // The read error wraps the missing-field exception as its cause.
        assertTrue(e.getCause() instanceof IlvFieldNotFoundException);
    }
}
