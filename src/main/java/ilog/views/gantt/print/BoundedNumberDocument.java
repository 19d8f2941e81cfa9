package ilog.views.gantt.print;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Bounded number document.
 * This class is a plain document that contains
 * a number between a lower and an upper bound.
 */
class BoundedNumberDocument
    extends PlainDocument {

    /**
     * Both bounds default to 0, so until setBounds is called only the value 0 is accepted.
     */
    private int lowerBound;
    private int upperBound;

    public BoundedNumberDocument() {
    }

    public void setBounds(int lb, int ub) {
        lowerBound = lb;
        upperBound = ub;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a)
        throws BadLocationException {
        if (str == null) {
            return;
        }

        // The whole previous content is kept so that a rejected insertion can be rolled back in
        // one step.
        String previousText = getText(0, getLength());
        super.insertString(offset, str, a);
        String currentText = getText(0, getLength());
        int num = 0;
        try {
            // Text that is not an integer, such as a lone "-", fails parsing and is rolled back.
            // Only insertions are checked, so deleting text can still leave the field empty.
            num = Integer.parseInt(currentText);
        } catch (Exception ue) {
            restoreText(previousText);
            return;
        }
        // Both bounds are inclusive. With bounds 1..99, typing "0" after "5" gives 50 and is kept,
        // while typing "5" after "99" gives 995 and is undone.
        if (num < lowerBound || num > upperBound) {
            restoreText(previousText);
        }
    }

    // Replaces the whole content with the given text.
    private void restoreText(String textToSet) {
        try {
            remove(0, getLength());
            // The superclass insert is used so that the restored text is not checked against the
            // bounds again.
            super.insertString(0, textToSet, null);
        } catch (Exception e) {
        }
    }
}
