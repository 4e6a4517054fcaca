/*
 * Checks LxJGraph on a small graph: finding the top component at a view point under zoom,
 * delivering presses to components in drawing coordinates, panning inside a JViewport, entered and
 * exited events, a ruler following the zoom, and interactive creation. The graph helper builds a
 * line, a circle and a container holding a line. The view helper makes an editing view whose
 * getGraphics draws into an image. The mouse helper dispatches synthetic AWT events straight to
 * the view, and record collects what a component's listener receives. View points are divided by
 * the zoom factor to give drawing points.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JViewport;

import org.junit.jupiter.api.Test;

/**
 * The view: hit testing, mouse events for components, panning, enter and exit, rulers and
 * interactive creation.
 */
class ViewTest {
    /** A line from (10, 10) to (90, 90), a circle over its middle, a container at (200, 0). */
    private static LxGraph graph() {
        final LxGraph g = new LxGraph();
        new LxLine(g, new Point2D.Double(10, 10), new Point2D.Double(90, 90));
        new LxCircle(g, new Rectangle2D.Double(30, 30, 40, 40));
        // The container is made in g and then given its own line from (0, 0) to (50, 50); moving
        // the container to (200, 0) puts that line at (200, 0) to (250, 50) in the drawing.
        final LxContainer box = new LxContainer(g);
        new LxLine(box, new Point2D.Double(0, 0), new Point2D.Double(50, 50));
        box.setLocation(200, 0);
        return g;
    }

    /** An editing view whose XOR drawing goes to an image, as it would go to the screen. */
    private static LxJGraph view(final LxGraph g) {
        final BufferedImage screen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // Overriding getGraphics sends the view's direct drawing to the image; AWT gives a
        // component that is not displayable no graphics.
        final LxJGraph v = new LxJGraph(g) {
            public Graphics getGraphics() {
                return screen.getGraphics();
            }
        };
        v.setSize(400, 400);
        return v;
    }

