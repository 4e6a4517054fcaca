/*
 * Paints jloox vector elements through LxGraph.createImage on white and probes single pixels, then
 * checks hit testing through _getComponentAt and _intersects. It also covers flip and mirror, the
 * line's popup actions with undo, interactive creation of a circle at zoom 2, and a JLX save and
 * read round trip. dark() calls a pixel dark when every channel is below 128. darkNear looks at
 * the 3 by 3 pixels around a point to allow for antialiasing and rounding. darkIn counts the dark
 * pixels inside a rectangle.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * The vector elements: painted through the drawing's image, hit, flipped, their popup actions and
 * their drawing file.
 */
class ElementsTest {
    private static final int WHITE = 0xffffffff;

    /** The drawing as an image of its components' bounds, on white. */
    private static BufferedImage image(final LxGraph graph) {
        // The image covers the components' bounds, so its origin is their top-left corner, not the
        // drawing's (0, 0).
        return (BufferedImage)graph.createImage(-1, -1, Color.white, false);
    }

    private static boolean dark(final BufferedImage img, final int x, final int y) {
        // The mask keeps the top bit of red, green and blue; it is zero only when each is below
        // 0x80.
        return (img.getRGB(x, y) & 0x808080) == 0;
    }

    private static boolean darkNear(final BufferedImage img, final int x, final int y) {
        // Needs x and y at least 1 inside the image, or getRGB throws.
        for (int i = x - 1; i <= x + 1; i++)
            for (int j = y - 1; j <= y + 1; j++)
                if (dark(img, i, j))
                    return true;
        return false;
    }

    private static int darkIn(final BufferedImage img, final Rectangle2D r) {
        int n = 0;
        // The start is cut down to an int and the end is exclusive, through getMaxX and getMaxY.
        for (int i = (int)r.getX(); i < r.getMaxX(); i++)
            for (int j = (int)r.getY(); j < r.getMaxY(); j++)
                if (dark(img, i, j))
                    n++;
        return n;
    }

    @Test
    void lineWithArrowAndTickMarksIsPainted() {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(0, 0), new Point2D.Double(200, 100));
        line.setLineArrow(2);
        final LxTickMarks ticks = new LxTickMarks();
        ticks.setMajorTicksSpacing(50);
        line.addTickMarks(ticks);
        BufferedImage img = image(graph);
        // Inside the head, 2 pixels beside the line near its end; the major tick at the middle,
        // 5 pixels below the line.
        assertTrue(dark(img, 192, 98));
        assertTrue(darkNear(img, 97, 54));
        // The line passes y = 10 at x = 20, so (20, 60) lies far below it and stays white.
        assertEquals(WHITE, img.getRGB(20, 60));

