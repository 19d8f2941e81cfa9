package ilog.views.gantt.print;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Bounded number field.
 * This class is a text field that contains
 * a number in a lower and an upper bound.
 */
class BoundedNumberField
    extends JTextField {

    /**
     * Constructs a new <code>BoundedNumberField</code> object.
     * @param lower The lower value of the field.
     * @param upper The upper value of the field.
     */
    public BoundedNumberField(int lower, int upper) {
        ((BoundedNumberDocument) getDocument()).setBounds(lower, upper);
    }

    /**
     * JTextField's constructor calls this before the subclass constructor body runs. That is why
     * the cast of getDocument() in the constructor always finds a BoundedNumberDocument.
     */
    @Override
    protected Document createDefaultModel() {
        return new BoundedNumberDocument();
    }
}
