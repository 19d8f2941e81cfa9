package ilog.views.gantt;

/**
 * This class represents a range of rows that
 * are affected by a change in the model .
 * It is a value object that is passed in a row moved event.
 */
public class IlvRowRange {
	
	
    /**
     * The pair (-1, -1) encodes the empty range.
     */
    private int first  = -1;
    private int last   = -1;

    /**
     * Constructs a <code>RowRange</code>.
     */
    public  IlvRowRange(int first, int last) {
        // Not validated here, unlike setRange.
        this.first = first;
        this.last = last;
    }

    /**
     * Constructs an empty <code>RowRange</code>.
     */
    public  IlvRowRange() {
        this.first = -1;
        this.last = -1;
    }

    /**
     * Returns <code>true</code> if the range is empty.
     * @return <code>true</code> if the range is empty.
     */
    public boolean isEmpty() {
        return first == -1 && last == -1;
    }

    /**
     * Returns <code>true</code> if the row index is in this range.
     * @return <code>true</code> if the row index is in this range.
     */
    public boolean contains(int rowIndex) {
        return (first <= rowIndex) && (rowIndex <= last);
    }

    /**
     * Returns the first row in the range or -1 if the range is empty.
     * @return The first row in the range or -1 if the range is empty.
     * @see #isEmpty()
     */
    public int getFirst() {
        return first;
    }

    /**
     * Sets the range. 
     */
    public void setRange(int first, int last) {
        // (-1, -1) is accepted as empty; otherwise first may equal last, which is a single row.
        if ((first != -1 || last != -1) && first > last) {
            throw new IllegalArgumentException("first must be smaller than last");
        }
        this.first = first;
        this.last = last;
    }

    /**
     * Returns the last row in the range or -1 if the range is empty.
     * @return The last row in the range or -1 if the range is empty.
     * @see #isEmpty()
     */
    public int getLast() {
        return last;
    }

    /**
     * Returns the number of rows in this range.
     * @return The number of rows in this range.
     */
    public int length() {
        if (isEmpty())
			return 0;
        // Both bounds are inclusive: 2 to 5 gives 4 rows.
        return (last - first) + 1;
    }

    /**
     * Returns a readable representation of that range.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(getClass().getName());
        buf.append("[");
        if (isEmpty()) {
            buf.append("empty");
        } else {
            buf.append(first);
            buf.append(" - ");
            buf.append(last);
        }
        buf.append("]");
        return buf.toString();
    }
}