        // Without the arrow and the ticks the same pixels turn white, so they came from those two.
        line.setLineArrow(0);
        line.removeTickMarks(ticks);
        img = image(graph);
        assertEquals(WHITE, img.getRGB(192, 98));
        assertFalse(darkNear(img, 97, 54));
    }

    @Test
    void polylineWithLabelIsPaintedOpen() {
        final LxGraph graph = new LxGraph();
        final LxPolyline polyline = new LxPolyline(graph, new Rectangle2D.Double(20, 100, 160, 60));
        polyline.setPaint(Color.yellow);
        final LxLabel label = new LxLabel();
        label.setText("Hello");
        label.setSegment(2);
        label.setHorizontalAlignment(LxLabel.LABEL_HALIGN_RIGHT);
        label.setVerticalOffset(15);
        polyline.addLabel(label);
        final Rectangle2D at = polyline.getLabelsBounds();
        // The label bounds are moved by (-20, -100), the polyline's corner, into the image's
        // coordinates.
        at.setRect(at.getX() - 20, at.getY() - 100, at.getWidth(), at.getHeight());
        BufferedImage img = image(graph);
        assertTrue(darkIn(img, at) > 5);
        // The zigzag is open, so its inside is not filled; its first segment is drawn.
        assertEquals(WHITE, img.getRGB(80, 25));
        assertTrue(darkNear(img, 40, 30));

        polyline.removeLabel(label);
        // With no labels left the bounds are null, not empty.
        assertNull(polyline.getLabelsBounds());
        img = image(graph);
        // The area where the label was is free of dark pixels afterwards.
        assertEquals(0, darkIn(img, at));
    }

    @Test
    void labelOnAPolylineSegment() {
        // No parent: the label geometry is computed without a graph.
        final LxPolyline polyline = new LxPolyline(null, new Rectangle2D.Double(20, 100, 160, 60));
        final LxLabel label = new LxLabel();
        label.setText("north");
        label.setSegment(1);
        label.setOrientation(LxLabel.LABEL_ORIENTATION_ROTATED);
        label.setVerticalAlignment(LxLabel.LABEL_VALIGN_CENTER);
        polyline.addLabel(label);
        // Gravity lifts a one-line label by half its height.
        final Rectangle2D none = label.getBounds2D(polyline);
        label.setGravity(LxLabel.LABEL_GRAVITY_NORTH);
        final Rectangle2D north = label.getBounds2D(polyline);
        // Compared with a tolerance of 1e-9, as the bounds are computed in doubles.
        assertEquals(none.getY() - none.getHeight() / 2, north.getY(), 1e-9);

        // A segment past the last point is the last one, also when the font fits the segment.
        label.setSegment(7);
        label.setFitToSegment(true);
        // A polyline built from a rectangle has three points, so segment 7 is past its end and
        // must act as segment 2.
        final Rectangle2D past = polyline.getLabelsBounds();
        label.setSegment(2);
        assertEquals(polyline.getLabelsBounds(), past);

        // Without a segment the label is no longer turned along one.
        label.setSegment(LxLabel.LABEL_SEGMENT_NONE);
        assertEquals(label.getBounds2D(polyline), label.getRotatedBounds2D(polyline));
    }

    @Test
    void circleWithTickMarksIsPainted() {
        final LxGraph graph = new LxGraph();
        // Major ticks every 25 around a circle that spans 0 to 100 on both axes.
        final LxCircle circle = new LxCircle(graph, new Rectangle2D.Double(0, 0, 100, 100));
        circle.setPaint(Color.yellow);
        final LxTickMarks ticks = new LxTickMarks();
        ticks.setMajorTicksSpacing(25);
        circle.addTickMarks(ticks);
        BufferedImage img = image(graph);
        // The major tick of 0 points inward from the right of the circle.
        assertTrue(darkNear(img, 95, 50));
        assertEquals(Color.yellow.getRGB(), img.getRGB(50, 50));
        // The corner (3, 3) is about 66 from the centre (50, 50), beyond the radius of 50, so it
        // is not filled.
        assertEquals(WHITE, img.getRGB(3, 3));

        circle.removeTickMarks(ticks);
        circle.setTransparency(0.5f);
        img = image(graph);
        assertFalse(darkNear(img, 95, 50));
        // Half transparent yellow on white.
        assertEquals(0x80, img.getRGB(50, 50) & 0xff, 1);
    }

    /** Minor ticks only, from the start of the element to its half. */
    private static LxTickMarks minorTicks(final double max, final double spacing) {
        final LxTickMarks ticks = new LxTickMarks();
        // setEnd(0.5) lays the scale from 0 to the maximum over the first half of the element.
        ticks.setEnd(0.5);
        ticks.setMaxValue(max);
        ticks.setMinorTicksSpacing(spacing);
        ticks.setMajorTicksVisible(false);
        return ticks;
    }

    @Test
    void tickMarksEndAtTheirMaximum() {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(0, 0), new Point2D.Double(100, 100));
        // A maximum of 0.3 on half of the line puts 0.3 at the middle, (50, 50), with ticks at 0,
        // 0.1, 0.2 and 0.3.
        line.addTickMarks(minorTicks(0.3, 0.1));
        final LxCircle circle = new LxCircle(graph, new Rectangle2D.Double(0, 120, 100, 100));
        // A maximum of 100 over half the circle is 1.8 degrees per unit. Spacing 15 gives ticks up
        // to 90 at 162 degrees; the next one, 105, would be at 189 degrees and must not be drawn.
        final LxTickMarks past = minorTicks(100, 15);
        circle.addTickMarks(past);
        BufferedImage img = image(graph);
        // The tick of 0.3 at the middle of the line; none beyond the half circle at 189 degrees.
        assertTrue(darkNear(img, 47, 53));
        assertFalse(darkNear(img, 4, 177));

        circle.removeTickMarks(past);
        // Here 0.3 falls at the half, 180 degrees: the circle's left side, x 0 at its centre y of
        // 170.
        circle.addTickMarks(minorTicks(0.3, 0.1));
        img = image(graph);
        // The tick of 0.3 at 180 degrees.
        assertTrue(darkNear(img, 3, 170));
    }

    @Test
    void lineIsHitOnItsPathItsArrowAndItsLabelUnlessGhostOrOnOtherLayers() {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(0, 0), new Point2D.Double(100, 100));
        // (50, 50) lies on the line y = x; (50, 60) is 10 below it, a miss.
        assertSame(line, graph._getComponentAt(50, 50, null));
        assertNull(graph._getComponentAt(50, 60, null));
        line.setLineThickness(2);
        // (93.6, 88) is about 3.96 from the line, a miss at thickness 2, but inside the arrow head
        // once there is one.
        assertNull(graph._getComponentAt(93.6, 88, null));
        line.setLineArrow(2);
        assertSame(line, graph._getComponentAt(93.6, 88, null));

        final LxLabel label = new LxLabel();
        label.setText("far");
        label.setLocation(-1, 0);
        line.addLabel(label);
        final Rectangle2D r = line.getLabelsBounds();
        // The label's own area counts as a hit on the line.
        assertSame(line, graph._getComponentAt(r.getCenterX(), r.getCenterY(), null));

        final LxLayers other = new LxLayers();
        other.setLayer(0, false);
        other.setLayer(5, true);
        // A layer set with 0 off and 5 on misses the line, while a new LxLayers hits it.
        assertFalse(line._intersects(49, 49, 2, 2, other, true, 1));
        assertTrue(line._intersects(49, 49, 2, 2, new LxLayers(), true, 1));
        // A ghost line is not hit even on its path.
        line.setGhost(true);
        assertNull(graph._getComponentAt(50, 50, null));
    }

    @Test
    void lineFlipsAndMirrorsAboutItsCentre() {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(10, 20), new Point2D.Double(50, 100));
        // The line passes (20, 40), inside the box from 19 to 21 and 39 to 41. Flip exchanges the
        // y values, so the path then passes (20, 80). Mirror then exchanges the x values.
        assertTrue(line.intersects(19, 39, 2, 2, null));
        line.flip();
        assertEquals(new Point2D.Double(10, 100), line.getPoint1());
        assertEquals(new Point2D.Double(50, 20), line.getPoint2());
        // The element is hit where it is now drawn.
        assertFalse(line.intersects(19, 39, 2, 2, null));
        assertTrue(line.intersects(19, 79, 2, 2, null));
        line.mirror();
        assertEquals(new Point2D.Double(50, 100), line.getPoint1());
        assertEquals(new Point2D.Double(10, 20), line.getPoint2());
    }

    @Test
    void lineActionsMakeItHorizontalOrVerticalAndAreUndone() {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(10, 20), new Point2D.Double(50, 100));
        final LxAbstractAction[] actions = line.getActions();
        assertEquals(2, actions.length);
        final LxAbstractAction horizontal = line.getAction(LxAbstractLine.HORIZONTAL_LINE_ACTION);
        final LxAbstractAction vertical = line.getAction(LxAbstractLine.VERTICAL_LINE_ACTION);
        assertEquals("Horizontal line", horizontal.getLabel());
        // A polyline offers no actions.
        assertEquals(0, new LxPolyline().getActions().length);

        final UndoManager undo = new UndoManager();
        line.addUndoableEditListener(undo);
        line.setSelected(true);
        assertTrue(horizontal.isEnabled());
        // Horizontal moves the second point to the first point's y, (50, 100) to (50, 20), and is
        // disabled afterwards since the line is already horizontal. Undo brings back (50, 100) and
        // enables it again.
        horizontal.actionPerformed(new ActionEvent(line, ActionEvent.ACTION_PERFORMED, null));
        assertEquals(new Point2D.Double(50, 20), line.getPoint2());
        assertFalse(horizontal.isEnabled());
        assertTrue(undo.canUndo());
        undo.undo();
        assertEquals(new Point2D.Double(50, 100), line.getPoint2());
        assertTrue(horizontal.isEnabled());
        undo.redo();
        assertEquals(new Point2D.Double(50, 20), line.getPoint2());

        vertical.actionPerformed(new ActionEvent(line, ActionEvent.ACTION_PERFORMED, null));
        // Vertical moves the second point to the first point's x: (50, 20) becomes (10, 20).
        assertEquals(new Point2D.Double(10, 20), line.getPoint2());
    }

    private static void press(final LxAbstractView v, final int id, final int x, final int y) {
        v.dispatchEvent(new MouseEvent(v, id, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void circleDrawnUpAndLeftAtZoomTwoFillsTheDraggedRectangle() {
        final LxGraph graph = new LxGraph();
        final BufferedImage screen = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // The rubber band drawn while creating needs Graphics; an off-screen image gives it some
        // without a screen.
        final LxJGraph view = new LxJGraph(graph) {
            public Graphics getGraphics() {
                return screen.getGraphics();
            }
        };
        view.setZoomFactor(2);
        view._createInteractively(new LxVectorial.RectangularCreation(LxCircle.class, view));
        // At zoom 2, view pixels are halved: the press at (200, 200) is (100, 100) in the drawing
        // and the drag to (100, 120) is (50, 60). The second press ends the creation. Dragged up
        // and left, the circle still gets x 50, y 60, width 50 and height 40.
        press(view, MouseEvent.MOUSE_PRESSED, 200, 200);
        press(view, MouseEvent.MOUSE_DRAGGED, 100, 120);
        press(view, MouseEvent.MOUSE_PRESSED, 100, 120);
        assertEquals(new Rectangle2D.Double(50, 60, 50, 40), graph.getComponent(0).getBounds2D());
    }

    private static byte[] save(final LxAbstractGraph graph) throws IOException {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        graph.saveAsJLX(o);
        return o.toByteArray();
    }

    @Test
    void drawingWithEveryElementIsReadBackEqual() throws IOException {
        final LxGraph graph = new LxGraph();
        final LxLine line = new LxLine(graph, new Point2D.Double(10, 20), new Point2D.Double(50, 100));
        line.setLineArrow(3);
        final LxTickMarks ticks = new LxTickMarks();
        ticks.setMaxValue(40);
        line.addTickMarks(ticks);
        final LxPolyline polyline = new LxPolyline(graph, new Rectangle2D.Double(20, 100, 160, 60));
        final LxLabel label = new LxLabel();
        label.setText("a label");
        // without a font of its own the label is saved with the general font
        label.setFont(null);
        polyline.addLabel(label);
        polyline.setName("zigzag");
        final LxCircle circle = new LxCircle(graph, new Rectangle2D.Double(5, 6, 70, 80));
        circle.addTickMarks(new LxTickMarks());
        circle.setGhost(true);
        final byte[] saved = save(graph);

        final LxGraph read = new LxGraph();
        read.readFromJLX(new ByteArrayInputStream(saved));
        // Saving what was read gives byte for byte the same text, so reading and saving are
        // stable.
        assertEquals(new String(saved, "US-ASCII"), new String(save(read), "US-ASCII"));
        assertEquals(3, read.getComponentCount());
        final LxLine l = (LxLine)read.getComponent(0);
        assertEquals(3, l.getLineArrow());
        assertEquals(new Point2D.Double(50, 100), l.getPoint2());
        // The tick marks' maximum of 40 is kept with the line.
        assertEquals(40, ((LxTickMarks)l.getTickMarks().nextElement()).getMaxValue());
        assertEquals(line.getStyle(), l.getStyle());
        final LxPolyline p = (LxPolyline)read.getComponent("zigzag");
        // The polyline is found by name and keeps the three points made from its rectangle.
        assertEquals(3, p.getPointCount());
        assertEquals("a label", ((LxLabel)p.getLabels().nextElement()).getText());
        final LxCircle c = (LxCircle)read.getComponent(2);
        assertEquals(new Rectangle2D.Double(5, 6, 70, 80), c.getBounds2D());
        assertNotNull(c.getTickMarks().nextElement());
        // The ghost flag is saved and read back.
        assertTrue(c.isGhost());
    }
}
