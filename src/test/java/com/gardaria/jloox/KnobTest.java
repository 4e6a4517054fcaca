/*
 * Checks that a knob's needle angle follows its value in three places: in a copy made through the
 * clipboard transfer, in a knob saved to JLX and read back, and in the needle once the knob is
 * ungrouped. Each test starts from a fresh graph and knob built by setUp, so no test sees
 * another's changes. The angle is read straight from the needle's first two points by the needle
 * helper.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A knob's needle shows its value in a copy and in a drawing read back, and turns from there. */
class KnobTest {
    /**
     * Rebuilt before each test; the graph read back from JLX is a separate graph, not this one.
     */
    private LxGraph graph;
    private LxKnob knob;

    /** Angles -135..135 degrees, value 75 of 0..100: the needle at 67.5 degrees. */
    @BeforeEach
    void setUp() {
        graph = new LxGraph();
        knob = new LxKnob(graph, new Rectangle2D.Double(20, 20, 100, 100));
        knob.setMinimumAngle(-135);
        knob.setMaximumAngle(135);
        // The value maps linearly onto the angle range: -135 + 0.75 × 270 = 67.5; value 0 gives
        // -135 and value 100 gives 135.
        knob.setValue(75);
    }

    /** The angle in degrees, counter-clockwise on screen, of a knob's needle or of a needle. */
    private static double needle(final LxComponent c) {
        // A knob is replaced by its child at getFirstChild(2), and any other component is taken to
        // be the needle polyline itself.
        final LxAbstractPolyline p = (LxAbstractPolyline)(c instanceof LxKnob ? ((LxKnob)c).getFirstChild(2) : c);
        final Point2D a = p.getPoint(0), b = p.getPoint(1);
        // The y difference is a minus b because screen y grows downward, which makes the angle
        // counter-clockwise on screen.
        return Math.toDegrees(Math.atan2(a.getY() - b.getY(), b.getX() - a.getX()));
    }

    @Test
    void copiedKnobShowsItsValue() throws Exception {
        // The transfer data is the copied array, so element 0 is the copy of the knob.
        final LxKnob copy = (LxKnob)((LxComponent[])new LxTransferable(new LxComponent[] { knob })
                                     .getTransferData(LxTransferable.jlooxFlavor))[0];
        assertEquals(67.5, needle(copy), 1e-6);
        // Turning the copy must leave the knob itself at 75 and 67.5, which shows the copy does
        // not share the knob's value or needle.
        copy.setValue(0);
        assertEquals(-135, needle(copy), 1e-6);
        assertEquals(75, knob.getValue());
        assertEquals(67.5, needle(knob), 1e-6);
    }

    @Test
    void knobReadBackShowsItsValue() throws Exception {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        graph.saveAsJLX(o);
        final LxGraph read = new LxGraph();
        read.readFromJLX(new ByteArrayInputStream(o.toByteArray()));
        // The knob is the only component saved, so it is component 0 of the graph read back.
        final LxKnob k = (LxKnob)read.getComponent(0);
        assertEquals(75, k.getValue());
        assertEquals(67.5, needle(k), 1e-6);
        // Setting the value after reading must still turn the needle, from 67.5 up to the 135
        // maximum.
        k.setValue(100);
        assertEquals(135, needle(k), 1e-6);
    }

    @Test
    void ungroupedNeedleKeepsItsAngle() {
        final LxComponent n = knob.getFirstChild(2);
        // Ungrouping moves the needle up to the graph, and it keeps the angle it showed inside the
        // knob.
        knob.ungroup();
        assertEquals(graph, n.getParent());
        assertEquals(67.5, needle(n), 1e-6);
    }
}
