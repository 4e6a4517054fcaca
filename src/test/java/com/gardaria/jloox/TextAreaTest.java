/*
 * Checks LxSimpleTextArea inside an LxGraph: how its text looks when painted, how fitToText sizes
 * it, how rotating, flipping and mirroring change its frame, that a drawing saved as JLX reads
 * back with all its text settings, and that the settings action's Apply reaches every selected
 * area. The area helper makes a 200 x 100 frame at (10, 10), which the constructor adds to the
 * graph. The red helper paints the graph to an image and measures where the red text landed, in
 * graph coordinates. The Apply test fills the action's dialog fields directly instead of showing
 * the dialog.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Text areas: painting through a view, fitting to the text, turning, the drawing file and the
 * settings dialog's Apply.
 */
class TextAreaTest {
    /**
     * Bold 20-point Dialog; the tests compare against this font and its 40- and 12-point versions,
     * and the pixel checks allow a few pixels of slack.
     */
    private static final Font FONT = new Font("Dialog", Font.BOLD, 20);

    private static LxSimpleTextArea area(final LxGraph graph, final String text) {
        // Passing the graph to the constructor adds the area to it, as the first test's assertSame
        // shows; the frame spans x 10 to 210 and y 10 to 110.
        final LxSimpleTextArea a = new LxSimpleTextArea(graph, new Rectangle2D.Double(10, 10, 200, 100));
        a.setText(text);
        a.setFont(FONT);
        return a;
    }

