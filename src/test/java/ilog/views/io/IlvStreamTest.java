/*
 * Round-trips persistent objects through an IlvOutputStream writing into a byte buffer and an
 * IlvInputStream reading those bytes back. The Node test type writes its fields under keys and
 * reads them in another order, so reading looks fields up by key, not by position. A nested node,
 * an IlvIntervalColorModel, a rect, a dashed stroke and a double must all read back equal. The
 * other tests fix which exception class a reader gets for an absent key, a value of the wrong
 * kind, or an object missing a field it needs.
 */
package ilog.views.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ilog.views.IlvRect;
import ilog.views.maps.rendering.IlvIntervalColorModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class IlvStreamTest
{
    /** A persistent node that holds a child, a color model and some values. */
    public static class Node implements IlvPersistentObject
    {
        String name;
        Node child;
        IlvIntervalColorModel model;
        IlvRect bounds;
        BasicStroke stroke;
        double weight;

        Node(String name, Node child)
        {
            this.name = name;
            this.child = child;
        }

        public Node(IlvInputStream in) throws IlvReadFileException
        {
            // read in another order than written
            weight = in.readDouble("weight");
            child = (Node)in.readPersistentObject("child");
            name = in.readString("name");
            // model, bounds and stroke are written together or not at all, so when model is absent
            // the catch skips all three and leaves them null.
            try {
                model = (IlvIntervalColorModel)in.readPersistentObject("model");
                bounds = in.readRect("bounds");
                stroke = (BasicStroke)in.readStroke("stroke");
            } catch (IlvFieldNotFoundException e) {
                // optional
            }
        }

        public void write(IlvOutputStream out) throws IOException
        {
            out.write("name", name);
            out.write("child", child);
            // The root node has no model, so its read copy must have a null model.
            if (model != null) {
                out.write("model", model);
                out.write("bounds", bounds);
                out.write("stroke", stroke);
            }
            out.write("weight", weight);
        }
    }

    /**
     * The object is written under one key; the returned reader starts at the beginning of the
     * bytes written.
     */
    private static IlvInputStream roundTrip(String key, IlvPersistentObject o)
        throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvOutputStream(bytes).write(key, o);
        return new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    void nestedObjectsReadBack() throws IOException
    {
        // The quote and the line break check that strings are escaped and read back unchanged.
        Node leaf = new Node("a \"quoted\"\nname", null);
        leaf.model = new IlvIntervalColorModel(
            new Color[] { Color.red, Color.green, Color.blue },
            new short[] { 100 });
        leaf.bounds = new IlvRect(1, 2, 3.5f, 4);
        // BasicStroke.equals compares width, cap, join, miter limit, dash array and dash phase, so
        // all of them must survive the round trip.
        leaf.stroke = new BasicStroke(2, BasicStroke.CAP_ROUND,
                                      BasicStroke.JOIN_BEVEL, 4,
                                      new float[] { 3, 1 }, 0.5f);
        leaf.weight = 0.1;
        Node root = new Node("root", leaf);

        Node read = (Node)roundTrip("root", root).readPersistentObject("root");

        assertEquals("root", read.name);
        assertNull(read.model);
        Node c = read.child;
        assertEquals(leaf.name, c.name);
        assertNull(c.child);
        assertEquals(leaf.model, c.model);
        assertEquals(leaf.bounds, c.bounds);
        assertEquals(leaf.stroke, c.stroke);
        // Compared without tolerance: the double must read back exactly.
        assertEquals(0.1, c.weight);
    }

    @Test
    void missingKeyThrowsFieldNotFound() throws IOException
    {
        IlvInputStream in = roundTrip("root", new Node("x", null));
        assertThrows(IlvFieldNotFoundException.class,
                     () -> in.readPersistentObject("other"));
        // assertThrows also accepts subclasses, so the exact class is compared to require a plain
        // read error when the key holds an object, not an int.
        IlvReadFileException e = assertThrows(IlvReadFileException.class,
                     () -> in.readInt("root"));
        assertEquals(IlvReadFileException.class, e.getClass());
    }

    @Test
    void missingFieldInsideAnObjectIsAReadError() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new IlvOutputStream(bytes).write("model", new IlvPersistentObject() {
            public void write(IlvOutputStream out) throws IOException
            {
                out.write("colors", new Color[] { Color.red });
            }
        });
        // The first token followed by " {" is replaced with the interval color model's class name,
        // so the reader builds that class from data that has only a colors field.
        String text = bytes.toString("UTF-8").replaceFirst("\\S+ \\{",
            IlvIntervalColorModel.class.getName() + " {");
        IlvInputStream in =
            new IlvInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
        IlvReadFileException e = assertThrows(IlvReadFileException.class,
                     () -> in.readPersistentObject("model"));
        // Reading it must fail with a plain IlvReadFileException.
        assertEquals(IlvReadFileException.class, e.getClass());
    }
}
