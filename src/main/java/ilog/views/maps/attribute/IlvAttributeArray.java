package ilog.views.maps.attribute;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureAttribute;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An Attribute value which could contain any type of attribute. All the
 * attributes have to be instance of, or at least inherite from, the same class.
 * This class can be used to represent a multiple choice value.
 */

public class IlvAttributeArray
    extends IlvFeatureAttribute {
    /**
     * Every non-null element must be assignable to this class. setAttribute and setCommonClass
     * enforce this, but unsafeSetAttribute and the stream constructor do not.
     */
    private Class commonClass = IlvFeatureAttribute.class;
    private Vector attributes = null;

    /**
     * Creates an empty IlvAttributeArray.
     */
    public IlvAttributeArray() {
        this.attributes = new Vector(0, 0);
    }

    /**
     * Creates an IlvAttributeArray from an input stream.
     * 
     * @param stream
     *            The input stream.
     */
    public IlvAttributeArray(IlvInputStream stream)
        throws IlvReadFileException {
        super(stream);
        String className = stream.readString("commonClassName");
        try {
            // An unknown class name falls back to IlvFeatureAttribute rather than failing the
            // read.
            commonClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            commonClass = IlvFeatureAttribute.class;
        }
        IlvPersistentObject objs[] = stream.readPersistentObjects("array");
        int len = objs.length;
        attributes = new Vector(len, 0);
        // setElementAt requires an index below the size, so the vector is sized to len first.
        attributes.setSize(len);
        initNullMarker();
        // Slots written as the null marker come back as null. The match is made by class and text,
        // so a real string attribute whose text equals the marker also comes back as null.
        for (int i = 0; i < len; i++) {
            IlvFeatureAttribute currentAttr = (IlvFeatureAttribute)objs[i];
            if (currentAttr.getClass() == nullMarker.getClass()
                && currentAttr.toString().equals(nullMarker.toString())) {
                attributes.setElementAt(null, i);
            } else {
                attributes.setElementAt(currentAttr, i);
            }
        }
    }

    /**
     * Writes an IlvAttributeArray to an output stream.
     * 
     * @param stream
     *            The output stream.
     * @exception IOException
     *                Raised when an error occurs while writing to the output
     *                stream.
     */
    public void write(IlvOutputStream stream)
        throws IOException {
        super.write(stream);
        stream.write("commonClassName", commonClass.getName());
        // null is not supported by the stream
        // therefore using a string containing a marker instead
        initNullMarker();
        stream.write("array", new AttributeEnumeration());
    }

    /**
     * A copy constructor.
     */
    public IlvAttributeArray(IlvAttributeArray attr) {
        super(attr);
        this.commonClass = attr.commonClass;
        int len = attr.getSize();
        attributes = new Vector(len, 0);
        for (int i = 0; i < len; i++) {
            IlvFeatureAttribute element = attr.getAttribute(i);
            // This is a deep copy: each element is copied, and null slots stay null.
            attributes.addElement(element == null ? null : element.copy());
        }
    }

    /**
     * Returns the attribute at index.
     * 
     * @param i
     *            The index.
     * @return The attribute.
     */
    public IlvFeatureAttribute getAttribute(int i) {
        return (IlvFeatureAttribute)attributes.elementAt(i);
    }

    /**
     * Sets the attribute at index.
     * 
     * @param i
     *            The index.
     * @param attr
     *            The new attribute.
     * @throws java.lang.IllegalArgumentException
     *             Raised when the attribute is not assignable to the common
     *             class of the array.
     */
    public void setAttribute(int i, IlvFeatureAttribute attr) {
        // null is always accepted. An index outside 0 to size-1 throws
        // ArrayIndexOutOfBoundsException from the vector.
        if ((attr != null) && !commonClass.isAssignableFrom(attr.getClass())) {
            throw new IllegalArgumentException("The attribute is not assignable to "
                                               + commonClass);
        }
        attributes.setElementAt(attr, i);

    }

    /**
     * Sets the attribute at index without checking its class.
     * 
     * @param i
     *            The index.
     * @param attr
     *            The new attribute.
     * @throws java.lang.ArrayIndexOutOfBoundsException
     *             Raised when the index is out of range.
     */

    public void unsafeSetAttribute(int i, IlvFeatureAttribute attr) {
        attributes.setElementAt(attr, i);
    }

    /**
     * Returns the common class of all the attributes.
     * 
     * @return The class.
     */
    public Class getCommonClass() {
        return commonClass;
    }

    /**
     * Modifies the common class of all the attributes.
     * 
     * @throws java.lang.IllegalArgumentException
     *             Raised when some attribute is not assignable to this class.
     */
    public void setCommonClass(Class clazz) {
        // All elements are checked before commonClass changes, so a failure leaves the array
        // unchanged. Null slots always pass.
        int len = getSize();
        for (int i = 0; i < len; i++) {
            Object o = attributes.elementAt(i);
            if ((o == null) || clazz.isAssignableFrom(o.getClass())) {
                // ok
            } else {
                throw new IllegalArgumentException("Attributes are incompatible with " + clazz);
            }
        }
        commonClass = clazz;
    }

    public int getSize() {
        return attributes.size();
    }

    public void setSize(int i) {
        // Growing the array pads it with null slots, and shrinking it drops the trailing
        // attributes.
        attributes.setSize(i);
    }

    /**
     * Remove all the attributes of the array.
     */
    public void removeAll() {
        // Clears the elements but keeps the common class.
        attributes.setSize(0);
    }

    /**
     * Returns a string representation of this array.
     */
    public synchronized String toString() {
        return "Array of " + commonClass.toString();
    }

    /**
     * Returns a copy with same values.
     */
    public IlvFeatureAttribute copy() {
        return new IlvAttributeArray(this);
    }

    private static IlvStringAttribute nullMarker = null;

    private static void initNullMarker() {
        if (nullMarker == null) {
            nullMarker = new IlvStringAttribute();
            nullMarker.setString("__IlvNull");
        }
    }

    static Vector getAttributeVector(IlvAttributeArray a) {
        return a.attributes;
    }

    static IlvStringAttribute getNullMarker() {
        return nullMarker;
    }

    /**
     * Walks the live vector, rereading its size on each call, and substitutes the marker for null
     * slots.
     */
    final class AttributeEnumeration
        implements Enumeration {

        private final IlvAttributeArray array;
        private int                     index;

        AttributeEnumeration() {
            array = IlvAttributeArray.this;
            index = 0;
        }

        public boolean hasMoreElements() {
            return index < getAttributeVector(array).size();
        }

        public Object nextElement()
            throws NoSuchElementException {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            Object element = getAttributeVector(array).elementAt(index);
            index++;
            if (element == null) {
                element = getNullMarker();
            }
            return element;
        }

    }

}