    /**
     * Paints the graph through the view's painter into an image and gives the box of its red
     * pixels, in graph coordinates.
     */
    private static Rectangle2D red(final LxGraph graph) {
        // The image shows the whole graph on a white ground; image pixel (x, y) is taken to lie at
        // component 0's bounds corner plus (x, y), which holds for the one-component graph this
        // helper is used with.
        final BufferedImage img = (BufferedImage)graph.createImage(-1, -1, Color.white, true);
        final Rectangle2D b = graph.getComponent(0).getBounds2D();
        Rectangle2D r = null;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                final Color p = new Color(img.getRGB(x, y));
                // Loose thresholds also count the anti-aliased edge pixels of the red text, while
                // white, with all three channels high, never matches.
                if (p.getRed() > 200 && p.getGreen() < 80 && p.getBlue() < 80) {
                    // Each red pixel becomes a 1 x 1 box, and the union grows to enclose all of
                    // them; the result is null when no pixel is red.
                    final Rectangle2D.Double px = new Rectangle2D.Double(x + (int)b.getX(), y + (int)b.getY(), 1, 1);
                    if (r == null)
                        r = px;
                    else
                        r.add(px);
                }
            }
        return r;
    }

    @Test
    void textIsPaintedInItsFontColourAndAlignmentThroughAView() {
        final LxGraph graph = new LxGraph();
        final LxSimpleTextArea a = area(graph, "Hi");
        assertSame(a, graph.getComponent(0));
        // The helper finds only red pixels, so the text colour must be red before any measurement.
        a.setTextColor(Color.red);
        final Rectangle2D left = red(graph);
        assertNotNull(left);
        // border 2: the text starts just inside the frame's left side and is as tall as the font
        assertTrue(left.getX() >= 12 && left.getX() < 20, "left " + left);
        assertTrue(left.getHeight() > 10 && left.getY() < 40, "height " + left);
        a.setAlignment(LxAbstractTextArea.ALIGN_RIGHT);
        final Rectangle2D right = red(graph);
        // Right alignment: the frame's right side at 210, less the border of 2, gives 208 as the
        // limit, and the text must end within 8 of it.
        assertTrue(right.getMaxX() <= 208 && right.getMaxX() > 200, "right " + right);
        a.setAlignment(LxAbstractTextArea.ALIGN_CENTER);
        final Rectangle2D centre = red(graph);
        // Centred text: its middle should match the frame's middle, 10 + 200 / 2 = 110, within 3.
        assertEquals(110, centre.getCenterX(), 3);
        a.setFont(FONT.deriveFont(40f));
        final Rectangle2D big = red(graph);
        // Doubling the size to 40 points should nearly double the inked height; the factor 1.7
        // instead of 2 leaves room for the rounding of glyph heights.
        assertTrue(big.getHeight() > 1.7 * centre.getHeight());
        // turned a quarter, the text runs downwards
        a.rotate(Math.PI / 2);
        final Rectangle2D turned = red(graph);
        // After a quarter turn the inked box's width and height swap, within 3 pixels.
        assertEquals(big.getWidth(), turned.getHeight(), 3);
        assertEquals(big.getHeight(), turned.getWidth(), 3);
    }

    @Test
    void fitToTextMakesRoomForEveryLine() {
        final LxGraph graph = new LxGraph();
        final LxSimpleTextArea one = area(graph, "Some text");
        // fitToText resizes the frame to the text size as getTextSize computes it, keeping the
        // left edge at 10.
        one.fitToText();
        final Rectangle2D size = LxAbstractTextArea.getTextSize("Some text", FONT, null, 4, 0);
        assertEquals(size.getWidth(), one.getWidth(), 1e-9);
        assertEquals(size.getHeight(), one.getHeight(), 1e-9);
        assertEquals(10, one.getX(), 1e-9);

        final LxSimpleTextArea three = area(graph, "a\nbb\n\nccc");
        three.fitToText();
        // The one-line height serves as the unit for the multi-line checks.
        final double line = one.getHeight();
        // Four lines, the empty third one included, need about four line heights, within 4.
        assertEquals(4 * line, three.getHeight(), 4);

        // a leading newline is an empty first line when painted, so it takes room too
        final LxSimpleTextArea lead = area(graph, "\nabc");
        lead.fitToText();
        // Two lines need about twice the one-line height, within 2.
        assertEquals(2 * line, lead.getHeight(), 2);
    }

    @Test
    void rotateTurnsFrameAndTextFlipAndMirrorLeaveThem() {
        final LxGraph graph = new LxGraph();
        final LxSimpleTextArea a = area(graph, "abc");
        a.rotate(Math.PI / 2);
        assertEquals(Math.PI / 2, a.getAngle(), 1e-9);
        // the 200 x 100 frame about its centre (110, 60) stands up: 100 wide, 200 high
        assertEquals(100, a.getWidth(), 1e-9);
        assertEquals(200, a.getHeight(), 1e-9);
        assertEquals(110, a.getCenterX(), 1e-9);
        // The frame stays a path of four points after turning.
        assertEquals(4, a.getPathPointCount());
        // The three-argument rotate turns about the given point, here the origin; turning back by
        // the same angle returns the angle to 0, wherever the frame ends up.
        a.rotate(-Math.PI / 2, 0, 0);
        assertEquals(0, a.getAngle(), 1e-9);

        // The next steps fit, turn a quarter and fit again; the second fit must keep the angle and
        // the turned size, so fitting works in the area's own turned frame and not on its
        // axis-aligned box.
        a.fitToText();
        a.rotate(Math.PI / 2);
        final Rectangle2D before = a.getBounds2D();
        a.fitToText();
        assertEquals(Math.PI / 2, a.getAngle(), 1e-9);
        assertEquals(before.getWidth(), a.getWidth(), 1e-6);
        assertEquals(before.getHeight(), a.getHeight(), 1e-6);

        final Point2D p1 = a.getPathPoint(1);
        // Only flip followed by mirror is checked; together they leave point 1 where it was.
        a.flip();
        a.mirror();
        assertEquals(p1, a.getPathPoint(1));
    }

    @Test
    void savedAndReadBackInADrawing() throws Exception {
        final LxGraph graph = new LxGraph();
        final LxSimpleTextArea a = area(graph, "one\ntwo");
        a.setTextColor(Color.blue);
        a.setAlignment(LxAbstractTextArea.ALIGN_CENTER);
        // Borders and offsets get distinct values (5, 6, 7, 8), so a value read into the wrong
        // field shows up in the array comparison below.
        a.setBorderWidth(5);
        a.setBorderHeight(6);
        a.setOffsetX(7);
        a.setOffsetY(8);
        a.rotate(0.5);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        graph.saveAsJLX(out);

        final LxGraph back = new LxGraph();
        // Reading into a new graph recreates the area as an LxSimpleTextArea, which the cast
        // relies on.
        back.readFromJLX(new ByteArrayInputStream(out.toByteArray()));
        final LxSimpleTextArea b = (LxSimpleTextArea)back.getComponent(0);
        assertEquals("one\ntwo", b.getText());
        assertEquals(FONT, b.getFont());
        assertEquals(Color.blue, b.getTextColor());
        assertEquals(LxAbstractTextArea.ALIGN_CENTER, b.getAlignment());
        assertArrayEquals(new int[] { 5, 6, 7, 8 },
                          new int[] { b.getBorderWidth(), b.getBorderHeight(), b.getOffsetX(), b.getOffsetY() });
        assertEquals(0.5, b.getAngle(), 1e-9);
        // Each of the four frame points must come back within 1e-6 of where it was saved.
        for (int i = 0; i < 4; i++)
            assertEquals(a.getPathPoint(i).distance(b.getPathPoint(i)), 0, 1e-6);
    }

    @Test
    void applyWritesTheDialogValuesToEverySelectedTextArea() {
        final LxGraph graph = new LxGraph();
        final LxSimpleTextArea a = area(graph, "a");
        final LxSimpleTextArea b = area(graph, "b");
        final LxSimpleTextArea c = area(graph, "c");
        // Only a and b are selected; c stays unselected to show that Apply is limited to the
        // selection.
        a.setSelected(true);
        b.setSelected(true);
        // The settings action is taken from a, yet Apply changes both selected areas.
        final LxAbstractTextArea.TextAreaSettingsAction action =
            (LxAbstractTextArea.TextAreaSettingsAction)a.getAction(LxAbstractTextArea.TEXTAREASETTINGS_ACTION);
        // The first action a text area offers is labelled "Edit...".
        assertEquals("Edit...", a.getActions()[0].getLabel());
        // Apply reads its values from these fields: the text pane, the toggle, the font, colour,
        // borders, offsets and alignment.
        action.taInputPanel = new JTextPane();
        action.taInputPanel.setText("new\ntext");
        action.taToggle = new JCheckBox();
        action.taToggle.setSelected(true);
        action.currentFont = FONT.deriveFont(12f);
        action.currentColor = Color.green;
        action.borderw = 3;
        action.borderh = 4;
        action.offsetx = 5;
        action.offsety = 6;
        action.currentAlignment = LxAbstractTextArea.ALIGN_RIGHT;
        // Apply is run here with a null event, its values coming from the action's fields.
        new TextAreaApplyListener(action).actionPerformed(null);
        final LxSimpleTextArea[] changed = { a, b };
        for (int i = 0; i < changed.length; i++) {
            final LxSimpleTextArea t = changed[i];
            assertEquals("new\ntext", t.getText());
            assertEquals(12, t.getFont().getSize());
            assertEquals(Color.green, t.getTextColor());
            assertEquals(LxAbstractTextArea.ALIGN_RIGHT, t.getAlignment());
            assertArrayEquals(new int[] { 3, 4, 5, 6 },
                              new int[] { t.getBorderWidth(), t.getBorderHeight(), t.getOffsetX(), t.getOffsetY() });
            // After Apply, each area's height equals its new text height, so Apply also fits the
            // height to the text.
            assertEquals(t.getTextSize().getHeight(), t.getHeight(), 1e-9);
        }
        // The unselected area keeps its text.
        assertEquals("c", c.getText());
    }
}
