/*
 * Checks LxStyle's listener events and undoable edits, its save and read in the JLX format, and
 * the composite, shape and wave custom strokes. Each test builds a fresh LxStyle. The roundTrip
 * helper writes a style part followed by a sentinel line and reads it into a new style.
 * assertSameShape compares two stroked results as filled areas. The stroke tests first probe the
 * stroked shape of one fixed horizontal segment with contains and bounds, then check that
 * createAdjustedObject scales it, and finally check that the stroke survives a round trip inside a
 * style.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;

/**
 * Styles: their events, undo edits and JLX part, and the three custom strokes.
 */
class StylesTest {
    /**
     * A horizontal segment 100 long on y = 0; every stroke test strokes this one segment, so the x
     * probes below run along it and the y probes across it.
     */
    private static final Line2D LINE = new Line2D.Double(0, 0, 100, 0);

    /** Saves a style and reads it into a new one. */
    private static LxStyle roundTrip(final LxStyle s) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.saveAsJLX(out);
        // The sentinel after the style lets the check below catch a reader that consumes too much
        // or too little of the style part; with nothing after the style, an over-read at the end
        // of the stream would go unnoticed.
        out.write("next\n".getBytes("US-ASCII"));
        final ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        final LxStyle r = new LxStyle();
        r.readFromJLX(in, LxConstants.VERSION);
        assertEquals("next", LxSaveUtils.read(in), "the style part ends where it was written");
        return r;
    }

    private static void assertSameShape(final Shape a, final Shape b) {
        // The exclusive-or of the two filled areas leaves only the region covered by exactly one
        // shape, so it is empty when both cover the same region, however their paths are built or
        // ordered.
        final Area d = new Area(a);
        d.exclusiveOr(new Area(b));
        assertTrue(d.isEmpty(), "shapes differ");
    }

    @Test
    void styleChangeFiresEventAndUndoRestoresIt() {
        final LxStyle s = new LxStyle();
        final List<LxStyleEvent> events = new ArrayList<LxStyleEvent>();
        // One listener records every kind of style event in arrival order, so the indexes used
        // below count the events of all setters together.
        s.addStyleListener(new LxStyleListener() {
            public void layersChanged(final LxStyleEvent e) { events.add(e); }
            public void lineColorChanged(final LxStyleEvent e) { events.add(e); }
            public void paintChanged(final LxStyleEvent e) { events.add(e); }
            public void strokeChanged(final LxStyleEvent e) { events.add(e); }
            public void transparencyChanged(final LxStyleEvent e) { events.add(e); }
        });

        // No undo listener yet: the layers event still carries the old layers.
        final LxLayers l = new LxLayers();
        l.setLayer(3, true);
        s.setLayers(l);
        // The layers event comes first; its old value equals a fresh LxLayers, the layers a new
        // style starts with.
        assertEquals(571, events.get(0).getID());
        assertEquals(new LxLayers(), events.get(0).getOldValue());

        final UndoManager undo = new UndoManager();
        // Edits reach this manager only from here on, so the layers change above cannot be undone
        // through it.
        s.addUndoableEditListener(undo);
        s.setLineColor(Color.red);
        assertEquals(570, events.get(1).getID());
        // Black is the line colour a fresh style starts with.
        assertEquals(Color.black, events.get(1).getOldValue());
        assertSame(s, events.get(1).getSource());

        undo.undo();
        assertEquals(Color.black, s.getLineColor());
        assertEquals(Color.red, events.get(2).getOldValue(), "undo tells of its change too");
        undo.redo();
        assertEquals(Color.red, s.getLineColor());

        // A custom stroke takes over the width; one undo gives back both stroke and width.
        s.setLineThickness(3);
        s.setCustomStroke(new LxWaveStroke(1, 12, 8));
        // With these arguments the custom stroke sets the thickness to 4, replacing the 3 just
        // set; the next test expects 10 when the third argument is 20, which is half the third
        // argument in both cases.
        assertEquals(4, s.getLineThickness());
        undo.undo();
        assertNull(s.getCustomStroke());
        assertEquals(3, s.getLineThickness());

        // A single-layer change posts its own edit, so undo clears layer 5 and redo sets it again.
        s.setLayer(5, true);
        undo.undo();
        assertFalse(s.getLayer(5));
        undo.redo();
        assertTrue(s.getLayer(5));
    }

    @Test
    void removingCustomStrokeRestoresTheUsersThickness() {
        final LxStyle s = new LxStyle();
        // Removing a custom stroke when none is set must leave the default thickness of 1
        // untouched.
        s.setCustomStroke(null);
        assertEquals(1, s.getLineThickness(), "no custom stroke to remove");
        s.setLineThickness(3);
        s.setCustomStroke(new LxWaveStroke(1, 12, 8));
        // One custom stroke replaces another: the thickness follows the new stroke, becoming 10,
        // while 3, the value set before the first custom stroke, is kept for later.
        s.setCustomStroke(new LxWaveStroke(1, 12, 20));
        assertEquals(10, s.getLineThickness());
        // Removal gives back 3 and not the 4 from the first custom stroke, so the replacement in
        // between did not overwrite the value to restore.
        s.setCustomStroke(null);
        assertEquals(3, s.getLineThickness());
    }

    @Test
    void styleRoundTripsThroughJLX() throws IOException {
        final LxStyle s = new LxStyle();
        // A hatch pattern paint, a transparency, a colour with alpha 40, a fractional width,
        // dashes and a changed layer set: each is a value the JLX part must carry exactly for the
        // equality check below.
        s.setPaint(Lx.getFillPatternPaint(Lx.FILL_HATCH2, Color.red, Color.yellow));
        s.setTransparency(0.5f);
        s.setLineColor(new Color(10, 20, 30, 40));
        s.setLineThickness(2.5f);
        s.setLineDashes(new float[] { 4, 2 });
        s.setLayer(0, false);
        s.setLayer(5, true);
        final LxStyle r = roundTrip(s);
        assertEquals(s, r);
        assertArrayEquals(new float[] { 4, 2 }, r.getLineDashes());

        s.setPaint(Lx.getGradientPaint(0, 0, Color.green, 10, 0, Color.blue, true));
        // A null line colour must also survive the save and read.
        s.setLineColor(null);
        final Paint g = roundTrip(s).getPaint();
        // The gradient reads back as a pattern paint of type FILL_GRADIENT, with the second colour
        // (blue) as foreground and the first (green) as background.
        assertEquals(Lx.FILL_GRADIENT, Lx.getFillPattern(g));
        assertEquals(Color.blue, Lx.getFillForegroundColor(g));
        assertEquals(Color.green, Lx.getFillBackgroundColor(g));
        // A fresh style has no paint, and that null must read back as null, not as some default
        // paint.
        assertNull(roundTrip(new LxStyle()).getPaint());
    }

    @Test
    void compositeStrokeOutlinesTheOutline() throws IOException {
        // Stroke A, 6 wide, makes the outline of the segment; stroke B, 1 wide, then strokes that
        // outline, which gives a hollow band.
        final LxCompositeStroke cs = new LxCompositeStroke(new BasicStroke(6), new BasicStroke(1));
        final Shape sh = cs.createStrokedShape(LINE);
        // Stroke A's square caps reach 3 past each end.
        assertEquals(new Rectangle2D.Double(-3.5, -3.5, 107, 7), sh.getBounds2D());
        // Worked bounds: A's outline runs from x −3 to 103 and y −3 to 3, and B adds 0.5 on every
        // side, giving −3.5 to 103.5 (width 107) and a height of 7. The point (50, 3) lies on A's
        // edge, inside B's band.
        assertTrue(sh.contains(50, 3));
        // (50, 0) is inside A's outline but 3 from its edges, well beyond B's reach of 0.5.
        assertFalse(sh.contains(50, 0), "hollow inside");
        // Adjusting by 2 halves both widths to 3 and 0.5, so the band reaches 1.5 + 0.25 = 1.75
        // past the segment: −1.75 to 101.75, a width of 103.5.
        assertEquals(new Rectangle2D.Double(-1.75, -1.75, 103.5, 3.5),
                     ((LxCompositeStroke)cs.createAdjustedObject(2)).createStrokedShape(LINE).getBounds2D());

        final LxStyle s = new LxStyle();
        s.setCustomStroke(cs);
        final LxCustomStroke r = roundTrip(s).getCustomStroke();
        assertTrue(r instanceof LxCompositeStroke);
        assertSameShape(sh, r.createStrokedShape(LINE));
        // The composite stroke sets the style's thickness to 3, half of stroke A's width of 6.
        assertEquals(3, s.getLineThickness());
    }

    @Test
    void shapeStrokeRepeatsItsShapeAlongTheLine() throws Exception {
        // A 4 x 4 square is repeated every 10 along the line; the bounds below show each copy
        // centred on the line, spanning −2 to 2 across it.
        final LxShapeStroke ss = new LxShapeStroke(new Rectangle2D.Double(0, 0, 4, 4), 10, true);
        final Shape sh = ss.createStrokedShape(LINE);
        // There are eleven copies, at 0, 10, …, 100, including both ends of the segment.
        for (int x = 0; x <= 100; x += 10)
            assertTrue(sh.contains(x, 0), "a shape at " + x);
        assertFalse(sh.contains(5, 0), "a gap at 5");
        // The first and last squares, centred at 0 and 100, reach 2 beyond the segment, so the box
        // runs from −2 to 102 by −2 to 2.
        assertEquals(new Rectangle2D.Double(-2, -2, 104, 4), sh.getBounds2D());
        // Adjusting by 2 halves the square to 2 x 2 and the spacing to 5, so a copy now covers x =
        // 5 and the height is 2.
        final Shape half = ss.createAdjustedObject(2).createStrokedShape(LINE);
        assertTrue(half.contains(5, 0));
        assertEquals(2, half.getBounds2D().getHeight(), 1e-6);

        final LxStyle s = new LxStyle();
        s.setCustomStroke(ss);
        final LxCustomStroke r = roundTrip(s).getCustomStroke();
        assertTrue(r instanceof LxShapeStroke);
        assertSameShape(sh, r.createStrokedShape(LINE));

        // Its shapes go through object streams as BasePaths.
        final ByteArrayOutputStream b = new ByteArrayOutputStream();
        new ObjectOutputStream(b).writeObject(ss);
        final Object copy = new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        assertSameShape(sh, ((LxShapeStroke)copy).createStrokedShape(LINE));
        ((LxShapeStroke)copy).setGap(10);
        // Setting the gap to 10, the value passed to the constructor, must leave the copy's
        // stroked shape unchanged; this shows the deserialized copy can still rebuild its stroke.
        assertSameShape(sh, ((LxShapeStroke)copy).createStrokedShape(LINE));
    }

    @Test
    void waveStrokeWavesAcrossTheLine() throws IOException {
        // Wave stroke with arguments 1, 12 and 4; the probes below find positive y near x = 3 and
        // negative y near x = 9.
        final LxWaveStroke ws = new LxWaveStroke(1, 12, 4);
        final Shape sh = ws.createStrokedShape(LINE);
        assertTrue(sh.contains(3, 2), "first crest above");
        assertTrue(sh.contains(9, -2), "then below");
        assertFalse(sh.contains(3, -2));
        // The band is about 5 high with these arguments; adjusting by 2 gives about 2.5, so the
        // adjustment halves the height across the line.
        assertEquals(5, sh.getBounds2D().getHeight(), 0.2);
        assertEquals(2.5, ws.createAdjustedObject(2).createStrokedShape(LINE).getBounds2D().getHeight(), 0.1);
        // An open line is waved to its end, even one shorter than half a wave.
        assertEquals(100, sh.getBounds2D().getMaxX(), 1);
        // The stroked shape of a segment only 5 long still ends at x = 5, within 1, instead of
        // stopping short of it.
        assertEquals(5, ws.createStrokedShape(new Line2D.Double(0, 0, 5, 0)).getBounds2D().getMaxX(), 1);

        final LxStyle s = new LxStyle();
        s.setCustomStroke(ws);
        final LxCustomStroke r = roundTrip(s).getCustomStroke();
        assertTrue(r instanceof LxWaveStroke);
        assertSameShape(sh, r.createStrokedShape(LINE));
    }
}
