/*
 * Builds a drawing with one widget of each kind, saves it as JLX bytes and loads it into an
 * OWLooxViewer through an OWLooxDrawing. The tests then check the viewer's id and value methods
 * and its answer to mouse events dispatched straight to it. Every change of a value must reach the
 * listener list events exactly once, as the widget's id and its new value as a string. Refused or
 * unchanged values must fire nothing.
 */
package com.gardaria.evbelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gardaria.jloox.LxDigit;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxKnob;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxToggle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The viewer as a program uses it, on a saved drawing holding one widget of each kind. */
class OWLooxViewerTest {
    /**
     * Made anew by setUp before each test.
     */
    private OWLooxViewer viewer;
    private final List<OWLooxValueEvent> events = new ArrayList<>();

    /**
     * Knob at (20, 20, 100, 100) set to 80 with increment 40, text "hello", digit 42.5, multi-state
     * 1, toggle off, push button; saved, then given to a viewer.
     */
    @BeforeEach
    void setUp() throws Exception {
        final LxGraph g = new LxGraph();
        final LxKnob knob = new LxKnob(g, new Rectangle2D.Double(20, 20, 100, 100));
        knob.setName("knob");
        knob.setIncrement(40);
        knob.setValue(80);
        new LxText(g, new Rectangle2D.Double(150, 20, 120, 30)).setName("text");
        new LxDigit(g, new Rectangle2D.Double(150, 70, 120, 30)).setName("digit");
        new LxMultiState(g, new Rectangle2D.Double(20, 150, 50, 50)).setName("multi");
        new LxToggle(g, new Rectangle2D.Double(100, 150, 50, 50)).setName("toggle");
        new LxPushButton(g, new Rectangle2D.Double(180, 150, 50, 50)).setName("push");
        ((LxText)g.getComponent("text")).setText("hello");
        ((LxDigit)g.getComponent("digit")).setValue(42.5);
        ((LxMultiState)g.getComponent("multi")).setValue(1);
        // The drawing goes through saved bytes, so the viewer gets it as it would from a file.
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        g.saveAsJLX(o);
        viewer = new OWLooxViewer();
        // Large enough for every widget, which reaches at most x 270 and y 200.
        viewer.setSize(300, 250);
        viewer.setDrawing(new OWLooxDrawing(new ByteArrayInputStream(o.toByteArray())));
        // Added after setDrawing, so loading the drawing adds nothing to events.
        viewer.addOWLooxValueListener(events::add);
    }

    private void mouse(final int id, final int x, final int y) {
        // A button-1 event with a click count of 1 and no popup trigger, at viewer coordinates.
        viewer.dispatchEvent(new MouseEvent(viewer, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                                            MouseEvent.BUTTON1));
    }

    private void click(final int x, final int y) {
        // Press, release, then click, the order in which AWT delivers them.
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
        mouse(MouseEvent.MOUSE_CLICKED, x, y);
    }

    private String last() {
        final OWLooxValueEvent e = events.get(events.size() - 1);
        // The form "id=value" that the tests compare against.
        return e.getID() + "=" + e.getValue();
    }

    @Test
    void readsTheDrawingWithItsIdsAndValues() {
        // The ids come in the order the widgets were created.
        assertArrayEquals(new String[] { "knob", "text", "digit", "multi", "toggle", "push" }, viewer.getAllIds());
        // The knob and the digit give doubles such as "80.0"; the multi-state, toggle and push
        // button give integers.
        assertEquals("80.0", viewer.getValue("knob"));
        assertEquals("hello", viewer.getValue("text"));
        assertEquals("42.5", viewer.getValue("digit"));
        assertEquals("1", viewer.getValue("multi"));
        assertEquals("0", viewer.getValue("toggle"));
        assertEquals("0", viewer.getValue("push"));
    }

