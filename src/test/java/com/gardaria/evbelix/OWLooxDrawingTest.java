/*
 * Checks that a drawing survives every way of capturing and restoring it: built by drawing(),
 * wrapped in OWLooxDrawing from a graph, a string, bytes or a stream, then set into a fresh
 * LxGraph or read from a saved file by path or by URL. Every comparison goes through whole(),
 * which flattens the component tree and the graph's animation and blinking settings into one
 * string. Equal strings therefore mean the same classes, names, bounds, locks, nesting and
 * settings in the same order. The failure tests require that bad input leaves that string of the
 * target graph unchanged.
 */
package com.gardaria.evbelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.Point2DDouble;
import com.gardaria.jloox.Rectangle2DDouble;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A drawing saved and read back through OWLooxDrawing and LxAbstractGraph.read. */
class OWLooxDrawingTest {
    /**
     * JUnit makes a new directory for each test and deletes it afterwards, so the saved files
     * never meet across tests.
     */
    @TempDir
    File dir;

    /** Containers in containers, named and unnamed components, a locked one and settings. */
    private static LxGraph drawing() {
        // Two levels of nesting: outer holds inner, which holds the line, and also an unnamed
        // circle, while top sits directly on the graph.
        final LxGraph g = new LxGraph();
        final LxContainer outer = new LxContainer(g);
        outer.setName("outer");
        outer.setBounds(10, 20, 200, 100);
        final LxContainer inner = new LxContainer(outer);
        // Quotes and a non-ASCII letter in a name must come back unchanged through the saved text.
        inner.setName("inner \"quoted\" \u00e9");
        inner.setBounds(5, 6, 50, 40);
        final LxLine line = new LxLine(inner, new Point2DDouble(1, 2), new Point2DDouble(30, 40.5));
        line.setName("line");
        // Unnamed, so tree() prints whatever getName gives for it, and the copy must give the
        // same.
        new LxCircle(outer, new Rectangle2DDouble(60, 10, 20, 30));
        final LxCircle top = new LxCircle(g, new Rectangle2DDouble(100, 100, 20, 10));
        top.setName("top");
        top.setLocked(true);
        // The graph-level settings are part of whole(), so they must be carried along with the
        // components.
        g.setAnimated(true);
        g.setBlinkingPeriod(750);
        return g;
    }

    /** Class, name, bounds, lock and children, depth first. */
    private static String tree(final LxComponent c) {
        // The bounds are printed through toString, so doubles such as 40.5 must come back exactly
        // for the strings to match.
        final StringBuilder b = new StringBuilder(c.getClass().getSimpleName()).append(" '")
            .append(c.getName()).append("' ").append(c.getBounds2D()).append(c.isLocked() ? " locked" : "");
        if (c instanceof LxContainer) {
            final LxComponent[] children = ((LxContainer)c).getComponents();
            b.append(" {");
            for (int i = 0; i < children.length; i++) {
                // Besides the shape of the tree, each child read back must point to the container
                // that holds it.
                assertSame(c, children[i].getParent());
                // Depth first and in index order, so a copy with the same children in another
                // order fails the comparison.
                b.append(' ').append(tree(children[i]));
            }
            b.append(" }");
        }
        return b.toString();
    }

    private static String whole(final LxAbstractGraph g) {
        return tree(g) + " animated=" + g.isAnimated() + "/" + g.getAnimationPeriod()
            + " blinking=" + g.isBlinking() + "/" + g.getBlinkingPeriod();
    }

    @Test
    void drawingSetIntoANewGraphKeepsNamesBoundsAndNesting() {
        final LxGraph g = drawing();
        final OWLooxDrawing d = new OWLooxDrawing(g);
        final LxGraph copy = new LxGraph();
        d.set(copy);
        assertEquals(whole(g), whole(copy));
        // outer is found by name and then by index: its first child is inner, whose first child
        // must be the line, so child order survives.
        assertEquals("line", ((LxContainer)((LxContainer)copy.getComponent("outer")).getComponent(0))
                     .getComponent(0).getName());
    }

    @Test
    void stringOfADrawingMakesTheSameDrawing() {
        final LxGraph g = drawing();
        final String s = new OWLooxDrawing(g).getString();
        final OWLooxDrawing d = new OWLooxDrawing(s);
        // The text made from a drawing's own string is the same string, so the text form is
        // stable.
        assertEquals(s, d.getString());
        final LxGraph copy = new LxGraph();
        d.set(copy);
        assertEquals(whole(g), whole(copy));
    }