    private static void mouse(final LxAbstractView v, final int id, final int x, final int y) {
        // Moves are sent with no button down, and every other event with button 1 held;
        // dispatchEvent makes the view's own listeners handle them as they would real input.
        v.dispatchEvent(new MouseEvent(v, id, 0, id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK,
                                       x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Records the mouse events a component gets. */
    private static List<LxMouseEvent> record(final LxComponent c) {
        final List<LxMouseEvent> l = new ArrayList<LxMouseEvent>();
        // Only presses, entries and exits are recorded, in the order they arrive.
        c.addMouseListener(new LxMouseAdapter() {
            public void mousePressed(final LxMouseEvent e) {
                l.add(e);
            }

            public void mouseEntered(final LxMouseEvent e) {
                l.add(e);
            }

            public void mouseExited(final LxMouseEvent e) {
                l.add(e);
            }
        });
        return l;
    }

    @Test
    void theTopComponentUnderAPointIsFoundAtTheZoom() {
        final LxGraph g = graph();
        final LxJGraph v = view(g);
        v.setZoomFactor(2);
        // At zoom 2, view point (40, 40) is drawing point (20, 20), which lies on the first line
        // from (10, 10) to (90, 90) and outside the circle, which spans 30 to 70.
        assertSame(g.getComponent(0), v.getLxComponentAt(40, 40));
        // (100, 60) is drawing point (50, 30), the top of the outline of the circle centred at
        // (50, 50) with radius 20, and off the line.
        assertSame(g.getComponent(1), v.getLxComponentAt(100, 60));
        // (450, 50) is drawing point (225, 25), on the container's line; what comes back is the
        // container itself, not its line.
        assertSame(g.getComponent(2), v.getLxComponentAt(450, 50));
        assertNull(v.getLxComponentAt(700, 700));
        // (440, 80) is drawing point (220, 40), inside the container's box (200 to 250, 0 to 50)
        // but off its line, so an empty part of a container is not a hit.
        assertNull(v.getLxComponentAt(440, 80));
    }

    @Test
    void aPressInEditModeReachesTheComponentInDrawingCoordinates() {
        final LxGraph g = graph();
        final LxJGraph v = view(g);
        v.setZoomFactor(2);
        final List<LxMouseEvent> got = record(g.getComponent(0));
        // The component's listener gets the press with the view as its source and the point
        // divided by the zoom: 40 / 2 = 20.
        mouse(v, MouseEvent.MOUSE_PRESSED, 40, 40);
        assertEquals(1, got.size());
        assertSame(v, got.get(0).getSource());
        assertSame(g.getComponent(0), got.get(0).getLxComponent());
        assertEquals(20, got.get(0).getX2D(), 1e-9);
        assertEquals(20, got.get(0).getY2D(), 1e-9);
        assertTrue(g.getComponent(0).isSelected());
    }

    @Test
    void panningMovesTheViewInsideItsViewportAndStopsAtTheEdges() {
        final LxGraph g = graph();
        final LxJGraph v = view(g);
        // A 100 x 100 viewport onto the 400 x 400 view, scrolled to (50, 50); the view position
        // can range from (0, 0) to (400 − 100, 400 − 100) = (300, 300).
        final JViewport port = new JViewport();
        port.setView(v);
        port.setSize(100, 100);
        v.setSize(400, 400);
        port.setViewPosition(new Point(50, 50));
        v.setPanning(true);
        mouse(v, MouseEvent.MOUSE_PRESSED, 50, 50);
        // Dragging the mouse by (−10, −20) moves the view position the opposite way, to (60, 70),
        // so the drawing follows the hand; the line's bounds stay the same, so panning moves no
        // component.
        mouse(v, MouseEvent.MOUSE_DRAGGED, 40, 30);
        assertEquals(new Point(60, 70), port.getViewPosition());
        assertEquals(new Rectangle2D.Double(10, 10, 80, 80), g.getComponent(0).getBounds2D());
        // A drag far down and to the right would push the position below 0 and is clamped at (0,
        // 0); the opposite drag is clamped at (300, 300).
        mouse(v, MouseEvent.MOUSE_DRAGGED, 1000, 1000);
        assertEquals(new Point(0, 0), port.getViewPosition());
        mouse(v, MouseEvent.MOUSE_DRAGGED, -1000, -1000);
        assertEquals(new Point(300, 300), port.getViewPosition());
    }

    @Test
    void movingIntoAndOutOfAComponentFiresEnterAndExitOnce() {
        final LxGraph g = graph();
        final LxJGraph v = view(g);
        // The recorder listens on the container, the third component.
        final List<LxMouseEvent> got = record(g.getComponent(2));
        final List<Object> told = new ArrayList<Object>();
        v.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(final MouseEvent e) {
                // The view's own AWT listeners receive LxMouseEvents, which carry the component
                // entered or exited.
                told.add(((LxMouseEvent)e).getLxComponent());
            }

            public void mouseExited(final MouseEvent e) {
                told.add(((LxMouseEvent)e).getLxComponent());
            }
        });
        // At zoom 1, (300, 300) is over nothing; (210, 10) lies on the container's line, so the
        // container is entered; (220, 20) is also on it and must not enter again; back at (300,
        // 300) the container is exited, and (310, 300), still over nothing, fires no second exit.
        mouse(v, MouseEvent.MOUSE_MOVED, 300, 300);
        mouse(v, MouseEvent.MOUSE_MOVED, 210, 10);
        mouse(v, MouseEvent.MOUSE_MOVED, 220, 20);
        mouse(v, MouseEvent.MOUSE_MOVED, 300, 300);
        mouse(v, MouseEvent.MOUSE_MOVED, 310, 300);
        assertEquals(2, got.size());
        assertEquals(MouseEvent.MOUSE_ENTERED, got.get(0).getID());
        assertEquals(MouseEvent.MOUSE_EXITED, got.get(1).getID());
        assertEquals(Arrays.asList(g.getComponent(2), g.getComponent(2)), told);
    }

    /** The column of the ruler's second whole-unit tick, painted into an image. */
    private static int unitTick(final LxRuler r) {
        final BufferedImage img = new BufferedImage(400, LxRuler.SIZE, BufferedImage.TYPE_INT_RGB);
        r.setSize(400, LxRuler.SIZE);
        r.paintComponent(img.getGraphics());
        // The scan starts at column 2 and looks on row SIZE − 12 for the first pixel whose RGB
        // bits are all 0, with the alpha byte masked off; −1 means no such pixel.
        for (int x = 2; x < 400; x++)
            if ((img.getRGB(x, LxRuler.SIZE - 12) & 0xffffff) == 0)
                return x;
        return -1;
    }

    @Test
    void aRulerFollowsAZoomChange() {
        final LxJGraph v = view(graph());
        final LxRuler r = new LxRuler(v, LxRuler.HORIZONTAL);
        // autoAdaptToView makes the ruler follow the view, so the zoom change below reaches it
        // with no further call.
        r.autoAdaptToView();
        final int one = unitTick(r);
        v.setZoomFactor(2);
        // At zoom 2 a drawing unit covers twice the pixels, so the tick's column doubles, within 1
        // for rounding.
        assertEquals(2 * one, unitTick(r), 1);
    }

    @Test
    void interactiveCreationEndsAfterTheElementIsMadeOrTheCreationStops() {
        final LxGraph g = new LxGraph();
        final LxJGraph v = view(g);
        // Starts creating an LxLine on the view; the view reports this mode through
        // isInteractivelyCreating.
        LxAbstractLine.createInteractively(LxLine.class, v);
        assertTrue(v.isInteractivelyCreating());
        // The press at (10, 10) starts the line and the second press at (50, 30) ends it; creation
        // then stops by itself, and the new line is the only component and is selected.
        mouse(v, MouseEvent.MOUSE_PRESSED, 10, 10);
        mouse(v, MouseEvent.MOUSE_DRAGGED, 50, 30);
        mouse(v, MouseEvent.MOUSE_PRESSED, 50, 30);
        assertFalse(v.isInteractivelyCreating());
        assertEquals(1, g.getComponentCount());
        assertTrue(g.getComponent(0).isSelected());

        // A circle creation is built by hand and started with _createInteractively; stop() after
        // the first press ends it, so the later press adds nothing and the count stays at 1.
        final LxVectorial.RectangularCreation c = new LxVectorial.RectangularCreation(LxCircle.class, v);
        v._createInteractively(c);
        mouse(v, MouseEvent.MOUSE_PRESSED, 100, 100);
        c.stop();
        assertFalse(v.isInteractivelyCreating());
        mouse(v, MouseEvent.MOUSE_PRESSED, 120, 120);
        assertEquals(1, g.getComponentCount());
    }
}