    /** Each setter reaches the widget and fires one event naming it; a refused value changes nothing. */
    @Test
    void setsValuesAndTellsTheListeners() {
        // Each case holds the id, the value to set and the value expected afterwards. The knob
        // refuses "abc" and 500, beyond its range of 0 to 100. "2.0" leaves the multi-state at 2.
        // The toggle takes 0.5 as on. The push button stays 0 whatever is set.
        final String[][] cases = {
            { "knob", "75", "75.0" }, { "knob", "abc", "75.0" }, { "knob", "500", "75.0" },
            { "text", "bye", "bye" }, { "digit", "7.25", "7.25" }, { "digit", "x", "7.25" },
            { "multi", "2", "2" }, { "multi", "2.0", "2" },
            { "toggle", "0.5", "1" }, { "toggle", "0", "0" },
            { "push", "1", "0" },
        };
        int fired = 0;
        for (final String[] c : cases) {
            final String before = viewer.getValue(c[0]);
            viewer.setValue(c[0], c[1]);
            assertEquals(c[2], viewer.getValue(c[0]), c[0] + " <- " + c[1]);
            // An event is expected only when the value string changed, and fired counts those
            // cases.
            if (!c[2].equals(before)) {
                assertEquals(++fired, events.size(), c[0] + " <- " + c[1]);
                assertEquals(c[0] + "=" + c[2], last());
            }
        }
        // Nothing extra fired after the last case either.
        assertEquals(fired, events.size());
    }

    @Test
    void setTextWritesComponentZero() {
        // Component 0 is the knob, so "30" becomes "30.0" there, and the text widget keeps
        // "hello".
        viewer.setText("30");
        assertEquals("30.0", viewer.getValue("knob"));
        assertEquals("hello", viewer.getValue("text"));
    }

    /**
     * The press on the needle (72 degrees for 80 of 0..100 on 0..90 degrees) snaps back to 80 and
     * changes nothing; the drag straight above the centre (70, 70) reaches the maximum angle, where
     * the increment 40 must not snap past 100.
     */
    @Test
    void knobTurnedByADragFiresOneEvent() {
        mouse(MouseEvent.MOUSE_PRESSED, 82, 32);
        mouse(MouseEvent.MOUSE_DRAGGED, 70, 25);
        mouse(MouseEvent.MOUSE_RELEASED, 70, 25);
        // Only the value reached by the drag is reported, once, when it has changed.
        assertEquals(1, events.size());
        assertEquals("knob=100.0", last());
        // The event's source is the viewer itself, not the widget.
        assertEquals(viewer, events.get(0).getSource());
    }

    /** Points on the discs' outlines, which are hit whether or not the discs are filled. */
    @Test
    void widgetsAnswerTheMouseInRunModeOnly() {
        // The toggle's disc spans x 100 to 150 and y 150 to 200, so (100, 175) is on its left
        // edge. The multi-state is hit the same way at (20, 175), the push button at (180, 175).
        click(100, 175);
        assertEquals("1", viewer.getValue("toggle"));
        click(100, 175);
        assertEquals("0", viewer.getValue("toggle"));
        // The multi-state goes from 1 to 2, then back to 0.
        click(20, 175);
        assertEquals("2", viewer.getValue("multi"));
        click(20, 175);
        assertEquals("0", viewer.getValue("multi"));
        // The push button is 1 only while pressed, and it reports push=0 on release.
        mouse(MouseEvent.MOUSE_PRESSED, 180, 175);
        assertEquals("1", viewer.getValue("push"));
        mouse(MouseEvent.MOUSE_RELEASED, 180, 175);
        assertEquals("0", viewer.getValue("push"));
        assertEquals("push=0", last());
        // In edit mode 2 the widgets must ignore the mouse: the toggle click and the press at the
        // knob's right edge, (120, 70), change nothing.
        viewer.setEditMode(2);
        click(100, 175);
        mouse(MouseEvent.MOUSE_PRESSED, 120, 70);
        assertEquals("0", viewer.getValue("toggle"));
        assertEquals("80.0", viewer.getValue("knob"));
    }
}