    @Test
    void readOfASavedFile() throws Exception {
        final LxGraph g = drawing();
        final File f = new File(dir, "drawing.jlx");
        try (OutputStream o = new FileOutputStream(f)) {
            // The stream is closed by try-with-resources before the file is read back.
            g.saveAsJLX(o);
        }
        final LxGraph copy = new LxGraph();
        copy.read(f.getPath());
        assertEquals(whole(g), whole(copy));
        final LxGraph byUrl = new LxGraph();
        // The same file given as a file: URL string must be read just as the plain path is.
        byUrl.read(f.toURI().toURL().toString());
        assertEquals(whole(g), whole(byUrl));
    }

    @Test
    void truncatedOrForeignDrawingLeavesTheGraphAsItWas() {
        // The bytes of a full drawing, cut shorter and shorter below.
        final byte[] full = new OWLooxDrawing(drawing()).getByteArray();
        final LxGraph g = new LxGraph();
        new LxCircle(g, new Rectangle2DDouble(1, 2, 3, 4)).setName("kept");
        g.setBlinking(true);
        final String before = whole(g);
        // Every cut but the one that only drops the last line's end.
        for (int n = 0; n < full.length - 1; n++) {
            // n = 0 gives an empty drawing; each cut must be refused as a whole, with no partial
            // drawing put into g.
            new OWLooxDrawing(Arrays.copyOf(full, n)).set(g);
            assertEquals(before, whole(g), "cut at " + n);
        }
        // Four more inputs that must be refused: text that is no drawing, an unknown class name, a
        // graph where an element is expected, and a file that does not exist.
        new OWLooxDrawing("<svg>not a drawing</svg>").set(g);
        new OWLooxDrawing(new String(full).replace("LxLine", "LxNothing")).set(g);
        new OWLooxDrawing(new String(full).replace("LxLine", "LxGraph")).set(g);
        g.read(new File(dir, "missing.jlx").getPath());
        // One check after all four, so any of them touching g makes it fail.
        assertEquals(before, whole(g));
    }

    @Test
    void compressedDrawing() throws Exception {
        final LxGraph g = drawing();
        for (int i = 0; i < 100; i++)
            new LxCircle(g, new Rectangle2DDouble(Math.sqrt(i), Math.cbrt(i), Math.log1p(i), i));
        final File f = new File(dir, "drawing.jlz");
        try (OutputStream o = new GZIPOutputStream(new FileOutputStream(f))) {
            g.saveAsJLX(o);
        }
        final LxGraph read = new LxGraph();
        // read() with a path must accept the gzipped file as well as the plain one.
        read.read(f.getPath());
        assertEquals(whole(g), whole(read));
        // A GZIP stream hands out fewer bytes a read than asked for, long before its end.
        final LxGraph copy = new LxGraph();
        // The stream constructor has to keep reading until the end of the stream, not stop after
        // one short read.
        new OWLooxDrawing(new GZIPInputStream(new FileInputStream(f))).set(copy);
        assertEquals(whole(g), whole(copy));
        // The content is kept as the bytes read, whatever the charset.
        final byte[] bytes = new byte[2001];
        // 0xe9 on its own is not valid UTF-8, so decoding and re-encoding the bytes would change
        // them.
        Arrays.fill(bytes, (byte)0xe9);
        assertArrayEquals(bytes, new OWLooxDrawing(bytes).getByteArray());
    }

    @Test
    void drawingThatCouldNotBeSavedSetsNothing() {
        final LxGraph g = drawing();
        // A child whose saving throws, created with g as its parent, so saving g fails partway
        // through.
        new LxContainer(g) {
            public void saveAsJLX(final OutputStream o) throws IOException {
                throw new IOException("cannot save");
            }
        };
        final OWLooxDrawing d = new OWLooxDrawing(g);
        // other is a full drawing, so any partial or empty drawing set into it would show in
        // whole().
        final LxGraph other = drawing();
        final String before = whole(other);
        d.set(other);
        // The string of a drawing that could not be saved must set nothing either.
        new OWLooxDrawing(d.getString()).set(other);
        assertEquals(before, whole(other));
    }
}
